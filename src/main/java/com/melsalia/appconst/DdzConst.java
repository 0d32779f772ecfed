/*
 * Holds fixed constants: a package file name, an update descriptor URL, and numeric version, ad
 * type and channel values.
 */
package com.melsalia.appconst;

public class DdzConst {
    public static final String FILE_NAME = "cdd.apk";
    public static final String URL = "http://apkupdate.gamevendor.example/pig/update.xml";
    public static final int version = 1;
    public static final int adType = 34;
    public static final int channel = 0;
}
