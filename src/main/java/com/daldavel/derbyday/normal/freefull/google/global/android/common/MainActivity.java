/*
 * onCreate puts the layout's GL view and logo into WrapperUserDefined, loads the native library,
 * then registers the activity with the bridge and the avatar manager. Text boxes are made on
 * demand. GetAvailableIndexOfEditText adds one to the screen and returns its position in
 * editTexts. The other methods take that position as textHandler to set the hint, the return-key
 * type and the cursor.
 */
package com.daldavel.derbyday.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldavel.hub2.Hub2AvatarManager;
import com.daldavel.wrapper.WrapperUserDefined;

import java.util.ArrayList;

/**
 * The app's start: shows the game view with the logo on top, loads the engine and hands this
 * activity to the bridge. It also keeps the text boxes that the engine asks for by index.
 */
public class MainActivity extends Activity {

	/**
	 * This list only grows, so a box's index never changes and a handle stays valid for the
	 * activity's life. A textHandler outside 0..size-1 makes get throw IndexOutOfBoundsException.
	 */
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		GLSurfaceView glView = (GLSurfaceView)findViewById(R.id.glView);
		WrapperUserDefined.logoImageView = (ImageView)findViewById(R.id.logo);

		// The library's native methods can be called only after this load, which comes before the
		// bridge receives the activity.
		System.loadLibrary("game");

		WrapperUserDefined.getInstance().setActivity(this, glView);
		Hub2AvatarManager.setContext(this);
	}

	public int GetAvailableIndexOfEditText() {
		EditText editText = new EditText(this);
		editTexts.add(editText);
		addContentView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The new box is always last, so the first call returns 0, the second returns 1, and so
		// on.
		return editTexts.size() - 1;
	}

	public void setTextHintAndReturnType(String textHint, int textHandler, int nReturnKeyType) {
		EditText editText = editTexts.get(textHandler);
		editText.setHint(textHint);
		editText.setImeOptions(nReturnKeyType);
	}

	public int getEditTextInputCurPosition(int textHandler) {
		return editTexts.get(textHandler).getSelectionStart();
	}

	public void setEditTextInputCurPosition(int textHandler, int nPosition) {
		editTexts.get(textHandler).setSelection(nPosition);
	}
}
