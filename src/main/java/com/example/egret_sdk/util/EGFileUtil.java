/*
 * File helpers: make a folder with its parents, read a whole file as UTF-8 text, and delete a path
 * only when it is a plain file.
 */
package com.example.egret_sdk.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class EGFileUtil {

    public static void createFile(String dir) {
        new File(dir).mkdirs();
    }

    public static String getFileFromSD(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    public static void deleteSingleFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
