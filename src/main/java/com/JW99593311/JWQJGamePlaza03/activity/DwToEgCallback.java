/*
 * Run once on the UI thread after DWApi.init has fetched the platform settings.
 */
package com.JW99593311.JWQJGamePlaza03.activity;

public interface DwToEgCallback {
    void run();
}
