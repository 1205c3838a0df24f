/*
 * Keeps one serializable Persistent that holds the startup status result. It is restored from
 * ACache on the first getInstance(app) call and written back by persist. The Application sits in a
 * static field, which isn't serialized, so persist and clear can reach the cache. The no-argument
 * getInstance works only after that first call.
 */
package com.draletor.nexus;

import android.app.Application;

import com.draletor.nexus.data.remote.pojo.Nexus;
import com.draletor.nexus.utils.ACache;

import java.io.Serializable;

public class Persistent implements Serializable {
    private static final String KEY_PERSISTENT = "key_persistent";

    private static Persistent sInstance;
    private static Application sApp;

    public Nexus nexus; // 启动检查版本结果
    
    /**
     * Restores the object from the cache, or else makes a new empty one; the stored app reference
     * is replaced on every call.
     */
    public static synchronized Persistent getInstance(Application app) {
        if (sInstance == null) {
            sInstance = (Persistent) ACache.get(app).getAsObject(KEY_PERSISTENT);
        }
        if (sInstance == null) {
            sInstance = new Persistent();
        }
    
        // 这里保留Application，方便随时保存
        sApp = app;
        return sInstance;
    }

    /**
     * 只能在调用了getInstance(Application app)后调用此方法，否则抛出异常
     */
    public static synchronized Persistent getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("Need call getInstance(Application app) before call this method");
        }
        return sInstance;
    }

    private Persistent() {

    }

    public boolean persist() {
        ACache.get(sApp).put(KEY_PERSISTENT, this);
        return true;
    }

    /**
     * Swaps in a fresh empty object and stores it. References fetched earlier still point at the
     * old object.
     */
    public boolean clear() {
        sInstance = new Persistent();
        ACache.get(sApp).put(KEY_PERSISTENT, sInstance);
        return true;
    }

}
