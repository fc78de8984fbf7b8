/*
 * Marker interface extending ReactApplication with no members of its own.
 */
package com.yh.sdk.rn.core

import com.facebook.react.ReactApplication

interface YHReactApplication : ReactApplication
