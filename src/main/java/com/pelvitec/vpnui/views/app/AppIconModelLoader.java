/*
 * Glide model loader that passes a String model straight through as its own data, so the
 * registered decoder receives the same string, which ApplicationIconDecoder treats as a package
 * name.
 */
package com.pelvitec.vpnui.views.app;

import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

class AppIconModelLoader implements ModelLoader<String, String> {

    @Nullable
    @Override
    public LoadData<String> buildLoadData(
            String model, int width, int height, Options options) {
        return createLoadData(model, width, height, options);
    }

    @Override
    public boolean handles(String model) {
        // isValidModel returns true for every string, so this loader accepts any String model.
        return isValidModel(model);
    }

    @Nullable
    public LoadData<String> createLoadData(final String model, int width, int height, Options options) {
        // The ObjectKey built from the string is the cache key, so two loads of the same package
        // name share cached results.
        return new LoadData<>(
                new ObjectKey(model),
                new DataFetcher<String>() {
                    @Override
                    public void loadData(Priority priority, DataCallback<? super String> callback) {
                        // Delivers the model synchronously on the calling thread with no I/O,
                        // which is why cleanup and cancel have nothing to do.
                        callback.onDataReady(model);
                    }

                    @Override
                    public void cleanup() {
                        // No cleanup necessary.
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public Class<String> getDataClass() {
                        return String.class;
                    }

                    @Override
                    public DataSource getDataSource() {
                        return DataSource.LOCAL;
                    }
                });
    }

    public boolean isValidModel(String model) {
        return true;
    }
}
