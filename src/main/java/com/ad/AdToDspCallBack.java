/*
 * A callback with no arguments and no result.
 */
package com.ad;

public interface AdToDspCallBack {
    void run();
}
