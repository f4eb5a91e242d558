package com.cysatra.soundmaker.utils;

import com.cysatra.soundmaker.application.MyApplication;

import java.io.File;

/**
 * Paths in the app's own storage.
 */
public class FileHelper {

    /**
     * Makes the folder dir under the app's files and returns the path of name inside it.
     */
    public static String getFilePath(String dir, String name) {
        File folder = new File(MyApplication.getInstance().getFilesDir(), dir);
        folder.mkdirs();
        return new File(folder, name).getPath();
    }
}
