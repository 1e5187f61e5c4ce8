/*
 * Checks the amount helpers: yuan strings into cents, cents back to yuan with two decimals,
 * comparison by value, and refusal to strip commas from an amount with decimals.
 */
package com.elmera.payment.jupack;

import com.elmera.payment.jupack.common.util.StringUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** Amounts travel in cents and show in yuan with two decimals. */
public class StringUtilTest {

    @Test
    public void yuanToCentsAndBack() {
        assertEquals(1234L, StringUtil.multiply100("12.34"));
        assertEquals(50L, StringUtil.multiply100("0.5"));
        assertEquals(2000000L, StringUtil.multiply100("20000"));
        // A third decimal is not rounded up: 1.005 yuan gives 100 cents, not 101.
        assertEquals(100L, StringUtil.multiply100("1.005"));
        assertEquals("12.34", StringUtil.divide100(1234L));
        assertEquals("0.05", StringUtil.divide100(5L));
        assertEquals("20000.00", StringUtil.divide100(2000000L));
        assertEquals("19.90", StringUtil.divide100(StringUtil.multiply100("19.9")));
    }

    @Test
    public void comparesAmountsAsNumbers() {
        // 19.90 beats 9.95 by value though it sorts lower as text, and 12.50 equals 12.5, so
        // neither is greater.
        assertEquals(true, StringUtil.isGreatThan("19.90", "9.95"));
        assertEquals(false, StringUtil.isGreatThan("12.50", "12.5"));
        assertEquals(false, StringUtil.isGreatThan("0.00", "0.01"));
    }

    @Test
    public void delCommaRefusesAnAmountWithDecimals() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> StringUtil.delComma("1,234.50"));
        assertEquals("参数未进行精度转换...", refused.getMessage());
    }
}
