/*
 * Collects device, app and network facts, reading most of them through the Application that
 * YHCommon.getApplication returns. Most getters catch failures and fall back to "", "unknown" or
 * false. The screen-size getters call app() without any guard. The package name and network type
 * are cached in static fields after the first read. The OAID and Google advertising id are filled
 * in by asynchronous callbacks, and their getters return "" until an answer has arrived.
 */
package com.yh.sdk.common.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.yh.sdk.common.YHCommon;
import com.yh.sdk.common.adapter.OaidAdapter;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.constant.YHConstants;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device and app facts read from Android's APIs. Values that callers put into maps are "" rather
 * than null when unknown.
 */
public final class DeviceUtils {
    private static String sPackageName;
    /**
     * Cached on the first read and not refreshed by getNetworkType, so a later switch, for example
     * from Wi-Fi to mobile, only shows through getNetworkTypeNow.
     */
    private static String sNetworkType;
    /**
     * Volatile because these ids are written from callbacks or the "yh-google-id" thread and read
     * on callers' threads.
     */
    private static volatile String sGoogleId;
    private static volatile String sOaid;
    /**
     * Set before the first request, so a failed lookup, which leaves sOaid null, is not retried by
     * later calls.
     */
    private static boolean sOaidRequested;

    private DeviceUtils() {
    }

    private static Application app() {
        return YHCommon.getApplication();
    }

    public static String getPackageName() {
        // TextUtils.isEmpty covers both null and "", so an empty name is read again on the next
        // call once an Application exists.
        if (TextUtils.isEmpty(sPackageName) && app() != null) {
            sPackageName = app().getPackageName();
        }
        return sPackageName == null ? "" : sPackageName;
    }

    public static String getPackageId() {
        return MetaUtils.getString(YHConstants.KEY_PACKAGE_ID);
    }

    public static String getAppVersionName() {
        try {
            // A name lookup failure, or a null Application, lands in the catch and gives "".
            String name = app().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The OAID from the MSA SDK: the first call starts the request and returns "" until it answers.
     */
    public static String getOaid() {
        // The request starts only when no OAID is known, none has been requested yet, and an
        // Application exists. Until the callback succeeds, every call returns "".
        if (sOaid == null && !sOaidRequested && app() != null) {
            sOaidRequested = true;
            new OaidAdapter().getOaid(app(), new InnerCallback<String>() {
                @Override
                public void onSuccess(String oaid) {
                    sOaid = oaid;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
        }
        return sOaid == null ? "" : sOaid;
    }

    /**
     * The cached Google advertising id, "" before requestGoogleIdAsync has succeeded.
     */
    public static String getGoogleId() {
        return sGoogleId == null ? "" : sGoogleId;
    }

    /**
     * Reads the advertising id off the main thread and answers on the main thread.
     */
    public static void requestGoogleIdAsync(final InnerCallback<String> callback) {
        // AdvertisingIdClient blocks while it fetches the id, so the call runs on its own thread
        // named "yh-google-id".
        final Context context = app();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    // Stored before the callback is posted, so getGoogleId already returns the id
                    // inside onSuccess.
                    sGoogleId = id;
                    UiThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(id);
                            }
                        }
                    });
                } catch (final Exception e) {
                    UiThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Every exception is reported with code -1 and its message as
                                // text. A null message becomes "null".
                                callback.onFailure(-1, String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        }, "yh-google-id").start();
    }

    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException, as when the app lacks the phone-state permission, is caught and
            // gives "".
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The network type read once and kept; getNetworkTypeNow reads it again.
     */
    public static String getNetworkType() {
        if (sNetworkType == null) {
            sNetworkType = getNetworkTypeNow();
        }
        return sNetworkType;
    }

    public static String getNetworkTypeNow() {
        try {
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            // No active network, or no capabilities for it, counts as "none".
            if (caps == null) {
                return "none";
            }
            // Transports are checked in this order, so a network reporting both Wi-Fi and cellular
            // is "wifi".
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            return "unknown";
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * The active network's DNS servers, comma separated.
     */
    public static String getDns() {
        try {
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no link properties, the server list stays empty and the join gives "". Two
            // servers are joined as "first,second".
            LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
            List<String> servers = new ArrayList<>();
            if (properties != null) {
                for (InetAddress address : properties.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
            return TextUtils.join(",", servers);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth() {
        return app().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return app().getResources().getDisplayMetrics().heightPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsLanguage() {
        Locale locale = Locale.getDefault();
        // A locale with a country gives language and country joined by an underscore, such as
        // "en_US". A language-only locale gives just "en".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getClientIp() {
        // Returns the first IPv4 address, in interface enumeration order, that is neither loopback
        // nor link-local.
        InetAddress address = findAddress(Inet4Address.class);
        return address == null ? "" : address.getHostAddress();
    }

    public static String getIpV6() {
        InetAddress address = findAddress(Inet6Address.class);
        if (address == null) {
            return "";
        }
        String host = address.getHostAddress();
        // An IPv6 host string may end in a "%" scope suffix naming the interface. Only the part
        // before "%" is kept.
        int scope = host.indexOf('%');
        return scope < 0 ? host : host.substring(0, scope);
    }

    /**
     * Returns null when no address matches or when enumeration throws, and callers turn that into
     * "".
     */
    private static InetAddress findAddress(Class<? extends InetAddress> type) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (type.isInstance(address) && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            // The active network must be both present and connected. Any exception, such as a
            // missing permission, reports false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRoot() {
        // Any one of these su binary or Superuser paths existing counts as rooted, before the
        // build tags are looked at.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // A build whose tags contain "test-keys" is also treated as rooted.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /**
     * 0 for a real device, 1 for a build that reports itself as an emulator.
     */
    public static int getEmulatorType() {
        // String.valueOf turns a null build field into "null", so the string checks below never
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")) {
            return 1;
        }
        return 0;
    }
}
