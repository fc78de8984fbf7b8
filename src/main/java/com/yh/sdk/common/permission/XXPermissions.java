/*
 * Checks and requests Android runtime permissions. A caller chains with(activity) and
 * permission(...), then calls request(callback). If every permission already holds, onGranted runs
 * at once. Otherwise a viewless PermissionFragment is added to the activity, asks the system on
 * its first onResume, removes itself when the result arrives, and reports granted and denied
 * lists. Below Android 13, POST_NOTIFICATIONS is judged by whether notifications are enabled.
 * startPermissionActivity sends the user to a settings screen for permissions that can only be
 * changed there.
 */
package com.yh.sdk.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks, and requests made through the activity with a headless fragment
 * that receives the result.
 */
public final class XXPermissions {
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * The request code the fragment sends and checks for. Results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_CODE = 0x7f01;

    private final Activity mActivity;
    /**
     * Kept in the order added. Duplicates are not removed and are passed on to the system as
     * given.
     */
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    /**
     * True only when every listed permission is granted, so an empty argument list returns true.
     */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        // Before API 33, POST_NOTIFICATIONS is not a runtime permission, so the notification
        // manager's enabled flag decides it. From API 33 on, it goes through checkSelfPermission
        // like the others.
        if (POST_NOTIFICATIONS.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.areNotificationsEnabled();
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the app's manifest declares the permission.
     */
    public static boolean checkManifestPermissions(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions, and any
            // lookup failure also gives false.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When only some permissions are missing, the fragment still asks for the full list. The
     * callback's lists therefore cover every requested permission, not just the missing ones.
     */
    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(mActivity, permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // Passes a copy, so later permission() calls on this builder do not change the list
            // the callback received.
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = mPermissions.toArray(new String[0]);
        fragment.mCallback = callback;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. The fragment has no view and only does its work in onResume.
        mActivity.getFragmentManager().beginTransaction().add(fragment, "yh_permission").commitAllowingStateLoss();
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        startPermissionActivity(activity, permissions.toArray(new String[0]));
    }

    /**
     * Opens the notification settings for POST_NOTIFICATIONS, else the app's details page.
     */
    public static void startPermissionActivity(Activity activity, String[] permissions) {
        Intent intent;
        // The per-app notification settings screen exists from API 26. Other permissions, or older
        // versions, open the app details page instead.
        if (Arrays.asList(permissions).contains(POST_NOTIFICATIONS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /**
     * Asks for the permissions once it is attached and hands the answer to the callback.
     */
    @SuppressWarnings("deprecation")
    public static final class PermissionFragment extends Fragment {
        String[] mPermissions;
        OnPermissionCallback mCallback;
        /**
         * Stops a second request on later resumes. For example, the fragment resumes again when
         * the system permission dialog closes.
         */
        private boolean mRequested;

        @Override
        public void onResume() {
            super.onResume();
            if (!mRequested && mPermissions != null) {
                mRequested = true;
                requestPermissions(mPermissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mCallback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // A denied permission for which no rationale would be shown is taken as "don't
                    // ask again". A single such permission sets never for the whole denied list.
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // The callback is cleared before the fragment removes itself, so a repeated result
            // cannot report twice.
            OnPermissionCallback callback = mCallback;
            mCallback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // onGranted runs when anything was granted or nothing was denied, with all true only
            // when nothing was denied. A mixed result calls both methods: 2 granted and 1 denied
            // gives onGranted(2 items, false), then onDenied(1 item, never). An empty result, as
            // from an interrupted request, gives onGranted with an empty list and all true.
            if (!granted.isEmpty() || denied.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
        }
    }
}
