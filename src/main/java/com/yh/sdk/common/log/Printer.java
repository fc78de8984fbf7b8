package com.yh.sdk.common.log;

import java.util.Map;

/**
 * Leveled logging API; LoggerPrinter maps d, i, w and e to Log.DEBUG, INFO, WARN and ERROR.
 */
public interface Printer {
    /**
     * Debug
     *
     * @param staticPleKey Log a key associated with static data.
     */
    void d(String staticPleKey);

    /**
     * @param methodCount Method stack offset passed to the adapters.
     *                    By default, pass in 0.
     */
    void d(String staticPleKey, int methodCount);

    /**
     * @param staticPleKey The header of the log
     * @param statics       Log static data corresponding to this key
     */
    void d(String staticPleKey, Map<String, Object> statics);

    /**
     * LoggerPrinter renders statics as a JSON object; a null map logs null content.
     */
    void d(String staticPleKey, Map<String, Object> statics, int methodCount);

    /**
     * @param endpoint              The header of the log
     * @param content               The contents of the log
     */
    void d(String endpoint, String content);

    /**
     * methodCount is forwarded to adapters unchanged; the shorter overloads pass 0.
     */
    void d(String endpoint, String content, int methodCount);

    /**
     * info
     *
     * @param staticPleKey Log a key associated with static data.
     */
    void i(String staticPleKey);

    /**
     * Logs the key at info level with null content.
     */
    void i(String staticPleKey, int methodCount);

    /**
     * A literal null as the second argument is ambiguous with the String overload; cast it to pick
     * one.
     */
    void i(String staticPleKey, Map<String, Object> statics);

    void i(String staticPleKey, Map<String, Object> statics, int methodCount);

    /**
     * @param endpoint              The header of the log
     * @param content               The contents of the log
     */
    void i(String endpoint, String content);

    void i(String endpoint, String content, int methodCount);

    /**
     * Warn
     *
     * @param staticPleKey Log a key associated with static data.
     */
    void w(String staticPleKey);

    void w(String staticPleKey, int methodCount);

    void w(String staticPleKey, Map<String, Object> statics);

    void w(String staticPleKey, Map<String, Object> statics, int methodCount);

    /**
     * @param endpoint              The header of the log
     * @param content               The contents of the log
     */
    void w(String endpoint, String content);

    void w(String endpoint, String content, int methodCount);

    /**
     * error
     *
     * @param staticPleKey Log a key associated with static data.
     */
    void e(String staticPleKey);

    void e(String staticPleKey, int methodCount);

    void e(String staticPleKey, Map<String, Object> statics);

    void e(String staticPleKey, Map<String, Object> statics, int methodCount);

    /**
     * @param endpoint              The header of the log
     * @param content               The contents of the log
     */
    void e(String endpoint, String content);

    void e(String endpoint, String content, int methodCount);
}
