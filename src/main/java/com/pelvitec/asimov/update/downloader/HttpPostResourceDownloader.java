/*
 * Works like the GET downloader but sends a POST whose body is the string from a
 * DownloaderDataProvider, read fresh each time a request is built.
 */
package com.pelvitec.asimov.update.downloader;

import android.content.Context;
import android.net.Uri;

import com.pelvitec.asimov.update.downloader.util.FileUtils;
import com.pelvitec.asimov.update.logging.Logger;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class HttpPostResourceDownloader extends HttpGetResourceDownloader {

    private static final Logger logger2 = Logger.getLogger(HttpPostResourceDownloader.class);

    private DownloaderDataProvider dataProvider;

    public HttpPostResourceDownloader(Context context, FileUtils fileUtils, DownloaderDataProvider dataProvider) {
        super(context, fileUtils);
        this.dataProvider = dataProvider;
    }

    protected HttpRequestBase getRequest(Uri downloadUri) throws IOException {
        HttpPost httpPost = new HttpPost(downloadUri.toString());
        // getData runs for every request built, so each retry posts the provider's data as it is
        // at that moment.
        String entityData = dataProvider.getData();
        if (Logger.isDebug()) logger2.debug("Request Entity is:"+(entityData));
        // StringEntity(String) uses the library's default text/plain content type and ISO-8859-1
        // charset.
        httpPost.setEntity(new StringEntity(entityData));
        return httpPost;
    }
}
