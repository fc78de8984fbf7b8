/*
 * Empty interface in the log package that declares no members.
 */
package com.yh.sdk.common.log;

public interface ILogUtils {
}
