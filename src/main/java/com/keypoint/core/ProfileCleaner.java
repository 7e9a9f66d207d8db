/*
 * Deletes profile files from the app's internal storage by name substring. A local FilenameFilter
 * keeps names that contain a given text, and the same list-then-delete step runs over four folders
 * under Profile/Profile. The dictionary extension is applied to the Dictionaries, Context and
 * Packages folders, and the context extension only to Lang.
 */
package com.keypoint.core;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

public class ProfileCleaner {
    public static void clearProfileFiles(Context context, String dicExtension, String contextExtension) {
        // Matches the text anywhere in the name, not just as a suffix, so "atd" also selects a
        // name like x.atd.bak; an empty text matches every name.
        class ContainsFilter implements FilenameFilter {
            private String ext = "";

            public ContainsFilter(String ext) {
                this.ext = ext;
            }

            @Override
            public boolean accept(File dir, String name) {
                return name.contains(this.ext);
            }
        }
        ContainsFilter filter = new ContainsFilter(dicExtension);
        String path = context.getFilesDir().getAbsolutePath() + "/Profile/Profile/Dictionaries/";
        File file = new File(path);
        // Missing folders are skipped; listFiles can still return null when the path is not a
        // readable directory, hence the second check.
        if (file.exists()) {
            File[] files = file.listFiles(filter);
            if (files != null && files.length > 0) {
                for (int cnt = 0; cnt < files.length; cnt++) {
                    // A file that cannot be removed stays in place, and the loop moves on to the
                    // next one.
                    files[cnt].delete();
                }
            }
        }
        String path2 = context.getFilesDir().getAbsolutePath() + "/Profile/Profile/Context/";
        File file2 = new File(path2);
        if (file2.exists()) {
            File[] files2 = file2.listFiles(filter);
            if (files2 != null && files2.length > 0) {
                for (int cnt2 = 0; cnt2 < files2.length; cnt2++) {
                    files2[cnt2].delete();
                }
            }
        }
        String path3 = context.getFilesDir().getAbsolutePath() + "/Profile/Profile/Packages/";
        File file3 = new File(path3);
        if (file3.exists()) {
            File[] files3 = file3.listFiles(filter);
            if (files3 != null && files3.length > 0) {
                for (int cnt3 = 0; cnt3 < files3.length; cnt3++) {
                    files3[cnt3].delete();
                }
            }
        }
        String path4 = context.getFilesDir().getAbsolutePath() + "/Profile/Profile/Lang/";
        File file4 = new File(path4);
        if (file4.exists()) {
            File[] files4 = file4.listFiles(new ContainsFilter(contextExtension));
            if (files4 != null && files4.length > 0) {
                for (int cnt4 = 0; cnt4 < files4.length; cnt4++) {
                    files4[cnt4].delete();
                }
            }
        }
    }
}
