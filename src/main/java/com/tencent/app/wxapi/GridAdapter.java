/*
 * Shows a list of ShareUtils.Sharable entries as grid cells, each built from the share_item layout
 * with the entry's icon and label. Cells are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.tencent.app.wxapi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.app.R;
import com.tencent.app.utils.ShareUtils;

import java.util.List;

class GridAdapter extends BaseAdapter{
	private Context mContext;
	private List<ShareUtils.Sharable> mSharableApps;

	public GridAdapter(Context context, List<ShareUtils.Sharable> sharableApps) {
		super();
		this.mContext = context;
		this.mSharableApps = sharableApps;
	}

	@Override
	public int getCount() {
		return mSharableApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mSharableApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled convertView already carries its ViewHolder in its tag, so the layout is
		// inflated and its views looked up only for new cells.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.share_item, null);
			holder.appName = (TextView) convertView.findViewById(R.id.app_name);
			holder.appCover = (ImageView) convertView.findViewById(R.id.app_cover);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon is set as the ImageView's background, not its image source, and it is refreshed
		// on every bind because recycled cells keep the previous entry's content.
		holder.appCover.setBackgroundDrawable(mSharableApps.get(position).mIcon);
		holder.appName.setText(mSharableApps.get(position).mLabel);

		return convertView;
	}

	static class ViewHolder {
		ImageView appCover;
		TextView appName;
	}
}
