/*
 * Intent-extra and launch-option keys shared by the React Native containers in this package.
 */
package com.yh.sdk.rn.core.container

object RNArguments {
    const val RN_OPTIONS_MODULE_NAME = "moduleName"
    const val RN_OPTIONS_PROPS_NAME = "props"
    const val RN_OPTIONS_PAGE_NAME = "pageName"
    const val RN_OPTIONS_REQUEST_ID_NAME = "requestId"
    const val RN_OPTIONS_METHOD_NAME = "methodName"
}
