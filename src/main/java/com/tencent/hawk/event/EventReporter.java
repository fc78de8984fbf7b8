package com.tencent.hawk.event;

import android.content.Context;

import com.tencent.hawk.bridge.EventSink;
import com.tencent.hawk.bridge.LogUtil;
import com.tencent.hawk.bridge.ReportEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 * Queues report events for the event sender.
 */
public final class EventReporter {

  // Private Variables
  private EventSink sink;
  private Context context;
  private Semaphore pendingSignal = null; // released once per submitted event
  private Semaphore uploadSemaphore = null;
  private EventSender sender;
  private ReportConfig config;
  private Random random; // a random generator
  // Following is used to save last report event time for each category
  private Map<String, Long> lastEventTime;

  // constructor
  public EventReporter(Context context, Semaphore uploadSemaphore, ReportConfig config) {
    this.context = context;
    this.sink = new EventSink();
    this.pendingSignal = new Semaphore(0);
    this.random = new Random();
    this.sender = null;
    this.uploadSemaphore = uploadSemaphore;
    lastEventTime = new HashMap<>();
    this.config = config;
  }

  // Requests a flush of all events
  public final void flush() {
    // A flush is queued as a marker event and signalled like any other event, so the sender picks
    // it up through the same sink.
    ReportEvent flushEvent = new ReportEvent();
    flushEvent.flushAll = true;
    sink.submit(flushEvent);
    pendingSignal.release();
  }

  // Requests a flush of all events belonging to the specified category
  public final void flushCategory(String category) {
    ReportEvent flushEvent = new ReportEvent();
    flushEvent.categoryFlush = true;
    flushEvent.category = category;
    sink.submit(flushEvent);
    pendingSignal.release();
  }

  /**
   * Report event to sink.
   * 
   * @param category category of report event
   * @param event id of the report event
   * @param type type of the report event
   * @param level level of the report event
   * @param content content of the report event
   * @param extra extra field of the report event
   */
  public final void reportEvent(String category, int event, int type, int level, String content,
      String extra) {
    
    // The sender thread starts on the first report, even if that report is then rejected. Flushes
    // requested before any report are only queued.
    if (sender == null) {
      sender = new EventSender(sink, pendingSignal, uploadSemaphore, context, config);
      sender.start();
    }

    if (category == null) {
      LogUtil.logError("EventCategory is NULL");
      return;
    }

    // Null or empty content and extra are both sent as "NA".
    if (content == null) {
      content = "NA";
    } else if (content.length() == 0) {
      content = "NA";
    }

    if (extra == null) {
      extra = "NA";
    } else if (extra.length() == 0) {
      extra = "NA";
    }

    ReportEvent reportEvent = new ReportEvent();
    reportEvent.category = category;
    reportEvent.eventId = event;
    reportEvent.type = type;
    reportEvent.level = level;
    reportEvent.content = content;
    reportEvent.extra = extra;
    reportEvent.timestamp = System.currentTimeMillis();

    // Update interval
    Long lastTime = lastEventTime.get(category);
    if (lastTime != null) {
      reportEvent.sampleInterval = reportEvent.timestamp - lastTime;
    } else {
      reportEvent.sampleInterval = 0L;
    }
    lastEventTime.put(category, reportEvent.timestamp);

    reportEvent.randomKey = random.nextInt();
    sink.submit(reportEvent);
    pendingSignal.release();
  }
}
