/*
 * Sends params as a UTF-8 form-encoded POST body to requestUrl, with access_token appended as a
 * query parameter, then reads the whole reply into memory and decodes it as UTF-8. params must
 * already be URL-encoded, and requestUrl must not already contain a query, because a ? is always
 * appended. A status of 400 or above makes getInputStream throw, so the caller gets an exception
 * instead of the error body. The connection is disconnected once reading ends.
 */
package com.soltelio.faxinshe.ocr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Form POST to the OCR service, the access token in the query; returns the reply text.
 */
public class HttpUtil {

    public static String post(String requestUrl, String accessToken, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl + "?access_token=" + accessToken).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads chunks of up to 4096 bytes until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
