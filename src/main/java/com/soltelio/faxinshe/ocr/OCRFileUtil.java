/*
 * Reads a whole file into a byte array in one call. The file must fit in memory, and a missing or
 * unreadable path throws IOException.
 */
package com.soltelio.faxinshe.ocr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OCRFileUtil {

    public static byte[] readFileByBytes(String filePath) throws IOException {
        return Files.readAllBytes(Paths.get(filePath));
    }
}
