/*
 * A title-less dialog with a caption and a list of options, where the row at checkedPos shows the
 * "on" radio image. A click on any row reports its position to the listener and then dismisses the
 * dialog.
 */
package com.tencent.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.app.R;

/**
 * A dialog listing choices with a tick on the current one; a click picks the item, tells the
 * listener and closes the dialog.
 */
public class RadioDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnRadioSelectListener {
		/**
		 * which is the position of the clicked option in the options array.
		 */
		void onRadioItemClick(int which);
	}

	private final OnRadioSelectListener mListener;

	public RadioDialog(Context context, String title, String[] options, final int checkedPos,
			OnRadioSelectListener listener) {
		super(context);
		mListener = listener;
		// This must come before setContentView, because Android throws if a window feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_radio);
		((TextView) findViewById(R.id.radio_dialog_caption)).setText(title);
		ListView list = (ListView) findViewById(R.id.radio_list);
		// ArrayAdapter puts each option's text into radio_item_name inside the radio_item layout.
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.radio_item, R.id.radio_item_name, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The tick image is set on every bind, recycled rows included, so a reused row
				// never keeps another row's tick. A checkedPos outside the list, such as -1, ticks
				// nothing.
				View v = super.getView(position, convertView, parent);
				((ImageView) v.findViewById(R.id.radio_item_tick)).setImageResource(
						position == checkedPos ? R.drawable.choose_radio_on : R.drawable.choose_radio_off);
				return v;
			}
		});
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null listener is allowed; the click still closes the dialog.
		if (mListener != null) {
			mListener.onRadioItemClick(position);
		}
		dismiss();
	}
}
