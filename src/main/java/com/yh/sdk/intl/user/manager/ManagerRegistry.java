/*
 * Keeps one instance of each account manager in a process-wide singleton, keyed by name in
 * insertion order and created when the registry is first requested. init walks those instances,
 * calling init on each Initializable and registering each ActivityResultCallback with YHSDK so
 * activity results reach the providers. getManager looks a manager up by name for callers.
 */
package com.yh.sdk.intl.user.manager;

import com.yh.sdk.intl.callback.ActivityResultCallback;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.user.manager.impl.FacebookLoginManager;
import com.yh.sdk.intl.user.manager.impl.GoogleLoginManager;
import com.yh.sdk.intl.user.manager.impl.HuaweiLoginManager;
import com.yh.sdk.intl.user.manager.impl.LineLoginManager;
import com.yh.sdk.intl.user.manager.impl.TwitterLoginManager;
import com.yh.sdk.intl.user.manager.impl.UserManagerImpl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ManagerRegistry {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built registry.
     */
    private static volatile ManagerRegistry sInstance;

    /**
     * LinkedHashMap keeps creation order, so init visits UserManager first and HuaweiLoginManager
     * last.
     */
    private Map<String, Object> mManagerMap = new LinkedHashMap<>();

    private ManagerRegistry() {
        createManagers();
    }


    public static ManagerRegistry getInstance() {
        if (sInstance == null) {
            synchronized (ManagerRegistry.class) {
                if (sInstance == null) {
                    sInstance = new ManagerRegistry();
                }
            }
        }
        return sInstance;
    }


    /**
     * Meant to run after the managers exist. A second call repeats every init and every
     * registration.
     */
    public void init() {
        Map<String, Object> managerMap = getInstance().getManagerMap();
        Collection<Object> values = managerMap.values();
        for (Object object : values) {
            if (object instanceof Initializable) {
                ((Initializable) object).init();
            }
            if (object instanceof ActivityResultCallback) {
                YHSDK.sharedInstance()
                     .registerActivityResultCallback((ActivityResultCallback) object);
            }
        }
    }

    private void createManagers() {
        mManagerMap.put("UserManager", new UserManagerImpl());
        mManagerMap.put("GoogleLoginManager", new GoogleLoginManager());
        mManagerMap.put("FacebookLoginManager", new FacebookLoginManager());
        mManagerMap.put("LineLoginManager", new LineLoginManager());
        mManagerMap.put("TwitterLoginManager", new TwitterLoginManager());
        mManagerMap.put("HuaweiLoginManager", new HuaweiLoginManager());
    }

    /**
     * Unchecked cast where the caller's target type decides T. A wrong type fails with
     * ClassCastException at the call site, and an unknown name returns null.
     */
    public static <T> T getManager(String managerName) {
        return (T) getInstance().getManagerMap().get(managerName);
    }

    public Map<String, Object> getManagerMap() {
        return mManagerMap;
    }

}
