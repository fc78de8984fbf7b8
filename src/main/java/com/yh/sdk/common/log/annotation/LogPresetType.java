package com.yh.sdk.common.log.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Log style type enumeration definition
 */
// Only kept in the source, not compiled into the class file
@Retention(RetentionPolicy.SOURCE)
public @interface LogPresetType {
}
