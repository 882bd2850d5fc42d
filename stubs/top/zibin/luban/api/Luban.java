// Replacement for Luban (an image-compression library not served here): launch() decodes the image
// behind a content Uri, encodes it as JPEG through the project's Compressor into a file in the
// cache folder, and reports onStart, then onSuccess(file) or onError on the main looper.
package top.zibin.luban.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import top.zibin.luban.compression.Compressor;

public class Luban {
    private static final Compressor JPEG = (bitmap, targetSizeKb, fixedQuality) -> {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, fixedQuality == null ? 60 : fixedQuality, out);
        return out.toByteArray();
    };

    private final Context context;
    private Uri uri;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IllegalArgumentException("Not an image: " + uri);
                }
                File file = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(JPEG.compress(bitmap, null, null));
                }
                main.post(() -> listener.onSuccess(file));
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }
}
