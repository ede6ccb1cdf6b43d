/*
 * Chooses the HTTP downloader: a GET downloader when no data provider is given, otherwise a POST
 * downloader that sends the provider's data, each with a new AndroidFileUtils on the creator's
 * context.
 */
package com.pelvitec.asimov.update.downloader;

import android.content.Context;

import com.pelvitec.asimov.update.downloader.util.AndroidFileUtils;
import com.pelvitec.asimov.update.downloader.util.FileUtils;

public class ResourceDownloaderCreator {

    private Context context;

    public ResourceDownloaderCreator(Context context) {
        this.context = context;
    }

    public Downloader createResourceDownloader(String scheme, DownloaderDataProvider dataProvider) {
        if (dataProvider == null) {
            return new HttpGetResourceDownloader(this.context, createFileUtils());
        }
        return new HttpPostResourceDownloader(this.context, createFileUtils(), dataProvider);
    }

    private FileUtils createFileUtils() {
        return new AndroidFileUtils(this.context);
    }
    
}
