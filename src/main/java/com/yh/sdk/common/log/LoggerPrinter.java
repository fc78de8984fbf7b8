/*
 * Sends each log call to a process-wide list of LogAdapter objects. Every public d/i/w/e overload
 * narrows down, by filling in 0 and null, to the private log method with the matching Log level.
 * That method asks each adapter, in registration order, whether it accepts the entry under this
 * printer's combined tag. It builds the content once and hands it, with the key and this
 * instance's extras, to each adapter that accepts. Adapters are static, so one added through
 * addGlobalAdapter serves all printers, including ones built earlier.
 */
package com.yh.sdk.common.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Printer that passes each log to all registered global log adapters.
 */
@SuppressWarnings("all")
public class LoggerPrinter  implements Printer{
    /**
     * Copy-on-write, so the loop in log iterates a snapshot and an adapter added from another
     * thread meanwhile neither throws nor joins the entry in progress.
     */
    private static final List<LogAdapter> sGlobalLogAdapter = new CopyOnWriteArrayList<>();
    private final String tag;
    /**
     * Holds the caller's map reference unchanged and passes it to every adapter; null when the
     * two-argument constructor is used.
     */
    private final Map<String, String> extras;

    /**
     * Instantiate Logger
     *
     * @param originator The initiator of the log
     * @param endpoint      Destination of receipt
     */
    public LoggerPrinter(String originator, String endpoint) {
        this(originator, endpoint, null);
    }

    /**
     * @param extra Log extension attributes are stored as K-V data.
     */
    public LoggerPrinter(String originator, String endpoint, Map<String, String> extra) {
        // Joins both names with a pipe, e.g. "app" and "net" give "app|net"; a null part appears
        // as the text "null".
        this.tag = originator + "|" + endpoint;
        this.extras = extra;
    }

    /**
     * Debug
     *
     * @param staticPleKey Log a key associated with static data.
     */
    @Override
    public void d(String staticPleKey) {
        d(staticPleKey, 0);
    }

    /**
     * @param methodCount Method stack offset passed to the adapters.
     *                    By default, pass in 0.
     */
    @Override
    public void d(String staticPleKey, int methodCount) {
        // The String cast picks the content overload over the Map one, which a bare null would
        // make ambiguous; the key becomes the entry's header with null content.
        d(staticPleKey, (String) null, methodCount);
    }

    /**
     * @param statics Log static data corresponding to this key
     */
    @Override
    public void d(String staticPleKey, Map<String, Object> statics) {
        d(staticPleKey, statics, 0);
    }

    @Override
    public void d(String staticPleKey, Map<String, Object> statics, int methodCount) {
        log(Log.DEBUG, staticPleKey, statics, methodCount);
    }


    @Override
    public void d(String endpoint, String content) {
        d(endpoint, content, 0);
    }

    @Override
    public void d(String endpoint, String content, int methodCount) {
        log(Log.DEBUG, endpoint, content, methodCount);
    }


    @Override
    public void i(String staticPleKey) {
        i(staticPleKey, 0);
    }

    @Override
    public void i(String staticPleKey, int methodCount) {
        i(staticPleKey, (String) null, methodCount);
    }

    @Override
    public void i(String staticPleKey, Map<String, Object> statics) {
        i(staticPleKey, statics, 0);
    }

    @Override
    public void i(String staticPleKey, Map<String, Object> statics, int methodCount) {
        log(Log.INFO, staticPleKey, statics, methodCount);
    }


    @Override
    public void i(String endpoint, String content) {
        i(endpoint, content, 0);
    }

    @Override
    public void i(String endpoint, String content, int methodCount) {
        log(Log.INFO, endpoint, content, methodCount);
    }


    @Override
    public void w(String staticPleKey) {
        w(staticPleKey, 0);
    }

    @Override
    public void w(String staticPleKey, int methodCount) {
        w(staticPleKey, (String) null, methodCount);
    }

    @Override
    public void w(String staticPleKey, Map<String, Object> statics) {
        w(staticPleKey, statics, 0);
    }

    @Override
    public void w(String staticPleKey, Map<String, Object> statics, int methodCount) {
        log(Log.WARN, staticPleKey, statics, methodCount);
    }


    @Override
    public void w(String endpoint, String content) {
        w(endpoint, content, 0);
    }

    @Override
    public void w(String endpoint, String content, int methodCount) {
        log(Log.WARN, endpoint, content, methodCount);
    }


    @Override
    public void e(String staticPleKey) {
        e(staticPleKey, 0);
    }

    @Override
    public void e(String staticPleKey, int methodCount) {
        e(staticPleKey, (String) null, methodCount);
    }

    @Override
    public void e(String staticPleKey, Map<String, Object> statics) {
        e(staticPleKey, statics, 0);
    }

    @Override
    public void e(String staticPleKey, Map<String, Object> statics, int methodCount) {
        log(Log.ERROR, staticPleKey, statics, methodCount);
    }


    @Override
    public void e(String endpoint, String content) {
        e(endpoint, content, 0);
    }

    @Override
    public void e(String endpoint, String content, int methodCount) {
        log(Log.ERROR, endpoint, content, methodCount);
    }

    /**
     * Add a log adapter that decides whether and how logs are printed
     *
     * @param adapter log adapter
     */
    public static void addGlobalAdapter(LogAdapter adapter) {
        // Null is rejected with NullPointerException before it reaches the list, so log never
        // meets a null adapter; adding the same adapter twice makes it receive each entry twice.
        sGlobalLogAdapter.add(Utils.checkNotNull(adapter));
    }

    @SuppressWarnings("unchecked")
    private void log(int level, String endpoint, Object object, int methodCount) {
        try {
            // Content is built lazily, so no JSON or toString work happens when no adapter accepts
            // the level and tag.
            boolean contentPending = true;
            String content = null;
            for (LogAdapter logAdapter : sGlobalLogAdapter) {
                if (logAdapter.isLoggable(level, this.tag)) {
                    // content is built only once, for the first adapter that accepts the log
                    if (contentPending) {
                        if (object != null) {
                            if (object instanceof Map) {
                                // A Map becomes a JSON object string; if serialisation fails Utils
                                // returns null and adapters get null content. Other objects use
                                // toString.
                                content = Utils.toJSONString((Map<String, Object>) object);
                            } else {
                                content = object.toString();
                            }
                        }
                        contentPending = false;
                    }
                    // The endpoint argument goes in the adapter's staticPle position, while the
                    // printer's combined tag goes in the endpoint position.
                    logAdapter.log(level, methodCount, this.tag, endpoint, content, this.extras);
                }
            }
        } catch (Throwable throwable) {
            // The try encloses the whole loop, so a throw from one adapter ends delivery of this
            // entry to the adapters after it; nothing reaches the caller.
            throwable.printStackTrace();
        }

    }
}
