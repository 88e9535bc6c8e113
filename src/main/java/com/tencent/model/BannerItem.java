package com.tencent.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * A banner of the news tab with the image view that shows it in the pager. Only the texts and
 * urls cross a Parcel; the image view stays with the tab.
 */
public class BannerItem implements Parcelable {
	public String mID;
	public String mTitle;
	public String mContent;
	public String mUrl;
	public String mImgUrl;
	public String mdtTime;
	public ImageView mImgView;

	public BannerItem(Context aContext) {
		mImgView = new ImageView(aContext);
		mImgView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Only the six strings are read here, so mImgView stays null on an unparceled item and must be
	 * given a view before the pager shows it.
	 */
	private BannerItem(Parcel in) {
		mID = in.readString();
		mTitle = in.readString();
		mContent = in.readString();
		mUrl = in.readString();
		mImgUrl = in.readString();
		mdtTime = in.readString();
	}

	public static final Parcelable.Creator<BannerItem> CREATOR = new Parcelable.Creator<BannerItem>() {
		@Override
		public BannerItem createFromParcel(Parcel in) {
			return new BannerItem(in);
		}

		@Override
		public BannerItem[] newArray(int size) {
			return new BannerItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor; adding a field
		// means adding it to both, in the same place.
		dest.writeString(mID);
		dest.writeString(mTitle);
		dest.writeString(mContent);
		dest.writeString(mUrl);
		dest.writeString(mImgUrl);
		dest.writeString(mdtTime);
	}
}
