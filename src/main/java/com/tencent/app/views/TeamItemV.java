/*
 * A list item that holds an icon view and a name label. It looks both up once inflation finishes,
 * so callers can fill them in directly.
 */
package com.tencent.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.app.R;

public class TeamItemV extends LinearLayout {

	public ImageView iconV;
	public TextView nameV;

	public int iconID;

	public TeamItemV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only after inflation completes, so these lookups cannot move into the
		// constructor, and both fields stay null until this runs.
		iconV = (ImageView) findViewById(R.id.icon);
		nameV = (TextView) findViewById(R.id.name);
	}

}
