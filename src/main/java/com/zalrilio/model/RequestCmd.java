/*
 * Describes a named database command as an ordered list of ParamItem entries, each a value with
 * its java.sql.Types code, plus the kind of return it expects. Callers add parameters with the
 * append overloads in positional order. A consumer reads them back by index through getObject or
 * the typed getters, and wasNull reports whether that last read was null. getAbsoluteCmd renders
 * the command as EXEC text, printing xxxxxx in place of some parameters for a fixed set of names.
 */
package com.zalrilio.model;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Named stored procedure request holding its typed parameters
 */
@SuppressWarnings("ALL")
public class RequestCmd implements Serializable {

    /**
     * Return kinds; 1, 3 and 5 each add one position in getParamCountWithReturn.
     */
    public static final int RETURN_NONE = 0;
    public static final int RETURN_INTEGER = 1;
    public static final int RETURN_RESULTSET = 2;
    public static final int RETURN_INTEGER_RESULTSET = 3;
    public static final int RETURN_QUERY_RESULTSET = 4;
    public static final int RETURN_STRING = 5;
    private String name = null;
    private ArrayList<ParamItem> paramList = null;
    private int returnType = 0;
    /**
     * Written by every getObject call, including those made by the typed getters and
     * getAbsoluteCmd, so wasNull must be read right after the getter it refers to.
     */
    private boolean lastParamWasNull = false;
    private HashMap keyValueMap = null; //extra information that does not fit into the parameter list

    public RequestCmd(String name) {
        this(name, RETURN_NONE);
    }

    public RequestCmd(String name, int returnType) {
        this.name = name;
        this.paramList = new ArrayList<ParamItem>();
        this.returnType = returnType;
        keyValueMap = null;
    }

    public void append(String value) {
        paramList.add(new ParamItem(value, Types.VARCHAR));
    }

    public void append(short value) {
        paramList.add(new ParamItem(new Short(value), Types.SMALLINT));
    }

    /**
     * When the value equals the sentinel the entry holds null with its SQL type still set; e.g.
     * append((short) 0, (short) 0) adds a null SMALLINT entry, while a value of 5 with sentinel 0
     * stores 5.
     */
    public void append(short value, short nullValue) {
        paramList.add(new ParamItem((value == nullValue) ? null : new Short(value), Types.SMALLINT));
    }

    public void append(int value) {
        paramList.add(new ParamItem(new Integer(value), Types.INTEGER));
    }

    public void append(int value, int nullValue) {
        paramList.add(new ParamItem((value == nullValue) ? null : new Integer(value), Types.INTEGER));
    }

    public void append(long value) {
        paramList.add(new ParamItem(new Long(value), Types.BIGINT));
    }

    public void append(long value, long nullValue) {
        paramList.add(new ParamItem((value == nullValue) ? null : new Long(value), Types.BIGINT));
    }

    public void append(BigDecimal value) {
        paramList.add(new ParamItem(value, Types.DECIMAL));
    }

    public void append(Time value) {
        paramList.add(new ParamItem(value, Types.TIME));
    }

    public void append(Date value) {
        paramList.add(new ParamItem(value, Types.DATE));
    }

    public void append(Timestamp value) {
        paramList.add(new ParamItem(value, Types.TIMESTAMP));
    }

    /**
     * Fallback typed JAVA_OBJECT; overload resolution prefers it to unboxing, so a boxed Integer
     * passed in is stored as JAVA_OBJECT, not INTEGER. String, BigDecimal and the java.sql date
     * types reach their own overloads.
     */
    public void append(Serializable value) {
        paramList.add(new ParamItem(value, Types.JAVA_OBJECT));
    }    

    public void setKeyValueMap(HashMap map) {
        keyValueMap = map;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses this.name.equals, so a command built with a null name throws NullPointerException here;
     * a null argument just gives false.
     */
    public boolean isName(String name) {
        return this.name.equals(name);
    }

    public ArrayList<ParamItem> getParamList() {
        return paramList;
    }

    public int getParamCount() {
        return paramList.size();
    }

    /**
     * Counts one more position for RETURN_INTEGER, RETURN_INTEGER_RESULTSET and RETURN_STRING;
     * e.g. three appended parameters give 4 with RETURN_INTEGER and 3 with RETURN_RESULTSET.
     */
    public int getParamCountWithReturn() {
        if (returnType == RETURN_INTEGER || returnType == RETURN_INTEGER_RESULTSET || returnType == RETURN_STRING) {
            return paramList.size()+1;
        } else {
            return paramList.size();
        }
    }

    public int getReturnType() {
        return returnType;
    }

    public Object getObject(int idx) {
        ParamItem param = paramList.get(idx);
        lastParamWasNull = (param.value == null);
        return param.value;
    }

    public int getSQLType(int idx) {
        return paramList.get(idx).SQLType;
    }

    /**
     * Casts directly, so a non-String value throws ClassCastException; null comes back as null.
     */
    public String getString(int idx) {
        return (String) getObject(idx);
    }

    /**
     * Null gives 0, so check wasNull to tell it from a stored 0; other values are parsed from
     * toString, so Integer 7 gives 7 but BigDecimal 1.5 or a value above 32767 throws
     * NumberFormatException.
     */
    public short getShort(int idx) {
        Object obj = getObject(idx);
        if (lastParamWasNull || obj == null) {
            return 0;
        } else {
            Short value = Short.valueOf(obj.toString());
            return value.shortValue();
        }
    }

    public int getInt(int idx) {
        Object obj = getObject(idx);
        if (lastParamWasNull || obj == null) {
            return 0;
        } else {
            Integer value = Integer.valueOf(obj.toString());
            return value.intValue();
        }
    }

    public long getLong(int idx) {
        Object obj = getObject(idx);
        if (lastParamWasNull || obj == null) {
            return 0;
        } else {
            Long value = Long.valueOf(obj.toString());
            return value.longValue();
        }
    }

    /**
     * Returns a stored BigDecimal or null as it is; any other type fails the cast and is rebuilt
     * from its toString, e.g. Integer 5 becomes BigDecimal 5.
     */
    public BigDecimal getBigDecimal(int idx) {
        try {
            return (BigDecimal) getObject(idx);
        } catch (Exception ex) {
            return new BigDecimal(getObject(idx).toString());
        }
    }

    public Time getTime(int idx) {
        return (Time) getObject(idx);
    }

    public Date getDate(int idx) {
        return (Date) getObject(idx);
    }

    public Timestamp getTimestamp(int idx) {
        return (Timestamp) getObject(idx);
    }

    public boolean wasNull() {
        return lastParamWasNull;
    }

    public HashMap getKeyValueMap() {
        return keyValueMap;
    }

    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Output starts with EXEC and the name. For the names tested below only selected positions are
     * printed and the rest appear as xxxxxx; every other command prints all parameters in order.
     */
    public String getAbsoluteCmd() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.format("EXEC %s ", name);
        try {
            if (name.equals("spUserPasswordSet")) {
                String sSessionID = getString(0);
                int bAgent = getInt(1);
                pw.format(String.format("'%s', %d, xxxxxx, xxxxxx", sSessionID, bAgent));
            } else if (name.equals("spUserAgentPasswordSet")) {
                String sSessionID = getString(0);
                int bAgent = getInt(1);
                pw.format(String.format("'%s', %d, xxxxxx, xxxxxx", sSessionID, bAgent));
            } else if (name.equals("spUserLoginClient")) {
                String sSessionID = getString(0);
                String sClientCode = getString(1);
                int nBranchCode = getInt(2);
                pw.format(String.format("'%s', '%s', %d, xxxxxx", sSessionID, sClientCode, nBranchCode));
            } else if (name.equals("loginUser") || name.equals("loginUserEx") || name.equals("loginUserEx2") || name.equals("spBODealerLogin")) {
                String username = getString(0);
                // Position 1 is skipped and printed as xxxxxx, so the output shows positions 0 and
                // 2.
                int bOverwrite = getInt(2);
                pw.format("'%s', xxxxxx, %d", username, bOverwrite);
            } else if (name.equals("loginUserByCS") || name.equals("loginUserByCSEx")) {
                String sLoginID = getString(0);
                int bCluster = getInt(2);
                int bOverWrite = getInt(3);
                String sInitLoginID = getString(4);
                pw.format("'%s', xxxxxx, %d, %d, '%s'", sLoginID, bCluster, bOverWrite, sInitLoginID);
            } else if (name.equals("loginUserByFrontEnd") || name.equals("loginUserByFrontEndEx") || name.equals("loginUserByFrontEndEx2")) {
                String username = getString(0);
                int bOverWrite = getInt(2);
                String sFrontEnd = getString(3);
                pw.format("'%s', xxxxxx, %d, '%s'", username, bOverWrite, sFrontEnd);
            } else if (name.equals("spBODealerPasswordReset") || name.equals("spBOUserPasswordSet")) {
                String sSessionID = getString(0);
                pw.format("'%s', xxxxxx", sSessionID);
            } else {
                for (int i = 0; i < getParamCount(); i++) {
                    Object o = getObject(i);
                    // Strings are single-quoted, with an N prefix when any character is at or
                    // above 128; other values, including null, print through %s, so null shows as
                    // null.
                    if (o instanceof String) {
                        String s = (String)o;
                        boolean isNonAscii = false;
                        for (int j = 0; j < s.length(); j++) {
                            if (s.charAt(j) >= 128) {
                                isNonAscii = true;
                                break;
                            }
                        }
                        if (isNonAscii) {
                            pw.format("N\'%s\', ", s);
                        } else {
                            pw.format("\'%s\', ", s);
                        }
                    } else {
                        pw.format("%s, ", o);
                    }
                }
                StringBuffer sb = sw.getBuffer();
                // Drops the trailing comma and space left by the last parameter; e.g. parameters
                // "ab" and 5 give EXEC name 'ab', 5. With no parameters the text ends in a plain
                // space and is left unchanged.
                if (sb.substring(sb.length() - 2).equals(", ")) {
                    sb.setLength(sb.length() - 2);
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a ClassCastException from getString on a non-String position,
            // is printed and the partial text built so far is returned.
            ex.printStackTrace();
        }
        return sw.toString();
    }
}
