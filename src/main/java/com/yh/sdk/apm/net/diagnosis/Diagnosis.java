/*
 * Static entry point that NetDiagnosis calls. Each method forwards its arguments, together with
 * the output and completion callbacks, unchanged to Ping, TcpPing, HttpPing or Traceroute, which
 * run the probe and invoke the callback with a Result.
 */
package com.yh.sdk.apm.net.diagnosis;

import com.yh.sdk.apm.net.NetDiagnosis;
import com.yh.sdk.apm.net.diagnosis.traceroute.Traceroute;

public class Diagnosis {

    public static void ping(String host, int count, long size, long interval, final NetDiagnosis.Output output, final NetDiagnosis.Callback complete) {
        Ping.start(host, count, size, interval, output, complete);
    }

    public static void tcpPing(String host, int port, int count, long size, long interval, final NetDiagnosis.Output output, final NetDiagnosis.Callback complete) {
        TcpPing.start(host, port, count, size, interval, output, complete);
    }

    public static void httpPing(String url, final NetDiagnosis.Output output, final NetDiagnosis.Callback complete) {
        HttpPing.start(url, output, complete);
    }

    public static void traceroute(String host, int maxHop, int countPerHop, final NetDiagnosis.Output output, final NetDiagnosis.Callback complete) {
        // Traceroute takes its settings as a Config built from the host, with maxHop and
        // countPerHop applied through chained setters.
        Traceroute.Config config = new Traceroute
                .Config(host)
                .setMaxHop(maxHop)
                .setCountPerHop(countPerHop);
        Traceroute.start(config, output, complete);
    }
}
