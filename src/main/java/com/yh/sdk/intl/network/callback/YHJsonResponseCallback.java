/*
 * Parses a raw response string into a BaseResponse whose data is typed by the subclass's type
 * argument, using Gson.
 */
package com.yh.sdk.intl.network.callback;

import com.google.gson.reflect.TypeToken;
import com.yh.sdk.common.network.callback.ResponseCallback;
import com.yh.sdk.common.network.constant.HttpConstants;
import com.yh.sdk.common.util.GsonUtils;
import com.yh.sdk.intl.network.bean.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class YHJsonResponseCallback<T> implements ResponseCallback {

    @Override
    public void onSucceed(String response) {
        try {
            Type dataType = Object.class;
            // The superclass is parameterized only when the subclass fixes T, as in new
            // YHJsonResponseCallback<User>() {}. Otherwise the data type stays Object and Gson
            // falls back to its default maps and lists.
            Type type = getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Type[] types = parameterizedType.getActualTypeArguments();
                if (types.length > 0) {
                    dataType = types[0];
                }
            }
            Type adapterType = TypeToken.getParameterized(BaseResponse.class, dataType).getType();
            BaseResponse<T> baseResponse = GsonUtils.gson().fromJson(response, adapterType);
            onSucceed(baseResponse);
        } catch (Exception e) {
            onFailed(HttpConstants.CODE_PARSED_ERROR, e);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    public abstract void onSucceed(BaseResponse<T> baseResponse);


}
