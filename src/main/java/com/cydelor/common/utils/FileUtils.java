/*
 * Checks whether a file exists, treating a null path as absent.
 */
package com.cydelor.common.utils;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
