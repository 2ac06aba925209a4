/*
 * Builds and caches one Retrofit per base address string, so every service created for the same
 * address shares it. Responses convert with Gson, and asynchronous callbacks run on the main
 * thread through a Handler.
 */
package com.cydelor.common.network;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** One Retrofit per base address, with JSON by Gson; answers are handed on on the main thread. */
public class RetrofitClient {
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls for one address build only one instance. Keys
     * must match exactly, so two addresses that differ only by a trailing slash get separate
     * entries.
     */
    public static synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
