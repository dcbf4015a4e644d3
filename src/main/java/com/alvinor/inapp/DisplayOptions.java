/*
 * Holds the look and behaviour settings of the in-app browser dialog as public fields, and carries
 * them inside a fragment's argument Bundle as a Parcelable. The private Parcel constructor must
 * read in exactly the order writeToParcel writes: seven ints, three floats, six strings, then one
 * boolean array of nine flags. Colours stay strings until a getter parses them, and null or empty
 * gives that getter's default.
 */
package com.alvinor.inapp;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DisplayOptions implements Parcelable {
    /**
     * The dialog's root layout applies these paddings scaled by screen density, so with density
     * 1.5 a value of 10 becomes 15 px.
     */
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    /**
     * Defaults here hold only for objects built with the public constructor; the Parcel
     * constructor overwrites every field with what the sender held.
     */
    public int historyButtonsSpacing = 10;
    public int titleLefRightPadding = 60;
    public int backButtonLeftRightMargin = 10;
    /**
     * Font sizes are in sp: the test expects a title size of 25 to give 25 × scaledDensity pixels.
     */
    public float titleFontSize = 20;
    public float backButtonFontSize = 18;
    public float historyButtonsFontSize = 30;
    /**
     * Null or empty makes getPageTitle show the URL instead.
     */
    public String pageTitle;
    public String backButtonText = "Close";
    /**
     * Colour strings go to Color.parseColor, so a non-empty value must be a form it accepts such
     * as "#102030"; anything else throws when the getter is called, not when the field is set.
     */
    public String backgroundColor;
    public String textColor;
    public String browserBackgroundColor;
    public String loadingIndicatorColor;
    public boolean hidesTopBar;
    /**
     * When true, a back press leaves the dialog showing instead of dismissing it once history is
     * empty.
     */
    public boolean androidBackButtonCustomBehaviour;
    public boolean hidesHistoryButtons;
    public boolean hidesDefaultSpinner;
    public boolean pinchAndZoomEnabled;
    public boolean mixedContentCompatibilityMode;
    public boolean shouldUseWideViewPort;
    public boolean setLoadWithOverviewMode;
    public boolean webContentsDebuggingEnabled;

    public DisplayOptions() {
    }

    /**
     * Mirrors writeToParcel step for step; reordering one side without the other shifts values
     * into the wrong fields with no error.
     */
    private DisplayOptions(Parcel in) {
        paddingTop = in.readInt();
        paddingBottom = in.readInt();
        paddingLeft = in.readInt();
        paddingRight = in.readInt();
        historyButtonsSpacing = in.readInt();
        titleLefRightPadding = in.readInt();
        backButtonLeftRightMargin = in.readInt();
        titleFontSize = in.readFloat();
        backButtonFontSize = in.readFloat();
        historyButtonsFontSize = in.readFloat();
        pageTitle = in.readString();
        backButtonText = in.readString();
        backgroundColor = in.readString();
        textColor = in.readString();
        browserBackgroundColor = in.readString();
        loadingIndicatorColor = in.readString();
        // Indices 0 to 8 follow the array literal in writeToParcel, so a new flag must be appended
        // at the same index on both sides.
        boolean[] flags = in.createBooleanArray();
        hidesTopBar = flags[0];
        androidBackButtonCustomBehaviour = flags[1];
        hidesHistoryButtons = flags[2];
        hidesDefaultSpinner = flags[3];
        pinchAndZoomEnabled = flags[4];
        mixedContentCompatibilityMode = flags[5];
        shouldUseWideViewPort = flags[6];
        setLoadWithOverviewMode = flags[7];
        webContentsDebuggingEnabled = flags[8];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(paddingTop);
        out.writeInt(paddingBottom);
        out.writeInt(paddingLeft);
        out.writeInt(paddingRight);
        out.writeInt(historyButtonsSpacing);
        out.writeInt(titleLefRightPadding);
        out.writeInt(backButtonLeftRightMargin);
        out.writeFloat(titleFontSize);
        out.writeFloat(backButtonFontSize);
        out.writeFloat(historyButtonsFontSize);
        out.writeString(pageTitle);
        out.writeString(backButtonText);
        out.writeString(backgroundColor);
        out.writeString(textColor);
        out.writeString(browserBackgroundColor);
        out.writeString(loadingIndicatorColor);
        out.writeBooleanArray(new boolean[] {hidesTopBar, androidBackButtonCustomBehaviour, hidesHistoryButtons,
                hidesDefaultSpinner, pinchAndZoomEnabled, mixedContentCompatibilityMode, shouldUseWideViewPort,
                setLoadWithOverviewMode, webContentsDebuggingEnabled});
    }

    @Override
    public int describeContents() {
        // Nothing written is a file descriptor, so no special contents are reported.
        return 0;
    }

    /**
     * Readers such as Bundle.getParcelable look up this static field to rebuild an instance from
     * the parcel.
     */
    public static final Parcelable.Creator<DisplayOptions> CREATOR = new Parcelable.Creator<DisplayOptions>() {
        @Override
        public DisplayOptions createFromParcel(Parcel in) {
            return new DisplayOptions(in);
        }

        @Override
        public DisplayOptions[] newArray(int size) {
            return new DisplayOptions[size];
        }
    };

    /**
     * Null and "" both count as empty and give the default; any other text goes to
     * Color.parseColor.
     */
    private static int parseColor(String color, int defaultColor) {
        return TextUtils.isEmpty(color) ? defaultColor : Color.parseColor(color);
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getHistoryButtonsSpacing() {
        return historyButtonsSpacing;
    }

    public int getTitleLefRightPadding() {
        return titleLefRightPadding;
    }

    public int getBackButtonLeftRightMargin() {
        return backButtonLeftRightMargin;
    }

    public float getTitleFontSize() {
        return titleFontSize;
    }

    public float getBackButtonFontSize() {
        return backButtonFontSize;
    }

    public float getHistoryButtonsFontSize() {
        return historyButtonsFontSize;
    }

    public boolean getWebContentsDebuggingEnabled() {
        return webContentsDebuggingEnabled;
    }

    /**
     * With no title set, the title shows the page address passed in.
     */
    public String getPageTitle(String url) {
        return TextUtils.isEmpty(pageTitle) ? url : pageTitle;
    }

    public int getBackgroundColor() {
        return parseColor(backgroundColor, Color.WHITE);
    }

    public int getTextColor() {
        return parseColor(textColor, Color.BLACK);
    }

    public int getBrowserBackgroundColor() {
        return parseColor(browserBackgroundColor, Color.WHITE);
    }

    public int getLoadingIndicatorColor() {
        // Unlike the other colour getters, an unset value falls back to -1 rather than a Color
        // constant.
        return parseColor(loadingIndicatorColor, -1);
    }
}
