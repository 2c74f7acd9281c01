/*
 * Single-method callback through which QiNiuUtil hands back an uploaded file's key.
 */
package com.soltelio.faxinshe.util;

/** Result of an upload by {@link QiNiuUtil}: called on the main thread with the stored key. */
public interface QiNiuCallBack {
    void callback(String value);
}
