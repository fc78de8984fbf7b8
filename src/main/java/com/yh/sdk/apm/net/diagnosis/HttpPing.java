/*
 * Measures HTTP round trips to a URL in the way ping measures ICMP ones. start hands run to the
 * shared background pool and returns the task at once. run resolves the host, sends up to three
 * GETs one after another, drains each response and passes a Result with timing statistics to the
 * callback. stop only sets a flag that is checked before each request, so a request already under
 * way still finishes. Progress lines go to the optional output as they happen.
 */
package com.yh.sdk.apm.net.diagnosis;

import android.os.SystemClock;

import com.yh.sdk.apm.net.NetDiagnosis;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times a few GET requests to a URL and reports them in the shape of a ping result.
 */
public final class HttpPing implements Task {
    /**
     * Requests per run. When all of them are sent, this is also the denominator of loss.
     */
    private static final int COUNT = 3;
    private static final int TIMEOUT = 10000;

    private final String url;
    private final NetDiagnosis.Output output;
    private final NetDiagnosis.Callback complete;
    /**
     * volatile because stop runs on a different thread from the request loop.
     */
    private volatile boolean stopped;

    private HttpPing(String url, NetDiagnosis.Output output, NetDiagnosis.Callback complete) {
        this.url = url;
        this.output = output;
        this.complete = complete;
    }

    /**
     * Returns at once; the requests run in the background and the result arrives through complete.
     */
    public static Task start(String url, NetDiagnosis.Output output, NetDiagnosis.Callback complete) {
        final HttpPing ping = new HttpPing(url, output, complete);
        Utils.runInBack(ping::run);
        return ping;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    private void run() {
        // The callback runs on the background thread, not on the caller's.
        complete.onComplete(httpPing());
    }

    private void write(String line) {
        if (output != null) {
            output.write(line);
        }
    }

    private Result httpPing() {
        final long start = SystemClock.elapsedRealtime();
        final URL u;
        final String ip;
        try {
            u = new URL(url);
            // A malformed URL or a host that does not resolve ends the run with code -1. Its data
            // then holds only url, count 0 and total.
            ip = Utils.getIp(u.getHost());
        } catch (Exception e) {
            write(e.getMessage());
            return new Result(-1, e instanceof UnknownHostException ? "Unknown host: " + e.getMessage() : String.valueOf(e.getMessage()),
                    encode(null, -1, 0, 0, -1, -1, -1, -1, SystemClock.elapsedRealtime() - start));
        }
        long min = Long.MAX_VALUE, max = -1, sum = 0, squares = 0;
        int received = 0, count = 0, status = -1;
        // count counts attempts and received counts only full responses, so a failed request adds
        // to loss.
        while (count < COUNT && !stopped) {
            count++;
            long begin = SystemClock.elapsedRealtime();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) u.openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setUseCaches(false);
                // status keeps the value from the last request that got one, and that is the value
                // reported.
                status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (in != null) {
                    byte[] buf = new byte[4096];
                    while (in.read(buf) != -1) {
                        // drain the body so the time covers the whole response
                    }
                    in.close();
                }
                // The time covers connecting, the headers and the drained body.
                long t = SystemClock.elapsedRealtime() - begin;
                received++;
                min = Math.min(min, t);
                max = Math.max(max, t);
                sum += t;
                // Keeping the sum of squares lets the standard deviation be computed without
                // storing each sample.
                squares += t * t;
                write("count " + count + " status: " + status + " time: " + t);
            } catch (Exception e) {
                write("count " + count + " failed: " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        float avg = received > 0 ? (float) sum / received : -1;
        // Population standard deviation, sqrt(mean of t² − avg²), clamped at 0 to absorb rounding.
        // For times 100, 120 and 140, avg is 120 and 44000/3 − 14400 ≈ 266.67, so stddev ≈ 16.33.
        float stddev = received > 0 ? (float) Math.sqrt(Math.max(0, (double) squares / received - avg * avg)) : -1;
        // Code is 0 even if every request failed. min is reported as -1 when nothing was received,
        // because it would otherwise still be Long.MAX_VALUE.
        return new Result(0, "success", encode(ip, status, count, received, received > 0 ? min : -1, max, avg, stddev,
                SystemClock.elapsedRealtime() - start));
    }

    private JSONObject encode(String ip, int status, int count, int received, long min, long max, float avg, float stddev, long total) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("url", url);
            obj.putOpt("host_ip", ip);
            obj.put("count", count);
            obj.put("total", total);
            // The statistics are written only when the host resolved.
            if (ip != null) {
                obj.put("status", status);
                // Loss is rounded to two decimals, so 3 sent and 2 received gives 0.33. A stop
                // before the first request gives count 0 and loss 1.
                obj.put("loss", count == 0 ? 1 : Double.parseDouble(String.format(Locale.US, "%.2f", (float) (count - received) / count)));
                obj.put("min", min);
                obj.put("max", max);
                obj.put("avg", Double.parseDouble(String.format(Locale.US, "%.2f", avg)));
                obj.put("stddev", Double.parseDouble(String.format(Locale.US, "%.2f", stddev)));
                obj.put("responseNum", received);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
