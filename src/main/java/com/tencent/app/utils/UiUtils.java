package com.tencent.app.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.tencent.app.views.RadioDialog;

/**
 * Dialogs shown by the screens.
 */
public class UiUtils {

	/**
	 * Shows the options as a radio list with checkedPos ticked (-1: none).
	 */
	public static void showListDialog(Context aContext, String title, String[] options,
			int checkedPos, RadioDialog.OnRadioSelectListener listener) {
		// The dialog closes after a pick and tells the listener the index.
		new RadioDialog(aContext, title, options, checkedPos, listener).show();
	}

	/**
	 * Shows a message with one button that closes it.
	 */
	public static void showDialog(Context aContext, String title, String msg, String button) {
		// A null click listener: the button only dismisses.
		new AlertDialog.Builder(aContext).setTitle(title).setMessage(msg)
				.setPositiveButton(button, null).show();
	}
}
