/*
 * Checks Helper's static utilities one at a time. They cover the Base64 codec for RequestCmd
 * objects and maps of them, rounding with BigDecimal, price text with optional grouping, dates in
 * the server time zone, and the lenient parsers with their negative error codes. The only state
 * the tests share is the static FEConst date format, whose time zone one test changes and then
 * restores.
 */
package com.zalrilio.feapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrilio.feapp.FEConst;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.RequestCmd;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import org.junit.Test;

public class HelperTest {

    /** A command as ControlManager builds it, e.g. the session resume. */
    private static RequestCmd authUserEx() {
        // The parameters mix a string, an int, a null string and a BigDecimal, so the round trip
        // covers a null parameter and several SQL types.
        RequestCmd rc = new RequestCmd("authUserEx", 2);
        rc.append("SESSION-1");
        rc.append(1);
        // The cast chooses the String overload of append for the null value.
        rc.append((String) null);
        rc.append(new BigDecimal("1.2345"));
        return rc;
    }

    /**
     * The commands are compared getter by getter for the name, return type, and each parameter's
     * value and SQL type.
     */
    private static void assertSameCmd(RequestCmd expected, RequestCmd actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getReturnType(), actual.getReturnType());
        assertEquals(expected.getParamCount(), actual.getParamCount());
        for (int i = 0; i < expected.getParamCount(); i++) {
            assertEquals(expected.getObject(i), actual.getObject(i));
            assertEquals(expected.getSQLType(i), actual.getSQLType(i));
        }
    }

    @Test
    public void codecRoundTripsACommandAndABatchAsOneLine() {
        String line = Helper.toBase64String(authUserEx());
        // The encoded command must contain no line breaks, so that it travels as a single line.
        assertFalse(line.contains("\n") || line.contains("\r"));
        assertSameCmd(authUserEx(), (RequestCmd) Helper.fromBase64String(line));

        // C002 goes in before C001, so sorting would reverse them. "[C002, C001]" therefore proves
        // the decoded map keeps insertion order.
        LinkedHashMap batch = new LinkedHashMap();
        batch.put("C002", authUserEx());
        batch.put("C001", new RequestCmd("spMarketOrderOpen", 1));
        String batchLine = Helper.toBase64String(batch);
        assertFalse(batchLine.contains("\n"));
        LinkedHashMap back = (LinkedHashMap) Helper.fromBase64String(batchLine);
        assertEquals("[C002, C001]", back.keySet().toString());
        assertSameCmd(authUserEx(), (RequestCmd) back.get("C002"));
        assertEquals("spMarketOrderOpen", ((RequestCmd) back.get("C001")).getName());
    }

    @Test
    public void formatDecimalRoundsHalfUpToThePairsDecimals() {
        FXCurrencyPair usdJpy = new FXCurrencyPair(2, "USD/JPY", 1, 0, 1, 2, "USDJPY");
        // 1.234567 to 4 places has 5 as its next digit, so it rounds up to 1.2346. 1.23 is padded
        // with zeros to scale 4.
        assertEquals("1.2346", Helper.formatDecimal(new BigDecimal("1.234567"), 4).toString());
        assertEquals("1.2300", Helper.formatDecimal(new BigDecimal("1.23"), 4).toString());
        // The pair overload takes its scale from the pair, here 2, so 110.125 becomes 110.13.
        assertEquals("110.13", Helper.formatDecimal("110.125", usdJpy).toString());
        // Half-up rounds away from zero, so -0.125 gives -0.13, not -0.12.
        assertEquals("-0.13", Helper.formatDecimal(new BigDecimal("-0.125"), 2).toString());
        // A null value gives null rather than an exception.
        assertEquals(null, Helper.formatDecimal((BigDecimal) null, 2));
    }

    @Test
    public void formatPriceGroupsThousandsOnlyWhenAsked() {
        // Without the flag there are no separators. 1234567.891 rounds to two places as .89.
        assertEquals("1234567.89", Helper.formatPrice(new BigDecimal("1234567.891"), 2));
        assertEquals("1,234,567.89", Helper.formatPrice(new BigDecimal("1234567.891"), 2, true));
        assertEquals("1,000.50", Helper.formatPrice(new BigDecimal("1000.5"), 2, true));
        // At scale 0, 1234.5 rounds half up to 1235, which is then grouped as 1,235.
        assertEquals("1,235", Helper.formatPrice(new BigDecimal("1234.5"), 0, true));
        assertEquals("-12.35", Helper.formatPrice(new BigDecimal("-12.345"), 2, true));
    }

    @Test
    public void serverDatesFollowTheServerTimeZone() {
        // The shared static format keeps its zone across tests, so the zone is saved here and
        // restored in finally.
        TimeZone saved = FEConst.serverDateFormatSTZ.getTimeZone();
        try {
            // 2008-12-31 20:00 UTC is already Jan 1 in Tokyo (UTC+9)
            java.util.Date instant = new java.util.Date(1230753600000L);
            FEConst.serverDateFormatSTZ.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("01/01/2009", Helper.getServerFormatDateSTZ(instant));
            FEConst.serverDateFormatSTZ.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            // New York is five hours behind UTC in winter, so the same instant falls on the
            // previous day there.
            assertEquals("12/31/2008", Helper.getServerFormatDateSTZ(instant));
            // A null date gives an empty string.
            assertEquals("", Helper.getServerFormatDateSTZ(null));
        } finally {
            FEConst.serverDateFormatSTZ.setTimeZone(saved);
        }
    }

    @Test
    public void parseIntGivesZeroForTextThatIsNoNumber() {
        assertEquals(255, Helper.parseInt("255"));
        // Non-numeric text, empty text, null and a decimal all give 0, so a result of 0 cannot
        // tell a failure from a real zero.
        assertEquals(0, Helper.parseInt("abc"));
        assertEquals(0, Helper.parseInt(""));
        assertEquals(0, Helper.parseInt(null));
        assertEquals(0, Helper.parseInt("1.5"));
    }

    @Test
    public void positiveSizeCodesTellWhyTheTextIsRejected() {
        // Valid positive text is returned as parsed. Blank text gives -1, zero gives -2, and text
        // that is not a number gives -3.
        assertEquals(new BigDecimal("2.5"), Helper.getPositiveBigDecimalSize("2.5"));
        assertEquals(new BigDecimal(-1), Helper.getPositiveBigDecimalSize(" "));
        assertEquals(new BigDecimal(-2), Helper.getPositiveBigDecimalSize("0"));
        assertEquals(new BigDecimal(-3), Helper.getPositiveBigDecimalSize("x"));
        // The non-negative variant accepts 0, which the positive variant turns into -2.
        assertTrue(Helper.getNonNegativeBigDecimalSize("0").signum() == 0);
        // The int variant rejects 1.5 with -3, the not-a-number code.
        assertEquals(-3, Helper.getPositiveSize("1.5"));
    }
}
