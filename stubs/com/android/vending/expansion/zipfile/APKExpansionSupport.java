// Replacement for Google's APK expansion zip library (not served here): opens the app's expansion
// files, main.<version>.<package>.obb and, for a non-zero patch version, patch.<version>.<package>.obb,
// from the app's OBB folder, <external storage>/Android/obb/<package>.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    /** Null when neither file is there. */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        List<File> files = new ArrayList<>();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        File main = new File(obbDir, "main." + mainVersion + "." + context.getPackageName() + ".obb");
        if (main.isFile()) {
            files.add(main);
        }
        File patch = new File(obbDir, "patch." + patchVersion + "." + context.getPackageName() + ".obb");
        if (patchVersion > 0 && patch.isFile()) {
            files.add(patch);
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
