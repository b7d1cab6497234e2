/*
 * Drives WrapperUserDefined's patch download against a local HTTP server from StartedApp. The
 * first test shows the two-file download dialog and fetches one file into the cache folder. It
 * then checks the bytes, 100 percent progress and the step message moving from 1 / 2 to 2 / 2, and
 * that removing the dialog and cancelling deletes the file. The second test serves a cut-off body
 * and then a 404; each must take three requests, return -1 and leave no file.
 */
package com.daldavel.wrapper;

import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatchFilesTest extends StartedApp {

	/**
	 * Counts every request the handler sees, so the retry test can assert exactly three tries; the
	 * second test resets it before serving the 404.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	/** Serves /patch.bin announcing `announced` bytes and sending `sent` of them. */
	private String patchServer(int code, byte[] body, int announced) throws Exception {
		return serve("/patch.bin", exchange -> {
			requests.incrementAndGet();
			// The Content-Length comes from announced, not body.length: announcing 1000 and
			// writing 500 leaves the client with a cut-off body, and -1 sends no body at all.
			exchange.sendResponseHeaders(code, announced);
			try {
				exchange.getResponseBody().write(body);
				exchange.close();
			} catch (IOException e) {
				// fewer bytes than announced: the server cuts the connection
			}
		}) + "/patch.bin";
	}

	@Test
	public void aPatchFileDownloadsWithItsProgressShownAndCanBeCancelled() throws Exception {
		byte[] body = new byte[10240];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte)i;
		String url = patchServer(200, body, body.length);

		WrapperUserDefined.ShowDownloadDialog(2);
		ProgressDialog dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Game", shadowOf(dialog).getTitle());
		assertEquals("Download Files( 1 / 2 )", shadowOf(dialog).getMessage());
		assertEquals(ProgressDialog.STYLE_HORIZONTAL, shadowOf(dialog).getProgressStyle());

		assertEquals(200, WrapperUserDefined.DownLoadPatchFile(url, "patch.bin"));
		File patch = new File(WrapperUserDefined.getCachePath(), "patch.bin");
		assertArrayEquals(body, Files.readAllBytes(patch.toPath()));
		assertEquals(100, dialog.getProgress());
		assertEquals("Download Files ( 2 / 2 )", shadowOf(dialog).getMessage());

		WrapperUserDefined.RemoveDownloadDialog();
		assertFalse(dialog.isShowing());
		WrapperUserDefined.CancelDownloadNewVersion();
		assertFalse(patch.exists());
	}

	@Test
	public void aShortOrMissingPatchFileIsTriedThreeTimesAndLeavesNoFile() throws Exception {
		File patch = new File(WrapperUserDefined.getCachePath(), "patch.bin");
		String shortUrl = patchServer(200, new byte[500], 1000);
		assertEquals(-1, WrapperUserDefined.DownLoadPatchFile(shortUrl, "patch.bin"));
		assertEquals(3, requests.get());
		assertFalse(patch.exists());

		// The short-body handler still holds /patch.bin, and createContext rejects a path that is
		// already taken, so that handler is removed first.
		server.removeContext("/patch.bin");
		requests.set(0);
		String missingUrl = patchServer(404, new byte[0], -1);
		assertEquals(-1, WrapperUserDefined.DownLoadPatchFile(missingUrl, "patch.bin"));
		assertEquals(3, requests.get());
		assertFalse(patch.exists());
	}
}
