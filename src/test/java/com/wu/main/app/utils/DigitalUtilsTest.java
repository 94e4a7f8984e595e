package com.wu.main.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigitalUtilsTest {

    @Test
    public void commonShorthandCountsInTenThousands() {
        assertEquals("99999", DigitalUtils.commonShorthand(99999));
        assertEquals("12w", DigitalUtils.commonShorthand(120500));
        assertEquals("12.3w", DigitalUtils.commonShorthand(123456));
        assertEquals("123w", DigitalUtils.commonShorthand(1234567));
        assertEquals("9999w", DigitalUtils.commonShorthand(100000000));
        assertEquals("", DigitalUtils.commonShorthand(-1));
    }
}
