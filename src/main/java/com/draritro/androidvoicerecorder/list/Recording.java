/*
 * Reads the audiorecorded folder on external storage. listFiles returns its entries sorted, getAll
 * wraps the name of each regular file in a Recording, and deleteAll removes those same files. Both
 * getAll and deleteAll skip subfolders.
 */
package com.draritro.androidvoicerecorder.list;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One recorded file in the audiorecorded folder on external storage.
 */
public class Recording {
    private final String name;

    private Recording(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private static File[] listFiles() {
        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/audiorecorded").listFiles();
        // A missing folder lists nothing.
        if (files == null)
            return new File[0];
        // File compares by abstract pathname, so the clips come out in name order.
        Arrays.sort(files);
        return files;
    }

    public static ArrayList<Recording> getAll() {
        ArrayList<Recording> recordings = new ArrayList<>();
        for (File file : listFiles()) {
            if (file.isFile())
                recordings.add(new Recording(file.getName()));
        }
        return recordings;
    }

    public static void deleteAll() {
        for (File file : listFiles()) {
            if (file.isFile())
                file.delete();
        }
    }
}
