/*
 * Carries one contest entry's five strings between components as a Parcelable, writing and reading
 * them in one fixed order.
 */
package com.elvimex.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contest entry on its way to SubmitContestService. photoPath names the entry's JPEG relative
 * to the app's storage (StorageHelper.getFile resolves it).
 */
public class SubmitContestInfo implements Parcelable {

    public final String name;
    public final String email;
    public final String paletteName;
    public final String photoPath;
    public final String paletteRule;

    public SubmitContestInfo(String name, String email, String paletteName, String photoPath, String paletteRule) {
        this.name = name;
        this.email = email;
        this.paletteName = paletteName;
        this.photoPath = photoPath;
        this.paletteRule = paletteRule;
    }

    /**
     * Reads in exactly the order writeToParcel writes; Parcel strings carry no names, so
     * reordering one side alone shuffles the fields.
     */
    private SubmitContestInfo(Parcel in) {
        name = in.readString();
        email = in.readString();
        paletteName = in.readString();
        photoPath = in.readString();
        paletteRule = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, since Parcel.writeString and readString both accept
        // null.
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(paletteName);
        dest.writeString(photoPath);
        dest.writeString(paletteRule);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances, for example from
     * an Intent extra.
     */
    public static final Parcelable.Creator<SubmitContestInfo> CREATOR = new Parcelable.Creator<SubmitContestInfo>() {
        @Override
        public SubmitContestInfo createFromParcel(Parcel in) {
            return new SubmitContestInfo(in);
        }

        @Override
        public SubmitContestInfo[] newArray(int size) {
            return new SubmitContestInfo[size];
        }
    };
}
