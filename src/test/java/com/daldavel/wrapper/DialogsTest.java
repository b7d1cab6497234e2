/*
 * Opens each popup through WrapperUserDefined, reads it from Robolectric's shadows, presses its
 * buttons, and checks what the dialog shows and which engine calls follow. The exit popup opens
 * only once at a time. The patch popup can't be cancelled. A purchase needs two confirmations. The
 * balance popup agrees for 300 but not for -300.
 */
package com.daldavel.wrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldavel.derbyday.normal.freefull.google.global.android.common.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends StartedApp {

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Button listeners may post work to the main looper, and idling it runs that work before
		// the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(AlertDialog dialog) {
		// These popups put their text in a custom TextView instead of the dialog's message.
		return ((TextView)shadowOf(dialog).getView()).getText().toString();
	}

	private static int engineCallCount(String name) {
		return engineCalls(name).size();
	}

	@Test
	public void theExitPopupExitsOrShowsMoreGamesAndOpensOnceAtATime() {
		WrapperUserDefined.MakeExitPopup();
		AlertDialog dialog = latest();
		assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.Exit_String), shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.Exit_Button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// A second call while the popup is showing adds no dialog, so only one is shown.
		WrapperUserDefined.MakeExitPopup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// The negative button closes the popup and writes the more-games log line, without telling
		// the engine to exit.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals("showDialog game", ShadowLog.getLogsForTag("Peppermint").get(0).msg);
		assertEquals(0, engineCallCount("nativeExitButtonClicked"));

		// Once the first is closed, a new popup can open (two shown in all), and its positive
		// button sends exactly one exit call.
		WrapperUserDefined.MakeExitPopup();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(1, engineCallCount("nativeExitButtonClicked"));
	}

	@Test
	public void thePatchPopupMustBeAnsweredAndEachAnswerReachesTheEngine() {
		WrapperUserDefined.MakePatchAgreePopup();
		AlertDialog dialog = latest();
		// The popup is not cancelable, so only one of its buttons can answer it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(activity.getString(R.string.PatchAgreeMsg), text(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals(1, engineCallCount("nativePatchAgreePopupDone"));

		WrapperUserDefined.MakePatchAgreePopup();
		// Declining sends an exit call, and the patch-done count stays at one.
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, engineCallCount("nativeExitButtonClicked"));
		assertEquals(1, engineCallCount("nativePatchAgreePopupDone"));
	}

	@Test
	public void purchasesAreAgreedOnlyThroughBothConfirmations() {
		WrapperUserDefined.ShowInAppConfirmPopup("1,100원");
		AlertDialog first = latest();
		assertTrue(text(first).contains("1,100원"));
		// Declining the first confirmation opens no second dialog: the latest dialog is still the
		// first.
		click(first, DialogInterface.BUTTON_NEGATIVE);
		assertSame(first, latest());

		WrapperUserDefined.ShowInAppConfirmPopup("1,100원");
		// Agreeing opens a second dialog with the same price, and only that dialog's positive
		// button reaches the engine.
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog second = latest();
		assertTrue(text(second).contains("1,100원"));
		assertEquals(0, engineCallCount("nativeInAppConfimAgreeComplete"));
		click(second, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, engineCallCount("nativeInAppConfimAgreeComplete"));

		// A negative balance is shown, but its positive button leaves the agreed count at one. The
		// positive balance below raises it to two.
		WrapperUserDefined.ShowPopupLebiBalance("Horse", -300);
		assertTrue(text(latest()).contains("-300"));
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, engineCallCount("nativeInAppConfimAgreeComplete"));

		WrapperUserDefined.ShowPopupLebiBalance("Horse", 300);
		assertTrue(text(latest()).contains("Horse"));
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, engineCallCount("nativeInAppConfimAgreeComplete"));
	}

	@Test
	public void theLoadingIndicatorRunsInBlackOverTheLogoAndInWhiteAfterIt() {
		View block = activity.findViewById(R.id.Block);
		View black = activity.findViewById(R.id.loadingB);
		View white = activity.findViewById(R.id.loadingW);

		// loadingAnimation is static and keeps its value from earlier tests in the same JVM. It is
		// cleared so that hiding is tried with nothing running.
		WrapperUserDefined.loadingAnimation = null; // nothing shown yet, as at the app's start
		WrapperUserDefined.IndicatorShow(false);
		assertEquals(View.GONE, block.getVisibility());
		// While the logo is up, the black indicator shows and its animation runs. ShowLoading(0,
		// false, false) then hides the block and stops the animation.
		WrapperUserDefined.IndicatorShow(true);
		assertTrue(black.isShown());
		assertTrue(((AnimationDrawable)black.getBackground()).isRunning());
		WrapperUserDefined.ShowLoading(0, false, false);
		assertEquals(View.GONE, block.getVisibility());
		assertFalse(black.isShown());
		assertFalse(((AnimationDrawable)black.getBackground()).isRunning());

		// After the logo is removed, the white indicator is used instead of the black one.
		WrapperUserDefined.RemoveDaldavelLogoImageView();
		assertFalse(activity.findViewById(R.id.logo).isShown());
		WrapperUserDefined.IndicatorShow(true);
		assertTrue(white.isShown());
		assertFalse(black.isShown());
		assertTrue(((AnimationDrawable)white.getBackground()).isRunning());

		// Changing the logo view brings up imageViewAllUser.
		WrapperUserDefined.ChangeDaldavelLogoView();
		assertTrue(activity.findViewById(R.id.imageViewAllUser).isShown());
	}
}
