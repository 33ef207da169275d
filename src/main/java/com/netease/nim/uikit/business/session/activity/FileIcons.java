/*
 * Picks a drawable for a file name from the text after its last dot, compared without regard to
 * case, with the unknown-file icon for everything else.
 */
package com.netease.nim.uikit.business.session.activity;

import com.netease.nim.uikit.R;

import java.util.Locale;

/**
 * The icon of a file by its name's extension.
 */
public class FileIcons {

    public static int smallIcon(String fileName) {
        // A null name or one without a dot gives -1, hence the empty extension and the unknown
        // icon; "a.tar.PDF" uses "pdf"; "report." gives "" as well. Locale.US keeps lowercasing
        // independent of the device language.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        switch (dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US)) {
            case "doc":
            case "docx":
                return R.drawable.nim_file_ic_word;
            case "xls":
            case "xlsx":
                return R.drawable.nim_file_ic_excel;
            case "ppt":
            case "pptx":
                return R.drawable.nim_file_ic_ppt;
            case "pdf":
                return R.drawable.nim_file_ic_pdf;
            default:
                return R.drawable.nim_file_ic_unknown;
        }
    }
}
