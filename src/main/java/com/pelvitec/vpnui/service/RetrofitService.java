package com.pelvitec.vpnui.service;

import com.pelvitec.vpnui.util.FAQObject;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * One static Retrofit, built at class load, is shared by every service created here.
 */
public class RetrofitService {
    public static final String BASE_URL = "http://www.faq-server.example/";

    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(clientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create());

    private static Retrofit retrofit = retrofitBuilder.build();

    public static <S> S createService(Class<S> serviceClass)
    {
        return retrofit.create(serviceClass);
    }

    public interface FAQService {

        /**
         * lang fills the path and the rest become query parameters, e.g. api/faq/en?sdk=...;
         * Retrofit omits null String values.
         */
        @GET("api/faq/{lang}")
        Call<FAQObject> fetchFAQ(@Path("lang") String lang, @Query("sdk") int sdk, @Query("carrier") String carrier, @Query("device") String device, @Query("build") int build, @Query("flavor") String flavor);
    }
}
