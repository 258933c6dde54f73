/*
 * Process-wide registry mapping a string key to a CallTask, created lazily with double-checked
 * locking. The single-field getters return an empty string when the key is null or empty or when
 * no task is stored, so a miss needs no null check.
 */
package com.lantalio.atom.nbmphome.phone;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class CallTaskManager {

    private static CallTaskManager mSingleInstance;

    private ConcurrentHashMap<String, CallTask> mTaskPool;

    private String ivrCallId;
    private String ivrTaskNo;

    private CallTaskManager() {
        mTaskPool = new ConcurrentHashMap<String, CallTask>();
    }

    public static CallTaskManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (CallTaskManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new CallTaskManager();
                }
            }
        }
        return mSingleInstance;
    }

    /**
     * A null or empty key is ignored, but a null task is not: ConcurrentHashMap rejects it with a
     * NullPointerException. An existing entry under the same key is replaced.
     */
    public void addTask(String key, CallTask task) {
        if (!TextUtils.isEmpty(key) && mTaskPool != null) {
            mTaskPool.put(key, task);
        }
    }

    /**
     * Unlike the field getters, this returns null on a miss.
     */
    public CallTask getTask(String key) {
        if (!TextUtils.isEmpty(key) && mTaskPool != null) {
            return mTaskPool.get(key);
        } else {
            return null;
        }
    }

    /**
     * Returns "" only for a missing key or task; a stored task whose callId is null yields null.
     */
    public String getcallId(String key) {
        if (!TextUtils.isEmpty(key) && mTaskPool != null) {
            String result = "";
            CallTask task = mTaskPool.get(key);
            if (task != null) {
                result = task.callId;
            }
            return result;
        } else {
            return "";
        }
    }

    public String getCallTaskNo(String key) {
        String result = "";
        if (!TextUtils.isEmpty(key) && mTaskPool != null) {
            CallTask task = mTaskPool.get(key);
            if (task != null) {
                result = task.callTaskNo;
            }
        }
        return result;
    }

    public String getIvrCallId(String key) {
        String result = "";
        if (!TextUtils.isEmpty(key) && mTaskPool != null) {
            CallTask task = mTaskPool.get(key);
            if (task != null) {
                result = task.ivrCallId;
            }
        }
        return result;
    }

    public String getIvrTaskNo(String key) {
        if (!TextUtils.isEmpty(key) && mTaskPool != null) {
            String result = "";
            CallTask task = mTaskPool.get(key);
            if (task != null) {
                result = task.ivrTaskNo;
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * A null or empty key, or one with no entry, leaves the pool unchanged.
     */
    public void removeTask(String key) {
        if (!TextUtils.isEmpty(key) && mTaskPool != null) {
            mTaskPool.remove(key);
        }
    }
}
