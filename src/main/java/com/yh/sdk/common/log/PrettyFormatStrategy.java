/*
 * Turns one log event into a boxed block of text and passes it, with a tag, to a LogStrategy that
 * does the output. The tag is the endpoint when one is given, otherwise the builder's tag, which
 * starts as "YHSDK". The builder supplies a LogcatLogStrategy when none is set, so a built
 * instance always has a strategy.
 */
package com.yh.sdk.common.log;

/**
 * Prints each log as a bordered block: the content, then the extra on its own line when given.
 */
public class PrettyFormatStrategy implements FormatStrategy {
    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String LINE_PREFIX = "│ ";

    private final LogStrategy logStrategy;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        logStrategy = Utils.checkNotNull(builder.logStrategy);
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int level, String endpoint, String content, String extra) {
        // An empty or null endpoint falls back to the builder tag, so log(level, "", "x", null) is
        // tagged "YHSDK" by default.
        String logTag = Utils.isEmpty(endpoint) ? tag : endpoint;
        StringBuilder builder = new StringBuilder(TOP_BORDER).append('\n');
        appendLines(builder, content);
        if (!Utils.isEmpty(extra)) {
            appendLines(builder, extra);
        }
        builder.append(BOTTOM_BORDER);
        logStrategy.log(level, logTag, builder.toString());
    }

    private static void appendLines(StringBuilder builder, String text) {
        // String.valueOf turns a null text into the line "null" instead of throwing. Each piece
        // split on newlines gets the "│ " prefix, so "a\nb" becomes two prefixed lines, and
        // trailing empty lines are dropped by split.
        for (String line : String.valueOf(text).split("\n")) {
            builder.append(LINE_PREFIX).append(line).append('\n');
        }
    }

    public static class Builder {
        private LogStrategy logStrategy;
        private String tag = "YHSDK";

        private Builder() {
        }

        public PrettyFormatStrategy build() {
            // With no strategy given, output goes to logcat, which also keeps the checkNotNull in
            // the constructor from failing on this path.
            if (logStrategy == null) {
                logStrategy = new LogcatLogStrategy();
            }
            return new PrettyFormatStrategy(this);
        }
    }
}
