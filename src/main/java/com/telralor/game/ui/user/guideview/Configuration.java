/*
 * Holds the options for one guide view, which GuideController reads when it builds the
 * GuideLayout. The fields are package-private and set directly by code in this package. Parcelable
 * support writes eleven ints and then two booleans as bytes, and CREATOR reads them back in the
 * same order.
 */
package com.telralor.game.ui.user.guideview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Options for one guide view. Only the fields written in writeToParcel cross a Parcel. anchorView,
 * highlightCorner, clickThrough, hasShadow and both animations come back at their defaults.
 */
class Configuration implements Parcelable {

	View anchorView = null;
	int offsetLeft = 0;
	int offsetTop = 0;
	int offsetRight = 0;
	int offsetBottom = 0;
	int highlightShape = 0;
	int highlightCorner = 0;
    int maskAlpha = 255;
	int highlightViewId = View.NO_ID;
	int tipViewId = View.NO_ID;
	int tipGravity = 0;
	int tipMargin = 0;
	/**
	 * Holds a color resource id, not a color value. GuideController resolves it with getColor when
	 * it builds the layout.
	 */
	int maskColor = android.R.color.black;
	boolean clickThrough;
	boolean dismissOnBack = true;
    boolean transparentBackground = false;
	boolean hasShadow = false;
	int enterAnimation = View.NO_ID;
	int exitAnimation = View.NO_ID;


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel exactly. Reordering either
		// side shifts every later field.
		dest.writeInt(maskAlpha);
		dest.writeInt(highlightViewId);
		dest.writeInt(tipViewId);
		dest.writeInt(maskColor);
		dest.writeInt(tipGravity);
		dest.writeInt(offsetLeft);
		dest.writeInt(offsetTop);
		dest.writeInt(offsetRight);
		dest.writeInt(offsetBottom);
		dest.writeInt(highlightShape);
		dest.writeInt(tipMargin);
		dest.writeByte((byte) (dismissOnBack ? 1 : 0));
		dest.writeByte((byte) (transparentBackground ? 1 : 0));
	}

	public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
		@Override
		public Configuration createFromParcel(Parcel source) {
			Configuration config = new Configuration();
			config.maskAlpha = source.readInt();
			config.highlightViewId = source.readInt();
			config.tipViewId = source.readInt();
			config.maskColor = source.readInt();
			config.tipGravity = source.readInt();
			config.offsetLeft = source.readInt();
			config.offsetTop = source.readInt();
			config.offsetRight = source.readInt();
			config.offsetBottom = source.readInt();
			config.highlightShape = source.readInt();
			config.tipMargin = source.readInt();
			// Any byte other than 1 reads back as false. writeToParcel only ever writes 0 or 1.
			config.dismissOnBack = source.readByte() == 1;
			config.transparentBackground = source.readByte() == 1;
			return config;
		}

		@Override
		public Configuration[] newArray(int size) {
			return new Configuration[size];
		}
	};
}
