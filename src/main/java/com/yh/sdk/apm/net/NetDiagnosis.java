/*
 * Runs network diagnoses (ICMP ping, TCP ping, HTTP probe and traceroute) through Diagnosis, and
 * passes each result through report before anyone sees it. Each public method records a start time
 * and starts the probe with a completion lambda. On completion, report adds to the result's JSON
 * data the scene, a fresh trace id, the network type, DNS, the method name, start and end times
 * and any extra fields. The enriched result goes first to the caller's Callback and then, when
 * AnalyticsManager.impl() is non-null, to an immediate analytics event named for the probe.
 */
package com.yh.sdk.apm.net;

import com.yh.sdk.apm.net.diagnosis.Diagnosis;
import com.yh.sdk.apm.net.diagnosis.Result;
import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.common.util.DeviceUtils;
import com.yh.sdk.common.util.GsonUtils;
import com.yh.sdk.intl.manager.AnalyticsManager;
import com.yh.sdk.intl.util.TimeUtils;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDiagnosis {


    /**
     * 单例
     */
    public static NetDiagnosis sharedInstance() {
        // Holder is loaded on the first call, so the instance is created lazily, and
        // class-initialization rules make that creation happen once even with concurrent callers.
        return Holder.INSTANCE;
    }

    private NetDiagnosis() {
    }

    public void ping(String scene, String host, int count, long size, long interval, final String extra,
                     Output output, final Callback callback) {
        // Taken before the probe starts, so start_timestamp to end_timestamp spans the whole probe
        // run up to report.
        final long startTime = TimeUtils.getRealNowTimeMillis();
        Diagnosis.ping(host, count, size, interval, output, result -> {
            report(scene, startTime, Type.PING, result, r -> {
                // r and result are the same object, already enriched by report. The caller is
                // notified before the analytics event is sent, and the event is still sent when
                // callback is null.
                if (callback != null) callback.onComplete(r);
                // auto track
                AnalyticsManager im = AnalyticsManager.impl();
                if (im != null) {
                    im.trackImmediately("yh_apm_net_ping_result", result.toMap(), LogPreset.PRESET_FULL);
                }
            }, extra);
        });
    }

    /**
     * @param host 目标host
     * @param port 端口号
     * @param count ping次数
     * @param size ping包大小
     * @param interval ping包间隔
     * @param extra extra中传的别的字段，如 image_host
     * @param output 调试输出
     * @param callback 结果回调
     */

    public void tcpPing(String scene, String host, int port, int count, long size, long interval, final String extra,
                        Output output, final Callback callback) {
        final long startTime = TimeUtils.getRealNowTimeMillis();
        Diagnosis.tcpPing(host, port, count, size, interval, output, result -> {
            // Same flow as ping, differing only in Type.TCPPING and the event name.
            report(scene, startTime, Type.TCPPING, result, r -> {
                if (callback != null) callback.onComplete(r);
                // auto track
                AnalyticsManager im = AnalyticsManager.impl();
                if (im != null) {
                    im.trackImmediately("yh_apm_net_tcpping_result", result.toMap(), LogPreset.PRESET_FULL);
                }
            }, extra);
        });
    }

    /**
     * @param scene 场景 如 QQMusic appstartup
     * @param url 目标url
     * @param extra extra中传的别的字段，如 image_host
     * @param output 调试输出
     * @param callback 结果回调
     */
    public void httpPing(String scene, String url, final String extra, Output output, final Callback callback) {
        final long startTime = TimeUtils.getRealNowTimeMillis();
        Diagnosis.httpPing(url, output, result -> {
            report(scene, startTime, Type.HTTP, result, r -> {
                if (callback != null) callback.onComplete(r);
                // auto track
                AnalyticsManager im = AnalyticsManager.impl();
                if (im != null) {
                    im.trackImmediately("yh_apm_net_http_result", result.toMap(), LogPreset.PRESET_FULL);
                }
            }, extra);
        });
    }

    public void traceroute(String scene, String host, int maxHop, int countPerHop, final String extra,
                           Output output, final Callback callback) {
        final long startTime = TimeUtils.getRealNowTimeMillis();
        Diagnosis.traceroute(host, maxHop, countPerHop, output, result -> {
            report(scene, startTime, Type.TRACEROUTE, result, r -> {
                if (callback != null) callback.onComplete(r);
                // auto track
                AnalyticsManager im = AnalyticsManager.impl();
                if (im != null) {
                    im.trackImmediately("yh_apm_net_traceroute_result", result.toMap(), LogPreset.PRESET_FULL);
                }
            }, extra);
        });
    }

    /**
     * Mutates the result in place. It first creates the data object when the probe left none, for
     * example when PingResult.encode failed, and then fills it.
     */
    private void report(String scene, long startTime, Type type, final Result result, Callback callback, String extra) {
        JSONObject data = result.getData();
        if (data == null) {
            data = new JSONObject();
            result.setData(data);
        }
        try {
            // putOpt skips null values, so a null scene or dns leaves that key out.
            data.putOpt("scene", scene);
            // A new UUID per report, so repeated runs of the same scene can be told apart.
            data.putOpt("trace_id", UUID.randomUUID().toString());
            String net = DeviceUtils.getNetworkTypeNow();
            // Both keys take one reading of the current network type, so they always match in this
            // code.
            data.putOpt("default_net", net);
            data.putOpt("used_net", net);
            data.putOpt("dns", DeviceUtils.getDns());
            data.putOpt("method",
                    (type == Type.PING ? "ping" :
                            (type == Type.TCPPING ? "tcpping" :
                                    (type == Type.HTTP
                                            ? "http" : (type == Type.TRACEROUTE ? "traceroute" : "unknown")))));
            data.putOpt("start_timestamp", startTime);
            data.putOpt("end_timestamp", TimeUtils.getRealNowTimeMillis());

            // extra is a JSON string whose keys are copied only when the data lacks them, so it
            // cannot overwrite host, loss or the fields set above. For example,
            // {"scene":"x","image_host":"a"} adds only image_host. When the parse yields null,
            // nothing is added.
            JSONObject obj = GsonUtils.getObject(extra, JSONObject.class);
            if (obj != null) {
                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!data.has(key)) {
                        data.putOpt(key, obj.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // The fields written before a JSONException stay, and the callback below still runs.
            e.printStackTrace();
        }

        if (callback != null) {
            callback.onComplete(result);
        }
    }

    private static class Holder {
        private final static NetDiagnosis INSTANCE = new NetDiagnosis();
    }

    public interface Output {
        void write(String line);
    }

    public interface Callback {
        void onComplete(Result result);
    }

    private enum Type {
        PING,
        TCPPING,
        HTTP,
        TRACEROUTE
    }
}
