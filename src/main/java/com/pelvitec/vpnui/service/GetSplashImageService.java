/*
 * Fetches a remote splash image in the background. A CHECK_SPLASH_IMG start command posts a
 * SplashQueryRunnable, built with the service and the screen size from the extras, to a private
 * HandlerThread. querySplashImage asks a server for a JSON description sized to the screen and
 * writes errorCode, imageUrl and the two times into the service's fields. When the code is 0 and
 * the file name differs from the one saved, downloadImage reads those same fields, saves the image
 * in the Bootstrap data directory and records the name and times in the default SharedPreferences.
 */
package com.pelvitec.vpnui.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.JsonReader;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.core.Bootstrap;
import com.pelvitec.asimov.update.log.UpdateLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetSplashImageService extends Service {

    static final UpdateLogger logger = UpdateLogger.forClass(GetSplashImageService.class);
    private Handler handler;
    private long effectiveTime = 0;
    private long expireTime = 0;
    String imageUrl;
    String fileName;
    /**
     * -1 means no errorCode was parsed; a download only happens when the server returned 0.
     */
    int errorCode = -1;

    /**
     * Reads the "message" object. Unknown keys are skipped, and missing keys leave their fields as
     * they were, so the times stay 0 if the server omits them.
     */
    private void parseImageInfo(final JsonReader jr) throws IOException {
        jr.beginObject();
        while (jr.hasNext()) {
            String fieldName = jr.nextName();
            if (fieldName.equals("effectiveTime")) {
                effectiveTime = jr.nextLong();
            }
            else if (fieldName.equals("expireTime")) {
                expireTime = jr.nextLong();
            }
            else if (fieldName.equals("url")) {
                imageUrl = jr.nextString();
            }
            else {
                jr.skipValue();
            }
        }
        jr.endObject();
    }

    static void querySplashImage(final GetSplashImageService service, int width, int height) {

        // The screen size goes in as query parameters; 1080 by 1920 gives
        // "?width=1080&height=1920".
        String urlPath = service.getString(R.string.query_splash_image_url) + "?width=" + width + "&height=" + height;

        logger.info("Query splash image from " + urlPath);
        InputStream urlStream = null;
        HttpURLConnection urlConnection = null;
        JsonReader jr = null;
        try {
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlStream = urlConnection.getInputStream();
            jr = new JsonReader(new InputStreamReader(urlStream));
            // The response is expected as one object with "errorCode" and a nested "message"
            // object, and any other top-level key is skipped.
            jr.beginObject();
            while (jr.hasNext()) {
                String fieldName = jr.nextName();
                if (fieldName.equals("errorCode")) {
                    service.errorCode = jr.nextInt();
                }
                else if (fieldName.equals("message")) {
                    service.parseImageInfo(jr);
                }
                else {
                    jr.skipValue();
                }
            }
            jr.endObject();

            logger.info("Query result code is " + service.errorCode + ", url is " + service.imageUrl);

        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            // JsonReader reports tokens of an unexpected type or order as IllegalStateException.
            // Like the other failures it is only printed, and the check below still runs on
            // whatever fields were filled before it.
            e.printStackTrace();
        }
        finally {
            if (urlStream != null) {
                try {
                    urlStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (jr != null) {
                try {
                    jr.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (service.errorCode == 0 && service.imageUrl != null && !service.imageUrl.isEmpty()) {
            // The file name is the text after the last slash; "a/b/splash.png" gives "splash.png",
            // and a URL with no slash gives the whole string, since lastIndexOf returns -1.
            service.fileName = service.imageUrl.substring(service.imageUrl.lastIndexOf("/") + 1);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(service);
            String savedFileName = sharedPrefs.getString(service.getString(R.string.key_remote_splash_image), "");
            logger.info("Saved image file is " + savedFileName + ", remote image file is " + service.fileName);
            // A matching saved name means this image is already stored, so it is not downloaded
            // again.
            if (!savedFileName.equals(service.fileName)) {
                service.downloadImage(service.imageUrl);
            }
        }
    }

    private void downloadImage(String imageUrl) {
        InputStream urlStream = null;
        HttpURLConnection urlConnection = null;
        FileOutputStream fos = null;

        // The full address is the root URL resource followed by imageUrl as the server sent it.
        String urlAddr = getString(R.string.get_splash_image_root_url) + imageUrl;
        logger.info("getFromRemote urlAddr is " + urlAddr);
        try {
            URL url = new URL(urlAddr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlStream = urlConnection.getInputStream();
            String strFile = Bootstrap.getDataDir() + File.separator + fileName;
            logger.info("strFile is " + strFile);
            byte[] buff = new byte[1024];
            int len = 0;
            int size = 0;
            while ((len = urlStream.read(buff)) != -1) {
                // The file is opened only when the first bytes arrive, so an empty body creates no
                // file.
                if (null == fos) {
                    fos = new FileOutputStream(strFile);
                }
                fos.write(buff, 0, len);
                size += len;
            }
            logger.info("stream size is " + size + ", startTime is " + effectiveTime + ", endTime is " + expireTime);
            // The preferences are written only after the copy loop ends without an IOException;
            // commit writes them before returning.
            SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            sharedPrefsEditor.putLong(getString(R.string.key_remote_spalsh_image_effective_time), effectiveTime);
            sharedPrefsEditor.putLong(getString(R.string.key_remote_spalsh_image_expired_time), expireTime);
            sharedPrefsEditor.putString(getString(R.string.key_remote_splash_image), fileName);
            sharedPrefsEditor.commit();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlStream != null) {
                try {
                    urlStream.close();
                }
                catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Network and file work run on this background thread's looper, so it stays off the main
        // thread.
        HandlerThread thread = new HandlerThread("GetSplashImageServiceHandler");
        thread.start();

        handler = new Handler(thread.getLooper());
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (UpdateLogger.isDebugEnabled()) {
            String action = intent.getAction();
            logger.debug("onStartCommand with action = " + action
                    + ", extras: " + (intent.getExtras() == null ? "" : intent.getExtras().keySet())
                    + ", data: " + (intent.getData() == null ? "" : intent.getData()));
        }

        String action = intent.getAction();
        if ("com.pelvitec.asimov.CHECK_SPLASH_IMG".equals(action)) {
            // A missing extra gives 0 for that side of the screen.
            final int width = intent.getIntExtra("screen_size_width", 0);
            final int height = intent.getIntExtra("screen_size_height", 0);
            handler.post(new SplashQueryRunnable(this, width, height));
        }
        // Other actions are ignored. START_NOT_STICKY means the system does not restart the
        // service after killing it unless new start intents are pending.
        return START_NOT_STICKY;
    }
}
