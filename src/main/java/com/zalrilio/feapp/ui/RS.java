package com.zalrilio.feapp.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message table of the trading client. AppletMain builds one instance and hands it to every
 * screen; set switches the language of that instance. English (ResMsgE) is loaded first and the
 * table of the language is laid over it, so a key the language lacks shows its English text, and
 * a key no table has shows the key itself.
 */
public class RS implements RSInterface {
    private static Logger logger = Logger.getLogger("RS");

    // Tables already built, by language code. They are only read once built.
    private static HashMap tables = new HashMap();

    // The instance the static T translates with: the one built or switched last.
    private static RS current;

    private static final Pattern PARTS = Pattern.compile("\\[\\[(.*?)\\]\\]");

    private static final String[][] LANGUAGE_NAMES = new String[][] {
        {"en", "English"},
        {"zh_TW", "繁體中文"},
        {"zh_GB", "简体中文"},
        {"ja", "日本語"},
        {"kr", "한국어"}
    };

    private HashMap bundleMap;
    public String languageCode = "";

    // White-label flags set by AppletMain from the applet title before set(languageCode) runs.
    private boolean isHorizon = false;
    private boolean isHorizonCFD = false;
    private boolean isOpera = false;
    private boolean isMarketsTraderAvida = false;
    private boolean isCCCHKMarketsTrader = false;
    private boolean isIntervaloresTrading = false;
    private boolean isSWZTrader = false;
    private boolean isCityTrader = false;
    private boolean isCityTrader2 = false;
    private boolean isITradingStation = false;
    private boolean isOperaBullion = false;
    private boolean isInterBankFX = false;
    private boolean isRMBGold = false;
    private boolean isCCC = false;
    private boolean isItradingFX = false;
    private boolean isProItrading = false;
    private boolean isQuantTrading = false;
    private boolean isMasterPiece = false;
    private boolean isCCIBiTradingFX = false;
    private boolean isiGoldTrader = false;
    private boolean isTaicom = false;
    private boolean isCAF = false;
    private boolean isCocus = false;
    private boolean isKingsway = false;
    private boolean isV8 = false;
    private boolean isV9 = false;
    private boolean isTheV9WhiteLabel = false;
    private boolean isLEOSET = false;
    private boolean isDv = false;
    private boolean isWinnerCap = false;
    private boolean isiStateTrader = false;
    private boolean isTradeSquare = false;
    private boolean isPTUA = false;
    private boolean isAYERSiTrader = false;
    private boolean isTKPB = false;
    private boolean isTXSpeed = false;
    private boolean isEFX = false;

    public RS(String lang) {
        set(lang);
    }

    /**
     * Loads the table of lang. A code with no table of its own gets the English texts.
     */
    public void set(String lang) {
        languageCode = lang;
        bundleMap = getTable(lang);
        // current is set after bundleMap, so T never reaches this instance while its bundleMap is
        // still null.
        current = this;
    }

    /**
     * Each map is filled completely before it is put in tables, and tables is only touched inside
     * this synchronized method, so no caller gets a half-built table. The returned map is shared
     * by every instance with that code and must not be changed.
     */
    private static synchronized HashMap getTable(String lang) {
        HashMap map = (HashMap) tables.get(lang);
        if (map == null) {
            map = new HashMap();
            load(map, ResMsgE.MSGS);
            if ("ja".equals(lang)) {
                load(map, ResMsgE_ja.MSGS);
            }
            // Any code is cached under its own name, so tLang with an unknown code adds one more
            // English copy for each distinct code.
            tables.put(lang, map);
        }
        return map;
    }

    private static void load(HashMap map, Object[][] msgs) {
        int n = msgs.length;
        // Entries are loaded from last to first, so when a key is repeated, the earliest entry
        // wins.
        while (n-- > 0) {
            map.put(msgs[n][0], msgs[n][1]);
            // The guard skips building the log string when FINE is off, since the load runs once
            // for every entry.
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Loading " + msgs[n][0] + " = " + msgs[n][1]);
            }
        }
    }

    private static String lookup(HashMap map, String key) {
        String msg = (String) map.get(key);
        // A null key throws NullPointerException here after the map finds nothing.
        if (msg == null && key.indexOf("[[") >= 0) {
            // A key made of [[part]]s is the text of each part in turn; a part no table has stays as it is.
            Matcher part = PARTS.matcher(key);
            // The part's text goes through quoteReplacement because appendReplacement would
            // otherwise read any $ or \ in it as a group reference. Text outside the [[ ]] is
            // copied unchanged, so "[[Buy]] now" becomes the text of Buy followed by " now".
            StringBuffer text = new StringBuffer();
            while (part.find()) {
                part.appendReplacement(text, Matcher.quoteReplacement(lookup(map, part.group(1))));
            }
            // A key with [[ is never null from here, so it is never logged as a whole. Only its
            // missing parts are logged, one by one, and a lone [[ with no closing ]] returns the
            // key unchanged.
            msg = part.appendTail(text).toString();
        }
        if (msg == null) {
            logger.info("Resource not found, key: '" + key + "'");
            msg = key;
        }
        return msg;
    }

    private static String substitute(String msg, String parm1, String parm2) {
        // Null parameters leave their placeholder unchanged.
        if (parm1 != null) msg = msg.replace("%1", parm1);
        if (parm2 != null) msg = msg.replace("%2", parm2);
        return msg;
    }

    /**
     * A missing key is logged and the key itself is returned, so the text never comes back null.
     */
    public String t(String key) {
        return lookup(bundleMap, key);
    }

    public String t(String key, String parm1) {
        return substitute(lookup(bundleMap, key), parm1, null);
    }

    public String t(String key, String parm1, String parm2) {
        return substitute(lookup(bundleMap, key), parm1, parm2);
    }

    /**
     * Text of key in the language of the instance built or switched last (English before any).
     */
    public static String T(String key) {
        // current is read once into a local, so the null check and the call use the same instance
        // even if set runs meanwhile.
        RS rs = current;
        return rs == null ? lookup(getTable("en"), key) : rs.t(key);
    }

    /**
     * Text of key in the language langCode, whatever language this instance shows.
     */
    public String tLang(String langCode, String key) {
        return lookup(getTable(langCode), key);
    }

    /**
     * Key whose text in the current language is text, or null when no key has it.
     */
    public String getKey(String text) {
        // HashMap order is unspecified, so when several keys share a text, which key comes back is
        // not fixed. English texts laid under the language also match.
        Iterator it = bundleMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue().equals(text)) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    public String getLangCode() {
        return languageCode;
    }

    /**
     * Name of a language in that language itself, as listed in the login language box. A code
     * with no name is returned as it is.
     */
    public String getNameByLangCode(String langCode) {
        for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
            if (LANGUAGE_NAMES[i][0].equals(langCode)) {
                return LANGUAGE_NAMES[i][1];
            }
        }
        return langCode;
    }

    /**
     * This is the reverse of getNameByLangCode over the same pairs. A name not listed is returned
     * unchanged, so an unknown code round-trips to itself.
     */
    public String getLangCodeByName(String name) {
        for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
            if (LANGUAGE_NAMES[i][1].equals(name)) {
                return LANGUAGE_NAMES[i][0];
            }
        }
        return name;
    }

    // Names of the news languages, as the news panels list them and match news items by.
    public String getHTMLEnglish() {
        // The first five names are the same strings as in LANGUAGE_NAMES, so getNameByLangCode
        // results compare equal to them.
        return "English";
    }

    public String getHTMLChineseTraditional() {
        return "繁體中文";
    }

    public String getHTMLChinseSimplified() {
        return "简体中文";
    }

    public String getHTMLJapanese() {
        return "日本語";
    }

    public String getHTMLKorean() {
        return "한국어";
    }

    public String getHTMLArabic() {
        return "العربية";
    }

    public String getHTMLFrench() {
        return "Français";
    }

    public String getHTMLHungarian() {
        return "Magyar";
    }

    public String getHTMLIndonesia() {
        return "Bahasa Indonesia";
    }

    public String getHTMLItalian() {
        return "Italiano";
    }

    public String getHTMLRussian() {
        return "Русский";
    }

    public String getHTMLSpanish() {
        return "Español";
    }

    public void setIsHorizon(boolean b) { isHorizon = b; }
    public void setIsHorizonCFD(boolean b) { isHorizonCFD = b; }
    public void setIsOpera(boolean b) { isOpera = b; }
    public void setIsMarketsTraderAvida(boolean b) { isMarketsTraderAvida = b; }
    public void setIsCCCHKMarketsTrader(boolean b) { isCCCHKMarketsTrader = b; }
    public void setisIntervaloresTrading(boolean b) { isIntervaloresTrading = b; }
    public void setisSWZTrader(boolean b) { isSWZTrader = b; }
    public void setIsCityTrader(boolean b) { isCityTrader = b; }
    public void setIsCityTrader2(boolean b) { isCityTrader2 = b; }
    public void setIsITradingStation(boolean b) { isITradingStation = b; }
    public void setIsOperaBullion(boolean b) { isOperaBullion = b; }
    public void setIsInterBankFX(boolean b) { isInterBankFX = b; }
    public void setIsRMBGold(boolean b) { isRMBGold = b; }
    public void setIsCCC(boolean b) { isCCC = b; }
    public void setIsItradingFX(boolean b) { isItradingFX = b; }
    public void setIsProItrading(boolean b) { isProItrading = b; }
    public void setIsQuantTrading(boolean b) { isQuantTrading = b; }
    public void setIsMasterPiece(boolean b) { isMasterPiece = b; }
    public void setIsCCIBiTradingFX(boolean b) { isCCIBiTradingFX = b; }
    public void setIsiGoldTrader(boolean b) { isiGoldTrader = b; }
    public void setIsTaicom(boolean b) { isTaicom = b; }
    public void setIsCAF(boolean b) { isCAF = b; }
    public void setIsCocus(boolean b) { isCocus = b; }
    public void setIsKingsway(boolean b) { isKingsway = b; }
    public void setIsV8(boolean b) { isV8 = b; }
    public void setIsV9(boolean b) { isV9 = b; }
    public void setIsTheV9WhiteLabel(boolean b) { isTheV9WhiteLabel = b; }
    public void setIsLEOSET(boolean b) { isLEOSET = b; }
    public void setIsDv(boolean b) { isDv = b; }
    public void setIsWinnerCap(boolean b) { isWinnerCap = b; }
    public void setIsiStateTrader(boolean b) { isiStateTrader = b; }
    public void setIsTradeSquare(boolean b) { isTradeSquare = b; }
    public void setIsPTUA(boolean b) { isPTUA = b; }
    public void setIsAYERSiTrader(boolean b) { isAYERSiTrader = b; }
    public void setIsTKPB(boolean b) { isTKPB = b; }
    public void setIsTXSpeed(boolean b) { isTXSpeed = b; }
    public void setIsEFX(boolean b) { isEFX = b; }
}
