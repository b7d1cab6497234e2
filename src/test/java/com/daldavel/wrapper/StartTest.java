/*
 * Checks what MainActivity's start, run by StartedApp before the test, leaves in place: the
 * version string, the avatar folder under external files, the logo and GL view showing, the Block
 * view gone and the all-user image not shown.
 */
package com.daldavel.wrapper;

import android.view.View;

import com.daldavel.derbyday.normal.freefull.google.global.android.common.R;
import com.daldavel.hub2.Hub2AvatarManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends StartedApp {

	@Test
	public void startJoinsTheActivityToTheBridgeAndTheImageCache() {
		assertEquals("1.0.0", WrapperUserDefined.GetApplicationVersion());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/Avatar", Hub2AvatarManager.getAvatarPath());
		assertTrue(WrapperUserDefined.logoImageView.isShown());
		assertTrue(activity.findViewById(R.id.glView).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.Block).getVisibility());
		assertFalse(activity.findViewById(R.id.imageViewAllUser).isShown());
	}
}
