/*
 * A Dialog subclass that only passes its context on to Dialog and adds nothing more.
 */
package com.daldavel.customdialog;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}
}
