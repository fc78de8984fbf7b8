/*
 * Coordinates push for the SDK through a lazily created singleton. It drives one
 * ThirdPartyPushManager, the Firebase one, and passes every outcome to a replaceable
 * YHPushCallback. init must run first, because it creates the channel and registers a locale
 * listener. registerPush goes through the notification permission step to the channel, and the
 * token ends up in onGetNewRegId, which stores it in mRegId. bindAlias needs mRegId and sets
 * mAlias when the server accepts the bind; the tag methods and the language update need mAlias.
 * registerPush, bindAlias and the tag-list methods run their work on the UI thread.
 */
package com.yh.sdk.intl.push.manager.impl;

import static com.yh.sdk.intl.push.constant.PushErrorMessage.ALIAS_EMPTY;
import static com.yh.sdk.intl.push.constant.PushErrorMessage.REG_ID_UNREGISTERED;
import static com.yh.sdk.intl.push.constant.PushErrorMessage.UNREGISTERED_OR_UNBOUND;

import android.os.Build;
import android.text.TextUtils;

import com.yh.sdk.attribution.YHAttribution;
import com.yh.sdk.common.callback.Consumer;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.permission.OnPermissionCallback;
import com.yh.sdk.common.permission.XXPermissions;
import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.push.callback.DefaultYhSdkPushCallback;
import com.yh.sdk.intl.push.callback.YHPushCallback;
import com.yh.sdk.intl.push.constant.PushConstants.Sp;
import com.yh.sdk.intl.push.constant.YHPushCode;
import com.yh.sdk.intl.push.manager.PushManager;
import com.yh.sdk.intl.push.manager.ThirdPartyPushManager;
import com.yh.sdk.intl.push.util.NetworkUtils;
import com.yh.sdk.intl.push.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushManagerImpl implements PushManager, Initializable {

    /**
     * Created once by init; registerPush and bindAliasInternal use it without a null check.
     */
    private ThirdPartyPushManager mCurrentPushManager;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PushManagerImpl sInstance = null;
    /**
     * Starts as a default implementation, so callbacks have a target before the host sets its own.
     */
    private YHPushCallback mYHPushCallback = new DefaultYhSdkPushCallback();
    /**
     * Latest channel token; bindAlias reports REGID_INVALID while it is empty.
     */
    private String mRegId;
    /**
     * Set only after the server accepts a bind; the tag methods treat null as unbound, and setLang
     * skips an empty value.
     */
    private String mAlias;

    public static PushManagerImpl getInstance() {
        if (sInstance == null) {
            synchronized (PushManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new PushManagerImpl();
                }
            }
        }
        return sInstance;
    }

    public void setYHPushCallback(YHPushCallback callback) {
        mYHPushCallback = callback;
    }

    public YHPushCallback getYHPushCallback() {
        return mYHPushCallback;
    }

    @Override
    public void init() {
        // A second init is ignored, so there is still only one channel and one locale listener.
        if (mCurrentPushManager != null) {
            return;
        }
        mCurrentPushManager = new GooglePushManager();
        // 初始化当前ThirdPartyPushManager
        ((Initializable) mCurrentPushManager).init();
        // Each locale change sends the language again for the bound alias; before a bind, setLang
        // does nothing.
        YHSDK.sharedInstance().addSetLocalCallback(new Consumer<String>() {
            @Override
            public void accept(String s) {
                setLang();
            }
        });
    }

    @Override
    public void registerPush() {
        // Runs on the UI thread so the permission step can use the top activity; the token request
        // starts only after that step ends.
        UiThreadUtils.runOnUiThread(() -> checkPostNotification(() ->
                mCurrentPushManager.register(new InnerCallback<String>() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        onGetNewRegId(deviceToken);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        mYHPushCallback.onRegisterPushFailed(code, message);
                    }
                })));
    }

    private void checkPostNotification(Runnable action) {
        // The runtime request is made only when both the device and the app's target SDK are at
        // API 33 or later; otherwise the action runs at once. Granted and denied both run the
        // action, so refusing the permission does not stop registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (YHSDK.sharedInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                XXPermissions.with(YHSDK.sharedInstance().getTopActivity())
                        .permission("android.permission.POST_NOTIFICATIONS")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                action.run();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                action.run();
                            }
                        });
                // Returns so the action is not run a second time; the permission callback runs it.
                return;
            }
        }
        action.run();
    }

    @Override
    public void onGetNewRegId(String regId) {
        // Stores the token under Sp.REG_ID, then passes it to attribution and the host callback,
        // and subscribes to the topic; with the Firebase channel, register has already asked for
        // that subscription, so it is asked for twice.
        SpUtils.putString(Sp.REG_ID, regId);
        mRegId = regId;
        setPushToken(regId);
        mYHPushCallback.onRegisterPushSucceed(regId);
        if (mCurrentPushManager != null) {
            mCurrentPushManager.subscribeTag();
        }
    }

    private void setPushToken(String token) {
        try {
            // Any Throwable from the attribution call is printed and swallowed, so onGetNewRegId
            // still reports success afterwards.
            YHAttribution.setPushToken(token);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindAlias(final String alias) {
        UiThreadUtils.runOnUiThread(() -> {
            // The alias is checked before the token, so an empty alias reports ALIAS_INVALID even
            // when no token exists yet.
            if (TextUtils.isEmpty(alias)) {
                mYHPushCallback.onBindAliasFailed(YHPushCode.ALIAS_INVALID, ALIAS_EMPTY);
                return;
            }
            if (TextUtils.isEmpty(mRegId)) {
                mYHPushCallback.onBindAliasFailed(YHPushCode.REGID_INVALID, REG_ID_UNREGISTERED);
                return;
            }

            bindAliasInternal(alias);
        });
    }

    private void bindAliasInternal(final String alias) {
        // mAlias is replaced only on success, so a failed rebind leaves the earlier alias in use
        // for tag calls.
        NetworkUtils.bindAlias(mRegId, alias, mCurrentPushManager.getChannelName(), new InnerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                mAlias = alias;
                mYHPushCallback.onBindAliasSucceed(json);
            }

            @Override
            public void onFailure(int code, String message) {
                mYHPushCallback.onBindAliasFailed(code, message);
            }
        });
    }

    private void setLang() {
        if (TextUtils.isEmpty(mAlias)) {
            return;
        }

        // Both outcomes are ignored, so the language update can fail without any report.
        NetworkUtils.setLang(mAlias, new InnerCallback<String>() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Override
    public void addTags(final List<String> tags) {
        UiThreadUtils.runOnUiThread(() -> {
            // Only null counts as unbound; mAlias comes only from a successful bind with a
            // non-empty alias, so it is never empty here.
            if (mAlias == null) {
                mYHPushCallback.onAddTagsFailed(YHPushCode.ALIAS_UNBIND, UNREGISTERED_OR_UNBOUND);
                return;
            }

            // The tag list goes to the server without local checks; the server reply decides
            // success or failure.
            NetworkUtils.subscribeMulti(mAlias, tags, new InnerCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    mYHPushCallback.onAddTagsSucceed(json);
                }

                @Override
                public void onFailure(int code, String message) {
                    mYHPushCallback.onAddTagsFailed(code, message);
                }
            });
        });
    }

    @Override
    public void deleteTags(final List<String> tags) {
        UiThreadUtils.runOnUiThread(() -> {
            // Same bound-alias rule as addTags.
            if (mAlias == null) {
                mYHPushCallback.onDeleteTagsFailed(YHPushCode.ALIAS_UNBIND, UNREGISTERED_OR_UNBOUND);
                return;
            }

            NetworkUtils.unsubscribeMulti(mAlias, tags, new InnerCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    mYHPushCallback.onDeleteTagsSucceed(json);
                }

                @Override
                public void onFailure(int code, String message) {
                    mYHPushCallback.onDeleteTagsFailed(code, message);
                }
            });
        });
    }

    @Override
    public void setTags(final List<String> tags) {
        UiThreadUtils.runOnUiThread(() -> {
            // Same bound-alias rule as addTags; the server reply decides success.
            if (mAlias == null) {
                mYHPushCallback.onSetTagsFailed(YHPushCode.ALIAS_UNBIND, UNREGISTERED_OR_UNBOUND);
                return;
            }

            NetworkUtils.setAliasTags(mAlias, tags, new InnerCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    mYHPushCallback.onSetTagsSucceed(json);
                }

                @Override
                public void onFailure(int code, String message) {
                    mYHPushCallback.onSetTagsFailed(code, message);
                }
            });
        });
    }

    @Override
    public void addTag(String tag) {
        // Wraps the single tag in a one-element list and passes it on; a null tag is added
        // unchanged.
        List<String> tags = new ArrayList<>(1);
        tags.add(tag);
        addTags(tags);
    }

    @Override
    public void deleteTag(String tag) {
        List<String> tags = new ArrayList<>(1);
        tags.add(tag);
        deleteTags(tags);
    }

    @Override
    public void setTag(String tag) {
        List<String> tags = new ArrayList<>(1);
        tags.add(tag);
        setTags(tags);
    }
}
