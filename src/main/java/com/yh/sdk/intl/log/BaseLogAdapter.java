package com.yh.sdk.intl.log;

import android.util.Log;

import com.yh.sdk.common.log.LogAdapter;

public abstract class BaseLogAdapter implements LogAdapter {

    private static int sLevel = Log.INFO;

    /**
     * 用于检查日志是否可以输出；
     * <p>
     * 该静态方法仅根据静态成员变量 sLevel 对日志进行筛选；
     *
     * @param level 日志等级；不低于 sLevel 时返回 true
     */
    public static boolean isLoggable(int level) {
        return level >= sLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLoggable(int logLevel, String tag) {
        return logLevel >= sLevel;
    }

}
