/*
 * Gives empty bodies for all three callbacks, so a subclass overrides only the ones it needs.
 */
package com.yh.sdk.intl.network.callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseResponseCallbackAdapter extends BaseResponseCallback {

    @Override
    public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {

    }

    @Override
    public void onGetJsonArrayResponse(JSONObject response, JSONArray data) {

    }

    @Override
    public void onFailure(int code, String msg) {

    }
}
