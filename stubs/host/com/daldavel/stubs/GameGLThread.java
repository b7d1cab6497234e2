/*
 * Stand-in for the game's GL thread: a shadow of GLSurfaceView that keeps Robolectric's own and
 * runs each queued event at once, in order.
 */
package com.daldavel.stubs;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GameGLThread extends ShadowGLSurfaceView {

	@Implementation
	protected void queueEvent(Runnable r) {
		// Runs at once here, unlike GLSurfaceView's GL-thread queue.
		r.run();
	}
}
