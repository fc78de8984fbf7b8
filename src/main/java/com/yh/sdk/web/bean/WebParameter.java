/*
 * Carries user, role, device and app identifiers that are exchanged with web pages as a flat JSON
 * object. fromJson reads only userId, roleId, roleLevel, roleName, serverId and extras.
 * toJSONObject also writes deviceId, idfv, idfa, oaid, androidId and appId, so those fields have
 * to be filled through setters. packageId and packageName never appear in either direction. All
 * fields are public and also have plain getters and setters.
 */
package com.yh.sdk.web.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebParameter {
    public String roleId;
    public String userId;
    public String deviceId;
    public String appId;
    public String serverId;
    public String idfv;
    public String idfa;
    public String androidId;
    public String oaid;
    public String packageId;
    public String packageName;
    public String roleName;
    public String roleLevel;
    /**
     * Holds arbitrary extra values; when filled by fromJson, the values are the raw JSON values,
     * which can themselves be JSONObject or JSONArray instances.
     */
    public Map<String, Object> extras;

    /**
     * Never returns null: a null input yields an empty instance whose fields are all null.
     */
    public static WebParameter fromJson(JSONObject jsonObject) {
        WebParameter webParameter = new WebParameter();
        if (jsonObject == null) {
            return webParameter;
        }
        // optString gives "" for a missing key and the text "null" for a JSON null, so both checks
        // are needed. For example, {"userId":null} and {"userId":""} leave userId unset, while
        // {"userId":42} stores "42".
        String userId = jsonObject.optString("userId");
        if (!jsonObject.isNull("userId") && !TextUtils.isEmpty(userId)) {
            webParameter.setUserId(userId);
        }

        String roleId = jsonObject.optString("roleId");
        if (!jsonObject.isNull("roleId") && !TextUtils.isEmpty(roleId)) {
            webParameter.setRoleId(roleId);
        }

        String roleLevel = jsonObject.optString("roleLevel");
        if (!jsonObject.isNull("roleLevel") && !TextUtils.isEmpty(roleLevel)) {
            webParameter.setRoleLevel(roleLevel);
        }

        String roleName = jsonObject.optString("roleName");
        if (!jsonObject.isNull("roleName") && !TextUtils.isEmpty(roleName)) {
            webParameter.setRoleName(roleName);
        }

        String serverId = jsonObject.optString("serverId");
        if (!jsonObject.isNull("serverId") && !TextUtils.isEmpty(serverId)) {
            webParameter.setServerId(serverId);
        }

        // optJSONObject returns null when the key is missing or holds something other than an
        // object, and in that case extras stays null.
        JSONObject extras = jsonObject.optJSONObject("extras");
        if (extras != null) {
            // Copies each key into a fresh HashMap, so an empty extras object still yields an
            // empty, non-null map.
            HashMap<String, Object> hashMap = new HashMap<>();
            for (Iterator<String> it = extras.keys(); it.hasNext();) {
                String key = it.next();
                hashMap.put(key, extras.opt(key));
            }
            webParameter.setExtras(hashMap);
        }

        return webParameter;
    }

    /**
     * Null and empty strings are skipped, so a field set to "" is left out of the output instead
     * of being written empty.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(roleId)) {
                jsonObject.put("roleId", roleId);
            }
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("userId", userId);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                jsonObject.put("deviceId", deviceId);
            }
            if (!TextUtils.isEmpty(idfv)) {
                jsonObject.put("idfv", idfv);
            }
            if (!TextUtils.isEmpty(idfa)) {
                jsonObject.put("idfa", idfa);
            }
            if (!TextUtils.isEmpty(oaid)) {
                jsonObject.put("oaid", oaid);
            }
            if (!TextUtils.isEmpty(androidId)) {
                jsonObject.put("androidId", androidId);
            }
            if (!TextUtils.isEmpty(roleName)) {
                jsonObject.put("roleName", roleName);
            }
            if (!TextUtils.isEmpty(roleLevel)) {
                jsonObject.put("roleLevel", roleLevel);
            }
            if (!TextUtils.isEmpty(appId)) {
                jsonObject.put("appId", appId);
            }
            if (!TextUtils.isEmpty(serverId)) {
                jsonObject.put("serverId", serverId);
            }
            // An empty but non-null map still produces "extras": {}.
            if (extras != null) {
                jsonObject.put("extras", new JSONObject(extras));
            }
        } catch (JSONException e) {
            // If a put throws, the object built so far is returned and the keys after the failing
            // one are missing.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIdfv() {
        return idfv;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
