package com.tencent.hawk.bridge;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Thread-safe FIFO between the reporting threads and the event sender. */
public final class EventSink {
  private final ConcurrentLinkedQueue<ReportEvent> queue = new ConcurrentLinkedQueue<>();

  public void submit(ReportEvent event) {
    queue.offer(event);
  }

  /** The oldest queued event, or null when the sink is empty. */
  public ReportEvent poll() {
    return queue.poll();
  }
}
