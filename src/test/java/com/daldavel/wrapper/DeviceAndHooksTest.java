/*
 * Checks small bridge calls on a started app: the padded device id, the three-letter language code
 * chosen from language and country, which assets the folder scan hands to the engine, and a set of
 * calls that reach Android or the engine. Engine calls are read from NativeEngine.calls in the
 * order they were made.
 */
package com.daldavel.wrapper;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.daldavel.stubs.NativeEngine;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceAndHooksTest extends StartedApp {

	@Test
	public void theDeviceIdIsPaddedWithZerosToSixteenCharacters() {
		// A 12-character id gets four leading zeros to reach 16. The 18-character id below comes
		// back unchanged, so a longer id is not cut.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e");
		assertEquals("00009774d56d682e", WrapperUserDefined.getDeviceIdentifier());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c77");
		assertEquals("9774d56d682e549c77", WrapperUserDefined.getDeviceIdentifier());
	}

	@Test
	public void theLanguageCodeFollowsTheLocale() {
		Locale saved = Locale.getDefault();
		// Each row holds a language, a country and the expected code. Chinese depends on the
		// country (TW gives chi, CN gives zho), and es_ES expects eng, just like en_US.
		String[][] cases = {{"ko", "KR", "kor"}, {"en", "US", "eng"}, {"ja", "JP", "jpn"}, {"fr", "FR", "fra"},
				{"de", "DE", "deu"}, {"zh", "TW", "chi"}, {"zh", "CN", "zho"}, {"es", "ES", "eng"}};
		try {
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0], c[1]));
				assertEquals(c[0] + "_" + c[1], c[2], WrapperUserDefined.GetCountry3code());
			}
		} finally {
			// The default locale is shared by the whole JVM, so it is put back even when an
			// assertion fails.
			Locale.setDefault(saved);
		}
	}

	@Test
	public void onlyEffectSoundsReachTheEngineUnderTheirOwnNames() {
		WrapperUserDefined.GetAssetFolderList();
		// The whole call list is compared, so exactly one effect sound may be loaded and nothing
		// else may reach the engine.
		assertEquals("[nativeEffectSoundLoad(effect_click.ogg)]", NativeEngine.calls.toString());
	}

	@Test
	public void plainCallsReachTheDeviceAndTheEngine() throws Exception {
		AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// Robolectric's shadow sets whether music is playing, and IsOtherSound must follow it both
		// ways.
		shadowOf(audio).setIsMusicActive(true);
		assertTrue(WrapperUserDefined.IsOtherSound());
		shadowOf(audio).setIsMusicActive(false);
		assertFalse(WrapperUserDefined.IsOtherSound());

		assertEquals("1.0.0", WrapperUserDefined.GetApplicationVersion());
		// getBase64 gives the single-line Base64 of the text.
		assertEquals("aGVsbG8gaG9yc2U=", WrapperUserDefined.getBase64("hello horse"));

		WrapperUserDefined.OpenUrlLink("http://127.0.0.1/help");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/help", opened.getDataString());

		WrapperUserDefined.RunResourceLoaderThread();
		// The loader runs on its own thread. Polling up to 100 times at 20 ms lets its call land
		// before the three direct calls, so the order check holds.
		for (int i = 0; i < 100 && NativeEngine.calls.isEmpty(); i++)
			Thread.sleep(20);
		WrapperUserDefined.PatchAgreePopupDone();
		WrapperUserDefined.InAppConfirmPopupAgreed();
		WrapperUserDefined.FinishButtonClicked();
		List<String> names = new ArrayList<String>();
		for (NativeEngine.Call call : NativeEngine.calls)
			names.add(call.name);
		assertEquals(Arrays.asList("nativeAndroidThreadResourceLoader", "nativePatchAgreePopupDone",
				"nativeInAppConfimAgreeComplete", "nativeExitButtonClicked"), names);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture the printed line and is restored in finally.
		System.setOut(new PrintStream(printed));
		try {
			WrapperUserDefined.YOUR_CUSTOM_FUNCTION();
		} finally {
			System.setOut(out);
		}
		assertEquals("THIS IS YOUR_CUSTOM_FUNCTION()!!!!!!", printed.toString().trim());
	}
}
