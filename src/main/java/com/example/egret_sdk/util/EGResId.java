/*
 * Keeps the package name passed to init in a static field.
 */
package com.example.egret_sdk.util;

public class EGResId {
    public static String packageName;

    public static void init(String packageName) {
        EGResId.packageName = packageName;
    }
}
