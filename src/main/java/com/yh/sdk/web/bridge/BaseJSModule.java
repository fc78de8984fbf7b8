/*
 * Abstract base for bridge modules; it adds nothing to ModuleInvoker.
 */
package com.yh.sdk.web.bridge;

public abstract class BaseJSModule implements ModuleInvoker {

}
