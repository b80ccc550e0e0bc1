package com.evrevia.acr.utils;

import java.io.File;

public class FileNameUtils {
    /** The file's name without its folder and extension: the recording's key in the database. */
    public static String getBaseName(String fileName) {
        String name = getDisplayName(fileName);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file's name without its folder. */
    public static String getDisplayName(String fileName) {
        return new File(fileName).getName();
    }
}
