/*
 * Receives DWApi.login's result on the UI thread: the code, the message and the ids.
 */
package com.JW99593311.JWQJGamePlaza03.activity;

public interface DWLoginCallback {
    void run(int code, String msg, Data data);

    class Data {
        public String user_id;
        public String session_id;
    }
}
