/*
 * Provides one lazily built, shared Retrofit client for a separate user service. getInstance
 * creates it on the first call from URL_USER_SERVICE_BASE and App.isDebug(), then always returns
 * that same instance. Unlike SYLService's client, it never adds or renews a token.
 */
package com.draletor.nexus.data.remote;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draletor.nexus.App;
import com.draletor.nexus.data.remote.pojo.GetArea;
import com.draletor.nexus.data.remote.pojo.Message;
import com.draletor.nexus.data.remote.pojo.Nexus;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserService {

    class Factory {

        public static final int TIME_OUT = 30;
        private static UserService sInstance;
        /**
         * Public and non-final, so it can be replaced, but that takes effect only if done before
         * the first getInstance call builds the instance.
         */
        public static String URL_USER_SERVICE_BASE = "https://auth.oilcollect.example/user/";

        /**
         * synchronized stops two threads making the first call at once from each building a
         * client.
         */
        public static synchronized UserService getInstance() {
            if(sInstance == null){
                sInstance = create(URL_USER_SERVICE_BASE, App.isDebug());
            }
            return sInstance;
        }

        /**
         * Uses the same Gson date pattern and Rx adapter as SYLService.Factory.create, but needs
         * no Context because no token interceptor is attached.
         */
        private static UserService create(String URL_BASE, boolean isDebug) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
            OkHttpClient client = genericClient(isDebug);
            Retrofit retrofit =
                    new Retrofit.Builder().baseUrl(URL_BASE)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(client)
                            .build();
            return retrofit.create(UserService.class);
        }

        private static OkHttpClient genericClient(boolean isDebug) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            if (isDebug) {
                Log.i("SYL","network log level: body");
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                Log.i("SYL","network log level: none");
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
            // Only the logging interceptor is added, so requests here carry no access_token
            // header.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor) // 日志,所有的请求响应度看到
                    .build();

            return httpClient;
        }
    }


    @FormUrlEncoded
    @POST("app/getArea")
    Observable<GetArea> getArea(@Field("appType") String appType, @Field("account") String account);

    @POST("app/p/nexus")
    Observable<Nexus> nexus();

    /**
     * All seven values, message included, are sent as form-encoded strings.
     */
    @FormUrlEncoded
    @POST("app/message")
    Observable<Message> message(@Field("sysVersion") String sysVersion, @Field("appType") String appType, @Field("appVersion") String appVersion, @Field("phoneType") String phoneType, @Field("networkMode") String networkMode, @Field("messageType") String messageType, @Field("message") String message);
}
