package com.yh.sdk.rn.core.platform.sdk
