/*
 * Returns strings supplied by the native GameInfo library. The static block loads that library the
 * first time the class is used, and the load fails if the library is absent.
 */
package com.mitalia;

public class GameInfo {

    static {
        System.loadLibrary("GameInfo");
    }
    public static native String getWRunString();
    public static native String getRunPString();
    public static native String getPasswordString();
    public static native String getFileString();
    public static native String getPackageString();
    public static native String getSignString();
    public static native String getYuHuoString();
}
