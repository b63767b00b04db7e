/*
 * Parcelable result holder with one success flag, written to a Parcel as a single int:
 * writeToParcel writes 1 or 0, and the Parcel constructor reads any nonzero value back as true.
 */
package com.lanbebex.utils.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an ApiService reports back. A new one has success false. Subclasses add their fields by
 * calling the Parcel constructor and writeToParcel of this class first.
 */
public class ServiceReturnInfo implements Parcelable {
    public boolean success;

    public ServiceReturnInfo() {
    }

    protected ServiceReturnInfo(Parcel in) {
        success = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
    }

    /**
     * This CREATOR always builds the base class, so a subclass needs its own CREATOR to be rebuilt
     * as itself.
     */
    public static final Parcelable.Creator<ServiceReturnInfo> CREATOR = new Parcelable.Creator<ServiceReturnInfo>() {
        @Override
        public ServiceReturnInfo createFromParcel(Parcel in) {
            return new ServiceReturnInfo(in);
        }

        @Override
        public ServiceReturnInfo[] newArray(int size) {
            return new ServiceReturnInfo[size];
        }
    };
}
