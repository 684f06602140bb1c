/*
 * Static checks used while parsing message tag values. Each validate method returns normally when
 * the value passes and otherwise throws InvalidMessageFormatException with a short reason. Most of
 * them dereference the value, so a null argument raises NullPointerException instead. The numeric
 * checks share isNumeric, and the lookup checks scan constant tables from the implemented
 * constants interface.
 */
package com.zalrilio.market.common;

import com.zalrilio.market.exception.InvalidMessageFormatException;

import java.util.Date;
import java.util.HashMap;

public class Utilities implements MessageConst {

	/**
	 * True only for text that parses as an int; e.g. "42" and "-7" pass, while "4.2" is rejected
	 * at once by the dot test and "2147483648" fails because it exceeds the int range.
	 */
	public static boolean isNumeric(String value) {
		if (value.indexOf(".") >= 0) return false;

		try {
			int x = Integer.parseInt(value);
		}
		catch(NumberFormatException nfe) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts any text that parses as a long and reads it as epoch milliseconds, so "0" passes and
	 * "abc" fails; no range is checked.
	 */
	public static boolean isDate(String value) {
		try {
			Date date = new Date(Long.parseLong(value));
		}
		catch(NumberFormatException nfe) {
			return false;
		}
		
		return true;
	}

	public static byte[] charToByteArray(char x)
	{
		byte b1 = (byte) (x & 0x00FF);
		byte b2 = (byte) ((x >> 8) & 0x00FF);

		byte []b = {b1,b2};

		return b;
	}

	public static void validateLanguageCode(String value) throws InvalidMessageFormatException {
		boolean validLangCode = false;

		// Exact, case-sensitive match against the LANG_CODE table; the loop runs to the end even
		// after a match.
		for (int i = 0; i < Language.LANG_CODE.length; i++) {
			if (value.equals(Language.LANG_CODE[i])) {
				validLangCode = true;
			}
		}
		
		if (!validLangCode) throw new InvalidMessageFormatException(null, null, "Invalid language code");
	}

    public static void validateCompressionCode(String value) throws InvalidMessageFormatException {
		// Only the exact strings "0" and "1" are accepted.
		if ((!value.equals("1")) && (!value.equals("0"))) throw new InvalidMessageFormatException(null, null, "Invalid compression value");
	}

    /**
     * Checks only that each required key is present; values are not inspected and extra keys are
     * allowed.
     */
    public static void validateMessageTagValue(HashMap tags, String[] tagskey) throws InvalidMessageFormatException {
    	for (int i = 0; i < tagskey.length; i++) {
    		if (!tags.containsKey(tagskey[i]))
	       	throw new InvalidMessageFormatException(null, null, "Missing " + tagskey[i]);
    	}
	}

    public static void validateBranchCode(String value) throws InvalidMessageFormatException {
		if (!isNumeric(value)) throw new InvalidMessageFormatException(null, null, "Invalid branch code");
	}

    public static void validateIsAgent(String value) throws InvalidMessageFormatException {
		if (!isNumeric(value)) throw new InvalidMessageFormatException(null, null, "Invalid agent indicator");
	}

    public static void validateHourBefore(String value) throws InvalidMessageFormatException {
		if (!isNumeric(value)) throw new InvalidMessageFormatException(null, null, "Invalid hourBefore indicator");
	}
	
	public static void validateDate(String value) throws InvalidMessageFormatException {
		if (!isDate(value)) throw new InvalidMessageFormatException(null, null, "Invalid date indicator");
	}
	
	public static void validateChartInterval(String value) throws InvalidMessageFormatException {
		if (!isNumeric(value)) throw new InvalidMessageFormatException(null, null, "Invalid chart interval");
	}

	public static void validateChartPoint(String value) throws InvalidMessageFormatException {
		if (!isNumeric(value)) throw new InvalidMessageFormatException(null, null, "Invalid chart point");
	}
	/**
	 * Case-sensitive: only "OK" or "FAIL" pass.
	 */
	public static void validateReplyStatus(String value) throws InvalidMessageFormatException {
		if (!((value.equals("OK")) || (value.equals("FAIL"))))
			throw new InvalidMessageFormatException(null, null, "Invalid reply status value");
	}

    /**
     * The value must equal, case-sensitively, the name of the charset returned by
     * MarketCharset.get(false, null).
     */
    public static void validateCharset(String value) throws InvalidMessageFormatException {
    	if (!value.equals(MarketCharset.get(false, null).name()))
    		throw new InvalidMessageFormatException(null, null, "Charset of the message must be " + MarketCharset.get(false, null).name());
	}

	public static void validateQSDesc(String value) throws InvalidMessageFormatException {
	}

	/**
	 * Matches against column 0 of each qsInterval row.
	 */
	public static void validateQSInterval(String value) throws InvalidMessageFormatException {
		for (int i = 0; i < QuoteData_Interval.qsInterval.length; i++) {
			if (value.equals(QuoteData_Interval.qsInterval[i][0])) return;
		}
		
		throw new InvalidMessageFormatException(null, null, "Invalid currency description");
	}

	/**
	 * Returns column 1 of the first qsInterval row whose column 0 equals the code, or null when no
	 * row matches.
	 */
	public static String getQSIntervalDesc(String interval) {
		for (int i = 0; i < QuoteData_Interval.qsInterval.length; i++) {
			if (interval.equals(QuoteData_Interval.qsInterval[i][0])) return QuoteData_Interval.qsInterval[i][1];
		}
		
		return null;
	}
	/**
	 * Compares the text form of each qsPoint entry, so a padded value such as "05" does not match
	 * 5.
	 */
	public static void validateQSPoint(String value) throws InvalidMessageFormatException {
		for (int i = 0; i < QuoteData_Interval.qsPoint.length; i++) {
			if (value.equals(String.valueOf(QuoteData_Interval.qsPoint[i]))) return;
		}
		
		throw new InvalidMessageFormatException(null, null, "Invalid point");
	}

	public static void validateRequestID(String value) throws InvalidMessageFormatException {
		if (!isNumeric(value)) throw new InvalidMessageFormatException(null, null, "Invalid requestID");
	}
}
