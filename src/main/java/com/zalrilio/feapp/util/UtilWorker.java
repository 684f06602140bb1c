/*
 * Provides stateless static helpers for the trading client. They read fields from an FXResultSet
 * with a fallback value, count requote and pending entries across the daily settle and order
 * lists, and map order-type codes to and from labels translated through RS. They also do scaled
 * decimal arithmetic on intervals and remainders, and test a status cell of a TableModel2DArray
 * against translated status descriptions. Most helpers swallow exceptions and return a default or
 * false rather than throwing.
 */
package com.zalrilio.feapp.util;

import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXOrderSettle;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.model.servermodel.FXOrderSettleEx;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UtilWorker
{

	private static Logger log = Logger.getLogger("UtilWorker");
	/**
	 * Zero at scale 2, so it prints as 0.00.
	 */
	public static final BigDecimal numZero = new BigDecimal("0.00");
	/**
	 * The platform path separator, read from the file.separator system property when the class
	 * loads.
	 */
	public static final String separator = System.getProperty("file.separator");

	public UtilWorker()
	{
	}

	/**
	 * Any failure, such as a missing key, a null value or an exception from the lookup, returns
	 * defaultValue instead of propagating; the other getFXResult methods follow the same rule.
	 */
	public static String getFXResultString(FXResultSet fxRS, String key, String defaultValue)
	{
		try
		{
			return fxRS.get(key).toString();
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public static int getFXResultInteger(FXResultSet fxRS, String key, int defaultValue)
	{
		try
		{
			// Parses the value's string form, so a stored "12" or Integer 12 both give 12, while
			// text such as "12.5" yields defaultValue.
			return Integer.parseInt(fxRS.get(key).toString());
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public static String getFXResultDateInString(FXResultSet fxRS, String key, SimpleDateFormat df, String defaultValue)
	{
		try
		{
			// The value must already be a Date; any other type fails the cast and yields
			// defaultValue.
			return df.format((Date)fxRS.get(key));
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public static BigDecimal getFXResultBigDecimal(FXResultSet fxRS, String key, int nDecimal, BigDecimal defaultValue)
	{
		try
		{
			// Rounds half up to nDecimal places, so 1.235 with nDecimal 2 becomes 1.24 and 1.2345
			// becomes 1.23; a value that is not a BigDecimal yields defaultValue.
			return ((BigDecimal)fxRS.get(key)).setScale(nDecimal, BigDecimal.ROUND_HALF_UP);
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public static Long getFXResultLong(FXResultSet fxRS, String key, Long defaultValue)
	{
		try
		{
			// defaultValue may itself be null, and is then returned as is.
			return Long.parseLong(fxRS.get(key).toString());
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	/**
	 * Null or empty input returns def without parsing; any non-integer text or value outside int
	 * range also returns def.
	 */
	public static final int parseInt(String val, int def)
	{
		if (val == null || val.length() == 0)
		{
			return def;
		}
		try
		{
			return Integer.parseInt(val);
		}
		catch (Exception ex)
		{
			return def;
		}
	}

	/**
	 * True only when the string form parses as an int; a null obj throws inside the try and gives
	 * false.
	 */
	public static boolean isInt(Object obj)
	{
		try
		{
			Integer.parseInt(obj.toString());
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Scans from the end and accepts only digits, commas and dots, so "1,234.50" and "1..2" pass
	 * but "-5" and "1e3" fail. An empty string returns true, and a null argument throws
	 * NullPointerException.
	 */
	public static boolean isValidNumber(String str)
	{
		int i = str.length();
		do
		{
			if (i-- <= 0)
			{
				break;
			}
			if (str.charAt(i) >= '0' && str.charAt(i) <= '9' || str.charAt(i) == ',' || str.charAt(i) == '.')
			{
				continue;
			}
			return false;
		}
		while (true);
		return true;
	}

	/**
	 * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the time of day is ignored;
	 * each field is read in its calendar's own time zone.
	 */
	public static boolean isSameDate(Calendar c1, Calendar c2)
	{
		if (c1.get(1) == c2.get(1) && c1.get(2) == c2.get(2) && c1.get(5) == c2.get(5))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Counts settles of settle type 2 and orders of order type 8 or 2 that are pending per FEConst
	 * with mode 1, or whose creation time equals currentServerTradeDateMillis. A settle must also
	 * be an FXOrderSettleEx with an nSourceType column whose value is not 5; if it lacks the
	 * column it is skipped, and if the field read fails it is logged and skipped. A null list
	 * contributes zero.
	 */
	public static int getRequoteDataWithRejectAndDoneCount(List dailySettleList, List dailyOrderList, long currentServerTradeDateMillis)
	{
		int record = 0;
		if (dailySettleList != null)
		{
			FXOrderSettle settle;
			for (int i = dailySettleList.size(); i-- > 0; settle = null)
			{
				settle = (FXOrderSettle)dailySettleList.get(i);
				if (settle.getOrderSettleType() == 2 &&
					(FEConst.isSettleOrderPending(settle, 1) || settle.getCreateTrade().getTime() == currentServerTradeDateMillis))
				{
					try
					{
						if (((FXOrderSettleEx)settle).getFXRowSet().containsColumn("nSourceType") && ((FXOrderSettleEx)settle).getFXRowSet().getInt("nSourceType") != 5)
						{
							record++;
						}
					}
					catch (FXFieldNotFoundException fnfe)
					{
						log.log(Level.WARNING, "Cannot find nSourceType in dailySettleList");
					}
				}
			}

		}
		if (dailyOrderList != null)
		{
			FXOrder order;
			for (int i = dailyOrderList.size(); i-- > 0; order = null)
			{
				order = (FXOrder)dailyOrderList.get(i);
				if ((order.getOrderType() == 8 || order.getOrderType() == 2) && (FEConst.isOpenOrderPending(order, 1) || order.getCreateTrade().getTime() == currentServerTradeDateMillis))
				{
					record++;
				}
			}

		}
		return record;
	}

	/**
	 * Counts settles with status type 5 and orders with status type 6, the same codes
	 * isOrderRequote compares against in table cells; a null list counts as empty.
	 */
	public static int getRequoteDataCount(List dailySettleList, List dailyOrderList)
	{
		int record = 0;
		if (dailySettleList != null)
		{
			FXOrderSettle settle;
			for (int i = dailySettleList.size(); i-- > 0; settle = null)
			{
				settle = (FXOrderSettle)dailySettleList.get(i);
				if (5 == settle.getOrderSettleStatusType())
				{
					record++;
				}
			}

		}
		if (dailyOrderList != null)
		{
			FXOrder order;
			for (int i = dailyOrderList.size(); i-- > 0; order = null)
			{
				order = (FXOrder)dailyOrderList.get(i);
				if (6 == order.getOrderStatusType())
				{
					record++;
				}
			}

		}
		return record;
	}

	/**
	 * Counts entries that FEConst treats as pending under QUERY_PENDING_ONLY in both lists; a null
	 * list counts as empty.
	 */
	public static int getPendingDataCount(List dailySettleList, List dailyOrderList)
	{
		int record = 0;
		if (dailySettleList != null)
		{
			FXOrderSettle settle;
			for (int i = dailySettleList.size(); i-- > 0; settle = null)
			{
				settle = (FXOrderSettle)dailySettleList.get(i);
				if (FEConst.isSettleOrderPending(settle, FEConst.QUERY_PENDING_ONLY))
				{
					record++;
				}
			}

		}
		if (dailyOrderList != null)
		{
			FXOrder order;
			for (int i = dailyOrderList.size(); i-- > 0; order = null)
			{
				order = (FXOrder)dailyOrderList.get(i);
				if (FEConst.isOpenOrderPending(order, FEConst.QUERY_PENDING_ONLY))
				{
					record++;
				}
			}

		}
		return record;
	}

	/**
	 * Integer power by repeated multiplication: pow 0 gives 1 and any negative pow gives 0. For
	 * pow 3 the loop multiplies twice, so power(2, 3) = 8. Results beyond int range wrap around.
	 */
	public static int power(int x, int pow)
	{
		if (pow == 0)
		{
			return 1;
		}
		if (pow < 0)
		{
			return 0;
		}
		int y = x;
		for (int i = pow - 1; i-- > 0;)
		{
			y *= x;
		}

		return y;
	}

	/**
	 * Maps permission bits to translated labels in a fixed order: 8 to Daily, 16 to GTF, 32 to GTC
	 * and 64 to MOC. For example, perm 40 (8 + 32) gives Daily then GTC, and perm 0 gives an empty
	 * list.
	 */
	public static ArrayList getOrderType(int perm, RS rs)
	{
		ArrayList list = new ArrayList();
		if ((perm & power(2, 3)) > 0)
		{
			list.add(rs.t("Daily"));
		}
		if ((perm & power(2, 4)) > 0)
		{
			list.add(rs.t("GTF"));
		}
		if ((perm & power(2, 5)) > 0)
		{
			list.add(rs.t("GTC"));
		}
		if ((perm & power(2, 6)) > 0)
		{
			list.add(rs.t("MOC"));
		}
		return list;
	}

	/**
	 * Reverse of getOrderTypeString, matched against the translated labels. Any text that matches
	 * none of Daily, GTC, MOC or TAO returns 4, and this includes the GTF label;
	 * getOrderTypeString maps 4 back to GTF.
	 */
	public static int getOrderType(String sType, RS rs)
	{
		if (sType.equals(rs.t("Daily")))
		{
			return 3;
		}
		if (sType.equals(rs.t("GTC")))
		{
			return 5;
		}
		if (sType.equals(rs.t("MOC")))
		{
			return 6;
		}
		if (sType.equals(rs.t("TAO")))
		{
			return 7;
		}
		else
		{
			return 4;
		}
	}

	/**
	 * Codes 3, 4, 5 and 7 have their own labels; every other code, including 6, gets the MOC
	 * label.
	 */
	public static String getOrderTypeString(int nType, RS rs)
	{
		if (nType == 3)
		{
			return rs.t("Daily");
		}
		if (nType == 5)
		{
			return rs.t("GTC");
		}
		if (nType == 4)
		{
			return rs.t("GTF");
		}
		if (nType == 7)
		{
			return rs.t("TAO");
		}
		else
		{
			return rs.t("MOC");
		}
	}

	/**
	 * Turns an integer step count into a decimal amount: with nDecimal 2 and nInterval 5 it
	 * computes 5 / 100, rounded half up to 0.05 at 2 places. An nDecimal of zero or less returns
	 * nInterval unscaled.
	 */
	public static BigDecimal getInterval(int nDecimal, int nInterval)
	{
		double d = nInterval;
		if (nDecimal <= 0)
		{
			return new BigDecimal(d);
		}
		else
		{
			return new BigDecimal(d / (double)power(10, nDecimal)).setScale(nDecimal, BigDecimal.ROUND_HALF_UP);
		}
	}

	/**
	 * Scales both operands to integers at nDecimal places and takes the integer remainder. For
	 * example, dividend 1.25, divider 0.1 and nDecimal 2 give 125 % 10 = 5, which becomes 0.05. A
	 * divider that rounds to zero at that scale makes the % throw ArithmeticException.
	 */
	public static BigDecimal getRemainder(double dividend, double divider, int nDecimal)
	{
		BigDecimal numE = new BigDecimal(String.valueOf(power(10, nDecimal))).setScale(nDecimal);
		int nDivident = (new BigDecimal(dividend)).setScale(nDecimal, BigDecimal.ROUND_HALF_UP).multiply(numE).intValue();
		int nDivider = (new BigDecimal(divider)).setScale(nDecimal, BigDecimal.ROUND_HALF_UP).multiply(numE).intValue();
		BigDecimal numQuotient = new BigDecimal(String.valueOf(nDivident % nDivider)).setScale(nDecimal);
		// Rounding mode 4 is ROUND_HALF_UP; the quotient keeps numQuotient's scale of nDecimal.
		BigDecimal numRemainder = numQuotient.divide(numE, 4);
		return numRemainder;
	}

	/**
	 * Any failure reading or casting the cell, or inside the FEConst check, is logged and treated
	 * as not pending.
	 */
	public static boolean isOrderPending(RS rs, TableModel2DArray tblMdl, int row, int col)
	{
		try
		{
			String sStatus = (String)tblMdl.getValueAt(row, col);
			if (!FEConst.isOrderPending(sStatus, 2, rs))
			{
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			log.log(Level.WARNING, "Err in isOrderPending", ex);
			return false;
		}

	}

	/**
	 * Compares the cell text with the translated descriptions for order status 6 and settle status
	 * 5, the codes getRequoteDataCount counts. A null cell gives false, and any error is logged
	 * and gives false.
	 */
	public static boolean isOrderRequote(RS rs, TableModel2DArray tblMdl, int row, int col)
	{
		try
		{
			String sStatus = (String)tblMdl.getValueAt(row, col);
			if (sStatus == null)
			{
				return false;
			}
			if (sStatus.equals(FEConst.getOrderStatusDesc(rs, 6)) || sStatus.equals(FEConst.getOrderSettleStatusDesc(rs, 5)))
			{
				return true;
			}
			return false;
		}
		catch (Exception ex)
		{
			log.log(Level.WARNING, "Err in isOrderRequote", ex);
			return false;
		}
	}

	/**
	 * Uses order status 8 and settle status 7; a null cell throws inside the try and yields false
	 * without logging.
	 */
	public static boolean isOrderReject(RS rs, TableModel2DArray tblMdl, int row, int col)
	{
		try
		{
			String sStatus = (String)tblMdl.getValueAt(row, col);
			if (sStatus.equals(FEConst.getOrderStatusDesc(rs, 8)) || sStatus.equals(FEConst.getOrderSettleStatusDesc(rs, 7)))
			{
				return true;
			}
			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Uses order status 10 and settle status 9; errors yield false without logging.
	 */
	public static boolean isOrderTimeout(RS rs, TableModel2DArray tblMdl, int row, int col)
	{
		try
		{
			String sStatus = (String)tblMdl.getValueAt(row, col);
			if (sStatus.equals(FEConst.getOrderStatusDesc(rs, 10)) || sStatus.equals(FEConst.getOrderSettleStatusDesc(rs, 9)))
			{
				return true;
			}
			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Filters by element class: with bSettle only FXOrderSettleEx entries are considered,
	 * otherwise only FXOrderEx entries. bGetFXOrder true keeps those whose type is not 8, false
	 * keeps only type 8. Input order is preserved in the new list; a null input list throws.
	 */
	public static List extractOrder(List completeOrderList, boolean bGetFXOrder, boolean bSettle)
	{
		List order = new ArrayList();
		for (int i = 0; i < completeOrderList.size(); i++)
		{
			if (bSettle && (completeOrderList.get(i) instanceof FXOrderSettleEx))
			{
				if (bGetFXOrder && ((FXOrderSettleEx)completeOrderList.get(i)).getOrderSettleType() != 8)
				{
					order.add(completeOrderList.get(i));
				}
				else
				if (!bGetFXOrder && ((FXOrderSettleEx)completeOrderList.get(i)).getOrderSettleType() == 8)
				{
					order.add(completeOrderList.get(i));
				}
				continue;
			}
			if (!bSettle && (completeOrderList.get(i) instanceof FXOrderEx))
			{
				if (bGetFXOrder && ((FXOrderEx)completeOrderList.get(i)).getOrderType() != 8)
				{
					order.add(completeOrderList.get(i));
				}
				else
				if (!bGetFXOrder && ((FXOrderEx)completeOrderList.get(i)).getOrderType() == 8)
				{
					order.add(completeOrderList.get(i));
				}
			}
		}

		return order;
	}

	/**
	 * Side 0 gives the up or call names and any other side gives the down or put names. An option
	 * type other than 0, 1 or 10 gives an empty string, and names are returned untranslated.
	 */
	public static String getOptionBuySellName(int nSide, int nOptionType)
	{
		String sName = "";
		if (nSide == 0)
		{
			switch (nOptionType)
			{
			case 0:
				sName = "No Up-Touch";
				break;

			case 1:
				sName = "Up-Touch";
				break;

			case 10:
				sName = "Call Option";
				break;

			default:
				break;
			}
		}
		else
		{
			switch (nOptionType)
			{
			case 0:
				sName = "No Down-Touch";
				break;

			case 1:
				sName = "Down-Touch";
				break;

			case 10:
				sName = "Put Option";
				break;

			default:
				break;
			}
		}
		return sName;
	}
}
