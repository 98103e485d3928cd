package com.renbenix.plugin.substitute.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone variant's OEMInfo is ":phone:". */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void judgeFunctionMatchesWholeFlagWords() {
        assertTrue(CommonUtils.judgeFunction("phone"));
        assertFalse(CommonUtils.judgeFunction("wdmj"));
        assertFalse(CommonUtils.judgeFunction("ph"));
        assertFalse(CommonUtils.judgeFunction(""));
    }
}
