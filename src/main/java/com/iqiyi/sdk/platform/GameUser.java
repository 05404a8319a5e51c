/*
 * Parcelable holder of three strings. The parcel constructor reads them in the order writeToParcel
 * writes them (uid, sign, name), so the two must change together.
 */
package com.iqiyi.sdk.platform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 平台用户：uid, sign (the login token) and name, handed to the game in loginResult.
 */
public class GameUser implements Parcelable {

	public String uid;
	public String sign;
	public String name;

	public GameUser(String uid, String sign, String name) {
		this.uid = uid;
		this.sign = sign;
		this.name = name;
	}

	/**
	 * A null field survives the round trip, since writeString accepts null and readString returns
	 * it.
	 */
	protected GameUser(Parcel in) {
		uid = in.readString();
		sign = in.readString();
		name = in.readString();
	}

	public static final Creator<GameUser> CREATOR = new Creator<GameUser>() {
		@Override
		public GameUser createFromParcel(Parcel in) {
			return new GameUser(in);
		}

		@Override
		public GameUser[] newArray(int size) {
			return new GameUser[size];
		}
	};

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, hence 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(sign);
		dest.writeString(name);
	}
}
