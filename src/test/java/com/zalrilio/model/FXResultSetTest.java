/*
 * Each test builds a fresh result set through orders(), so cursor moves in one test never carry
 * into another. The cursor starts before the first row, so next() must be called before any getter
 * reads a value. A single-row CustomFXRowSet, by contrast, is read directly with no cursor call.
 */
package com.zalrilio.model;

import com.zalrilio.model.exception.FXFieldNotFoundException;
import org.junit.Test;

import java.math.BigDecimal;
import java.sql.Types;

import static org.junit.Assert.*;

/**
 * The typed getters of the result sets the server replies with: by the column's SQL type, a
 * missing column, names read regardless of case, the cursor.
 */
public class FXResultSetTest {

    /**
     * Columns are nOrder INTEGER, sClientCode VARCHAR, numPrice DECIMAL and nID BIGINT; the second
     * row's price is null, so the null checks have a value to find.
     */
    private static FXResultSet orders() throws Throwable {
        return new CustomFXResultSet(new String[]{"nOrder", "sClientCode", "numPrice", "nID"},
                new int[]{Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.BIGINT},
                new Object[][]{{1001, "C001", new BigDecimal("1.1002"), 1001L}, {1002, "C002", null, 1002L}});
    }

    @Test
    public void gettersFollowTheColumnTypeAndCursor() throws Throwable {
        FXResultSet rs = orders();
        // size() is 2 before next() is ever called, and the next call still lands on the first
        // row, so counting rows does not use up the cursor.
        assertEquals(2, rs.size());
        assertTrue(rs.next());
        assertEquals(1001, rs.getInt("nOrder"));
        // The column is declared as sClientCode, so the upper-case name still finds it.
        assertEquals("C001", rs.getString("SCLIENTCODE"));
        // getBigDecimal is accepted on the INTEGER column and widens 1001 to BigDecimal 1001,
        // while getString and getLong on the same column are refused in wrongColumnTypeIsRefused.
        assertEquals(new BigDecimal("1001"), rs.getBigDecimal("nOrder"));
        assertEquals(1001L, rs.getLong("nID"));
        assertTrue(rs.next());
        // A SQL NULL is seen both by isNull and as a null BigDecimal, rather than as zero.
        assertTrue(rs.isNull("numPrice"));
        assertNull(rs.getBigDecimal("numPrice"));
        assertFalse(rs.next());
        // After next() has returned false past the second row, beforeFirst rewinds so the
        // following next() is on row 1001 again.
        rs.beforeFirst();
        assertTrue(rs.next());
        assertEquals("C001", rs.getString("sClientCode"));
    }

    @Test
    public void wrongColumnTypeIsRefused() throws Throwable {
        FXResultSet rs = orders();
        rs.next();
        try {
            // The INTEGER value is not turned into text; the mismatch raises
            // IllegalArgumentException.
            rs.getString("nOrder");
            fail("an INTEGER column read as text");
        } catch (IllegalArgumentException expected) {
        }
        try {
            rs.getLong("nOrder");
            fail("an INTEGER column read as BIGINT");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void missingColumnThrowsFieldNotFound() throws Throwable {
        FXResultSet rs = orders();
        rs.next();
        // containsColumn answers false for an unknown name without throwing, whereas the typed
        // getters throw FXFieldNotFoundException.
        assertFalse(rs.containsColumn("nTicket"));
        try {
            rs.getInt("nTicket");
            fail("no such column");
        } catch (FXFieldNotFoundException expected) {
        }
        // The row set is read with no next() call and still refuses a column it lacks.
        FXRowSet row = new CustomFXRowSet(new String[]{"nVisibility"}, new int[]{Types.INTEGER}, new Object[]{1});
        assertEquals(1, row.getInt("nVisibility"));
        try {
            row.getString("sClientCode");
            fail("no such column");
        } catch (FXFieldNotFoundException expected) {
        }
    }
}
