/*
 * Builds a Retrofit instance for JSON calls whose base URL depends on the mode row stored through
 * the SQLite helper. Each call to getClient re-reads the mode and picks a base URL. It then
 * creates a fresh OkHttp client with full body logging and a Gson converter, overwrites the static
 * retrofit field and returns the new instance. Response callbacks are posted to the main looper.
 */
package com.zentera.assessment.retrofit;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.zentera.assessment.R;
import com.zentera.assessment.database.SqliteDbhelper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit = null;
    private static String BASE_URL = "";
    static SqliteDbhelper dbhelper;
    /**
     * Static, so if the mode query returns no row the value from an earlier call is kept; before
     * any row has been read it is 0, which selects the demo URL.
     */
    static int mode;


    public static Retrofit getClient(Context context) {

        dbhelper = SqliteDbhelper.getInstance(context);
        Cursor c = dbhelper.getMode();
        if (c != null && c.moveToNext()) {
            mode = c.getInt(c.getColumnIndex("mode"));
        }
        if (c != null) {
            c.close();
        }
        switch (mode) {

            case 0:
                BASE_URL = context.getString(R.string.demojson_URL);
                break;
            case 1:
            default:
                // mode 1 (and any other) has no JSON service of its own: it uses the demo one
                BASE_URL = context.getString(R.string.demojson_URL);
                break;
            case 2:
                BASE_URL = "http://api.example/json/asynconeway/";
                break;
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and bodies of every request and response sent through this
        // client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        // Retrofit rejects a base URL whose path does not end in '/', so each URL chosen above
        // needs a trailing slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                // callbacks touch views, so they run on the main thread on any VM
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
        return retrofit;
    }
}
