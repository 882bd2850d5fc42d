// Replacement for Luban (an image-compression library not served here); see Luban.
package top.zibin.luban.api;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
