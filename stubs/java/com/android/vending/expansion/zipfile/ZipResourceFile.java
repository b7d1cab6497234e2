/*
 * Stand-in for Google Play's APK expansion zip library (not served by any registry): reads the
 * central directory of each expansion zip and hands out stored (uncompressed) entries.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ZipResourceFile {

	private static final int END_OF_CENTRAL_DIR = 0x06054b50;
	private static final int CENTRAL_DIR_ENTRY = 0x02014b50;
	private static final int LOCAL_HEADER_SIZE = 30;

	private static class Entry {
		File file;
		long offset;
		long length;
	}

	/** Entries by name; the file added first wins, so a patch file goes before the main one. */
	private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

	void addPatchFile(File zipFile) throws IOException {
		// A missing file is skipped silently; the library's addPatchFile throws an IOException
		// when it cannot open the file.
		if (!zipFile.isFile())
			return;
		try (RandomAccessFile raf = new RandomAccessFile(zipFile, "r")) {
			// The end record is 22 bytes, followed by a comment of up to 65535 bytes.
			int tail = (int)Math.min(raf.length(), 22 + 65535);
			ByteBuffer buf = read(raf, raf.length() - tail, tail);
			int end = tail - 22;
			while (end >= 0 && buf.getInt(end) != END_OF_CENTRAL_DIR)
				end--;
			if (end < 0)
				throw new IOException("Not a zip file: " + zipFile);
			int count = buf.getShort(end + 10) & 0xFFFF;
			long dirSize = buf.getInt(end + 12) & 0xFFFFFFFFL;
			long dirOffset = buf.getInt(end + 16) & 0xFFFFFFFFL;

			ByteBuffer dir = read(raf, dirOffset, (int)dirSize);
			int pos = 0;
			for (int i = 0; i < count; i++) {
				if (dir.getInt(pos) != CENTRAL_DIR_ENTRY)
					throw new IOException("Bad central directory: " + zipFile);
				int method = dir.getShort(pos + 10) & 0xFFFF;
				long compressedSize = dir.getInt(pos + 20) & 0xFFFFFFFFL;
				int nameLength = dir.getShort(pos + 28) & 0xFFFF;
				int extraLength = dir.getShort(pos + 30) & 0xFFFF;
				int commentLength = dir.getShort(pos + 32) & 0xFFFF;
				long localHeader = dir.getInt(pos + 42) & 0xFFFFFFFFL;
				String name = new String(dir.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
				pos += 46 + nameLength + extraLength + commentLength;

				if (method != 0 || entries.containsKey(name))
					continue;
				ByteBuffer local = read(raf, localHeader, LOCAL_HEADER_SIZE);
				Entry entry = new Entry();
				entry.file = zipFile;
				entry.offset = localHeader + LOCAL_HEADER_SIZE
						+ (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
				entry.length = compressedSize;
				entries.put(name, entry);
			}
		}
	}

	private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		raf.seek(offset);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The stored entry's bytes as a descriptor over its zip file, or null where no file holds it. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		Entry entry = entries.get(assetPath);
		if (entry == null)
			return null;
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.offset, entry.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
