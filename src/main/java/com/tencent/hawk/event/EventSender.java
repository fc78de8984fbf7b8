/*
 * Runs as a daemon thread that turns queued ReportEvents into JSON lines and uploads them in
 * batches. Each permit taken from pendingSignal lets run poll one event from the EventSink. A
 * report event is encoded and kept in pending. A flush marker makes upload post the matching kept
 * events as newline-separated lines. pending is read and changed only from run and upload on this
 * thread. uploadSemaphore, when present, is held for the length of each HTTP post.
 */
package com.tencent.hawk.event;

import android.content.Context;

import com.tencent.hawk.bridge.EventSink;
import com.tencent.hawk.bridge.LogUtil;
import com.tencent.hawk.bridge.ReportEvent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Drains the sink, one event per pending permit. Report events are encoded and kept; a flush marker
 * uploads the kept events (all, or one category's) as one batch of newline-separated JSON lines,
 * holding the upload semaphore. Events stay kept until an upload of them succeeds.
 */
final class EventSender extends Thread {
  private final EventSink sink;
  /**
   * One permit is consumed per pass of the loop, and a permit with no queued event is simply
   * skipped.
   */
  private final Semaphore pendingSignal;
  private final Semaphore uploadSemaphore;
  private final Context context;
  private final ReportConfig config;
  /**
   * Kept encoded events in arrival order. Only this thread touches the list, so it is not locked.
   */
  private final List<EncodedEvent> pending = new ArrayList<>();

  EventSender(EventSink sink, Semaphore pendingSignal, Semaphore uploadSemaphore, Context context,
      ReportConfig config) {
    super("hawk-event-sender");
    setDaemon(true);
    this.sink = sink;
    this.pendingSignal = pendingSignal;
    this.uploadSemaphore = uploadSemaphore;
    this.context = context;
    this.config = config;
  }

  @Override
  public void run() {
    // Fills in the shared package name if nothing has set it yet, so the encoded lines carry it.
    if ("N/A".equals(ReportEvent.packageName)) {
      ReportEvent.initialize(context);
    }
    while (true) {
      try {
        // An interrupt while waiting ends the thread, and kept events are left unsent.
        pendingSignal.acquire();
      } catch (InterruptedException e) {
        return;
      }
      ReportEvent event = sink.poll();
      if (event == null) {
        continue;
      }
      if (event.flushAll) {
        upload(null);
      } else if (event.categoryFlush) {
        upload(event.category);
      } else {
        // Encoding happens on arrival, so each line captures the package name and event fields as
        // they are now.
        pending.add(new EncodedEvent(encode(event), event));
      }
    }
  }

  static byte[] encode(ReportEvent event) {
    try {
      JSONObject json = new JSONObject();
      json.put("package", ReportEvent.packageName);
      json.put("category", event.category);
      json.put("event", event.eventId);
      json.put("type", event.type);
      json.put("level", event.level);
      json.put("content", event.content);
      json.put("extra", event.extra);
      json.put("timestamp", event.timestamp);
      json.put("interval", event.sampleInterval);
      json.put("key", event.randomKey);
      // Any JSON failure turns the event into an empty line instead of stopping the thread.
      return json.toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      return new byte[0];
    }
  }

  // category null uploads every kept event
  private void upload(String category) {
    // If pending holds A (category x) and B (category y), upload("x") sends only A's line, and
    // upload(null) sends both. Each line ends with a newline.
    List<EncodedEvent> batch = new ArrayList<>();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (EncodedEvent e : pending) {
      if (category == null || category.equals(e.event.category)) {
        batch.add(e);
        body.write(e.data, 0, e.data.length);
        body.write('\n');
      }
    }
    // When there is nothing to send or no target URL, the kept events stay for a later flush.
    if (batch.isEmpty() || config == null || config.getUploadUrl() == null) {
      return;
    }
    boolean locked = false;
    try {
      if (uploadSemaphore != null) {
        // Blocks until a permit is free. locked records the acquire so that finally releases only
        // a permit that was actually taken.
        uploadSemaphore.acquire();
        locked = true;
      }
      HttpURLConnection conn = (HttpURLConnection) new URL(config.getUploadUrl()).openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setRequestProperty("Content-Type", "application/x-ndjson");
      try (OutputStream out = conn.getOutputStream()) {
        body.writeTo(out);
      }
      int code = conn.getResponseCode();
      conn.disconnect();
      // A 2xx status drops the sent batch from pending. Any other status, or an exception, keeps
      // those events for the next flush of their category or of all events.
      if (code / 100 == 2) {
        pending.removeAll(batch);
      } else {
        LogUtil.logWarning("event upload failed: " + code);
      }
    } catch (Exception e) {
      LogUtil.logError("event upload error: " + e.getMessage());
    } finally {
      if (locked) {
        uploadSemaphore.release();
      }
    }
  }
}
