package com.tencent.app.wxapi;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.app.R;
import com.tencent.app.utils.ShareUtils;

import java.util.List;

/**
 * Menus that rise from the bottom of the screen, with a cancel row under the choices.
 */
public final class MMAlert {

	public interface OnAlertSelectId {
		/** whichButton is the index of the chosen item. */
		void onClick(int whichButton);
	}

	/**
	 * A list of items under the title and the optional note exp; a click reports the item's
	 * index and closes the menu, cancel only closes it.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exp,
			OnAlertSelectId alertDo) {
		Dialog dlg = createDialog(context, R.layout.alert_dialog_menu_layout);
		setText(dlg, R.id.title, title);
		setText(dlg, R.id.content, exp);
		ListView list = (ListView) dlg.findViewById(R.id.content_list);
		// Row positions match the indexes in items.
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_dialog_menu_list_layout, items));
		list.setOnItemClickListener(picker(dlg, alertDo));
		dlg.show();
		// Returned so the caller can dismiss it itself.
		return dlg;
	}

	/**
	 * A grid of the sharing apps; a click reports the app's position and closes the menu.
	 */
	public static Dialog showGridAlert(Context context, List<ShareUtils.Sharable> apps,
			OnAlertSelectId alertDo) {
		Dialog dlg = createDialog(context, R.layout.alert_dialog_grid_menu_layout);
		GridView grid = (GridView) dlg.findViewById(R.id.grid_view);
		grid.setAdapter(new GridAdapter(context, apps));
		grid.setOnItemClickListener(picker(dlg, alertDo));
		dlg.show();
		return dlg;
	}

	private static Dialog createDialog(Context context, int layoutId) {
		final Dialog dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(layoutId);
		// A touch outside closes the menu without a callback.
		dlg.setCanceledOnTouchOutside(true);
		Window win = dlg.getWindow();
		// Bottom gravity and full width make a sheet along the foot of the screen.
		win.setGravity(Gravity.BOTTOM);
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Every menu has this cancel row; it only dismisses, with no callback.
		dlg.findViewById(R.id.popup_text_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		return dlg;
	}

	private static void setText(Dialog dlg, int viewId, String text) {
		TextView v = (TextView) dlg.findViewById(viewId);
		// A null title or note hides its view, leaving no blank row.
		if (text == null) {
			v.setVisibility(View.GONE);
		} else {
			v.setText(text);
		}
	}

	private static AdapterView.OnItemClickListener picker(final Dialog dlg,
			final OnAlertSelectId alertDo) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener a click still closes the menu.
				if (alertDo != null) {
					// The index is reported before the dialog closes.
					alertDo.onClick(position);
				}
				dlg.dismiss();
			}
		};
	}
}
