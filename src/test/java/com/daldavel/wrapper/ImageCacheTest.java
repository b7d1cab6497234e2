/*
 * Runs one local HTTP server as the JVM's HTTP proxy. Every image URL the app builds, whatever its
 * host, reaches it and is logged as host plus path. The tests check that avatars, flags and notice
 * images are stored as resized PNGs and can be found, read and removed. They also check that
 * failed or non-image downloads leave nothing, and that names escaping a folder with ../ are
 * refused.
 */
package com.daldavel.wrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.daldavel.hub2.DownloadThread;
import com.daldavel.hub2.Hub2AvatarManager;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImageCacheTest extends StartedApp {

	private final List<String> requested = new CopyOnWriteArrayList<String>();
	private String base;

	/** A server for every image path (a 40x30 PNG), /missing (404) and paths with "junk" (no image). */
	@Override
	protected void beforeStart() throws Exception {
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		base = serve("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The log keeps the Host header plus the path, so tests can check which URL the app
			// built for a hub or flag request.
			requested.add(exchange.getRequestHeaders().getFirst("Host") + path);
			// Any path containing junk gets a body that is not an image, /missing gets a 404, and
			// every other path gets the same 40x30 red PNG.
			byte[] body = path.contains("junk") ? "not an image".getBytes(StandardCharsets.UTF_8) : png.toByteArray();
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// System properties are shared by the whole JVM, so clearProxy removes the proxy after
		// each test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Downloads run on DownloadThread instances, and each one alive now is joined for up to 10 s.
	 */
	private static void awaitDownloads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof DownloadThread)
				thread.join(10000);
	}

	private static void assertImage(File file, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	private static void assertEmptyFolder(String path) {
		assertEquals(0, new File(path).list().length);
	}

	@Test
	public void anAvatarIsDownloadedDrawnReadAndRemoved() throws Exception {
		WrapperUserDefined.DownloadAvatarImgWithURL("7", base + "/avatar/7.jpg");
		awaitDownloads();
		File avatar = new File(Hub2AvatarManager.getAvatarPath(), "7.png");
		// The 40x30 served image is stored as a 100x100 PNG named after the user number.
		assertImage(avatar, 100, 100);
		// Once the file is stored, the engine is told, with the user number as the first argument.
		assertEquals("7", engineCalls("nativeThreadCallAvatarDrawFlag").get(0).args[0]);
		assertTrue(WrapperUserDefined.IsExistAvatar("7"));
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), WrapperUserDefined.GetUserAvatar("7"));
		assertEquals(avatar.length(), WrapperUserDefined.GetUserAvatarLength("7"));
		// Removal deletes the file and reports true.
		assertTrue(WrapperUserDefined.RemoveAvatarByUserNo("7"));
		assertFalse(avatar.exists());

		WrapperUserDefined.DownloadAvatarImgWithURL("7", base + "/avatar/7.jpg");
		WrapperUserDefined.DownloadAvatarImgWithURL("8", base + "/avatar/8.jpg");
		awaitDownloads();
		// Clearing the cache empties the avatar folder, whatever ids were stored in it.
		WrapperUserDefined.DeleteCachedAvatar();
		assertEmptyFolder(Hub2AvatarManager.getAvatarPath());
	}

	@Test
	public void aFailedOrOutsideAvatarIsNotFound() throws Exception {
		WrapperUserDefined.DownloadAvatarImgWithURL("8", base + "/missing");
		WrapperUserDefined.DownloadAvatarImgWithURL("9", base + "/junk");
		awaitDownloads();
		// A 404 and a non-image body both leave no file, no lookup hit and no engine call.
		for (String id : new String[] {"8", "9"}) {
			assertFalse(WrapperUserDefined.IsExistAvatar(id));
			assertNull(WrapperUserDefined.GetUserAvatar(id));
			assertFalse(new File(Hub2AvatarManager.getAvatarPath(), id + ".png").exists());
		}
		assertTrue(engineCalls("nativeThreadCallAvatarDrawFlag").isEmpty());

		// The earlier failure for 9 doesn't block a later good download for the same id.
		WrapperUserDefined.DownloadAvatarImgWithURL("9", base + "/avatar/9.jpg");
		awaitDownloads();
		assertTrue(WrapperUserDefined.IsExistAvatar("9"));

		// The junk name makes the server send a non-image body for each URL these calls build, so
		// none of them stores a file and the flag is not reported as downloaded.
		Hub2AvatarManager.downloadAvatarImgWithUserID("junk");
		Hub2AvatarManager.downloadFlagImgWithCode("junk");
		Hub2AvatarManager.downloadNoticeImgWithName("junk", base + "/junk");
		assertFalse(new File(Hub2AvatarManager.getAvatarPath(), "junk.png").exists());
		assertFalse(new File(Hub2AvatarManager.getFlagPath(), "junk.png").exists());
		assertFalse(new File(Hub2AvatarManager.getNoticeImgPath(), "junk.png").exists());
		assertFalse(Hub2AvatarManager.CheckDownloadFlag("junk"));

		// x.png exists in the external files folder, yet an id of ../x must still find nothing.
		assertTrue(new File(activity.getExternalFilesDir(null), "x.png").createNewFile());
		assertFalse(WrapperUserDefined.IsExistAvatar("../x"));
		assertNull(WrapperUserDefined.GetUserAvatar("../x"));
	}

	@Test
	public void anAvatarComesFromTheHubOrTheDefaultImage() throws Exception {
		Hub2AvatarManager.downloadAvatarImgWithUserID("5");
		// The hub URL is built from the user number. The call returns only after the file is
		// written, so no wait comes before these checks.
		assertEquals("test.hub.game-studio.example/user/5/picture", requested.get(0));
		assertImage(new File(Hub2AvatarManager.getAvatarPath(), "5.png"), 100, 100);

		// The default avatar is read from the assets under GAME_ASSETS_PATH, with the
		// RES_NAME_APPEND suffix.
		byte[] defaultImage = activity.getAssets().open("common/game_res/Avatar_default.png.jpg").readAllBytes();
		// 90000000000 counts as a guest and 89999999999 does not.
		assertTrue(Hub2AvatarManager.isGuestUser(90000000000L));
		assertFalse(Hub2AvatarManager.isGuestUser(89999999999L));
		// A guest gets the default image as default.png, and a member without an avatar gets it
		// under their own number. A member's downloaded avatar is left as it is.
		Hub2AvatarManager.loadDefaultImg(90000000000L);
		assertArrayEquals(defaultImage, Files.readAllBytes(new File(Hub2AvatarManager.getAvatarPath(), "default.png").toPath()));
		Hub2AvatarManager.loadDefaultImg(12);
		assertArrayEquals(defaultImage, Files.readAllBytes(new File(Hub2AvatarManager.getAvatarPath(), "12.png").toPath()));
		File mine = new File(Hub2AvatarManager.getAvatarPath(), "5.png");
		byte[] downloaded = Files.readAllBytes(mine.toPath());
		Hub2AvatarManager.loadDefaultImg(5);
		assertArrayEquals(downloaded, Files.readAllBytes(mine.toPath()));
	}

	@Test
	public void aFlagIsDownloadedByCodeAndFound() throws Exception {
		Hub2AvatarManager.downloadFlagImgWithCode("kr");
		// The flag URL ends in the code plus .png, and the file is again stored at 100x100.
		assertEquals("images.game-studio.example/hubweb/hubapp/resources/peppermint/flag/kr.png", requested.get(0));
		File flag = new File(Hub2AvatarManager.getFlagPath(), "kr.png");
		assertImage(flag, 100, 100);
		assertTrue(Hub2AvatarManager.ExistFlag("kr"));
		assertEquals(flag.length(), Hub2AvatarManager.getFlagLength("kr"));
		assertArrayEquals(Files.readAllBytes(flag.toPath()), Hub2AvatarManager.getUserFlag("kr"));

		assertTrue(new File(activity.getExternalFilesDir(null), "x.png").createNewFile());
		assertFalse(Hub2AvatarManager.ExistFlag("../x"));
		// A refused flag name gives a length of 0 and null bytes.
		assertEquals(0, Hub2AvatarManager.getFlagLength("../x"));
		assertNull(Hub2AvatarManager.getUserFlag("../x"));
	}

	@Test
	public void aFlagStillComingIsNotFoundUntilStored() throws Exception {
		CountDownLatch rest = new CountDownLatch(1);
		// This handler sends half of a real flag, then waits for the latch. The JDK server picks
		// the longest matching context, so this handler serves de.png instead of the catch-all.
		serve("/hubweb/hubapp/resources/peppermint/flag/de.png", exchange -> {
			byte[] body = Files.readAllBytes(new File(Hub2AvatarManager.getFlagPath(), "kr.png").toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body, 0, body.length / 2);
			exchange.getResponseBody().flush();
			try {
				rest.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
			exchange.close();
		});
		// Downloading kr first gives the handler a complete flag file to send.
		Hub2AvatarManager.downloadFlagImgWithCode("kr");
		Thread download = new Thread(() -> Hub2AvatarManager.downloadFlagImgWithCode("de"));
		download.start();
		try {
			File flag = new File(Hub2AvatarManager.getFlagPath(), "de.png");
			// The partial file shows up while the transfer hangs, and ExistFlag must still say no.
			while (!flag.exists())
				Thread.sleep(10);
			assertFalse(Hub2AvatarManager.ExistFlag("de"));
		} finally {
			// Releasing the latch in finally lets the server and the download finish even if the
			// assertion fails.
			rest.countDown();
			download.join(10000);
		}
		assertTrue(Hub2AvatarManager.ExistFlag("de"));
	}

	@Test
	public void aNoticeImageIsStoredFoundAndRemoved() throws Exception {
		Hub2AvatarManager.downloadNoticeImgWithName("n1", base + "/notice/n1.jpg");
		File notice = new File(Hub2AvatarManager.getNoticeImgPath(), "n1.png");
		// Notice images are stored at 90x60.
		assertImage(notice, 90, 60);
		// The existence and length checks take the file name with .png. The path lookup takes the
		// bare name and returns the absolute path.
		assertTrue(Hub2AvatarManager.isExistNoticeImg("n1.png"));
		assertEquals(notice.length(), Hub2AvatarManager.getNoticeImgLength("n1.png"));
		assertEquals(notice.getAbsolutePath(), Hub2AvatarManager.getNoticeImgFileName("n1"));
		assertArrayEquals(Files.readAllBytes(notice.toPath()), Hub2AvatarManager.getNoticeImg("n1", notice.getAbsolutePath()));
		assertTrue(Hub2AvatarManager.removeNoticeImgByNoticeNo("n1"));
		assertFalse(notice.exists());

		Hub2AvatarManager.downloadNoticeImgWithName("n2", base + "/notice/n2.jpg");
		// The n2 download finishes before it returns, so the folder holds a file that
		// deleteCachedNoticeImg must remove.
		Hub2AvatarManager.deleteCachedNoticeImg();
		assertEmptyFolder(Hub2AvatarManager.getNoticeImgPath());
	}
}
