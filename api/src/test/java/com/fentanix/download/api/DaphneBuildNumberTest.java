/*
 * Checks that a build number must start with "dap" and that, when one number is the other with
 * extra digits added, the longer one ranks higher.
 */
package com.fentanix.download.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DaphneBuildNumberTest
{
    @Test
    public void buildNumbersStartWithDapAndTheLongerOfASharedStartIsHigher()
    {
        assertThrows(IllegalArgumentException.class, () -> DaphneBuildNumber.getInstance("501.100"));

        DaphneBuildNumber shorter = DaphneBuildNumber.getInstance("dap501.100");
        DaphneBuildNumber longer = DaphneBuildNumber.getInstance("dap501.1001");
        // "dap501.1001" is "dap501.100" plus one digit, so it compares higher, and the shorter one
        // lower.
        assertEquals(DaphneBuildNumber.IS_HIGHER_BUILD, longer.compareTo(shorter));
        assertEquals(DaphneBuildNumber.IS_LESSER_BUILD, shorter.compareTo(longer));
    }
}
