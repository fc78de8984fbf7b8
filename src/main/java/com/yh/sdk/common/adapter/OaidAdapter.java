/*
 * Obtains the device OAID through whichever MSA identifier library the host app bundles, and
 * reports it through an InnerCallback. getOaid first probes two native libraries and the
 * MdidSdkHelper class, then takes one of three routes: fail at once, use the newer cert-based
 * InitSdk path, or probe three older listener class names. Each route ends in one of two places. A
 * supplier's OAID goes through dispatchResult, which calls onSuccess or onFailure. An InitSdk
 * return code goes through a dispatch method that maps failure codes to onFailure. The callback is
 * kept in a field, so a result arriving later goes to whatever callback the most recent getOaid
 * stored.
 */
package com.yh.sdk.common.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.util.CommonLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 获取 oaid
 */
public class OaidAdapter {

    /**
     * Passed as InitSdk's log switch on the cert-based path only; the three older InitSdk calls
     * pass true instead.
     */
    public boolean isSDKLogOn = true;

    /**
     * Overwritten by each getOaid call and read later by listeners and the dispatch methods.
     */
    private InnerCallback<String> mCallback;

    /**
     * Chooses the route before anything in the identifier library is called. Each loadLibrary
     * failure is swallowed, including UnsatisfiedLinkError, because Error is caught as well.
     * Example: if only msaoaidsec loads and MdidSdkHelper exists, the cert-based path runs; if
     * neither library loads but the class exists, the older path runs.
     */
    public void getOaid(Context context, InnerCallback<String> callback) {
        mCallback = callback;

        boolean v1027LibraryLoaded = false;
        try {
            // oaid v1.0.27 的 native 库
            System.loadLibrary("nllvm1630571663641560568");
            v1027LibraryLoaded = true;
            CommonLogUtils.Log.d("OaidAdapter", "get oaid with version : 1.0.27");
        } catch (Exception | Error ignored) {
        }

        boolean v1030LibraryLoaded = false;
        try {
            // oaid v1.0.30 的 native 库
            System.loadLibrary("msaoaidsec");
            v1030LibraryLoaded = true;
            CommonLogUtils.Log.d("OaidAdapter", "get oaid with version : 1.0.30");
        } catch (Exception | Error ignored) {
        }

        // Either native library alone is enough to select the cert-based path.
        boolean libraryLoaded = v1027LibraryLoaded || v1030LibraryLoaded;

        boolean msaNotIntegrated = false;
        try {
            // 若 msa 没集成，则 MdidSdkHelper 类不存在
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (Exception | Error ignored) {
            msaNotIntegrated = true;
        }

        // The class check overrides both library flags: if MdidSdkHelper is absent, the call fails
        // with -1 even if a library loaded.
        if (msaNotIntegrated) {
            CommonLogUtils.Log.d("OaidAdapter", "get oaid failed, msa not integrated");
            mCallback.onFailure(-1, "get oaid failed, msa not integrated");
        } else if (libraryLoaded) {
            CommonLogUtils.Log.d("OaidAdapter", "get oaid above v27");
            getOaidAboveV27(context);
        } else {
            CommonLogUtils.Log.d("OaidAdapter", "get oaid below v27");
            getOaidBelowV27(context);
        }
    }

    /**
     * 使用 MdidSdkHelper.InitSdk() 接口，返回码
     * 1008610 	同步成功
     * 1008611 	不支持的设备厂商
     * 1008612 	不支持的设备
     * 1008613 	加载配置文件出错
     * 1008614 	异步结果，结果会在回调中返回
     * 1008615 	sdk 调用出错
     * 1008616 	没有初始化证书或证书校验失败
     */
    private void getOaidAboveV27(Context context) {
        // isCertInit persists on this instance, so InitCert is retried on later calls only until
        // it succeeds once.
        if (!isCertInit) {
            // The asset name comes from the package name; for example, com.example.app gives
            // com.example.app.cert.pem. A missing asset yields an empty string, which is still
            // passed to InitCert.
            String pem = loadPemFromAssetFile(context, String.format(FORMAT_ASSET_FILE_NAME_CERT, context.getPackageName()));
            isCertInit = MdidSdkHelper.InitCert(context, pem);
            if (!isCertInit) {
                // A failed cert init is only logged; InitSdk still runs, and per the codes above
                // it would report 1008616.
                CommonLogUtils.Log.d("OaidAdapter", "getDeviceIds: cert init failed");
            }
        }

        // 超时时间设置接口
        MdidSdkHelper.setGlobalTimeout(5000);

        // Both callback spellings forward the OAID to dispatchResult. OnSupport has no @Override,
        // so it runs only if the bundled interface declares it. A null supplier sends nothing to
        // mCallback.
        IIdentifierListener iIdentifierListener = new IIdentifierListener() {
            public void OnSupport(boolean bIsSupport, IdSupplier idSupplier) {
                if (idSupplier == null) {
                    return;
                }

                String oaid = idSupplier.getOAID();

                dispatchResult(oaid);
            }

            @Override
            public void onSupport(IdSupplier idSupplier) {
                if (idSupplier == null) {
                    CommonLogUtils.Log.d("OaidAdapter", "onSupport: supplier is null");
                    return;
                }

                String oaid = idSupplier.getOAID();

                dispatchResult(oaid);
            }
        };

        // The return code tells whether the listener has already fired (1008610), will fire later
        // (1008614), or reports an error.
        int code = MdidSdkHelper.InitSdk(context, isSDKLogOn, iIdentifierListener);

        dispatchResultAboveV27(code, iIdentifierListener);
    }

    /**
     * For the five error codes, the listener is first handed a fresh IdSupplierImpl, so
     * dispatchResult also runs with whatever OAID that supplier returns; onFailure is then called
     * with the code. For 1008610 and 1008614 nothing is sent here, because the listener delivers
     * the result. Unknown codes skip the listener and go straight to onFailure.
     */
    private void dispatchResultAboveV27(int code, IIdentifierListener iIdentifierListener) {
        String msg = "";

        IdSupplierImpl impl = new IdSupplierImpl();

        if (code == 1008616) {
            iIdentifierListener.onSupport(impl);
            msg += "cert not init or check not pass";
        } else if (code == 1008612) {
            iIdentifierListener.onSupport(impl);
            msg += "device not supported";
        } else if (code == 1008613) {
            iIdentifierListener.onSupport(impl);
            msg += "failed to load config file";
        } else if (code == 1008611) {
            iIdentifierListener.onSupport(impl);
            msg += "manufacturer not supported";
        } else if (code == 1008615) {
            iIdentifierListener.onSupport(impl);
            msg += "sdk call error";
        } else if (code == 1008614) {
            msg += "result delay (async)";
            // 结果延后，通过异步回调获取
        } else if (code == 1008610) {
            msg += "result ok (sync)";
            // 获取成功
        } else {
            // 其它code
            msg += "getDeviceIds: unknown code: " + code;
        }

        CommonLogUtils.Log.d("OaidAdapter", msg);

        if (code == 1008614 || code == 1008610) {
            // success
        } else {
            mCallback.onFailure(code, msg);
        }
    }

    private boolean isCertInit = false;

    public static final String FORMAT_ASSET_FILE_NAME_CERT = "%s.cert.pem";

    /**
     * 证书存放在 assets 目录下
     */
    public static String loadPemFromAssetFile(Context context, String assetsPemFileName) {
        try {
            InputStream in = context.getAssets().open(assetsPemFileName);
            BufferedReader bis = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line = "";
            while ((line = bis.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            CommonLogUtils.Log.d("OaidAdapter", "loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * On this path no certificate and no global timeout are set before InitSdk.
     */
    private void getOaidBelowV27(Context context) {
        int code = getResult(context);

        dispatchResultBelowV27(code);
    }

    /**
     * 内部 IIdentifierListener 的路径在不同的 MSA SDK 版本中路径不一样
     * <p>
     * 根据使用的 MSA SDK 版本调用不同的 API
     *
     * 1008611 	不支持的设备厂商
     * 1008612 	不支持的设备
     * 1008613 	加载配置文件出错
     * 1008614 	获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
     * 1008615 	反射调用出错
     */
    private int getResult(Context context) {
        try {
            Class.forName("com.bun.miitmdid.core.JLibrary");
            JLibrary.InitEntry(context);
        } catch (Exception|Error ignored) {
        }

        try {
            Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            CommonLogUtils.Log.d("OaidAdapter", "get oaid on v1.0.10");
            return callFromReflectV1010(context);
        } catch (ClassNotFoundException ignore) {
            try {
                Class.forName("com.bun.supplier.IIdentifierListener");
                CommonLogUtils.Log.d("OaidAdapter", "get oaid on v1.0.13");
                return callFromReflectV1013(context);
            } catch (ClassNotFoundException ignore1) {
                try {
                    Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                    CommonLogUtils.Log.d("OaidAdapter", "get oaid on v1.0.23");
                    return callFromReflectV1023(context);
                } catch (ClassNotFoundException ignore2) {
                    return -1;
                }
            }
        }
    }

    /**
     * In this listener only OnSupport forwards the OAID; onSupport(IdSupplier) has an empty body.
     */
    private int callFromReflectV1023(Context context) {
        CommonLogUtils.Log.d("OaidAdapter", "oaid v1.0.23 and later");

        IIdentifierListener iIdentifierListener = new IIdentifierListener() {

            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (supplier == null) {
                    return;
                }
                String oaId = supplier.getOAID();
                dispatchResult(oaId);
            }

            @Override
            public void onSupport(IdSupplier idSupplier) {
            }
        };
        return MdidSdkHelper.InitSdk(context, true, iIdentifierListener);
    }

    /**
     * Turns an InitSdk code into a message and an onFailure call. 1008614 only logs and returns,
     * because the listener reports later. Any code not listed, such as -1 from getResult, gets the
     * default message.
     */
    private void dispatchResultBelowV27(int code) {
        String errMsg;
        if (code == 1008612) {
            errMsg = "不支持的设备";
        } else if (code == 1008613) {
            errMsg = "加载配置文件出错";
        } else if (code == 1008611) {
            errMsg = "不支持的设备厂商";
        } else if (code == 1008614) {
            errMsg = "get oaid: 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
            CommonLogUtils.Log.d("OaidAdapter", errMsg);
            return;
        } else if (code == 1008615) {
            errMsg = "反射调用出错";
        } else {
            errMsg = "未集成 oaid sdk";
        }

        CommonLogUtils.Log.d("OaidAdapter", "get oaid: " + errMsg);
        mCallback.onFailure(code, errMsg);
    }

    /**
     * oaid v1.0.23 以下版本接口
     */
    private int callFromReflectV1013(Context context) {
        CommonLogUtils.Log.d("OaidAdapter", "oaid v1.0.13");

        com.bun.supplier.IIdentifierListener iIdentifierListener = new com.bun.supplier.IIdentifierListener() {

            @Override
            public void OnSupport(boolean isSupport, com.bun.supplier.IdSupplier supplier) {
                if (supplier == null) {
                    return;
                }
                String oaId = supplier.getOAID();
                dispatchResult(oaId);
            }
        };
        return MdidSdkHelper.InitSdk(context, true, iIdentifierListener);
    }

    /**
     * oaid v1.0.13 以下版本接口
     */
    private int callFromReflectV1010(Context context) {
        CommonLogUtils.Log.d("OaidAdapter", "oaid v1.0.10");
        com.bun.miitmdid.core.IIdentifierListener iIdentifierListener = new com.bun.miitmdid.core.IIdentifierListener() {

            @Override
            public void OnSupport(boolean isSupport, com.bun.miitmdid.supplier.IdSupplier supplier) {
                if (supplier == null) {
                    return;
                }
                String oaId = supplier.getOAID();
                dispatchResult(oaId);
            }
        };

        return com.bun.miitmdid.core.MdidSdkHelper.InitSdk(context, true, iIdentifierListener);
    }

    /**
     * Single exit for supplier results. With no callback the value is dropped; a null or empty
     * OAID becomes onFailure(-1); any other value goes to onSuccess.
     */
    private void dispatchResult(String oaid) {
        if (mCallback == null) {
            return;
        }

        if (TextUtils.isEmpty(oaid)) {
            CommonLogUtils.Log.d("OaidAdapter", "get oaid failed, oaid is empty");
            mCallback.onFailure(-1, "oaid is empty");
        } else {
            CommonLogUtils.Log.d("OaidAdapter", "get oaid succeed: " + oaid);
            mCallback.onSuccess(oaid);
        }
    }
}
