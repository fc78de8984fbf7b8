/*
 * Holds event name strings grouped by area: account, role, app lifecycle, forced update and
 * patching, resources, crash, login view and SDK. Two keys meant for attribute maps follow them.
 */
package com.yh.sdk.intl.analytics.constant;

public class EventConstants {
    /**
     * Account names cover binding, auth, login, register and the three password flows: retrieve,
     * update and set.
     */
    public static final String ACCOUNT_BIND = "account_bind";
    public static final String ACCOUNT_AUTH = "account_auth";
    public static final String ACCOUNT_LOGIN = "account_login";
    public static final String ACCOUNT_REGISTER = "account_register";
    public static final String ACCOUNT_RETRIEVE_PWD = "account_retrieve_pwd";
    public static final String ACCOUNT_UPDATE_PWD = "account_update_pwd";
    public static final String ACCOUNT_SET_PWD = "account_set_pwd";

    public static final String ROLE_LOGIN = "role_login";
    public static final String ROLE_CREATE = "role_create";
    public static final String ROLE_LOGOUT = "role_logout";


    /**
     * App lifecycle names; APP_RESUME and APP_PAUSE are the foreground and background pair.
     */
    public static final String APP_ACTIVATE = "app_activate";
    public static final String APP_START = "app_start";
    public static final String APP_RESUME = "app_resume";
    public static final String APP_PAUSE = "app_pause";

    public static final String APP_FORCE_UPDATE = "app_force_update";

    /**
     * Patch names: a start name plus one name for each outcome, succeed or failed.
     */
    public static final String APP_PATCH_START = "app_patch_start";
    public static final String APP_PATCH_SUCCEED = "app_patch_succeed";
    public static final String APP_PATCH_FAILED = "app_patch_failed";

    public static final String APP_RESOURCE_LOADED = "app_resource_loaded";
    public static final String APP_UNZIP = "app_unzip";

    public static final String APP_CRASH = "app_crash";
    public static final String LOGIN_VIEW_SHOW = "login_view_show";
    public static final String LOGIN_METHOD_INVOKED = "login_method_invoked";
    public static final String SDK_INIT = "sdk_init";
    public static final String SDK_LOGIN = "sdk_login";


    // args key

    public static final String SERVER_ID = "server_id";
    /**
     * ROLE_ID, like SERVER_ID above, is a key inside an event's attribute map, not a value for an
     * event name.
     */
    public static final String ROLE_ID = "role_id";
}
