/*
 * Adds nothing to FileProvider, so all of its behaviour is inherited unchanged.
 */
package com.yh.sdk.rn.core.provider;

import androidx.core.content.FileProvider;

public class YHRNProvider extends FileProvider {
}
