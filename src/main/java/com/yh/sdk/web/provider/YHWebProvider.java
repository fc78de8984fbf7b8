/*
 * Subclasses FileProvider under its own name without adding any behaviour.
 */
package com.yh.sdk.web.provider;

import androidx.core.content.FileProvider;

public class YHWebProvider extends FileProvider {
}
