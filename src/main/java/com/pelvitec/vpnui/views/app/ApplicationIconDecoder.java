/*
 * Glide decoder that turns a package name into that application's icon via the package manager and
 * wraps it as a Drawable resource whose byte size Glide can count for its memory cache.
 */
package com.pelvitec.vpnui.views.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

import java.io.IOException;

class ApplicationIconDecoder implements ResourceDecoder<String, Drawable> {
    private final Context context;

    public ApplicationIconDecoder(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public Resource<Drawable> decode(
            String packageName, int width, int height, Options options) throws IOException {

        // The requested width and height are ignored; the icon comes back at whatever size the
        // package manager provides. If the package is unknown the exception is printed and icon
        // stays null.
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new DrawableResource<Drawable>(icon) {
            @Override
            public Class<Drawable> getResourceClass() {
                return Drawable.class;
            }

            @Override
            public int getSize() {
                // Bitmap-backed icons report their true byte count, e.g. a 48x48 ARGB_8888 bitmap
                // gives 48 * 48 * 4 = 9216 bytes.
                if (drawable instanceof BitmapDrawable) {
                    return Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap());
                } else {
                    // No size estimate for other Drawables; report a non-zero size.
                    return 1;
                }
            }

            // Nothing is released when Glide drops this resource.
            @Override
            public void recycle() {
            }
        };
    }

    @Override
    public boolean handles(String model, Options options) throws IOException {
        // isValidPackage always returns true, so every String reaches decode, even names of
        // packages that are not installed.
        return isValidPackage(model, options);
    }

    public boolean isValidPackage(String model, Options options) throws IOException {
        return true;
    }
}
