/*
 * Declares a single custom permission name as a string constant.
 */
package com.google.android.vending.licensing;

public final class Manifest {

    public static final class permission {
        public static final String ACCESS_DATABASE = "com.elvimex.ACCESS_DATABASE";
    }
}
