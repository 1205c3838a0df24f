/*
 * Builds the Retrofit client for the remote API and declares its form-posted endpoints. Every
 * request first passes through HeaderInterceptor, which adds the stored token as an access_token
 * header. It then passes through TokenInterceptor, which spots an invalid-token reply, logs in
 * again synchronously with the stored credentials, saves the new token and replays the request
 * once. Last comes the logging interceptor. Both interceptors read session state through
 * App.sApp.getUserFacade(), so that must be usable before the first call. Most endpoints also post
 * the token again as an access_token form field.
 */
package com.draletor.nexus.data.remote;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draletor.nexus.App;
import com.draletor.nexus.data.remote.pojo.Barrel;
import com.draletor.nexus.data.remote.pojo.ChangePwd;
import com.draletor.nexus.data.remote.pojo.CompanyList;
import com.draletor.nexus.data.remote.pojo.ConfirmSendCompanyTaskByID;
import com.draletor.nexus.data.remote.pojo.ConfirmSendOil;
import com.draletor.nexus.data.remote.pojo.GatherCenterInfo;
import com.draletor.nexus.data.remote.pojo.GetMySendOilRecord;
import com.draletor.nexus.data.remote.pojo.GetPendingSendCompanyTaskCount;
import com.draletor.nexus.data.remote.pojo.GetPendingSendOilTaskCount;
import com.draletor.nexus.data.remote.pojo.GetSendCompanyTask;
import com.draletor.nexus.data.remote.pojo.GetSendOilTaskRecord;
import com.draletor.nexus.data.remote.pojo.Login;
import com.draletor.nexus.data.remote.pojo.PendingSendCompanyTaskList;
import com.draletor.nexus.data.remote.pojo.PendingTaskList;
import com.draletor.nexus.data.remote.pojo.SendCompanyTask;
import com.draletor.nexus.data.remote.pojo.SendOil;
import com.draletor.nexus.data.remote.pojo.TaskBarrelInfo;
import com.draletor.nexus.data.remote.pojo.UpdateInfo;
import com.draletor.nexus.data.remote.pojo.ValidateSendCompanyTask;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpEngine;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface SYLService {

    class Factory {

        /**
         * Applies only to the connect timeout; read and write timeouts keep OkHttp's defaults.
         */
        public static final int TIME_OUT = 30;

        /**
         * In the Gson date pattern, 'T' and 'Z' are quoted literal text, so a trailing Z is
         * matched rather than read as a zone, and parsing uses the formatter's default zone.
         */
        public static SYLService create(Context ctx, String URL_BASE, boolean isDebug) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
            OkHttpClient client = genericClient(ctx, isDebug);
            Retrofit retrofit =
                    new Retrofit.Builder().baseUrl(URL_BASE)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(client)
                            .build();
            return retrofit.create(SYLService.class);
        }

        /**
         * Interceptors run in the order they are added. HeaderInterceptor's proceed reaches
         * TokenInterceptor, whose proceed reaches the logger, so the log shows requests already
         * carrying the header, and any replayed request too.
         */
        public static OkHttpClient genericClient(Context ctx, boolean isDebug) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BODY level also logs headers, so the access_token header appears in debug logs.
            if (isDebug) {
                Log.i("SYL","network log level: body");
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                Log.i("SYL","network log level: none");
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(new TokenInterceptor(ctx))
                    .addInterceptor(httpLoggingInterceptor) // 日志,所有的请求响应度看到
                    .build();

            return httpClient;
        }

        public static class RequestInterceptor implements Interceptor {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder newRequest = original.newBuilder();
                return chain.proceed(newRequest.build());
            }
        }

        /**
         * Reads the token on every request rather than caching it, so a token renewed by
         * TokenInterceptor is used by later calls without rebuilding the client.
         */
        public static class HeaderInterceptor implements Interceptor {

            @Override
            public Response intercept(Chain chain) throws IOException {
                String token = App.sApp.getUserFacade().getToken();
                Response response;
                // With no stored token, the request goes on without any access_token header being
                // added.
                if (TextUtils.isEmpty(token)) {
                    Log.e("SYL","no token");
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    Request request = requestBuilder.build();
                    response = chain.proceed(request);
                } else {
                    Request original = chain.request();
                    // Removing before adding leaves exactly one access_token header, even if the
                    // caller already set one.
                    Request request = original.newBuilder()
                            .removeHeader("access_token")
                            .addHeader("access_token", token)
                            .build();
                    response = chain.proceed(request);
                }
                return response;
            }
        }


        public static class TokenInterceptor implements Interceptor {

            private Context mCtx;
            private static final int NETWORK_DELAY_MOCK = 500;
            /**
             * Used to decode the body for the expiry check; the body is always decoded as UTF-8,
             * whatever charset the response declares.
             */
            private static final Charset UTF8 = Charset.forName("UTF-8");

            public TokenInterceptor(Context ctx) {
                mCtx = ctx;
            }

            // Re-login and retry once when the server reports an invalid token
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                // hasBody is false for HEAD replies and for bodiless 1xx, 204 and 304 replies, so
                // only real bodies are scanned.
                if (HttpEngine.hasBody(originalResponse)) {
                    ResponseBody responseBody = originalResponse.body();
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();
                    // The whole body is loaded into the source's buffer and a clone is read, so
                    // the original bytes stay unread and the converter downstream can still parse
                    // this response.
                    String responseBodyStr = buffer.clone().readString(UTF8);
                    // Expiry is detected from this exact JSON text, not from the HTTP status;
                    // different spacing around the colon or different casing will not trigger a
                    // renewal.
                    if (responseBodyStr.contains("\"errmsg\":\"invalid token\"")) {
                        //token过期，重新获取
                        //移除header传递最新token
                        Log.d("SYL","renew token");
                        // Uses loginSync because its Call can block on this interceptor's thread;
                        // an IOException from execute propagates out of intercept.
                        Call<Login> call = App.sApp.getAPI().loginSync(App.sApp.getUserFacade().getAccountName(),App.sApp.getUserFacade().getEncryptedPassword());
                        retrofit2.Response<Login> result = call.execute();
                        Login body = result.body();
                        // Only errcode 0 counts as success; on any other code or an empty body,
                        // the invalid-token response is returned unchanged.
                        if (body != null && body.getErrcode() == 0) {
                            String newToken = body.getResult().getAccess_token();
                            // Saving the token lets HeaderInterceptor attach it to later requests.
                            // The replay goes only through the rest of the chain, so it sets the
                            // header itself, and a second invalid-token reply is returned without
                            // another retry.
                            App.sApp.getUserFacade().storageToken(newToken);
                            // build new request use renewed token
                            Request newReq = request.newBuilder()
                                    .removeHeader("access_token")
                                    .header("access_token",newToken)
                                    .build();
                            // close old one
                            originalResponse.body().close();
                            // execute new one
                            originalResponse = chain.proceed(newReq);
                        }
                    }
                }
                // Returns either the original response, whose buffered body is still readable, or
                // the replayed one.
                return originalResponse;
            }
        }

    }


    /**
     * With RxJavaCallAdapterFactory.create(), the request runs on the subscribing thread, so
     * callers choose the scheduler.
     */
    @FormUrlEncoded
    @POST("gatherCenter/login")
    Observable<Login> login(@Field("gatherCenterUser") String gatherCenterUser, @Field("gatherCenterPwd") String gatherCenterPwd);

    /**
     * sync login
     */
    @FormUrlEncoded
    @POST("gatherCenter/login")
    Call<Login> loginSync(@Field("gatherCenterUser") String gatherCenterUser, @Field("gatherCenterPwd") String gatherCenterPwd);


    /**
     * 获取升级信息
     */
    @FormUrlEncoded
    @POST("common/getAppUpdateInfo")
    Observable<UpdateInfo> getAppUpdateInfo(@Field("appType") String appType);


    /**
     * The token goes out twice: as the header from HeaderInterceptor and as this access_token form
     * field. A renewal replay updates only the header. exceedBarrelList and missingBarrelList are
     * single strings, so the caller encodes them.
     */
    @FormUrlEncoded
    @POST("gatherCenter/confirmSendOilTask")
    Observable<ConfirmSendOil> confirmSendOilTask(@Field("access_token") String token, @Field("taskID") String taskID, @Field("exceedBarrelList") String exceedBarrelList, @Field("missingBarrelList") String missingBarrelList);

    /**
     * timestamp is posted as a plain string here and in the other record and list calls, so its
     * unit and format are set by the caller.
     */
    @FormUrlEncoded
    @POST("gatherCenter/getPendingSendCompanyTaskList")
    Observable<PendingSendCompanyTaskList> getPendingSendCompanyTaskList(@Field("access_token") String token, @Field("timestamp") String timestamp);


    @FormUrlEncoded
    @POST("gatherCenter/getSendCompanyTaskRecord")
    Observable<GetSendCompanyTask> getSendCompanyTaskRecord(@Field("access_token") String token, @Field("timestamp") String timestamp);

    /**
     * Takes the same seven string fields as creatSendCompanyTask, including
     * estimateArriveTimeStamp.
     */
    @FormUrlEncoded
    @POST("gatherCenter/validateSendCompanyTask")
    Observable<ValidateSendCompanyTask> validateSendCompanyTask(@Field("access_token") String token,
                                                                @Field("barrelList") String barrelList,
                                                                @Field("oilCompanyID") String oilCompanyID,
                                                                @Field("driverName") String driverName,
                                                                @Field("driverPhone") String driverPhone,
                                                                @Field("oilType") String oilType,
                                                                @Field("estimateArriveTimeStamp") String estimateArriveTimeStamp
    );

    @FormUrlEncoded
    @POST("gatherCenter/creatSendCompanyTask")
    Observable<SendCompanyTask> creatSendCompanyTask(@Field("access_token") String token,
                                                     @Field("barrelList") String barrelList,
                                                     @Field("oilCompanyID") String oilCompanyID,
                                                     @Field("driverName") String driverName,
                                                     @Field("driverPhone") String driverPhone,
                                                     @Field("oilType") String oilType,
                                                     @Field("estimateArriveTimeStamp") String estimateArriveTimeStamp
    );

    @FormUrlEncoded
    @POST("gatherCenter/confirmSendCompanyTaskByID")
    Observable<ConfirmSendCompanyTaskByID> confirmSendCompanyTaskByID(@Field("access_token") String token, @Field("taskID") String taskID);

    /**
     * Both passwords are posted exactly as passed in, as form fields.
     */
    @FormUrlEncoded
    @POST("gatherCenter/changePwd")
    Observable<ChangePwd> changePwd(@Field("access_token") String token,
                                    @Field("oldPwd") String oldPwd,
                                    @Field("newPwd") String newPwd
    );

    @FormUrlEncoded
    @POST("gatherCenter/sendOil")
    Observable<SendOil> sendOil(@Field("access_token") String token, @Field("barrelList") String barrelList);


    @FormUrlEncoded
    @POST("gatherCenter/getSendOilTaskRecord")
    Observable<GetSendOilTaskRecord> getSendOilTaskRecord(@Field("access_token") String token, @Field("timestamp") String timestamp);

    @FormUrlEncoded
    @POST("gatherCenter/getMySendOilRecord")
    Observable<GetMySendOilRecord> getMySendOilRecord(@Field("access_token") String token, @Field("timestamp") String timestamp);


    @FormUrlEncoded
    @POST("gatherCenter/getSendOilTaskBarrelInfoByID")
    Observable<TaskBarrelInfo> getSendOilTaskBarrelInfoByID(@Field("access_token") String token, @Field("taskID") String taskID);

    @FormUrlEncoded
    @POST("gatherCenter/getOilCompanyList")
    Observable<CompanyList> getOilCompanyList(@Field("access_token") String token);

    @FormUrlEncoded
    @POST("gatherCenter/getPendingSendCompanyTaskCount")
    Observable<GetPendingSendCompanyTaskCount> getPendingSendCompanyTaskCount(@Field("access_token") String token);

    /**
     * This path sits under common/ instead of gatherCenter/ and resolves against the same base
     * URL.
     */
    @FormUrlEncoded
    @POST("common/getBarrelInfoByID")
    Observable<Barrel> getBarrelInfoByID(@Field("access_token") String token, @Field("barrelID") String barrelID);

    /**
     * 获取我所负责的分拣中心信息
     */
    @FormUrlEncoded
    @POST("gatherCenter/getGatherCenterInfo")
    Observable<GatherCenterInfo> getGatherCenterInfo(@Field("access_token") String token);



    @FormUrlEncoded
    @POST("gatherCenter/getPendingSendOilTaskCount")
    Observable<GetPendingSendOilTaskCount> getPendingSendOilTaskCount(@Field("access_token") String token);


    /**
     * Each subscription to the returned Observable sends a new request, so resubscribing or
     * retrying repeats the POST.
     */
    @FormUrlEncoded
    @POST("gatherCenter/getPendingSendOilTaskList")
    Observable<PendingTaskList> getPendingSendOilTaskList(@Field("access_token") String token, @Field("timestamp") String timestamp);
}
