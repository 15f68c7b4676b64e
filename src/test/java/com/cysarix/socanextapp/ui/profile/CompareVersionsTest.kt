/*
 * Checks that compareVersions compares each dot-separated part as a number and treats missing
 * parts as zero.
 */
package com.cysarix.socanextapp.ui.profile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CompareVersionsTest {
    @Test fun comparesNumericPartsAndPadsMissingOnes() {
        // Numeric order: 4 is less than 10, so 3.4 is the lower version.
        assertTrue(compareVersions("3.4", "3.10") < 0)
        assertTrue(compareVersions("4.0", "3.9.9") > 0)
        assertEquals(0, compareVersions("3.4", "3.4.0"))
    }
}
