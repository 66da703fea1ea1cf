package com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers for the saved files.
 */
public class FileHelper {

    /**
     * The paths of the files in the folder, oldest first; empty when the folder does not exist.
     */
    public static ArrayList<String> loadFiles(String folder) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return paths;
        }
        // Files saved in the same second are ordered by name, which holds their timestamp.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                int byTime = Long.compare(lhs.lastModified(), rhs.lastModified());
                return byTime != 0 ? byTime : lhs.getName().compareTo(rhs.getName());
            }
        });
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static void deleteImage(String path) {
        new File(path).delete();
    }
}
