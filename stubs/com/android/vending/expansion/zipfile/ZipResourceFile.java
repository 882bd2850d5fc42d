// Replacement for Google's APK expansion zip library (not served here): reads entries from the
// expansion zips; an entry in the patch file wins over the main file's.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final List<File> files;

    ZipResourceFile(List<File> files) {
        this.files = files;
    }

    /** Null when no file holds the entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (int i = files.size() - 1; i >= 0; i--) {
            ZipFile zip = new ZipFile(files.get(i));
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry != null) {
                return zip.getInputStream(entry);
            }
            zip.close();
        }
        return null;
    }
}
