/*
 * Receives Client.init's result code and user text on the UI thread.
 */
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String result, String user);
}
