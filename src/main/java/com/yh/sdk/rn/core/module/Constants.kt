/*
 * Holds the map key under which bridge modules report their version.
 */
package com.yh.sdk.rn.core.module

internal const val CONSTANTS_MODULE_VERSION = "moduleVersion"
