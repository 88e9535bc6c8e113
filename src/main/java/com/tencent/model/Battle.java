/*
 * Carries one battle's six text fields across a Parcel. writeToParcel writes them in a fixed
 * order, and CREATOR reads them back in that same order into a new Battle. The two lists must
 * change together, or each field lands in another field's slot.
 */
package com.tencent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One battle of the battle list, handed to BattleDetailActivity as a Parcelable.
 */
public class Battle implements Parcelable {
	public String mArea;
	public String mBattleID;
	public String mStartTime;
	public String mResult;
	public String mBattleTime;
	public String mBattleInfo;

	public static final Parcelable.Creator<Battle> CREATOR = new Parcelable.Creator<Battle>() {
		@Override
		public Battle createFromParcel(Parcel in) {
			Battle aBattle = new Battle();
			aBattle.mArea = in.readString();
			aBattle.mBattleID = in.readString();
			aBattle.mStartTime = in.readString();
			aBattle.mResult = in.readString();
			aBattle.mBattleTime = in.readString();
			aBattle.mBattleInfo = in.readString();
			return aBattle;
		}

		@Override
		public Battle[] newArray(int size) {
			return new Battle[size];
		}
	};

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mArea);
		dest.writeString(mBattleID);
		dest.writeString(mStartTime);
		dest.writeString(mResult);
		dest.writeString(mBattleTime);
		dest.writeString(mBattleInfo);
	}
}
