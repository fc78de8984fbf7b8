/*
 * Checks init argument rules: an empty app id makes YHPlatform.init throw
 * IllegalArgumentException, yet the locale from the same options is already set. That failed call
 * does not block a later valid init, whose locale then replaces it.
 */
package com.yh.sdk.intl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.yh.sdk.intl.YHPlatform;
import com.yh.sdk.intl.bean.InitOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInitRulesTest {

    @Test
    public void emptyAppIdFailsInitButLocaleIsAppliedFirst() {
        try {
            YHPlatform.init(new InitOptions.Builder().appId("").appKey("a2V5").locale("ja_JP").urlsJson("{}").build());
            fail("an empty app id must be rejected");
        } catch (IllegalArgumentException expected) {
            // The exact message is checked, not just the exception type.
            assertEquals("Init failed, yh app id cannot be null", expected.getMessage());
        }
        assertEquals("ja_JP", YHSDK.sharedInstance().getLocale());
        // the failed call does not count as the one init: a later valid one initialises
        YHPlatform.init(new InitOptions.Builder().appId("app").appKey("a2V5").locale("en_US").urlsJson("{}").build());
        // The new locale shows the second call ran its full init.
        assertEquals("en_US", YHSDK.sharedInstance().getLocale());
    }
}
