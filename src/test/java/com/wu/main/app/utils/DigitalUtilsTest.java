/*
 * Checks DigitalUtils' number-to-text formatters with fixed inputs: counts in units of ten
 * thousand, byte sizes in megabytes, scores and prices, and the empty string returned for a
 * negative input.
 */
package com.wu.main.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigitalUtilsTest {

    @Test
    public void commonShorthandCountsInTenThousands() {
        assertEquals("99999", DigitalUtils.commonShorthand(99999));
        assertEquals("12w", DigitalUtils.commonShorthand(120500));
        // 123456 is 12.3456 ten-thousands and shows one decimal, while 120500 is 12.05, whose
        // small fraction is dropped.
        assertEquals("12.3w", DigitalUtils.commonShorthand(123456));
        assertEquals("123w", DigitalUtils.commonShorthand(1234567));
        // One hundred million shows as the cap, 9999w.
        assertEquals("9999w", DigitalUtils.commonShorthand(100000000));
        assertEquals("", DigitalUtils.commonShorthand(-1));
    }

    @Test
    public void sizesScoresAndPricesDropSmallFractions() {
        assertEquals("1M", DigitalUtils.byteToMByteStr(1100000));
        // 1205862 / 1048576 ≈ 1.15 shows as 1.1M, while 1100000 gives about 1.049, shown as 1M.
        assertEquals("1.1M", DigitalUtils.byteToMByteStr(1205862));
        assertEquals("", DigitalUtils.byteToMByteStr(-1));
        assertEquals("8", DigitalUtils.scoreFormat(8.05f));
        // Since 8.37 gives 8.3, the second decimal is cut rather than rounded.
        assertEquals("8.3", DigitalUtils.scoreFormat(8.37f));
        assertEquals("", DigitalUtils.scoreFormat(-1f));
        // Prices are in hundredths: 1200 is 12 and 1250 is 12.5.
        assertEquals("12", DigitalUtils.priceFormat(1200));
        assertEquals("12.5", DigitalUtils.priceFormat(1250));
    }
}
