/*
 * Maps the route to a host by running the system ping with a growing TTL and reading its text
 * output. start runs trace on the shared background pool. trace resolves the host once, then for
 * each TTL runs countPerHop single-probe pings, takes the responder's address and time from the
 * output, and records one JSON hop. The trace ends after maxHop hops, after the first hop where
 * the target itself replied, or when stop sets the flag, which is checked between probes. The
 * complete callback receives the Result on the background thread.
 */
package com.yh.sdk.apm.net.diagnosis.traceroute;

import android.os.SystemClock;

import com.yh.sdk.apm.net.NetDiagnosis;
import com.yh.sdk.apm.net.diagnosis.Result;
import com.yh.sdk.apm.net.diagnosis.Task;
import com.yh.sdk.apm.net.diagnosis.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traceroute through the system ping: probes with TTL 1, 2, ... up to maxHop, countPerHop probes
 * per hop, and stops at the hop where the target itself answers.
 */
public final class Traceroute implements Task {
    /** "64 bytes from 1.2.3.4: icmp_seq=1 ttl=64 time=0.1 ms": the target answered. */
    private static final Pattern REPLY = Pattern.compile("bytes from (\\S+?):?\\s");
    /** "From 10.0.0.1 icmp_seq=1 Time to live exceeded": a router on the way. */
    private static final Pattern FROM = Pattern.compile("^From (\\S+?):?\\s", Pattern.MULTILINE);
    /**
     * The round-trip time as ping prints it. When it is missing, the measured process time is used
     * instead.
     */
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+) ?ms");

    private final Config config;
    private final NetDiagnosis.Output output;
    private final NetDiagnosis.Callback complete;
    /**
     * Written by stop on another thread and read in both loops, hence volatile.
     */
    private volatile boolean stopped;

    public static final class Config {
        private final String host;
        /**
         * Default values. The setters return the config so calls can be chained, and both values
         * are read while the trace runs.
         */
        private int maxHop = 30;
        private int countPerHop = 3;

        public Config(String host) {
            this.host = host;
        }

        public Config setMaxHop(int maxHop) {
            this.maxHop = maxHop;
            return this;
        }

        public Config setCountPerHop(int countPerHop) {
            this.countPerHop = countPerHop;
            return this;
        }
    }

    private Traceroute(Config config, NetDiagnosis.Output output, NetDiagnosis.Callback complete) {
        this.config = config;
        this.output = output;
        this.complete = complete;
    }

    /**
     * Returns at once; the probes run in the background and the result arrives through complete.
     */
    public static Task start(Config config, NetDiagnosis.Output output, NetDiagnosis.Callback complete) {
        final Traceroute traceroute = new Traceroute(config, output, complete);
        Utils.runInBack(traceroute::run);
        return traceroute;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    private void run() {
        complete.onComplete(trace());
    }

    private void write(String line) {
        if (output != null) {
            output.write(line);
        }
    }

    private Result trace() {
        final long start = SystemClock.elapsedRealtime();
        String ip;
        try {
            // Resolved once, and every probe targets this single address.
            ip = Utils.getIp(config.host);
        } catch (UnknownHostException e) {
            write("Unknown host: " + config.host);
            // Only an unresolvable host gives code -1. Its data then has no host_ip, an empty hops
            // array and reached false.
            return new Result(-1, e.getMessage(), encode(null, new JSONArray(), false, SystemClock.elapsedRealtime() - start));
        }
        // A colon means an IPv6 literal, which is probed with ping6 instead of ping.
        String cmd = ip.contains(":") ? "ping6" : "ping";
        JSONArray hops = new JSONArray();
        boolean reached = false;
        // reached is checked only between hops, so the hop that reaches the target still runs all
        // of its probes.
        for (int ttl = 1; ttl <= config.maxHop && !reached && !stopped; ttl++) {
            String hopIp = null;
            int received = 0;
            float sum = 0;
            List<Number> times = new ArrayList<>();
            for (int i = 0; i < config.countPerHop && !stopped; i++) {
                long begin = SystemClock.elapsedRealtime();
                // One probe per process (-c 1), numeric output (-n) and the TTL given with -t,
                // with the resolved address last.
                String out = exec(String.format(Locale.US, "%s -n -c 1 -W 1 -t %d %s", cmd, ttl, ip));
                long elapsed = SystemClock.elapsedRealtime() - begin;
                Matcher reply = REPLY.matcher(out);
                Matcher from = FROM.matcher(out);
                boolean isReply = reply.find();
                // A direct reply takes precedence over a router's "From" line. Output that matches
                // neither counts as a lost probe and is recorded as -1.
                String answer = isReply ? reply.group(1) : (from.find() ? from.group(1) : null);
                if (answer == null) {
                    times.add(-1);
                    continue;
                }
                // One direct reply in any probe marks the target reached, which ends the trace
                // after this hop.
                reached |= isReply;
                // hopIp keeps the last responder, so if different routers answer this TTL, only
                // the last one is shown.
                hopIp = answer;
                Matcher time = TIME.matcher(out);
                // "time=12.3 ms" gives 12.3. Without a time field, the wall time of the whole ping
                // process is used.
                float t = time.find() ? Float.parseFloat(time.group(1)) : elapsed;
                received++;
                sum += t;
                times.add(Double.parseDouble(String.format(Locale.US, "%.2f", t)));
            }
            write(String.format(Locale.US, "%d %s %s", ttl, hopIp == null ? "*" : hopIp, times));
            JSONObject hop = new JSONObject();
            try {
                hop.put("hop", ttl);
                hop.putOpt("ip", hopIp);
                hop.put("times", new JSONArray(times));
                // avg covers answered probes only and is -1 when none answered. loss divides by
                // countPerHop, so one lost probe out of 3 gives 0.33.
                hop.put("avg", received > 0 ? Double.parseDouble(String.format(Locale.US, "%.2f", sum / received)) : -1);
                hop.put("loss", config.countPerHop == 0 ? 1 : Double.parseDouble(String.format(Locale.US, "%.2f",
                        (float) (config.countPerHop - received) / config.countPerHop)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A hop is recorded even when every probe was lost, so hop_count equals the number of
            // TTLs tried.
            hops.put(hop);
        }
        return new Result(0, "success", encode(ip, hops, reached, SystemClock.elapsedRealtime() - start));
    }

    private String exec(String cmd) {
        StringBuilder sb = new StringBuilder();
        Process p = null;
        try {
            // The command is split on spaces and run without a shell. stderr is merged into the
            // output, so error text is also seen by the parser.
            p = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            // waitFor comes after the output is fully read. On any failure the message goes to
            // output and the text read so far is returned, which the caller treats as a lost probe
            // unless it matches.
            p.waitFor();
        } catch (Exception e) {
            write(e.getMessage());
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return sb.toString();
    }

    /**
     * hop_count is the number of recorded hops, while max_hop and count_per_hop repeat the config
     * values.
     */
    private JSONObject encode(String ip, JSONArray hops, boolean reached, long total) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("host", config.host);
            obj.putOpt("host_ip", ip);
            obj.put("max_hop", config.maxHop);
            obj.put("count_per_hop", config.countPerHop);
            obj.put("hop_count", hops.length());
            obj.put("reached", reached);
            obj.put("hops", hops);
            obj.put("total", total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
