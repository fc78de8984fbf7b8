/*
 * Measures TCP connect latency to a host and port: start builds a TcpPing, passes its run to
 * Utils.runInBack and returns it so the caller can call stop. A run resolves the host once, then
 * opens and closes a socket up to count times, spacing attempts by interval and writing progress
 * lines to the optional Output. The per-attempt times are reduced to max, min, average, standard
 * deviation and a drop count. TcpPingResult encodes these as JSON before the Callback receives
 * them. The stopped flag is the only state shared between stop and the running loop.
 */
package com.yh.sdk.apm.net.diagnosis;

import android.os.SystemClock;

import com.yh.sdk.apm.net.NetDiagnosis;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>扫描TCP端口，判断端口是否可用</b>
 *
 */
public final class TcpPing implements Task {

  private final String host;
  private final long timeout;
  private final long interval;
  private final int count;
  private final int port;
  private final NetDiagnosis.Output output;
  private final NetDiagnosis.Callback complete;

  /**
   * Volatile so that a stop call made from another thread is seen by the running loop.
   */
  private volatile boolean stopped;

  private TcpPing(String host, int port, int count,
                  long timeout, long interval,
                  NetDiagnosis.Output output,
                  NetDiagnosis.Callback complete) {
    this.host = host;
    this.port = port;
    this.count = count;
    this.complete = complete;
    this.output = output;
    this.timeout = timeout;
    // The interval has a floor of 200 ms, so passing 50 stores 200.
    this.interval = Math.max(200, interval);
  }

  public static Task start(String host, int port, int count,
                           long timeout, long interval, NetDiagnosis.Output output,
                           NetDiagnosis.Callback complete) {
    final TcpPing ping = new TcpPing(host, port,
        count, timeout,interval, output, complete);
    // The task is returned without waiting for run, so stop can reach a loop that is already in
    // progress.
    Utils.runInBack(() -> ping.run());
    return ping;
  }

  private void run() {
    // The callback receives one result per run, whether the host resolved or not.
    complete.onComplete(tcpPingCmd());
  }

  private Result tcpPingCmd() {
    final long start = SystemClock.elapsedRealtime();
    final String ip;
    try {
      // The host is resolved only once, and every attempt connects to this same address.
      ip = Utils.getIp(host);
    } catch (UnknownHostException e) {
      e.printStackTrace();
      if (output != null) {
        output.write("Unknown host: " + host);
      }
      // A failed lookup yields code -1, a null ip and -1 statistics, and reports the requested
      // count.
      return new TcpPingResult(-1, e.getMessage(), host, port,
          timeout, interval,SystemClock.elapsedRealtime() - start,
          null, -1, -1, -1, -1, count, -1);
    }
    final InetSocketAddress address = new InetSocketAddress(ip, port);
    boolean isLoss;
    long time;
    long max = -1;
    long min = Long.MAX_VALUE;
    float avg = -1f;
    float devMean = -1f;
    float sum = 0f;
    float squares = 0f;
    int dropped = 0;
    int attempts = 0;
    if (output != null) {
      output.write("connect to " + ip + ":" + port);
    }
    // Each attempt gets one slot. Long.MAX_VALUE marks a failed connect so the statistics loop
    // skips it, and after an early stop only the first attempts slots are filled.
    long[] array = new long[count];
    while (attempts < count) {
      final long begin = SystemClock.elapsedRealtime();
      try {
        connect(address, timeout);
        isLoss = false;
      } catch (IOException e) {
        e.printStackTrace();
        if (output != null) {
          output.write(e.getMessage());
        }
        // dropped ends up as the number of failed connects.
        ++dropped;
        isLoss = true;
      }
      final long elapsed = SystemClock.elapsedRealtime() - begin;
      if (isLoss) {
        array[attempts] = Long.MAX_VALUE;
      } else {
        array[attempts] = elapsed;
      }
      if (output != null) {
        output.write("count " + (attempts + 1) + " time: " + elapsed + ", isLoss: " + isLoss);
      }
      time = elapsed;
      try {
        // Sleeps the rest of the interval: with interval 200 and an attempt of 50 ms, it sleeps
        // 150. There is no wait after the last attempt, after an attempt of 0 ms or of at least
        // the interval, or once stopped.
        if (attempts < count - 1 && interval > time
            && time > 0 && !stopped) {
          Thread.sleep(interval - time);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Stop is checked only after an attempt completes, so attempts counts only finished
      // attempts.
      if (++attempts >= count || stopped) {
        break;
      }
    }
    for (int i = 0; i < attempts; ++i) {
      if (array[i] != Long.MAX_VALUE) {
        if (array[i] > max) {
          max = array[i];
        }
        if (array[i] < min) {
          min = array[i];
        }
        sum += array[i];
        squares += array[i] * array[i];
      }
    }
    // If every attempt failed, min falls back to -1 to match max, which was never raised from -1.
    if (min == Long.MAX_VALUE) {
      min = -1;
    }
    if (attempts - dropped > 0) {
      avg = sum / (attempts - dropped);
      // Population deviation as the mean of squares minus the squared mean. For times 10 and 30:
      // sum 40, squares 1000, avg 20, 1000/2 − 400 = 100, so devMean is 10.
      devMean = (float) Math.sqrt(squares / (attempts - dropped) - avg * avg);
    }
    final long end = SystemClock.elapsedRealtime();
    time = end - start;
    // The count argument receives attempts, which is smaller than the requested count after a
    // stop.
    return new TcpPingResult(0, "success", host, port,
        timeout, interval,time, ip, max, min, avg, devMean, attempts, dropped);
  }

  private void connect(InetSocketAddress address, long timeout)
      throws IOException {
    Socket socket = null;
    try {
      socket = new Socket();
      // The timeout is narrowed to int milliseconds, as Socket.connect expects.
      socket.connect(address, (int) timeout);
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // The socket is closed whether or not the connect succeeded, since only reachability and
      // timing are measured.
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void stop() {
    stopped = true;
  }


  private static final class TcpPingResult extends Result {

    private final String host;
    private final String ip;
    private final int port;
    private final long interval;
    private final long timeout;
    private final long totalTime;
    private final float avgTime;
    private final float stddevTime;
    private final float minTime;
    private final float maxTime;
    private final int count;
    private final int dropped;

    private TcpPingResult(int code, String desc, String host, int port,
                          long timeout, long interval, long totalTime,
                          String ip, float maxTime, float minTime,
                          float avgTime, float stddevTime, int count, int dropped) {
      // The base class gets null data first, and the JSON is built only after every field is set,
      // because encode reads those fields.
      super(code, desc, null);
      this.host = host;
      this.port = port;
      this.timeout = timeout;
      this.interval = interval;
      this.totalTime = totalTime;
      this.ip = ip;
      this.maxTime = maxTime;
      this.minTime = minTime;
      this.avgTime = avgTime;
      this.stddevTime = stddevTime;
      this.count = count;
      this.dropped = dropped;
      final JSONObject object = encode();
      setData(object);
    }


    private JSONObject encode() {
      final JSONObject object = new JSONObject();
      try {
        object.put("host", host);
        object.put("host_ip", ip);
        object.put("timeout", timeout);
        object.put("interval", interval);
        object.put("port", port);
        object.put("count", count);
        object.put("total", totalTime);

        // Only successful results carry statistics, while a lookup failure keeps just the settings
        // and the total time.
        if (getCode() == 0) {
          if (count == 0) {
            object.put("loss", 1);
          } else {
            // The loss ratio is rounded to two decimals, with Locale.US keeping a dot that
            // parseDouble accepts. For example, 1 drop out of 3 gives "0.33", then 0.33.
            object.put("loss", Double.parseDouble(
                String.format(Locale.US, "%.2f", (float) dropped / count)));
          }
          object.put("min", Double.parseDouble(
              String.format(Locale.US, "%.2f", minTime)));
          object.put("max", Double.parseDouble(
              String.format(Locale.US, "%.2f", maxTime)));
          object.put("avg", Double.parseDouble(
              String.format(Locale.US, "%.2f", avgTime)));
          object.put("stddev", Double.parseDouble(
              String.format(Locale.US, "%.2f", stddevTime)));
          //成功响应次数
          object.put("responseNum", count - dropped);
        }
        return object;
      } catch (JSONException e) {
        e.printStackTrace();
        // On a JSONException the result's data becomes null.
        return null;
      }
    }

  }
}
