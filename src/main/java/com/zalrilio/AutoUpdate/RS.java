/*
 * Keeps the current language's messages in one static map shared by the whole program and looks
 * texts up by key, falling back to the key itself. The map is filled for English when the class
 * loads. Each set call clears it and fills it again.
 */
package com.zalrilio.AutoUpdate;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RS {
    private static Logger logger = Logger.getLogger("RS");
    private static HashMap bundleMap = new HashMap();
    public static String languageCode = "";

    static {
        set("en");
    }

    private RS() {
    }

    /**
     * An unrecognised code still updates languageCode but leaves the previous table in place.
     */
    public static void set(String lang) {
        languageCode = lang;
        if (lang.equals("en")){
            set(ResMsgE.MSGS);
        }
        else if (lang.equals("zh_TW")){
            set(ResMsgE_zh_TW.MSGS);
        }
        else if (lang.equals("zh_GB")){
            set(ResMsgE_zh_GB.MSGS);
        }
        else if (lang.equals("ja")){
            set(ResMsgE_ja.MSGS);
        }
    }

    /**
     * Rows are read from last to first. For a duplicate key, the earlier row wins because it is
     * put last.
     */
    public static void set(Object[][] msgs) {
        bundleMap.clear();
        int n = msgs.length;
        while (n-- > 0) {
            Object key = msgs[n][0];
            Object value = msgs[n][1];
            bundleMap.put(key, value);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Loading " + key + " = " + value);
            }
        }
    }

    public static void set(ResourceBundle msgs) {
        bundleMap.clear();
        Enumeration keys = msgs.getKeys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = msgs.getString(key);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Loading " + key + " = " + value);
            }
            bundleMap.put(key, value);
        }
    }

    /**
     * A missing key is logged at INFO and returned as is, e.g. T("Foo") gives "Foo".
     */
    public static String T(String key) {
        String msg = (String) bundleMap.get(key);
        if (msg == null) {
            logger.info("Resource not found, key: '" + key + "'");
            msg = key;
        }
        return msg;
    }

    public static String T(String key, String parm1) {
        return T(key, parm1, null, null, null);
    }

    public static String T(String key, String parm1, String parm2) {
        return T(key, parm1, parm2, null, null);
    }

    public static String T(String key, String parm1, String parm2, String parm3) {
        return T(key, parm1, parm2, parm3, null);
    }

    /**
     * Replaces placeholders %1 to %4 in order and skips null parameters, which leaves their
     * placeholder in the text. replaceAll treats $ and \ inside a parameter as replacement syntax.
     * Example: "Cannot connect to server %1" with "host" gives "Cannot connect to server host".
     */
    public static String T(String key, String parm1, String parm2, String parm3, String parm4) {
        String msg = (String) bundleMap.get(key);
        if (msg == null) {
            logger.info("Resource not found, key: '" + key + "'");
            msg = key;
        }
        if (parm1 != null) msg = msg.replaceAll("%1", parm1);
        if (parm2 != null) msg = msg.replaceAll("%2", parm2);
        if (parm3 != null) msg = msg.replaceAll("%3", parm3);
        if (parm4 != null) msg = msg.replaceAll("%4", parm4);
        return msg;
    }
}
