/*
 * Groups the web view event-name constants with one static Printer, created when the class loads,
 * for web module logging.
 */
package com.yh.sdk.web.util;

import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;

public class WebViewLogUtils implements ILogUtils {

  public static final String PRELOAD_EVENT = "webview_preload_event";


  public static final String LOAD_EVENT = "webview_load_url_event";

  public static final Printer Log = new LoggerPrinter("web", "2.3.3");

}
