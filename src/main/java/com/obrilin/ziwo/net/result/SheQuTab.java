/*
 * Id and title of a tab, Parcelable so it can travel in an Intent or a Bundle.
 */
package com.obrilin.ziwo.net.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 社区分类
 */
public class SheQuTab implements Parcelable {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public SheQuTab() {
	}

	/**
	 * Reads in the order writeToParcel writes, id then title; changing one order without the other
	 * swaps the fields.
	 */
	private SheQuTab(Parcel in) {
		id = in.readString();
		title = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
	}

	public static final Creator<SheQuTab> CREATOR = new Creator<SheQuTab>() {
		@Override
		public SheQuTab createFromParcel(Parcel in) {
			return new SheQuTab(in);
		}

		@Override
		public SheQuTab[] newArray(int size) {
			return new SheQuTab[size];
		}
	};
}
