/*
 * Constant boolean flags: strict mode and developer mode off, reporting on.
 */
package com.lanbebex.utils;

public class Config {
    public static final boolean USE_STRICT_MODE = false;
    public static final boolean REPORTING = true;
    public static final boolean DEVELOPER_MODE = false;
}
