/*
 * Encodes bytes as one line of standard Base64; NO_WRAP leaves out the line breaks that the
 * default flag inserts every 76 characters.
 */
package com.soltelio.faxinshe.ocr;

import android.util.Base64;

/**
 * Base64 text of the card photo, as the bank-card OCR service takes it.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
