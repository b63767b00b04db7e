/*
 * Parcelable result holder that writes uri, then errorMessage, and reads them back in the same
 * order.
 */
package com.elvimex.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What GenerateColorSchemeService answers: the URI of the generated REAL scheme, or an error
 * message when it failed (null when it has none to give).
 */
public class GenerateColorSchemeReturnInfo implements Parcelable {
    public Uri uri;
    public String errorMessage;

    public GenerateColorSchemeReturnInfo() {
    }

    private GenerateColorSchemeReturnInfo(Parcel in) {
        // Uri's class loader lets readParcelable find Uri's CREATOR; a null uri written by
        // writeParcelable reads back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        errorMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        // Must stay after uri to match the read order in the Parcel constructor; a null message
        // survives as null.
        dest.writeString(errorMessage);
    }

    public static final Parcelable.Creator<GenerateColorSchemeReturnInfo> CREATOR = new Parcelable.Creator<GenerateColorSchemeReturnInfo>() {
        @Override
        public GenerateColorSchemeReturnInfo createFromParcel(Parcel in) {
            return new GenerateColorSchemeReturnInfo(in);
        }

        @Override
        public GenerateColorSchemeReturnInfo[] newArray(int size) {
            return new GenerateColorSchemeReturnInfo[size];
        }
    };
}
