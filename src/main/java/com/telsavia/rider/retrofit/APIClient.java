/*
 * Keeps process-wide static flags and a reference number behind getters and setters, and lazily
 * builds one shared Retrofit instance. getClient picks a base URL from the caller's string, but
 * only the first call's choice is used, because later calls return the cached instance. Every
 * request gets a platform header and a fresh correlation-id header. Conversion is Gson-based and
 * limited to @Expose fields, timeouts are fixed, and callbacks run on the main thread.
 */
package com.telsavia.rider.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    public static final String COMMUNICATION_APP_LOCAL = "http://192.168.2.31:8082/";
    // The backend; the rider.backend.url setting (a system property) points a run at another one
    public static final String COMMUNICATION_APP = System.getProperty("rider.backend.url", "https://server.example/");

    /**
     * These static flags default to false until a setter runs and are shared by every caller in
     * the process.
     */
    static boolean allowDownload;
    static boolean allowedAppUpdate;
    static boolean allowDeleteContent;
    static boolean messageToRider;

    public static Integer getRefNo() {
        return refNo;
    }

    public static void setRefNo(Integer refNo) {
        APIClient.refNo = refNo;
    }

    /**
     * Boxed, so getRefNo returns null until setRefNo is called.
     */
    static Integer refNo;
    static boolean riderVerified;

    public static boolean isRiderVerified() {
        return riderVerified;
    }

    public static void setRiderVerified(boolean riderVerified) {
        APIClient.riderVerified = riderVerified;
    }

    public static boolean isMessageToRider() {
        return messageToRider;
    }

    public static void setMessageToRider(boolean messageToRider) {
        APIClient.messageToRider = messageToRider;
    }

    public static boolean isAllowDownload() {
        return allowDownload;
    }

    public static void setAllowDownload(boolean allowDownload) {
        APIClient.allowDownload = allowDownload;
    }


    public static boolean isAllowAppUpdate() {
        return allowedAppUpdate;
    }

    /**
     * Writes the same field as setAllowAppUpdate further down, so either setter changes what
     * isAllowAppUpdate returns.
     */
    public static void setAllowAppUpdatet(boolean allowAppUpdatet) {
        APIClient.allowedAppUpdate = allowAppUpdatet;
    }

    public static boolean isAllowDeleteContent() {
        return allowDeleteContent;
    }

    public static void setAllowDeleteContent(boolean allowDeleteContent) {
        APIClient.allowDeleteContent = allowDeleteContent;
    }

    /**
     * Null until the first getClient call, then reused for every later call.
     */
    private static Retrofit retrofit = null;

    private APIClient() {

    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances.
     */
    public static synchronized Retrofit getClient(String callerUrl) {

        String serverUrl;

        // Test or local addresses go to the local server, everything else to the main one
        if (callerUrl.contains("test") || callerUrl.contains("http://192.168")) {
            serverUrl = COMMUNICATION_APP_LOCAL;
        } else {
            serverUrl = COMMUNICATION_APP;
        }

        Log.i("connectToServer", "connectToServer: " + serverUrl);
        // serverUrl matters only when this branch builds the instance. If the first call passes a
        // URL containing test, for example, later calls with any other URL still get the instance
        // pointing at the local server.
        if (retrofit == null) {
            // setLenient accepts loosely formed JSON. Excluding fields without @Expose means
            // classes whose fields lack that annotation are neither read nor written by this
            // converter.
            Gson gson = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Bodies carry the rider's data and tokens: logged only where a developer turns the
            // OkHttp tag on (adb shell setprop log.tag.OkHttp DEBUG), never in a rider's log
            logging.level(Log.isLoggable("OkHttp", Log.DEBUG) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(chain -> {
                // A new UUID is generated for each request passing through the chain, so no two
                // calls share a correlation id.
                String correlation_id = UUID.randomUUID().toString();
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("platform", "Android-App")
                        .header("x_Correlation_Id", correlation_id)
                        .method(original.method(), original.body())
                        .build();

                return chain.proceed(request);
            });
            // Added after the header interceptor, so when logging is on, the logged request
            // already includes the platform and correlation headers.
            httpClient.addInterceptor(logging);
            // callTimeout bounds the whole call at two minutes, so a call is cancelled at that
            // point even though the write timeout alone allows three.
            OkHttpClient client = httpClient.connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .callTimeout(2, TimeUnit.MINUTES)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(serverUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    // Callbacks on the main thread, as Retrofit gives them on Android
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    public static void setAllowAppUpdate(boolean allowedAppUpdate) {
        APIClient.allowedAppUpdate = allowedAppUpdate;
    }

}
