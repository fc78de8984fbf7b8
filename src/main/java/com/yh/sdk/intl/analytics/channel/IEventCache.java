/*
 * Contract for a store of Event rows: it can count them, read them with a caller-given constraint,
 * delete a given list and insert one event.
 */
package com.yh.sdk.intl.analytics.channel;

import com.yh.sdk.intl.analytics.entity.Event;

import java.util.List;

public interface IEventCache {

    long count();

    List<Event> queryAll(String constraint);

    void delete(List<Event> events);

    void insert(Event event);
}
