/*
 * Holds options for a mask with a highlighted target and a tip: alpha and colour, highlight
 * padding and corners, tip colours and offsets, and layout ids. It can be carried in a Parcel.
 * writeToParcel and CREATOR handle the same eleven ints and two bytes in the same order, so a
 * change to one must be mirrored in the other. targetView, fullscreen, debugMode and both layout
 * ids are not parcelled and come back at their defaults.
 */
package com.melrolix.jxmobileunifledplatform.view.guideview;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class Configuration implements Parcelable {

    public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
        public Configuration createFromParcel(Parcel source) {
            Configuration configuration = new Configuration();
            configuration.maskAlpha = source.readInt();
            configuration.tipTextColor = source.readInt();
            configuration.tipBackgroundColor = source.readInt();
            configuration.maskColor = source.readInt();
            configuration.tipOffset = source.readInt();
            configuration.paddingLeft = source.readInt();
            configuration.paddingTop = source.readInt();
            configuration.paddingRight = source.readInt();
            configuration.paddingBottom = source.readInt();
            configuration.cornerRadius = source.readInt();
            configuration.arrowOffset = source.readInt();
            // Booleans travel as bytes, 1 for true and 0 for false; any byte other than 1 reads
            // back as false.
            configuration.dismissOnTouch = source.readByte() == 1;
            configuration.roundedHighlight = source.readByte() == 1;
            return configuration;
        }

        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };
    View targetView = null;
    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;
    int cornerRadius = 0;
    int maskAlpha = 255;
    boolean fullscreen;
    int tipTextColor = Color.WHITE;
    int tipBackgroundColor = Color.WHITE;
    int tipOffset = 0;
    int arrowOffset = 0;
    /**
     * This holds a colour resource id, not an ARGB value, and it is parcelled as that int.
     */
    int maskColor = android.R.color.black;
    boolean dismissOnTouch = true;
    boolean roundedHighlight = false;
    boolean debugMode = false;
    int tipLayoutId = -1;
    int textLayoutId = -1;

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maskAlpha);
        dest.writeInt(tipTextColor);
        dest.writeInt(tipBackgroundColor);
        dest.writeInt(maskColor);
        dest.writeInt(tipOffset);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
        dest.writeInt(paddingBottom);
        dest.writeInt(cornerRadius);
        dest.writeInt(arrowOffset);
        dest.writeByte((byte) (dismissOnTouch ? 1 : 0));
        dest.writeByte((byte) (roundedHighlight ? 1 : 0));
    }
}
