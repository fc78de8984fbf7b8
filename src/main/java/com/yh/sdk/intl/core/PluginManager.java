/*
 * Loads one plugin for every PluginType when the app is created and passes each lifecycle, init
 * and memory callback on to all of them. onAppCreate reads each type's asset, takes the class name
 * stored under the type's plugin name, builds it by reflection and registers it. When any step
 * fails it uses an empty PluginAdapter instead. Registering also asks the plugin for its manager,
 * which is kept in a second map under the same key. getManager returns that manager as it is,
 * while requireManager returns it typed or as a do-nothing proxy. Both maps are LinkedHashMaps, so
 * callbacks reach plugins in the order of PluginType.values().
 */
package com.yh.sdk.intl.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.yh.sdk.common.util.FileUtils;
import com.yh.sdk.intl.adapter.PluginAdapter;
import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.interfaze.ILifecycle;
import com.yh.sdk.intl.interfaze.IPlugin;
import com.yh.sdk.intl.interfaze.Initializable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * plugin manager: load and instantiate plugin, call plugin's llifecycle method.
 *
 */
final class PluginManager implements ILifecycle, Initializable, ComponentCallbacks2 {

    /**
     * Created eagerly when the class loads, so every caller shares the same two maps.
     */
    private static final PluginManager sInstance = new PluginManager();
    /**
     * At most one plugin per type; registering a second plugin for a type replaces the first but
     * keeps the original position in iteration order.
     */
    private final Map<PluginType, IPlugin> mPluginContainer;
    /**
     * The key is present even when the plugin's getManager threw or returned null; the value is
     * then null.
     */
    private final Map<PluginType, Object> mManagerContainer;

    /**
     * Backs the fallback proxies of requireManager: each call on such a proxy does nothing and
     * returns whatever Defaults.defaultValue gives for the method's return type.
     */
    private final InvocationHandler mNoopInvocationHandler = (proxy, method, args) -> Defaults.defaultValue(method.getReturnType());

    private PluginManager() {
        int capacity = PluginType.values().length;
        mPluginContainer = new LinkedHashMap<>(capacity);
        mManagerContainer = new LinkedHashMap<>(capacity);
    }

    public static PluginManager getInstance() {
        return sInstance;
    }

    /**
     * Exceptions from the plugin are printed and swallowed so registration still completes; the
     * result is then null.
     */
    private Object generateManager(IPlugin plugin) {
        Object manager = null;
        try {
            manager = plugin.getManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manager;
    }

    /**
     * Used by generatePlugin as a fallback that reports the requested type, so that type is still
     * registered and still receives callbacks.
     */
    private IPlugin getDefaultPluginByType(PluginType key) {
        return new PluginAdapter() {
            @Override
            public PluginType getPluginType() {
                return key;
            }
        };
    }

    public IPlugin getPlugin(PluginType key) {
        return mPluginContainer.get(key);
    }

    /**
     * Never returns null: when nothing is stored, or the stored object is not a clazz, a new proxy
     * for clazz is built on every call. clazz must be an interface, as Proxy.newProxyInstance
     * requires.
     */
    @SuppressWarnings("unchecked")
    public <T> T requireManager(Class<T> clazz, PluginType key) {
        Object manager = mManagerContainer.get(key);
        if (clazz.isInstance(manager)) {
            return (T) manager;
        }
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, mNoopInvocationHandler);
    }

    /**
     * The cast to T is unchecked, so a wrong T fails with ClassCastException only where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getManager(PluginType key) {
        Object manager = mManagerContainer.get(key);
        if (manager != null) {
            return (T) manager;
        }
        return null;
    }

    /**
     * Keys both maps by the type the plugin itself reports. A plugin registered after onAppCreate
     * gets no onAppCreate call from here.
     */
    public void register(IPlugin plugin) {
        PluginType key = plugin.getPluginType();
        mPluginContainer.put(key, plugin);
        mManagerContainer.put(key, generateManager(plugin));
    }

    /**
     * Removes whatever is stored under the plugin's type, even if that is a different plugin
     * instance.
     */
    public void unregister(IPlugin plugin) {
        mPluginContainer.remove(plugin.getPluginType());
        mManagerContainer.remove(plugin.getPluginType());
    }

    /**
     * A missing asset, bad JSON, a missing name, an unknown class, no usable no-arg constructor or
     * a class that is not an IPlugin all land in the catch and yield the default adapter, so this
     * never returns null.
     */
    private IPlugin generatePlugin(AssetManager assetManager, PluginType key) {
        IPlugin plugin;
        try {
            String config = FileUtils.readStringFromIS(assetManager.open(key.getPluginPath()));
            plugin = (IPlugin) Class.forName(new JSONObject(config).getString(key.getPluginName())).newInstance();
        } catch (Exception e) {
            plugin = getDefaultPluginByType(key);
        }
        return plugin;
    }

    @Override
    public void onAppCreate(Application application) {
        AssetManager assetManager = application.getResources().getAssets();
        PluginType[] pluginTypes = PluginType.values();
        // Every plugin is registered before any onAppCreate runs, so a plugin's onAppCreate can
        // already look up other plugins and their managers.
        for (PluginType type : pluginTypes) {
            register(generatePlugin(assetManager, type));
        }
        // Plugins must not register or unregister inside these callbacks, because changing the
        // LinkedHashMap while iterating its values throws ConcurrentModificationException.
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onAppCreate(application);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onCreate(activity);
        }
    }

    @Override
    public void onStart() {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onStart();
        }
    }

    @Override
    public void onResume() {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onResume();
        }
    }

    @Override
    public void onPause() {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onPause();
        }
    }

    @Override
    public void onStop() {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Key events are not broadcast; PluginOwner routes them to a single plugin itself.
     */
    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void init() {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.init();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onLowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (IPlugin plugin : mPluginContainer.values()) {
            plugin.onConfigurationChanged(newConfig);
        }
    }
}
