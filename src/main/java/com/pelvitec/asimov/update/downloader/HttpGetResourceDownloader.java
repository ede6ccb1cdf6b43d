/*
 * Fetches a resource over HTTP with AndroidHttpClient and saves it as an app file, reporting to
 * listeners inherited from ListenableDownloader. Each download call starts a new HandlerThread,
 * runs the request there and quits the thread afterwards, so listener callbacks arrive on that
 * thread. A 200 response is streamed into a temporary file, which is renamed to the requested name
 * only when it received at least one byte; listeners then get the renamed file's Uri or Uri.EMPTY.
 * Any other status or an I/O error deletes the temporary file and reports failure, and subclasses
 * change the request by overriding getRequest.
 */
package com.pelvitec.asimov.update.downloader;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.HandlerThread;

import com.pelvitec.asimov.update.downloader.util.FileUtils;
import com.pelvitec.asimov.update.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;

public class HttpGetResourceDownloader extends ListenableDownloader  {

    private static final Logger logger = Logger.getLogger(HttpGetResourceDownloader.class);

    /**
     * Written first and renamed only after a complete non-empty body, so a partial body never
     * appears under the final name.
     */
    private static final String TEMP_FILE_NAME = "upgrade.tmp";

    private FileUtils fileUtils;
    private Context context;

    public HttpGetResourceDownloader(Context context, FileUtils fileUtils) {
        this.context = context;
        this.fileUtils = fileUtils;
    }

    /**
     * Returns at once; the outcome reaches callers only through the listeners.
     */
    public void download(final Uri fromWhere, final String saveAs) {
        logger.info("download file " + saveAs + " from " + fromWhere.getPath());

        final HandlerThread thread = startHandlerThread("downloadHandle");
        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {

            public void run() {
                try {
                    downloadFile(fromWhere, saveAs);
                } finally {
                    // Quit in finally so the thread ends even if downloadFile throws an unchecked
                    // exception.
                    thread.quit();
                }
            }

        });
    }

    private void downloadFile(Uri downloadUri, String saveAs) {
        AndroidHttpClient httpClient = null;
        InputStream inputStream = null;
        Uri outputUri = Uri.EMPTY;
        try {
            httpClient = newHttpClient();
            HttpResponse httpResponse = executeRequest(downloadUri, httpClient);

            if (isSuccessful(httpResponse)) {
                // requestCompleted fires on the 200 status, before the body is read.
                notifyRequestCompleted();
                inputStream = openContentStream(httpResponse);
                // A 200 with an empty body leaves outputUri as Uri.EMPTY, which DownloaderService
                // treats as no update.
                if (saveStream(TEMP_FILE_NAME, inputStream) > 0) {
                    outputUri = fileUtils.renameFile(saveAs, TEMP_FILE_NAME);
                }
                notifyDownloadCompleted(outputUri);
            } else {
                // Turns a non-200 status into an IOException so it shares the failure path below.
                throwStatusException(httpResponse);
            }           
        } catch (IOException e) {
            logger.warn("Upgrade check failed." + e);

            // Removes any partial temporary file before reporting failure.
            fileUtils.deleteFile(TEMP_FILE_NAME);
            
            notifyDownloadFailed();
        } finally {
        	if (inputStream != null) {
        		try {
        			inputStream.close();
        		} catch (IOException e) {
        			// Do nothing
        		}
        	}
        	
        	if (httpClient != null) {
        		httpClient.close();
        	}
        }

    }

    /**
     * Polls every 15 ms until the thread is alive, ignoring interrupts.
     */
    private static HandlerThread startHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        while (!thread.isAlive()){
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                //just try again
            }
        }
        return thread;
    }

	private void throwStatusException(HttpResponse httpResponse) throws IOException {
		// The exception message is the response's status line.
		throw new IOException(httpResponse.getStatusLine().toString());
	}

	private boolean isSuccessful(HttpResponse httpResponse) {
		return httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}

	private InputStream openContentStream(HttpResponse httpResponse)
			throws IOException {
		// BufferedHttpEntity reads a non-repeatable body fully into memory before the stream is
		// returned.
		return new BufferedHttpEntity(httpResponse.getEntity()).getContent();
	}

	private AndroidHttpClient newHttpClient() {
		// The argument is the user agent string; the client is closed in the finally block of
		// downloadFile.
		return AndroidHttpClient.newInstance("default");
	}

	private HttpResponse executeRequest(Uri downloadUri, HttpClient httpClient)
			throws IOException {
		return httpClient.execute(getRequest(downloadUri));
	}

	/**
	 * Overridden by HttpPostResourceDownloader to send a POST instead.
	 */
	protected HttpRequestBase getRequest(Uri downloadUri) throws IOException {
		return new HttpGet(downloadUri.toString());
	}

    /**
     * The output file is opened on the first chunk, so an empty body creates no file and returns
     * 0. Example: if each read fills the buffer, a 2500-byte body is written as 1024, 1024 and 452
     * bytes, returning 2500.
     */
    private int saveStream(String fileName, InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        int bytesReadTotal = 0;
        OutputStream os = null;
        try {
            while ((bytesRead = stream.read(buffer)) != -1) {
                if (os == null) {
                    os = fileUtils.openFileOutput(fileName);
                }
                os.write(buffer, 0, bytesRead);
                bytesReadTotal += bytesRead;
            }
        } finally {
            if (os != null) {
                os.close();
            }
        }
        return bytesReadTotal;
    }

}
