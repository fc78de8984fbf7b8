package com.yh.sdk.rn.core.offline
