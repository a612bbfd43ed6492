/*
 * Holds one lazily created Retrofit instance and hands out service proxies from it. Its OkHttp
 * client uses 25-second connect, read and write timeouts, a logging interceptor and
 * JsonEnvelopeInterceptor. Every service made here therefore receives only the unwrapped data of a
 * successful envelope, converted by Gson and delivered as RxJava Observables.
 */
package com.midenix.familylibrary.utils.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Read only in the constructor, so its value at the first getInstance call fixes the log level
     * for the whole process.
     */
    private static boolean loggingEnabled = false;

    private final int connectTimeoutSeconds = 25;
    private final int readTimeoutSeconds = 25;
    private final String baseUrl = "http://api.service.example/";

    private final OkHttpClient httpClient;
    private final Retrofit retrofit;

    private ApiClient() {
        httpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(loggingEnabled ? new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY) : new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new JsonEnvelopeInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Class initialization of this holder runs once on first access, giving a single, thread-safe
     * instance without locking.
     */
    private static class SingletonHolder {
        public static final ApiClient instance = new ApiClient();
    }

    public <T> T createService(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null");
        }
        return retrofit.create(service);
    }
}
