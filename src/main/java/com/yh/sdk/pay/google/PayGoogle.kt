package com.yh.sdk.pay.google

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * This shared scope runs on the IO dispatcher, which suits the blocking calls in PayHttp.
 */
val PayCoroutineScope = CoroutineScope(Dispatchers.IO)
