/*
 * Parcelable record of nine public fields, with a no-argument constructor for filling them by
 * hand. The parcel constructor reads in exactly the order writeToParcel writes: errCode first,
 * then the eight strings. Any new field must go into both at the same position.
 */
package com.iqiyi.sdk.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信授权结果：the fields of a WeChat SendAuth.Resp, carried to the platform service.
 */
public class BaseResponse implements Parcelable {

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;
	public String code;
	public String state;
	public String url;
	public String lang;
	public String country;

	public BaseResponse() {
	}

	protected BaseResponse(Parcel in) {
		errCode = in.readInt();
		errStr = in.readString();
		transaction = in.readString();
		openId = in.readString();
		code = in.readString();
		state = in.readString();
		url = in.readString();
		lang = in.readString();
		country = in.readString();
	}

	public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
		@Override
		public BaseResponse createFromParcel(Parcel in) {
			return new BaseResponse(in);
		}

		@Override
		public BaseResponse[] newArray(int size) {
			return new BaseResponse[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(errCode);
		dest.writeString(errStr);
		dest.writeString(transaction);
		dest.writeString(openId);
		dest.writeString(code);
		dest.writeString(state);
		dest.writeString(url);
		dest.writeString(lang);
		dest.writeString(country);
	}

	@Override
	public String toString() {
		// Logs only errCode, errStr, openId, state and transaction; code, url, lang and country
		// are left out of the text.
		return "BaseResponse{errCode=" + errCode + ", errStr=" + errStr + ", openId=" + openId + ", state=" + state
				+ ", transaction=" + transaction + "}";
	}
}
