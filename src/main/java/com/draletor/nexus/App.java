/*
 * Sets up the process-wide application object: it picks the auth endpoint and debug flag, restores
 * persisted state and creates shared services on demand. onCreate must run first, because it loads
 * the Persistent singleton and the cached base URL that getAPI later builds on. The service, the
 * user facade and the preferences helper are each created once, under the object's lock.
 * setBaseURL and setInfo write through to ACache so their values survive restarts.
 */
package com.draletor.nexus;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.draletor.nexus.data.local.PreferencesHelper;
import com.draletor.nexus.data.local.UserFacade;
import com.draletor.nexus.data.remote.SYLService;
import com.draletor.nexus.data.remote.pojo.GatherCenterInfo;
import com.draletor.nexus.utils.ACache;
import com.draletor.nexus.utils.CommonUtils;

public class App extends Application {
    public static final String KEY_LOGIN_NAME = "key_account_name";
    public static final String KEY_DELIVERING = "key_delivering_pojo";

    public static final String KEY_BASE_URL = "key_base_url";
    public static final String KEY_BASE_GATHER_CENTER_INFO = "key_base_father_center_info";
    public static final String KEY_SYL_URL = "key_syl_url";
    public static final String TAG = "SYL";
    // 仅供mainactivity使用
    public static String AUTH_URL = "https://auth.vendor.example/user/app/getArea";
    public static App sApp;
    public static boolean isDebugMode;

    private SYLService mAPI;
    private UserFacade mUserFacade;
    private PreferencesHelper mPrefHelper;
    private GatherCenterInfo mInfo;

    public String mSYLBaseUrl;

    @Override
    public void onCreate() {
        super.onCreate();

        sApp = this;

        // A debuggable build switches AUTH_URL to the test host. The prefix checks below can also
        // force the flag on whenever AUTH_URL names the test or "v" environment, so the flag
        // follows the endpoint as well as the build.
        isDebugMode = CommonUtils.isDebuggable(this);
        if (isDebugMode) {
            AUTH_URL = "https://tauth.vendor.example/user/app/getArea";
        }
        if (AUTH_URL.startsWith("https://tauth")) {
            Log.d(TAG, "test environment");
            isDebugMode = true;
        } else if (AUTH_URL.startsWith("https://vauth")) {
            Log.d(TAG, "v environment");
            isDebugMode = true;
        } else {
            Log.d(TAG, "product environment");
        }
        // 初始化持久化
        Persistent.getInstance(this);

        // Persistent is loaded just before this line and must exist before MainActivity calls its
        // no-argument getInstance, which throws otherwise. The base URL stored by the last
        // setBaseURL call is what getAPI will use.
        mSYLBaseUrl = ACache.get(this).getAsString(KEY_BASE_URL);

        initComponent();
        CrashHandler.getInstance().init(getApplicationContext());
    }

    public static boolean isDebug() {
        return isDebugMode;
    }

    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    public synchronized SYLService getAPI() {
        if (mAPI == null) {
            // The service address is the base URL plus "app/". Logging is on in debug mode or when
            // CommonUtils.isShowLog allows it. The instance is kept until setBaseURL clears it.
            mAPI = SYLService.Factory.create(this, mSYLBaseUrl + "app/", isDebugMode || CommonUtils.isShowLog(this));
            Log.d(TAG, "SYL Service created, base URL: " + mSYLBaseUrl);
        }

        return mAPI;
    }

    public synchronized UserFacade getUserFacade() {
        if (mUserFacade == null) {
            mUserFacade = new UserFacade(getPreferencesHelper());
        }

        return mUserFacade;
    }

    public synchronized PreferencesHelper getPreferencesHelper() {
        if (mPrefHelper == null) {
            mPrefHelper = new PreferencesHelper(this);
        }

        return mPrefHelper;
    }

    public synchronized void setBaseURL(String url) {
        mSYLBaseUrl = url;
        // The service is built on the base URL, so the next getAPI builds it again.
        mAPI = null;
        ACache.get(this).put(KEY_BASE_URL, url);
    }

    /**
     * getUserFacade already creates the preferences helper it needs, so the getPreferencesHelper
     * call that follows returns that same instance.
     */
    private void initComponent() {
        // Init compoment here
        getUserFacade();
        getPreferencesHelper();
    }

    public GatherCenterInfo getInfo() {
        // The ACache read runs only while the field is null, so info that was never stored stays
        // null and is read again on each call.
        if (mInfo == null) {
            mInfo = (GatherCenterInfo) ACache.get(this).getAsObject(KEY_BASE_GATHER_CENTER_INFO);
        }
        return mInfo;
    }

    public void setInfo(GatherCenterInfo info) {
        this.mInfo = info;
        ACache.get(this).put(KEY_BASE_GATHER_CENTER_INFO, info);
    }
}
