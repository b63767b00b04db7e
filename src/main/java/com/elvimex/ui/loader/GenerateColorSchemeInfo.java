/*
 * Carries the photo path, the spectrum output path and the chosen Rule between components as a
 * Parcelable. writeToParcel writes the two strings and then the rule's ordinal, and the private
 * Parcel constructor reads them back in the same order. CREATOR is the entry point Android uses to
 * rebuild an instance.
 */
package com.elvimex.ui.loader;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvimex.model.Rule;

/**
 * What GenerateColorSchemeService works on: the photo, where to write its spectrum and the rule.
 */
public class GenerateColorSchemeInfo implements Parcelable {
    public String imagePath;
    public String graphPath;
    public Rule rule;

    public GenerateColorSchemeInfo(String imagePath, String graphPath, Rule rule) {
        this.imagePath = imagePath;
        this.graphPath = graphPath;
        this.rule = rule;
    }

    private GenerateColorSchemeInfo(Parcel in) {
        imagePath = in.readString();
        graphPath = in.readString();
        // The rule travels as its ordinal, so both sides need the same Rule constants in the same
        // order; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        rule = Rule.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(graphPath);
        // rule must be non-null here, or ordinal() throws NullPointerException.
        dest.writeInt(rule.ordinal());
    }

    public static final Parcelable.Creator<GenerateColorSchemeInfo> CREATOR = new Parcelable.Creator<GenerateColorSchemeInfo>() {
        @Override
        public GenerateColorSchemeInfo createFromParcel(Parcel in) {
            return new GenerateColorSchemeInfo(in);
        }

        @Override
        public GenerateColorSchemeInfo[] newArray(int size) {
            return new GenerateColorSchemeInfo[size];
        }
    };
}
