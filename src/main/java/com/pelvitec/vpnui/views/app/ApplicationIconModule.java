/*
 * Glide module that registers the app-icon pipeline: a String model goes through
 * AppIconModelLoader unchanged, then ApplicationIconDecoder turns it into a Drawable.
 */
package com.pelvitec.vpnui.views.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

public class ApplicationIconModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {}

    @Override
    public void registerComponents(final Context context, Glide glide, Registry registry) {
        // Both are appended, so they are tried after components already registered for the same
        // types; the decoder keeps the context passed here.
        registry
                .append(
                        String.class,
                        String.class,
                        new ModelLoaderFactory<String, String>() {
                            @Override
                            public ModelLoader<String, String> build(MultiModelLoaderFactory multiFactory) {
                                // Each build returns a new, stateless loader, so teardown has
                                // nothing to release.
                                return new AppIconModelLoader();
                            }

                            @Override
                            public void teardown() {}
                        })
                .append(String.class, Drawable.class, new ApplicationIconDecoder(context));
    }
}
