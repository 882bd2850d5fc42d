// Replacement for Glide (an image-loading library not served here); see Glide.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.concurrent.CompletableFuture;

public class RequestManager {
    private final Context context;
    private boolean asBitmap;
    private Object model;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestManager asBitmap() {
        asBitmap = true;
        return this;
    }

    public RequestManager load(Object model) {
        this.model = model;
        return this;
    }

    /**
     * Only a drawable resource id works here, set at once; real Glide also takes paths, Uris and
     * files and loads them asynchronously.
     */
    public void into(ImageView view) {
        view.setImageDrawable(context.getDrawable((Integer) model));
    }

    public CompletableFuture<Bitmap> submit() {
        if (!asBitmap) {
            throw new IllegalStateException("submit() needs asBitmap()");
        }
        return CompletableFuture.supplyAsync(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(model));
            if (bitmap == null) {
                throw new IllegalArgumentException("Cannot decode " + model);
            }
            return bitmap;
        });
    }
}
