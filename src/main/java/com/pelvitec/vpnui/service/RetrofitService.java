/*
 * Builds Retrofit clients for the FAQ server and declares the FAQ endpoint. createService resolves
 * the base URL at call time and creates the requested interface through the shared builder.
 * FAQService maps a language path segment and device query parameters to a GET returning an
 * FAQObject.
 */
package com.pelvitec.vpnui.service;

import android.preference.PreferenceManager;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.util.FAQObject;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * One static Retrofit builder is shared by every service created here. The server is the one the
 * default shared preference KEY_FAQ_SERVER_URL names, else R.string.faq_server_url.
 */
public class RetrofitService {
    public static final String KEY_FAQ_SERVER_URL = "faq_server_url";

    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .client(clientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * The base URL is read on each call, so a changed preference applies to services created
     * afterwards. Retrofit rejects a base URL that lacks a trailing slash.
     */
    public static <S> S createService(Class<S> serviceClass)
    {
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(Z7Shared.context)
                .getString(KEY_FAQ_SERVER_URL, Z7Shared.context.getString(R.string.faq_server_url));
        return retrofitBuilder.baseUrl(baseUrl).build().create(serviceClass);
    }

    public interface FAQService {

        /**
         * Example: lang "en" requests api/faq/en beneath the base URL, with sdk, carrier, device,
         * build and flavor as query parameters; Retrofit leaves out null query values.
         */
        @GET("api/faq/{lang}")
        Call<FAQObject> fetchFAQ(@Path("lang") String lang, @Query("sdk") int sdk, @Query("carrier") String carrier, @Query("device") String device, @Query("build") int build, @Query("flavor") String flavor);
    }
}
