/*
 * Runs the system ping (or ping6) command against a host and turns its text output into a Result.
 * start builds a Ping, hands its run method to Utils.runInBack and returns it as a Task. run
 * resolves the host, executes the command, gathers stdout and stderr into one string and passes a
 * PingResult to the completion callback. PingResult parses the packet summary and rtt lines of
 * that text and encodes host, settings, loss and timing statistics as the result's JSON data,
 * which NetDiagnosis later enriches.
 */
package com.yh.sdk.apm.net.diagnosis;

import android.os.SystemClock;
import android.text.TextUtils;

import com.yh.sdk.apm.net.NetDiagnosis;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * ping
 */
public final class Ping implements Task {
    private final String host;
    private final int count; // ping包个数
    private final long size;
    private final long interval; // 包间隔，min 200ms
    private volatile boolean stopped; // 停止标志
    private final NetDiagnosis.Output output;
    private final NetDiagnosis.Callback complete;


    /**
     * @param host host
     * @param count 个数
     * @param size  byte
     * @param interval ms
     * @param complete 结果回调
     * @return 任务
     */
    public static Task start(final String host, final int count, final long size, final long interval,
                             NetDiagnosis.Output output, NetDiagnosis.Callback complete) {
        final Ping ping = new Ping(host, count, size, interval, output, complete);
        Utils.runInBack(() -> ping.run());
        return ping;
    }

    private Ping(String host, int count, long size, long interval, NetDiagnosis.Output output, NetDiagnosis.Callback complete) {
        this.host = host;
        this.count = count;
        this.size = size;
        // 间隔最少200ms
        this.interval = Math.max(200, interval);
        this.output = output;
        this.complete = complete;

        this.stopped = false;
    }

    @Override
    public void stop() {
        this.stopped = true;
    }

    private void run() {
        Result rs = pingCmd();
        // complete is called without a null check, so callers must pass one; Diagnosis passes the
        // report lambda from NetDiagnosis.
        complete.onComplete(rs);
    }

    private Result pingCmd() {
        // elapsedRealtime is monotonic, so total measures the run's duration unaffected by
        // wall-clock changes.
        long startTime = SystemClock.elapsedRealtime();
        String ip;
        try {
            // A resolution failure ends the run early with code -1, empty output and a null ip, so
            // no stats are encoded.
            ip = Utils.getIp(this.host);
        } catch (UnknownHostException exception) {
            if (output != null) {
                output.write(exception.getMessage());
            } else {
                exception.printStackTrace();
            }
            return new PingResult(-1, exception.getMessage(), "", this.host, null, this.size, this.interval,
                    this.count, SystemClock.elapsedRealtime() - startTime);
        }

        String cmd = String.format(Locale.US, "%s -n -i %f -s %d -c %d %s",
                (ip != null && ip.contains(":")) ? "ping6" : "ping",
                ((double) interval) / 1000, size, count, ip);

        // do ping
        Process p = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null, brErr = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            brErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            String line = null;
            // Stdout is drained completely before stderr is read. Each stdout line keeps a newline
            // so parseResult can split on it, and each line is echoed to output when one is given.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
                if (output != null) {
                    output.write(line);
                }
            }
            while ((line = brErr.readLine()) != null) {
                // Stderr lines are appended with no separator, so all error text forms one
                // trailing line in the stored output.
                sb.append(line);
                if (output != null) {
                    output.write(line);
                }
            }
            br.close();
            brErr.close();
            // 等待过程执行完
            p.waitFor();
        } catch (Exception e) {
            if (output != null) {
                output.write(e.getMessage());
            } else {
                e.printStackTrace();
            }
            // Any failure running or reading the command yields code -1 with whatever output was
            // gathered. The finally block still closes both readers and destroys the process
            // before this value is returned.
            return new PingResult(-1, e.getMessage(), sb.toString(), host, ip, this.size, this.interval,
                    this.count, SystemClock.elapsedRealtime() - startTime);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (brErr != null) {
                    brErr.close();
                }
                if (p != null) {
                    p.destroy();
                }
            } catch (Exception exception) {
                if (output != null) {
                    output.write(exception.getMessage());
                } else {
                    exception.printStackTrace();
                }
            }
        }
        // Code 0 means the command ran and its output was read, whatever the packet loss; the loss
        // figure comes only from parsing.
        return new PingResult(0, "success", sb.toString(), host, ip, this.size, this.interval,
                this.count, SystemClock.elapsedRealtime() - startTime);
    }


    /**
     * Built once per run. The constructor parses the captured text, then stores the object from
     * encode() as data, or null when encoding threw.
     */
    private static class PingResult extends Result {
        private final String lastLinePrefix = "rtt min/avg/max/mdev = ";

        private final String packetWords = " packets transmitted";

        private final String receivedWords = " received";
        private final String result;
        private final String ip;
        private final long size;
        private final long interval;
        private final String host;
        private int count;
        private final long total;

        private int received;

        /**
         * The rtt fields stay at -1 when no rtt line is parsed, and encode then writes -1.0 for
         * them.
         */
        private float max = -1;

        private float min = -1;

        private float avg = -1;

        private float stddev = -1;

        PingResult(int errorCode, String errorMsg, String result, String host, String ip, long size, long interval, int count, long total) {
            super(errorCode, errorMsg, null);
            this.result = result;
            this.ip = ip;
            this.size = size;
            this.interval = interval;
            this.host = host;
            this.count = count;
            this.total = total;
            parseResult();

            setData(encode());
        }

        /**
         * Keeps only digits and dots, so " 12.5" becomes "12.5". Empty or null input gives "",
         * which makes Float.parseFloat throw; parseResult catches that.
         */
        private static String trimNoneDigital(String in) {
            if (in == null || in.isEmpty()) {
                return "";
            }
            char[] c = in.toCharArray();
            char[] nc = new char[c.length];
            int idx = 0;
            for (char ch : c) {
                if ((ch >= '0' && ch <= '9') || ch == '.') {
                    nc[idx++] = ch;
                }
            }
            return new String(nc, 0, idx);
        }

        private void parseRttLine(String line) {
            // For "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" this drops the prefix and the
            // trailing " ms", leaving "10.1/12.3/15.0/1.2". That splits into min, avg, max and
            // mdev, with mdev stored as stddev.
            String data = line.substring(lastLinePrefix.length(), line.length() - " ms".length());
            String[] results = data.split("/");
            if (results.length != 4) {
                return;
            }
            this.min = Float.parseFloat(trimNoneDigital(results[0]));
            this.avg = Float.parseFloat(trimNoneDigital(results[1]));
            this.max = Float.parseFloat(trimNoneDigital(results[2]));
            this.stddev = Float.parseFloat(trimNoneDigital(results[3]));
        }

        private void parsePacketLine(String line) {
            String[] outputs = line.split(",");
            if (outputs.length != 4) {
                return;
            }
            // " 3 received" minus the suffix gives 3. A summary without exactly four comma fields
            // leaves received at 0.
            if (outputs[1].length() > receivedWords.length()) {
                this.received = Integer.parseInt(outputs[1].substring(0, outputs[1].length() - receivedWords.length()).trim());
            }

        }

        private void parseResult() {
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // One try wraps the whole loop, so a parse exception on one line stops the lines after
            // it from being parsed, while values already set are kept.
            String[] outputs = result.split("\n");

            try {
                for (String line : outputs) {
                    // packetWords is tested first, so a line holding both markers is parsed only
                    // as the packet summary.
                    if (line.contains(packetWords)) {
                        parsePacketLine(line);
                    } else if (line.contains(lastLinePrefix)) {
                        parseRttLine(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private JSONObject encode() {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("host", this.host);
                obj.putOpt("host_ip", this.ip);
                obj.putOpt("count", this.count);
                obj.putOpt("size", this.size);
                obj.putOpt("interval", this.interval);
                obj.putOpt("total", this.total);
                // Stats are written only for code 0. Count 4 with received 3 gives loss 0.25, and
                // count 0 reports full loss. Values round to two places, so 1/3 becomes 0.33.
                if (getCode() == 0) {

                    if (count == 0) {
                        obj.putOpt("loss", 1);
                    } else {
                        obj.putOpt("loss", Double.parseDouble(String.format(Locale.US, "%.2f", ((float) (this.count - this.received)) / this.count)));
                    }
                    obj.putOpt("min", Double.parseDouble(String.format(Locale.US, "%.2f", min)));
                    obj.putOpt("max", Double.parseDouble(String.format(Locale.US, "%.2f", max)));
                    obj.putOpt("avg", Double.parseDouble(String.format(Locale.US, "%.2f", avg)));
                    obj.putOpt("stddev", Double.parseDouble(String.format(Locale.US, "%.2f", stddev)));
                    obj.putOpt("responseNum", this.received);


                }
            } catch (Exception e) {
                e.printStackTrace();
                // A null return becomes the result's data, which NetDiagnosis.report then replaces
                // with a fresh object.
                return null;
            }
            return obj;
        }
    }

}
