/*
 * Handles a tapped push notification by recording a click event, then sending the user to a screen
 * chosen from the notification extras and closing itself. onCreate first sends analytics built
 * from the extras, then asks createTargetIntent for a destination, adds the developer payload from
 * the same extras and starts it. The destination is picked in order: an explicit click action,
 * then a link, then the app's launch intent.
 */
package com.google.firebase.messaging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.intl.manager.AnalyticsManager;
import com.yh.sdk.intl.push.constant.PushConstants;
import com.yh.sdk.intl.push.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class YHPushEntryActivity extends Activity {
    public static final String ACTION = "com.yh.sdk.push.intent.PUSH_ENTRY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle is replaced by the shared empty bundle so the helpers below can
        // read keys without null checks.
        if (extras == null) {
            extras = Bundle.EMPTY;
        }
        analytics(extras);
        Intent intent = createTargetIntent(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(PushConstants.PayloadKeys.extractDeveloperDefinedPayload(extras));
        startActivity(intent);
        // Finishing removes this pass-through screen so it stays out of the back stack.
        finish();
    }

    private void analytics(Bundle targetExtras) {
        Map<String, Object> map = new HashMap<>();
        map.put("reg_id", SpUtils.getString("regId"));
        Bundle analytics = PushConstants.PayloadKeys.extractAnalytics(targetExtras);
        map.putAll(Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(analytics));
        AnalyticsManager.safeImpl().track("push_click", map, LogPreset.PRESET_FULL);
    }

    private Intent createTargetIntent(Bundle defaultExtras) {
        // Each branch targets this app's own package, so the action or link cannot resolve to
        // another app.
        String clickAction = defaultExtras.getString("yh.n.click_action");
        if (!TextUtils.isEmpty(clickAction)) {
            Intent intent = new Intent(clickAction);
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        Uri link = getLink(defaultExtras);
        if (link != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(getPackageName());
            intent.setData(link);
            return intent;
        }
        return getPackageManager().getLaunchIntentForPackage(getPackageName());
    }

    private Uri getLink(Bundle defaultExtras) {
        // The Android-specific link wins; the generic link is read only when that one is null or
        // empty.
        String link = defaultExtras.getString("yh.n.link_android");
        if (TextUtils.isEmpty(link)) {
            link = defaultExtras.getString("yh.n.link");
        }
        if (!TextUtils.isEmpty(link)) {
            return Uri.parse(link);
        }
        return null;
    }
}
