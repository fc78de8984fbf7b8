/*
 * Declares the calls a channel offers for handing over Event objects, either queued or at once,
 * and for flushing them.
 */
package com.yh.sdk.intl.analytics.channel;

import com.yh.sdk.intl.analytics.entity.Event;

public interface IAnalytics {

    void submit(Event event);

    void submitImmediately(Event event);

    void flush();

}
