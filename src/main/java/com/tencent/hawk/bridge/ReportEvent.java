package com.tencent.hawk.bridge;

import android.content.Context;

/**
 * One report event, or a flush marker (flushAll, or categoryFlush with its category). The app's
 * package name, set by initialize, is shared by every event.
 */
public final class ReportEvent {
  public static volatile String packageName = "N/A";

  public boolean flushAll;
  public boolean categoryFlush;
  public String category;
  public int eventId;
  public int type;
  public int level;
  public String content;
  public String extra;
  public long timestamp;
  public long sampleInterval;
  public int randomKey;

  public static void initialize(Context context) {
    if (context != null) packageName = context.getPackageName();
  }
}
