/*
 * Builds and runs a time-order entry panel: a date button with a calendar popup and a time spinner
 * choose when the order activates, and two spinners hold the upper and lower price barriers. The
 * constructor reads the barrier percent, minute step, week limit and protection minutes. init must
 * then build the widgets and register the panel with the quote manager, and close removes that
 * registration. Once a market and a bid/ask side are set, barriers are derived from the latest
 * quote and the entered prices are coloured green or red against that band. Callers read results
 * through the date-time and barrier getters, and setEnable switches the whole panel and gates the
 * update paths.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.SpinField;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.JCalendarListener;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.feapp.util.jCalendar.calendar.JCalendar;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class PanelTAO extends JPanel implements JCalendarListener, StreamProductTradingListener
{
	private ControlManager controlManager = null;
	private RS resources = null;	
	private FXClientProductParam productParam = null;
	
	/**
	 * Values accepted by setBidOrAsk; findBasePrice compares bidOrAsk against them with equals, so
	 * any other string yields no base price.
	 */
	public final String USE_BID = "USE_BID";
	public final String USE_ASK = "USE_ASK";
	/**
	 * Null until setBidOrAsk is called; while null, every barrier update and highlight path does
	 * nothing.
	 */
	private String bidOrAsk = null;
	
	private JPanel timePanel;
	private JLabel timeLabel;
	private JButton dateButton;
	private JCalendar calendar = new JCalendar();
	private JDialog calendarDialog;
	private SpinField timeField;
	
	private JPanel barrierPanel;
	private CompoundBorder executeBorder;
	private JLabel upperLabel;
	private SpinField upperField;
	private JLabel lowerLabel;
	private SpinField lowerField;
	
	/**
	 * Set by setEnable; false blocks initBarrierFields, updatePriceRange and quote-driven
	 * highlighting.
	 */
	private boolean enabled = true;
	private int barrierRangePercent;
	private int minInterval;
	private int weekRange;
	private int protection;
	/**
	 * Server date used as the lower bound when a calendar day is picked; it is reset in
	 * onDayChange.
	 */
	private Calendar serverToday;
	/**
	 * Holds the chosen activation date; the getters read only its year, month and day, and the
	 * hour and minute come from timeField.
	 */
	private Calendar selectedCalendar;
	
	private Dimension fieldSize = new Dimension(70, 18);
	
	/**
	 * Band derived by computeBarriers around basePrice; null until a matching quote has been
	 * found.
	 */
	private BigDecimal upperBarrier = null;
	private BigDecimal lowerBarrier = null;
	private BigDecimal basePrice = null;

	/**
	 * Reads the four time-order settings once into int fields, so later changes to the function
	 * control do not reach an existing panel.
	 */
	public PanelTAO (ControlManager controlManager, RS resources)
	{		
		this.controlManager = controlManager;
		this.resources = resources;
		
		barrierRangePercent = controlManager.getFunctionCtrl().getInt("timeOrderBarrierRangePercent");
		minInterval = controlManager.getFunctionCtrl().getInt("timeOrderMinInterval");
		weekRange = controlManager.getFunctionCtrl().getInt("timeOrderWeekRange");
		protection = controlManager.getFunctionCtrl().getInt("timeOrderProtection");
	}
	
	/**
	 * Must run before any setter or getter, because it creates every field component those methods
	 * use.
	 */
	public void init ()
	{
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// time
		timePanel = new JPanel();
		timePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		timeLabel = new JLabel(resources.t("Time Activated")+": ");
		// The default activation time is server now plus protection minutes, so protection 5 puts
		// it five minutes ahead.
		Date now = new Date(controlManager.getCurrentServerTime() + protection*60*1000);
		serverToday = GregorianCalendar.getInstance();
		serverToday.setTime(now);
		serverToday.set(serverToday.get(Calendar.YEAR), serverToday.get(Calendar.MONTH), serverToday.get(Calendar.DAY_OF_MONTH));
		dateButton = new JButton(FEConst.clientDateFormat.format(now).toString());
		dateButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					showCalendar(ae);
				}
			});
		selectedCalendar = GregorianCalendar.getInstance();
		selectedCalendar.setTime(now);
		// The step passed is 60 times minInterval, e.g. 300 for a five-minute interval, and
		// autoChangeToCorrectValue is then called on the starting text.
		timeField = new SpinField(60*minInterval, true, true, false, FEConst.clientTimeSimpleFormat.format(now).toString(), controlManager, dateButton);
		timeField.autoChangeToCorrectValue();
		timeField.setPreferredSize(fieldSize);
		timePanel.add(timeLabel);
		timePanel.add(dateButton);
		timePanel.add(timeField);
		
		// barrier
		barrierPanel = new JPanel();
		barrierPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		executeBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0,20,0,50), 
				BorderFactory.createTitledBorder(resources.t("Execute")));
		barrierPanel.setBorder(executeBorder);
		
		upperLabel = new JLabel(resources.t("If Price>=Upper Barrier"));
		upperField = new SpinField();
		upperField.setPreferredSize(fieldSize);
		lowerLabel = new JLabel(resources.t("OR Price<=Lower Barrier"));
		lowerField = new SpinField();
		lowerField.setPreferredSize(fieldSize);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		leftPanel.add(upperLabel);
		leftPanel.add(Box.createRigidArea(new Dimension(3,3)));
		leftPanel.add(lowerLabel);
		rightPanel.add(upperField);
		rightPanel.add(Box.createRigidArea(new Dimension(3,3)));
		rightPanel.add(lowerField);
		barrierPanel.add(leftPanel);
		barrierPanel.add(rightPanel);
		
		this.add(timePanel);
		this.add(barrierPanel);
		
		// register listener
		controlManager.getQSManager().addListener(this);
	}
	
	/**
	 * Counterpart of init; without it the quote manager keeps this panel registered as a listener.
	 */
	public void close()
	{
		// remove listener
		controlManager.getQSManager().removeListener(this);
	}
	
	/**
	 * A new dialog is built on each click and this panel is added as the day listener; onDayChange
	 * removes the listener again and disposes the dialog.
	 */
	private void showCalendar (ActionEvent ae)
	{
		JPanel calendarPanel = new JPanel();
		calendar.refreshLookAndFeel(UIManager.getLookAndFeel());
		calendarPanel.add(calendar);
		calendar.getDayChooser().addCalendarListener(this);
		calendar.repaint();
		calendarDialog = Helper.createDialog(resources.t("Calendar"), calendarPanel, Helper.findParentFrame(this));
		calendarDialog.setVisible(true);
	}
	
	/**
	 * Checks a picked day against the server date. Past days, and days whose week starts weekRange
	 * or more weeks after the current week, are rejected with a popup. Otherwise the date button
	 * and selectedCalendar take the new day. Any exception is only printed.
	 */
	public void onDayChange(ActionEvent ae)
	{
		try
		{
			calendar.getDayChooser().removeCalendarListener(this);
			calendarDialog.dispose();
			
			// Unlike init, no protection minutes are added here, so today stays selectable.
			Date now = new Date(controlManager.getCurrentServerTime());
			serverToday.setTime(now);
			serverToday.set(serverToday.get(Calendar.YEAR), serverToday.get(Calendar.MONTH), serverToday.get(Calendar.DAY_OF_MONTH));			
			int y1 = serverToday.get(Calendar.YEAR);
			int mo1 = serverToday.get(Calendar.MONTH);
			int d1 = serverToday.get(Calendar.DAY_OF_MONTH);
			
			int selYear = calendar.getYearChooser().getYear();
			int selMonth = calendar.getMonthChooser().getMonth();
			int selDay = calendar.getDayChooser().getDay();
			// Cloning keeps the time of day of serverToday, so the two week starts differ by whole
			// weeks apart from daylight-saving shifts, which Math.round absorbs.
			Calendar sel = (Calendar) serverToday.clone();
			sel.set(selYear, selMonth, selDay);
			
			// if server "now" greater the field "Time Activated", return error (only consider the minute precision) 
			if (selYear<y1 || (selYear==y1 && (selMonth<mo1 || (selMonth==mo1 && selDay<d1))))
			{
				new MessagePopup(Helper.findParentFrame(this), resources.t("Error"), resources.t("Err_Time_Excess_Minute_Range", String.valueOf(minInterval)),
					-1, resources).show();
			}			
			
			else if (Math.round((weekStart(sel) - weekStart(serverToday)) / (7*24*60*60*1000.0)) >= weekRange)
				// next week excess (calendar month display)
			{
				// Example: with weekRange 2, a day in the week after next gives 14 days, which
				// rounds to 2 weeks and is rejected; a day next week gives 1 and passes.
				new MessagePopup(Helper.findParentFrame(this), resources.t("Error"), resources.t("Err_Time_Excess_Week_Range", String.valueOf(weekRange)),
						-1, resources).show();
			}
			// valid
			else
			{
				// Only the date part changes; the chosen hour and minute stay in timeField.
				selectedCalendar.set(selYear, selMonth, selDay);
				dateButton.setText(FEConst.clientDateFormat.format(selectedCalendar.getTime()).toString());
				timeField.autoChangeToCorrectValue();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the instant of the first day of c's week, at c's time of day, using c's own
	 * first-day-of-week setting.
	 */
	private static long weekStart(Calendar c)
	{
		Calendar w = (Calendar) c.clone();
		// Days back to the week start: with Sunday (1) as first day, a Wednesday (4) gives
		// (4-1+7)%7 = 3. The +7 keeps the value non-negative when the first day's number is
		// larger.
		w.add(Calendar.DAY_OF_MONTH, -((w.get(Calendar.DAY_OF_WEEK) - w.getFirstDayOfWeek() + 7) % 7));
		return w.getTimeInMillis();
	}
	
	/**
	 * Switches the product and reloads both barrier fields with computed defaults; nothing changes
	 * until a side is set and the panel is enabled.
	 */
	public void setMarketCode(int marketCode)
	{
		productParam = findProductParam(marketCode);
		updateDefaultPrice();
	}
	
	/**
	 * Loads the supplied barriers as given rather than computed defaults, and a null one leaves
	 * its field empty; the band is still recomputed for highlighting.
	 */
	public void setMarketCode(int marketCode, BigDecimal openingUpperBarrier, BigDecimal openingLowerBarrier)
	{
		productParam = findProductParam(marketCode);		
		initBarrierFields(true, true, openingUpperBarrier, openingLowerBarrier);
	}
	
	/**
	 * Expected to be USE_BID or USE_ASK; changing the side reloads the default barriers from that
	 * quote side.
	 */
	public void setBidOrAsk(String s)
	{
		bidOrAsk = s;		
		updateDefaultPrice();
	}
	
	/**
	 * A null timestamp leaves the current date and time unchanged.
	 */
	public void setTime(Timestamp ts)
	{
		if (ts != null)
		{
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(ts.getTime());
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH);
			int d = cal.get(Calendar.DAY_OF_MONTH);			
			selectedCalendar.set(y, m, d);
			dateButton.setText(FEConst.clientDateFormat.format(selectedCalendar.getTime()).toString());
			
			// HOUR plus 12 for PM gives the 24-hour value, so 3 PM yields 15, and each part is
			// zero-padded to two digits, giving e.g. 15:07.
			int hh = cal.get(Calendar.HOUR);
			hh += cal.get(Calendar.AM_PM) == Calendar.PM ? 12:0;
			int mm = cal.get(Calendar.MINUTE);
			String hour = String.valueOf(hh);
			String minute = String.valueOf(mm);
			hour = (hour.length()==1?"0":"")+hour;
			minute = (minute.length()==1?"0":"")+minute;
			timeField.setValueTime(hour+":"+minute);
		}
	}

	/**
	 * Looks up product parameters for the first activated client. An empty or unavailable client
	 * list, or any lookup failure, yields null, which turns off all barrier logic.
	 */
	private FXClientProductParam findProductParam(int marketCode)
	{
		try
		{
			List activatedClientList = null;
			try
			{
				activatedClientList = controlManager.getActivatedClientList();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
			if (activatedClientList != null && activatedClientList.size()>0)
			{
				return controlManager.getProductParam(activatedClientList.get(0).toString(), marketCode);
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}	
	
	/**
	 * Passing null makes findBasePrice fetch the current list itself; when no base price exists,
	 * the old barriers are kept and nothing is highlighted.
	 */
	private void computeBarriers (List streamProductTradingList)
	{
		BigDecimal one = new BigDecimal(1);
		BigDecimal hundred = new BigDecimal(100);
		BigDecimal margin = new BigDecimal(barrierRangePercent);
		basePrice = findBasePrice(streamProductTradingList);
		
		if (basePrice != null)
		{
			// Half-up for the upper offset and half-down for the lower one differ only on exact
			// ties: base 1.2345 at 10 percent with 4 decimals gives 0.12345, so upper is
			// 1.2345+0.1235 = 1.3580 and lower is 1.2345-0.1234 = 1.1111.
			BigDecimal sum1 = basePrice.multiply(margin).divide(hundred, productParam.getDecimal(), BigDecimal.ROUND_HALF_UP); // percentage to absolute       
			BigDecimal sum2 = basePrice.multiply(margin).divide(hundred, productParam.getDecimal(), BigDecimal.ROUND_HALF_DOWN); // percentage to absolute
			// compute upperBarrier and lowerBarrier
			upperBarrier = basePrice.add(sum1);
			lowerBarrier = basePrice.subtract(sum2);
			
			highlightBarriers();
		}
	}
	
	/**
	 * Returns the chosen side of the current market's quote, scaled to the product's decimals with
	 * half-up rounding. It returns null when no product or side is set, no entry matches, or an
	 * exception occurs.
	 */
	private BigDecimal findBasePrice (List streamProductTradingList)
	{
		// need to find the latest price
		try
		{
			if (productParam != null && bidOrAsk != null)
			{
				List stpList = streamProductTradingList;
				if (stpList == null)
				{
					stpList = controlManager.getQSManager().getStreamProductTradingList();
				}			
				// Scans from the end, so the last matching entry in the list wins.
				for (int i=stpList.size()-1; i>=0; i--)
				{
					StreamProductTrading stp = (StreamProductTrading) stpList.get(i);
					if (stp.getMarketCode() == productParam.getMarketCode())
					{
						QuotePriceUpdate currprice = stp.getCurrPrice();
						if (bidOrAsk.equals(USE_BID))
							return new BigDecimal(currprice.getBid()).setScale(productParam.getDecimal(), BigDecimal.ROUND_HALF_UP);
						else if (bidOrAsk.equals(USE_ASK))
							return new BigDecimal(currprice.getAsk()).setScale(productParam.getDecimal(), BigDecimal.ROUND_HALF_UP);
						
					}
				}
				return null;
			}
			else return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Colours each barrier field green when its value lies inside [lowerBarrier, upperBarrier] and
	 * red otherwise. An empty or unparsable field, or barriers that are still null, also make it
	 * red.
	 */
	private void highlightBarriers()
	{
		// check upper
		boolean validUpper = true;
		boolean validLower = true;
		BigDecimal upper = null;
		BigDecimal lower = null;
		try
		{
			upper = upperField.getBigDecimalValue();
			validUpper = true;
			if (upper.compareTo(upperBarrier)>0 || upper.compareTo(lowerBarrier)<0)
				validUpper = false;
		}
		catch (Exception e)
		{
			validUpper = false;
		}
		// check lower
		try
		{
			lower = lowerField.getBigDecimalValue();
			validLower = true;
			if (lower.compareTo(upperBarrier)>0 || lower.compareTo(lowerBarrier)<0)
				validLower = false;
		}
		catch (Exception e)
		{
			validLower = false;
		}
		// check both
		if (validUpper && validLower)
		{
			try
			{
				// Both values must also be ordered: with a band of 1.1111 to 1.3580, upper 1.30
				// and lower 1.20 stay green, while upper 1.20 and lower 1.30, or equal values,
				// turn both red.
				if (upper.compareTo(lower) <= 0)
					validUpper = validLower = false;
			}
			catch (Exception e)
			{
				validUpper = validLower = false;
			}
		}
		
		upperField.setForeground(validUpper ? upperField.getDarkGreen() : Color.RED);
		lowerField.setForeground(validLower ? lowerField.getDarkGreen() : Color.RED);
	}
	
	/**
	 * A true flag loads the supplied value, or an empty string when the value is null. A false
	 * flag loads the computed barrier instead, or an empty string while no barrier has been
	 * computed.
	 */
	private void initBarrierFields (boolean setUpper, boolean setLower, BigDecimal upper, BigDecimal lower)
	{
		// Does nothing unless a product, a side and the enabled state are all present.
		if (productParam != null && bidOrAsk != null && enabled)
		{
			computeBarriers(null);
			// Spinner step derived from the product's decimals and minimum change, and shared by
			// both fields.
			double interval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getMinChange()).doubleValue();
			if (setUpper)
			{
				upperField.init(interval, productParam.getDecimal(), 99999, 0, (upper==null?"":upper.toString()));
			}
			else
			{
				upperField.init(interval, productParam.getDecimal(), 99999, 0, (upperBarrier==null?"":upperBarrier.toString()));
				upperField.setValueNumber(false);
			}
			if (setLower)
			{
				lowerField.init(interval, productParam.getDecimal(), 99999, 0, (lower==null?"":lower.toString()));
			}
			else
			{
				lowerField.init(interval, productParam.getDecimal(), 99999, 0, (lowerBarrier==null?"":lowerBarrier.toString()));
				lowerField.setValueNumber(true);
			}
			highlightBarriers();			
		}
	}
	
	/**
	 * Resets both fields to the freshly computed barriers, leaving them empty while no barrier
	 * exists.
	 */
	public void updateDefaultPrice()
	{
		initBarrierFields(false, false, null, null);
	}
	
	/**
	 * Recomputes the band from the given quote list and passes upperBarrier and lowerBarrier into
	 * each field's set-up while keeping the values already entered. An unparsable entry is
	 * cleared.
	 */
	public void updatePriceRange(List streamProductTradingList)
	{
		if (productParam != null && bidOrAsk != null && enabled)
		{
			if (streamProductTradingList == null)
				computeBarriers(controlManager.getQSManager().getStreamProductTradingList());
			computeBarriers(streamProductTradingList);
			double interval = UtilWorker.getInterval(productParam.getDecimal(), productParam.getMinChange()).doubleValue();
			
			BigDecimal enteredUpper;
			try
			{
				enteredUpper = upperField.getBigDecimalValue();
				upperField.init(interval, productParam.getDecimal(), 99999, upperBarrier.doubleValue(), enteredUpper.toString());
			}
			catch (Exception e)
			{
				upperField.init(interval, productParam.getDecimal(), 99999, upperBarrier.doubleValue(), "");
			}
			BigDecimal enteredLower;
			try
			{
				enteredLower = lowerField.getBigDecimalValue();
				lowerField.init(interval, productParam.getDecimal(), lowerBarrier.doubleValue(), 0, enteredLower.toString());
			}
			catch (Exception e)
			{
				lowerField.init(interval, productParam.getDecimal(), lowerBarrier.doubleValue(), 0, "");				
			}
			highlightBarriers();			
		}
	}
	
	/**
	 * Reads the date from selectedCalendar, and always appends
	 * ":00" seconds.
	 */
	public String getDateTime()
	{
		String result = "N/A";
		String date = FEConst.serverDateFormat.format(selectedCalendar.getTime());
		if (date != null)
		{
			result = date+" "+timeField.getTimeString()+":00";
		}
		return result;
	}
	
	/**
	 * Converts the selected client date and time to server time by subtracting the
	 * client-minus-server offset, so an offset of 3600000 turns 10:00 client into 09:00 server.
	 */
	public String getDateTimeServer()
	{
		String result = "N/A";
		// convert the selected client date and time to server time
		long diff = controlManager.getClientGMT() - controlManager.getServerGMT();
		Calendar cal = Calendar.getInstance();		
		cal.set(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
				selectedCalendar.get(Calendar.DAY_OF_MONTH), timeField.getHour(),
				timeField.getMinute(), timeField.getSecond());
		cal.setTimeInMillis(cal.getTimeInMillis() - diff);
		String server = FEConst.serverDateTimeFormat.format(cal.getTime());
		if (server != null)
			result = server;		
		return result;
	}
	
	/**
	 * Returns null instead of throwing when the field is empty or unparsable, and getLowerBarrier
	 * does the same.
	 */
	public BigDecimal getUpperBarrier()
	{
		try
		{
			return upperField.getBigDecimalValue();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public BigDecimal getLowerBarrier()
	{
		try
		{
			return lowerField.getBigDecimalValue();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public void updateDefaultTime()
	{
		// Same default as init: server now plus protection minutes.
		Date now = new Date(controlManager.getCurrentServerTime() + protection*60*1000);
		timeField.init(60*minInterval, true, true, false, FEConst.clientTimeSimpleFormat.format(now).toString());
		timeField.autoChangeToCorrectValue();
	}
	
	/**
	 * Price and time are refreshed only when enabling; disabling clears the fields whatever the
	 * flags say.
	 */
	public void setEnable(boolean enable, boolean updatePrice, boolean updateTime)
	{
		setEnable(enable);
		if (enable)
		{
			if (updatePrice)
				updateDefaultPrice();
			if (updateTime)				
				updateDefaultTime();
		}
	}
	
	/**
	 * Enabling only restores the components; field values are refilled by the three-argument
	 * overload or the update methods.
	 */
	public void setEnable(boolean enabled)
	{
		this.enabled = enabled;
		
		setPanelEnabled(this, enabled);
		
		if (enabled)
		{
			((TitledBorder) executeBorder.getInsideBorder()).setTitleColor(getForeground());
			this.validate();
			this.repaint();
		}
		else
		{			
			// Disabling empties the time field and both barrier fields, so values entered earlier
			// are lost.
			timeField.init(60*minInterval, true, true, false, "");			
			upperField.init(1, 0, 1, 0, "");
			lowerField.init(1, 0, 1, 0, "");
						
			((TitledBorder) executeBorder.getInsideBorder()).setTitleColor(getBackground().darker());
			this.validate();
			this.repaint();			
		}
	}
	
	/**
	 * Recurses into nested panels and enables or disables every non-panel descendant; the panels
	 * themselves keep their state.
	 */
	private void setPanelEnabled(JPanel parent, boolean enabled)
	{
		for (int i=0; i<parent.getComponentCount(); i++)
		{
			Component child = parent.getComponent(i);
			if (child instanceof JPanel)
				setPanelEnabled((JPanel)child, enabled);
			else
				child.setEnabled(enabled);
		}
	}

	public void onAuthReply(List accountList)
	{
		
	}

	/**
	 * Only recolours the fields against the band from the last computeBarriers call; the list
	 * passed in is not used to recompute barriers.
	 */
	public void onQuoteDataChange(List streamProductTradingList)
	{
		// highlight barriers
		try
		{
			if (productParam != null && bidOrAsk != null && enabled)
			{
				highlightBarriers();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onQuoteServerLost()
	{
		
	}

	public void onQuoteServerResumeSuccess()
	{
		
	}
}
