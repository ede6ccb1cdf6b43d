/*
 * An OkHttp interceptor that logs each request and response with its elapsed time to the debug
 * log. It sends only the URL and timing to analytics. A body is printed when it is not
 * content-encoded and its first 16 code points, taken from at most 64 bytes, contain no control
 * characters other than whitespace; otherwise a placeholder is printed. The response body is
 * buffered completely and read from a clone, so the caller still receives the whole body.
 */
package com.pelvitec.asimov.update.adclear;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class UpdateLoggingInterceptor implements Interceptor {

    private static final Logger log = Logger.getLogger(UpdateLoggingInterceptor.class);

    private static String bodyToString(final Request request){
        // The request body is written to a separate buffer, which leaves the outgoing request
        // unread. A null body raises a NullPointerException, which is caught and gives an empty
        // string.
        final Request copy = request.newBuilder().build();
        final Buffer buffer = new Buffer();
        try {
            copy.body().writeTo(buffer);
        } catch (IOException | NullPointerException e) {
            log.error("Could not read request", e);
            return "";
        }

        if (isEncoded(request.headers())) {
            return "encoded body omitted";
        } else if (isPrintable(buffer)) {
            return buffer.readUtf8();
        } else {
            return "binary " + buffer.size() + "-byte body omitted)";
        }
    }

    private static boolean isPrintable(Buffer buffer) {
        boolean printable = false;
        try {
            Buffer prefix = new Buffer();
            // Only the first 64 bytes, or fewer for a short body, are copied for the check.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // At most 16 code points are checked. A prefix that ends before that counts as
            // printable.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    return true;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return printable;
        }
    }

    private static boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header or "identity" counts as not encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        //This is where we log the request
        Request request = chain.request();

        //Start a timer to see how long the request takes to complete
        long t1 = System.nanoTime();

        if(request.body() != null) {
            log.debug(String.format("Sending request: %s, body: %s", request.url(), bodyToString(request)));
        } else {
            log.debug(String.format("Sending request: %s", request.url()));
        }

        // Analytics receives only the URL, never the body.
        AnalyticsLogger.logUpdateEvent(String.format("Sending request: %s", request.url()));
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        //Log the response, how long it took to get, the url and more
        if(response.body() != null) {
            // Nanoseconds are divided by 1e6 to give milliseconds. For example, 12,345,678 ns is
            // logged as 12.3ms.
            log.debug(String.format(Locale.ENGLISH,"Received response for %s in %.1fms, body: %s",response.request().url(),(t2 - t1) / 1e6d, responseBodyToString(response)));
        } else {
            log.debug(String.format(Locale.ENGLISH,"Received response for %s in %.1fms",response.request().url(),(t2 - t1) / 1e6d));
        }

        AnalyticsLogger.logUpdateEvent(String.format(Locale.ENGLISH,"Received response for %s in %.1fms",response.request().url(),(t2 - t1) / 1e6d));

        return response;
    }

    private String responseBodyToString(Response response) {
        ResponseBody body = response.body();
        String responseBody;
        if (body != null) {
            BufferedSource source = body.source();
            try {
                // Pulls the entire body into the source's buffer. For a package download, this
                // means the whole file is held in memory before the download job's sink reads it.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                log.error("Could not read response", e);
                return "";
            }
            Buffer buffer = source.buffer();
            if (isEncoded(response.headers())) {
                responseBody = "encoded body omitted";
            } else if (isPrintable(buffer)) {
                // Reading from a clone leaves the buffered bytes unread for the code that receives
                // the response.
                responseBody = buffer.clone().readString(Charset.forName("UTF-8"));
            } else {
                responseBody = "binary " + buffer.size() + " byte body omitted)";
            }
        } else {
            responseBody = "";
            log.error("No response body source");
        }
        return responseBody;
    }
}
