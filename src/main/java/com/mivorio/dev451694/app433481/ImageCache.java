package com.mivorio.dev451694.app433481;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decoded asset images, shared by the app's screens. Images are decoded by Glide off the main
 * thread and handed to their callback on it.
 */
public class ImageCache {

    private static final int MAX_IMAGES = 64;

    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(MAX_IMAGES);

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset, or null after starting its decoding; the callback
     * then receives it.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                        drawables.put(assetPath, loaded);
                        callback.onImageLoaded(loaded);
                    }
                });
        return null;
    }
}
