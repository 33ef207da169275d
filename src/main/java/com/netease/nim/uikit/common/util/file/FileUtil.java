package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public class FileUtil {

    /**
     * Bytes in B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Stops at GB: 2048 GB prints as "2048.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
