/*
 * Exposes one custom permission name as a constant in a nested class.
 */
package com.lanbebex.utils;

public final class Manifest {

    public static final class permission {
        public static final String ACCESS_DATABASE = "com.elvimex.ACCESS_DATABASE";
    }
}
