/*
 * Writes a main expansion zip where the app looks for it. The tests check three things: a stored
 * entry is handed out as the file's descriptor plus an offset and a length; packages inside the
 * zip unpack into the cache; and without the file nothing is handed out and the downloader service
 * starts. Entries are stored uncompressed, so their bytes lie in the zip exactly as written.
 */
package com.daldavel.wrapper;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.daldavel.derbyday.normal.freefull.google.global.android.common.APKExpansionAlarmReceiver;
import com.daldavel.derbyday.normal.freefull.google.global.android.common.APKExpansionDownloaderService;
import com.daldavel.derbyday.normal.freefull.google.global.android.common.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpansionFilesTest extends StartedApp {

	private static final byte[] DATA = "stored entry bytes".getBytes(StandardCharsets.UTF_8);

	private File mainFile;

	@Override
	protected void beforeStart() throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// The path follows Android's obb layout, main.<version>.<package>.obb, here with version
		// 1. It is written before the app starts so that startup finds it.
		mainFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName + "/main.1." + packageName + ".obb");
		mainFile.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mainFile))) {
			store(zip, "data.bin", DATA);
			store(zip, "pack" + WrapperData.RES_NAME_APPEND, pack("Hello.TXT", "hello", "b.bin", "bb"));
			store(zip, "climb" + WrapperData.RES_NAME_APPEND, pack("../x", "out"));
		}
	}

	/**
	 * STORED entries need their size and CRC set before putNextEntry, or ZipOutputStream throws a
	 * ZipException.
	 */
	private static void store(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
		ZipEntry entry = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(bytes.length);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(bytes);
		zip.closeEntry();
	}

	/** A package as UnPackageFiles reads it: header, offset table, then each name, size and data. */
	private static byte[] pack(String... namesAndContents) throws Exception {
		// Arguments come in name and content pairs, and an odd last name is ignored.
		int count = namesAndContents.length / 2;
		ByteArrayOutputStream files = new ByteArrayOutputStream();
		// The table holds one start offset per file, relative to the file area, plus the end
		// offset, so file i spans from table[i] to table[i+1].
		ByteBuffer table = ByteBuffer.allocate((count + 1) * 4);
		for (int i = 0; i < count; i++) {
			table.putInt(files.size());
			byte[] content = namesAndContents[2 * i + 1].getBytes(StandardCharsets.UTF_8);
			// The name sits in a zero-filled 64-byte field, and a longer name makes put throw
			// BufferOverflowException.
			files.write(ByteBuffer.allocate(64).put(namesAndContents[2 * i].getBytes(StandardCharsets.UTF_8)).array());
			files.write(ByteBuffer.allocate(4).putInt(content.length).array());
			files.write(content);
		}
		table.putInt(files.size());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(out);
		// The total length counts the 10 header bytes (one int and three shorts), the table and
		// the files. For pack("Hello.TXT", "hello", "b.bin", "bb"), the files take 64+4+5=73 and
		// 64+4+2=70 bytes. The table holds 0, 73 and 143 in 12 bytes, so the total is
		// 10+12+143=165.
		header.writeInt(10 + table.capacity() + files.size());
		header.writeShort(1);
		header.writeShort(count);
		header.writeShort(0);
		out.write(table.array());
		out.write(files.toByteArray());
		return out.toByteArray();
	}

	@Test
	public void anExpansionEntryIsHandedOutAsADescriptorWithItsOffsetAndLength() throws Exception {
		int[] value = new int[2];
		// value receives the entry's offset in the file and its length. Reading that span from the
		// raw file must give DATA back.
		FileDescriptor fd = (FileDescriptor)WrapperUserDefined.GetAPKExpansionDescriptor("data.bin", value);
		assertNotNull(fd);
		assertEquals(DATA.length, value[1]);
		byte[] read = new byte[value[1]];
		try (FileInputStream in = new FileInputStream(mainFile)) {
			in.getChannel().position(value[0]);
			in.read(read);
		}
		assertArrayEquals(DATA, read);
		WrapperUserDefined.CloseAPKExpansionDescriptor();
		// Closing invalidates the descriptor that was handed out.
		assertFalse(fd.valid());

		assertNull(WrapperUserDefined.GetAPKExpansionDescriptor("missing.bin", value));
		// An unknown entry gives null and sets both slots to -1.
		assertArrayEquals(new int[] {-1, -1}, value);
	}

	@Test
	public void aPackageUnpacksIntoTheCacheUnlessAnEntryClimbsOut() throws Exception {
		// Success returns 1, and names are stored in lowercase, so Hello.TXT becomes hello.txt.
		assertEquals(1, WrapperUserDefined.UnPackageFiles("pack"));
		assertEquals("hello", new String(Files.readAllBytes(new File(WrapperUserDefined.getCachePath(), "hello.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("bb", new String(Files.readAllBytes(new File(WrapperUserDefined.getCachePath(), "b.bin").toPath()), StandardCharsets.UTF_8));

		// One entry named ../x makes the whole package fail with 0, and nothing lands outside the
		// cache.
		assertEquals(0, WrapperUserDefined.UnPackageFiles("climb"));
		assertFalse(new File(WrapperUserDefined.getCachePath(), "../x").exists());
	}

	@Test
	public void withoutAnExpansionFileNothingIsHandedOutAndTheDownloadIsStarted() {
		APKExpansionAlarmReceiver receiver = new APKExpansionAlarmReceiver();
		// While the file is present, the alarm starts no service.
		receiver.onReceive(activity, new Intent());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		assertTrue(mainFile.delete());
		// A fresh activity is started so the app looks again, now with no file.
		Robolectric.buildActivity(MainActivity.class).setup();
		int[] value = new int[2];
		assertNull(WrapperUserDefined.GetAPKExpansionDescriptor("data.bin", value));
		assertArrayEquals(new int[] {-1, -1}, value);
		assertEquals(0, WrapperUserDefined.UnPackageFiles("pack"));

		receiver.onReceive(activity, new Intent());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(APKExpansionDownloaderService.class.getName(), started.getComponent().getClassName());

		Service service = Robolectric.buildService(APKExpansionDownloaderService.class, started).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
