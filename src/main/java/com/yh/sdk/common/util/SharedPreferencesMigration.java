/*
 * Moves entries from one SharedPreferences store into another. migrate copies the chosen keys, or
 * all keys when keySet is null, and then cleanUp removes them from the source and deletes the
 * source file once it is empty. Values are copied by runtime type. The keySet passed in is emptied
 * at the end, so a second call on the same instance copies nothing.
 */
package com.yh.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import bolts.Task;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesMigration {
    private Context context;
    private SharedPreferences producePrefs;
    private String produceSpName;
    private SharedPreferences consumerPrefs;
    private Set<String> keySet;


    /**
     * @param context       上下文
     * @param producePrefs  缓存数据写到consumerPrefs
     * @param consumerPrefs 接收迁移的数据
     * @param produceSpName 数据文件
     * @param keySet        迁移的key set
     */
    public SharedPreferencesMigration(Context context, SharedPreferences producePrefs, SharedPreferences consumerPrefs, String produceSpName, Set<String> keySet) {
        this.context = context;
        this.producePrefs = producePrefs;
        this.produceSpName = produceSpName;
        this.consumerPrefs = consumerPrefs;
        this.keySet = keySet;
    }

    public void migrate() {
        Map<String, ?> map = producePrefs.getAll();
        // An empty source returns before cleanUp, so no file deletion is attempted.
        if (map == null || map.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = null;
        // Requested keys that are absent from the source are skipped.
        Set<String> keys = keySet == null ? map.keySet() : keySet;
        for (String key : keys) {
            if (key == null || !map.containsKey(key)) continue;
            // The editor is opened only once a matching key is found, so a migration that matches
            // nothing never opens the target editor.
            if (editor == null) {
                editor = consumerPrefs.edit();
            }
            Object value = map.get(key);
            if (value == null) continue;
            try {
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Set) {
                    editor.putStringSet(key, (Set<String>) value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (editor != null) {
            // apply updates the target in memory at once and writes it to disk in the background.
            editor.apply();
        }
        cleanUp();
    }

    private void cleanUp() {
        SharedPreferences.Editor editor = producePrefs.edit();
        if (keySet == null) {
            editor.clear();
        } else {
            for (String key : keySet) {
                editor.remove(key);
            }
        }
        editor.apply();

        // getAll already reflects the removals, because apply updates memory before writing.
        Map<String, ?> map = producePrefs.getAll();
        if (map.isEmpty() && context != null && produceSpName != null) {
            deleteSharedPreferences(context, produceSpName);
        }
        if (keySet != null) {
            keySet.clear();
        }
    }

    private void deleteSharedPreferences(Context context, String name) {
        // Platform deletion is used only above API 24; otherwise the XML file and its .bak backup
        // under shared_prefs are deleted on a background task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(name);
        } else {
            File prefsFile = getSharedPrefsFile(context, name);
            File prefsBackup = getSharedPrefsBackup(prefsFile);
            Task.callInBackground(() -> {
                prefsFile.delete();
                prefsBackup.delete();
                return null;
            });
        }
    }

    private File getSharedPrefsFile(Context context, String name) {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        return new File(prefsDir, name + ".xml");
    }

    private File getSharedPrefsBackup(File prefsFile) {
        return new File(prefsFile.getPath() + ".bak");
    }

}
