/*
 * Immutable event holding a log id, a log time and an optional data string. It is built through
 * Event.Builder, or, for the OldEvent subclass, through OldEvent.Builder, whose package-visible
 * logId and logTime fields the constructor reads directly.
 */
package com.yh.sdk.intl.analytics.entity;

public class Event {
    protected final String mLogId;
    protected final long mLogTime;
    /**
     * Always null for events built from OldEvent.Builder; only Event.Builder.setData supplies it.
     */
    private final String mData;

    Event(OldEvent.Builder builder) {
        this.mLogId = builder.logId;
        this.mLogTime = builder.logTime;
        this.mData = null;
    }

    /**
     * Builder fields that were never set stay null, and the log time stays 0.
     */
    Event(Event.Builder builder) {
        this.mLogId = builder.logId;
        this.mLogTime = builder.logTime;
        this.mData = builder.data;
    }

    public String getLogId() {
        return mLogId;
    }

    public long getLogTime() {
        return mLogTime;
    }

    public String getData() {
        return mData;
    }

    public static class Builder {
        private String logId;
        private long logTime;
        private String data;

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setLogId(String logId) {
            this.logId = logId;
            return this;
        }


        public Builder setLogTime(long logTime) {
            this.logTime = logTime;
            return this;
        }

        /**
         * Each call returns a new Event with the builder's current values, so one builder can
         * produce several events.
         */
        public Event build() {
            return new Event(this);
        }
    }
}
