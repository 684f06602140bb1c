package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.util.UtilWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Listens to its own children: caret, Enter and focus events from textField and adjustment events
 * from scrollBar, all delivered on the Swing event thread.
 */
public class SpinField extends JPanel implements CaretListener, AdjustmentListener, ActionListener, FocusListener {
	
	protected CustomJTextField  	textField;
	protected JScrollBar     		scrollBar;
	
	/**
	 * Colour shown for text that passes validation; red marks failing text.
	 */
	private Color darkGreen;
	
	private double minimum;
	private double maximum;
	/**
	 * Last bar value seen, used to tell the direction of each bar move; starts at 5,000,000, the
	 * middle of the initial bar range of -1 to 10,000,000.
	 */
	private int scrollPosition;
	private int decimalPlaces;
	private double interval;
	private DecimalFormat decimalFormat;
	
	/**
	 * When false, autoChangeToCorrectValue does nothing, so Enter, focus changes and bar moves no
	 * longer snap, clamp or shift the text.
	 */
	private boolean autoCorrectValue = true;
	
	/**
	 * True until init finishes, so bar events fired while the field is being set up do not step
	 * the value.
	 */
	private boolean initializing = true;
	/**
	 * Set while autoChangeToCorrectValue runs, so a bar event raised during it skips the step; the
	 * bar handlers clear it again.
	 */
	private boolean autoChanging = false;
	
	/**
	 * Set around each programmatic scrollBar.setValue so the adjustment event it fires is not read
	 * as a user step.
	 */
	private boolean scrollBarUpdating = false;
	
	/**
	 * Result of the last validation or failed parse, read through isValidInput.
	 */
	private boolean validInput = true;
	
	/**
	 * Set by typed keys; the next bar move then realigns the bar with the typed text instead of
	 * continuing from a stale bar position.
	 */
	private boolean pendingScrollReset = false;
	
	// time format
	private boolean timeMode;
	/**
	 * Step size in seconds for time mode; it also chooses which unit caretUpdateTime checks.
	 */
	private int timeInterval;
	private boolean hasHours;
	private boolean hasMinutes;
	private boolean hasSeconds;
	/**
	 * Number of enabled time units, 0 to 3; with 1, parseTime reads the whole text as that unit.
	 * It is set only by the time constructor, not by init.
	 */
	private int fieldCount;
	
	/**
	 * Shared scratch values written by parseTime and getTimeStrFromLong.
	 */
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	
	/**
	 * Tell which units the last parseTime call actually assigned, so TimeFieldDocument
	 * range-checks only those.
	 */
	private boolean secondParsed = false;
	private boolean minuteParsed = false;
	private boolean hourParsed = false;
	/**
	 * Both are needed for the same-day time protection in autoChangeToCorrectValue; a null in
	 * either skips it.
	 */
	private ControlManager controlManager = null;
	private JButton dateButton = null;
	
	/**
	 * Numeric field stepping by 1 over 0 to 100 with no decimals, starting at 0.
	 */
	public SpinField() {
		this(1, 0, 100, 0, "0");
	}
	
	public SpinField(double interval, int decimalPlaces, double maximum, double minimum, String initialValue) {
		
		scrollPosition = 5000000;
		darkGreen = new Color(0,150,0);
		
		setLayout(new BorderLayout());
		
		textField = new CustomJTextField("0");
		textField.setDocument(new TextFieldDocument(decimalPlaces));
		textField.addCaretListener(this);
		textField.addActionListener(this);
		KeyAdapter keyAdapter = new KeyAdapter()  {
			public final void keyTyped(KeyEvent paramKeyEvent)  {
				if(!timeMode) {
					char c = paramKeyEvent.getKeyChar();
					
					// Allows digits, backspace, delete and a single decimal point; anything else,
					// a minus sign included, beeps and is dropped before reaching the document.
					if (!Character.isDigit(c) && c != '\b' && c != '\177' && (c != '.' || textField.getText().indexOf('.') >= 0))
					{
						getToolkit().beep();
						paramKeyEvent.consume();
					}
				}
				// Runs for accepted and refused keys alike.
				pendingScrollReset = true;
			}
		};

		textField.addKeyListener(keyAdapter);
		textField.addFocusListener(this);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		add(textField, BorderLayout.CENTER);
		
		// Bar value 0 stands for maximum and each unit above it for one interval further down;
		// init's setMaximum shrinks this provisional range, while time mode keeps it so the bar
		// rarely reaches an end.
		scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 100);
		scrollBar.setPreferredSize(new Dimension(scrollBar.getPreferredSize().width, 100));
		scrollBar.setMinimum(-1);
		scrollBar.setMaximum(scrollPosition*2);
		scrollBar.setValue(scrollPosition);
		scrollBar.setVisibleAmount(0);
		scrollBar.addAdjustmentListener(this);
		add(scrollBar, BorderLayout.EAST);
		init(interval, decimalPlaces, maximum, minimum, initialValue);
	}
	
	/**
	 * Time-mode constructor; ctrlManager and dateBtn may be null, which turns off the same-day
	 * protection in autoChangeToCorrectValue.
	 */
	public SpinField(int interval, boolean hasHours, boolean hasMinutes, boolean hasSeconds, String initialValue, ControlManager ctrlManager, JButton dateBtn) {
		controlManager = ctrlManager;
		dateButton = dateBtn;
		
		scrollPosition = 5000000;
		// Counts enabled units, e.g. hours and minutes give 2.
		int ctr = 0;
		ctr += (hasHours ? 1 : 0);
		ctr += (hasMinutes ? 1 : 0);
		ctr += (hasSeconds ? 1 : 0);
		fieldCount = ctr;
		darkGreen = new Color(0,150,0);
		
		setLayout(new BorderLayout());
		
		textField = new CustomJTextField("0");
		textField.setDocument(new TimeFieldDocument(hasHours,hasMinutes, hasSeconds));
		textField.addCaretListener(this);
		textField.addActionListener(this);
		// No character filter here; TimeFieldDocument decides what may be inserted.
		KeyAdapter keyAdapter = new KeyAdapter()  {
			public final void keyTyped(KeyEvent paramKeyEvent)  {
				pendingScrollReset = true;
			}
		};

		textField.addKeyListener(keyAdapter);
		textField.addFocusListener(this);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		add(textField, BorderLayout.CENTER);
		
		scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 100);
		scrollBar.setPreferredSize(new Dimension(scrollBar.getPreferredSize().width, 100));
		scrollBar.setMinimum(-1);
		scrollBar.setMaximum(scrollPosition*2);
		scrollBar.setValue(scrollPosition);
		scrollBar.setVisibleAmount(0);
		scrollBar.addAdjustmentListener(this);
		add(scrollBar, BorderLayout.EAST);
		init(interval, hasHours, hasMinutes, hasSeconds, initialValue);
	}
	
	public void init(double interval, int decimalPlaces, double maximum, double minimum, String initialValue) {
		// Interval and decimals are set first because setMaximum divides the range by the interval
		// scaled to decimalPlaces, and setValue needs decimalFormat.
		setInterval(interval);
		setDecimal(decimalPlaces);
		setMinimum(minimum);	// must be called before setMaximum()
		setMaximum(maximum);
		// Replaces the document made in the constructor, so the decimal count given here applies.
		textField.setDocument(new TextFieldDocument(decimalPlaces));
		if(initialValue!=null) {
			setValue(initialValue);
		}
		initializing = false;
	}
	
	public void init(int interval, boolean hasHours, boolean hasMinutes, boolean hasSeconds, String initialValue) {
		// Switches every later caret, bar, step and correction call to the time branches; nothing
		// sets it back to false.
		timeMode = true;
		
		this.timeInterval = interval;
		this.hasHours = hasHours;
		this.hasMinutes = hasMinutes;
		this.hasSeconds = hasSeconds;
		textField.setDocument(new TimeFieldDocument(hasHours,hasMinutes, hasSeconds));
		if(initialValue!=null) {
			setValue(initialValue);
		}
		initializing = false;
	}
	
	public void setDecimal(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
		// Builds a pattern with the given number of zero decimals, e.g. 2 gives "0.00", so
		// formatted values always show exactly that many digits.
		StringBuffer formatString = new StringBuffer("0");
		if(decimalPlaces > 0) {
			formatString.append(".");
			for(int i=0; i<decimalPlaces; i++) {
				formatString.append("0");
			}
		}
		decimalFormat = new DecimalFormat(formatString.toString());
        // English symbols keep '.' as the separator, matching the key filter and the BigDecimal
        // and Double parsing used elsewhere.
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
	}
	
	public void setValue(String value) {
		if(timeMode) {
			setValueTime(value);
		} else {
			setValueNumber(value);
		}
	}
	
	/**
	 * Shows value, subtracts the remainder UtilWorker.getRemainder reports for the interval,
	 * clamps only when that remainder was non-zero, then moves the bar to the matching step. Empty
	 * text just clears the field; text Double.parseDouble cannot read throws NumberFormatException
	 * to the caller.
	 */
	public void setValueNumber(String value) {
		textField.setText(value);
		if(value.length()>0) {
			double newValue = Double.parseDouble(value);
			BigDecimal newValBD = new BigDecimal(newValue);
			BigDecimal remainder;
			
			remainder = UtilWorker.getRemainder(newValue, interval, decimalPlaces);
			
			if(remainder.compareTo(UtilWorker.numZero) != 0) {
				newValBD = newValBD.subtract(remainder);
				newValue = newValBD.doubleValue();
				if(newValue < minimum)
					newValue = minimum;
				else if(newValue > maximum)
					newValue = maximum;
			}
			
			// Bar position counts whole intervals down from maximum, e.g. maximum 100, interval 1
			// and value 30 give 70.
			BigDecimal newSal = new BigDecimal((maximum-newValue)).setScale(decimalPlaces, BigDecimal.ROUND_DOWN);
			newSal = newSal.divide(new BigDecimal(interval).setScale(decimalPlaces, BigDecimal.ROUND_DOWN), 0, BigDecimal.ROUND_DOWN);
			
			if(scrollBar != null) {
				scrollBarUpdating = true;
				scrollPosition = newSal.intValue();
				scrollBar.setValue(newSal.intValue());
				scrollBarUpdating = false;
			}
			// The final text is always in decimalFormat form, e.g. "5" with two decimals becomes
			// "5.00".
			textField.setText(decimalFormat.format(newValue));
		}
	}
	
	/**
	 * Goes through TimeFieldDocument.insertString, which checks format and ranges; setText removes
	 * the old text first, so a refused value leaves the field empty.
	 */
	public void setValueTime(String value) {
		textField.setText(value);
	}
	
	/**
	 * Formats first, so the value is rounded to decimalPlaces before setValue parses it again.
	 */
	public void setValue(double value) {
		setValue(decimalFormat.format(value));
	}
	
	public void setValue(boolean isPositive) {
		if(timeMode) {
			setValueTime(isPositive);
		} else {
			setValueNumber(isPositive);
		}
		
	}
	
	/**
	 * Steps the text by one interval and floors the result at minimum; the top is clamped by the
	 * bar handler and autoChangeToCorrectValue, not here. Unparsable or empty text marks the field
	 * red and invalid and leaves it unchanged.
	 */
	public void setValueNumber(boolean isPositive) {
		double newValue;
		BigDecimal remainder = null;
		BigDecimal zero = null;
		BigDecimal interv = new BigDecimal(interval);
		BigDecimal border = new BigDecimal(minimum);
		BigDecimal newValBD = null;
		
		try {
			newValBD = new BigDecimal(textField.getText());
		} catch (Exception e) {
			textField.setForeground(Color.RED);
			validInput = false;
			return;
		}
		newValue = newValBD.doubleValue();
		remainder = UtilWorker.getRemainder(newValue, interval, decimalPlaces);
		
		zero = new BigDecimal(0);
		if(zero.compareTo(UtilWorker.numZero) != 0) {
			newValBD = isPositive ? newValBD.subtract(zero) : newValBD.add(interv.subtract(zero));
		}
		// Adds the exact binary value of the double interval; decimalFormat below rounds the sum
		// back, e.g. 0.97 plus 0.01 shows as 0.98.
		newValBD = isPositive ? newValBD.add(interv) : newValBD.subtract(interv);
		
		// A result at or below minimum becomes minimum, e.g. minimum 0.5, text 0.6 and interval
		// 0.25 stepping down give 0.35, shown as 0.50.
		if(newValBD.compareTo(border) <= 0) {
			newValBD = border;
		}
		newValue = newValBD.doubleValue();
		
		textField.setText(decimalFormat.format(newValue));
		textField.setForeground(Color.black);
	}
	
	// time methods
	public void setValueTime(boolean isPositive) {
		// Reads the text leniently, so missing parts count as zero, then moves by timeInterval
		// seconds with one wrap around the range of the largest enabled unit.
		try {
			parseTime(textField.getText(), false);
		} catch (Exception e) {
			textField.setForeground(Color.RED);
			validInput = false;
			return;
		}
		long totalSeconds = 0;
		// 86400 with hours, 3600 with minutes only, 60 with seconds only. E.g. hours and minutes,
		// interval 600, "23:55" stepping up gives 86100 + 600 = 86700, wrapped to 300, shown as
		// "00:05".
		long maxTime = (hasHours ? 24 * 60 * 60 : hasMinutes ? 60 * 60 : 60);
		totalSeconds = hour * 60 * 60 + minute * 60 + second;
		// add increment
		long time = totalSeconds + (isPositive ? timeInterval : -timeInterval);
		
		if(time >= maxTime) {	// wrap past the upper bound
			time -= maxTime;
		}
		
		if(time < 0){			// wrap below zero
			time += maxTime;
		}
		
		// convert to correct time representation
		String val = getTimeStrFromLong(time);
		textField.setText(val);
		textField.setForeground(Color.black);
		
	}
	
	public String getValue() {
		return textField.getText();
	}
	
	public CustomJTextField getTextField() {
		return textField;
	}
	
	public JScrollBar getScrollBar() {
		return scrollBar;
	}
	
	/**
	 * Returns null for empty text; other text BigDecimal cannot parse throws
	 * NumberFormatException.
	 */
	public BigDecimal getBigDecimalValue() throws Exception {
		if(getValue().length() == 0) return null;
		return new BigDecimal(getValue());
	}
	
	/**
	 * Only the stored minimum changes; the bar keeps its minimum of -1 because bar values count
	 * steps down from maximum, and its upper end is rebuilt by setMaximum.
	 */
	public void setMinimum(double newMinimum) {
		minimum = newMinimum;
		scrollBar.setMinimum(-1);
	}
	
	public double getMinimum() {
		return minimum;
	}
	
	/**
	 * Sizes the bar to the whole intervals between minimum and maximum plus one, e.g. 0 to 100 by
	 * 1 gives 101. If the interval rounds to zero at decimalPlaces, such as 0.5 with no decimals,
	 * the range is used without dividing.
	 */
	public void setMaximum(double newMaximum) {
		maximum = newMaximum;
		BigDecimal border = new BigDecimal(maximum-minimum).setScale(decimalPlaces, BigDecimal.ROUND_DOWN);
		BigDecimal bdInterv = new BigDecimal(interval).setScale(decimalPlaces, BigDecimal.ROUND_DOWN);
		if(bdInterv.compareTo(BigDecimal.ZERO) > 0) border = border.divide(bdInterv, 0, BigDecimal.ROUND_DOWN);
		scrollBar.setMaximum(border.intValue()+1);
	}
	
	public double getMaximum() {
		return maximum;
	}
	
	public void setHorizontalAlignment(int align) {
		textField.setHorizontalAlignment(align);
	}
	
	/**
	 * textField is still null while JPanel's constructor installs look-and-feel font and colours,
	 * which calls these overrides; the check keeps that call from failing.
	 */
	public void setFont(Font f) {
		if(textField!=null) textField.setFont(f);
	}
	
	/**
	 * Same null check as setFont; the colour goes to the text field, where later validation
	 * recolours it.
	 */
	public void setForeground(Color c) {
		if(textField != null) {
			textField.setForeground(c);
		}
	}
	
	/**
	 * Only stores the value; the bar range computed by setMaximum keeps the interval it saw.
	 */
	public void setInterval(double interval) {
		this.interval = interval;
	}
	
	/**
	 * The event is ignored, which lets the bar handlers call this with null to revalidate.
	 */
	public void caretUpdate(CaretEvent e) {
		if(timeMode){
			caretUpdateTime();
		} else {
			caretUpdateNumber();
		}
	}
	
	/**
	 * Green only when the text parses, has at most decimalPlaces decimals, lies on the interval
	 * grid counted from minimum and is within minimum and maximum; any failure turns it red. Empty
	 * text returns early and keeps the previous colour and validInput.
	 */
	public void caretUpdateNumber() {
		double newValue;
		BigDecimal newValBD;
		BigDecimal remainder;
		
		try {
			if(textField.getText().length() <= 0) return;
			
			newValBD = new BigDecimal(textField.getText());
			BigDecimal bdInterval = new BigDecimal(interval);
			
			newValue = newValBD.doubleValue();
			// E.g. with two decimals, "1.005" has scale 3 and fails here even when in range.
			if(newValBD.scale() > decimalPlaces)  throw new NumberFormatException();
			remainder = UtilWorker.getRemainder(newValBD.doubleValue() - minimum, interval, decimalPlaces);
			if(!(remainder.compareTo(UtilWorker.numZero)==0)) throw new NumberFormatException();
			if(!(newValue>=minimum && newValue<=maximum)) throw new NumberFormatException();

			textField.setForeground(darkGreen);
			validInput = true;
		} catch (Exception e) {
			
			textField.setForeground(Color.red);
			validInput = false;
		}
		
		textField.repaint();
	}
	
	public void caretUpdateTime() {
		// The interval picks one unit to check: under 60 seconds, between 60 and 3600 exclusive,
		// or 3600 and above; an interval of exactly 60 matches none, so any parsable time is
		// green.
		boolean secondsOnly = timeInterval < 60 ? true : false;
		boolean minutesOnly = timeInterval > 60 && timeInterval < 3600 ? true : false;
		boolean hoursOnly = timeInterval >= 3600 ? true : false;

		try {
			// Strict parse: with more than one unit, text without a colon or with a missing or
			// unparsable part fails.
			parseTime(textField.getText(), true);
			if(hoursOnly && UtilWorker.getRemainder(hour * 60 * 60, timeInterval, 0).intValue() != 0)  throw new NumberFormatException();
			// E.g. interval 600 is minutes-only: "10:20" gives 1200 seconds, a multiple of 600,
			// and is green; "10:25" gives 1500 and turns red.
			if(minutesOnly && UtilWorker.getRemainder(minute * 60, timeInterval, 0).intValue() != 0)  throw new NumberFormatException();
			if(secondsOnly && UtilWorker.getRemainder(second, timeInterval, 0).intValue() != 0)  throw new NumberFormatException();
		} catch (Exception e) {
			textField.setForeground(Color.RED);
			validInput = false;
			return;
		}

		textField.setForeground(darkGreen);
		validInput = true;
		textField.repaint();
	}
	
	/**
	 * Null events are ignored; after each step autoChangeToCorrectValue runs at once, so stepped
	 * values are corrected before the next event.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if(e!=null) {
			if(timeMode) {
				adjustmentValueChangedTime(e);
				autoChangeToCorrectValue();
			} else {
				adjustmentValueChangedNumber(e);
				autoChangeToCorrectValue();
			}
		}
	}
	
	/**
	 * An out-of-range value, or a step past the bound it already sits on, is replaced by that
	 * bound instead of stepping; empty text is reset to minimum.
	 */
	public void adjustmentValueChangedNumber(AdjustmentEvent e) {
		double newValue;
		if(textField.getText() != null && textField.getText().length() > 0){
			newValue = Double.parseDouble(textField.getText());
		
			// moving towards lower scrollbar values increments the field
			boolean incr = e.getValue() < scrollPosition ? true : false;
			if(newValue > maximum) {
				setValue(maximum);
				return;
			} else if(newValue < minimum){
				setValue(minimum);
				return;
			} else if(newValue==maximum && incr){
				setValue(maximum);
				return;	
			} else if(newValue==minimum && !incr){
				setValue(minimum);
				return;	
			}
			
			BigDecimal bdMax = new BigDecimal(maximum);
			BigDecimal bdMin = new BigDecimal(minimum);
			BigDecimal bdInterv = new BigDecimal(interval);
			BigDecimal limit = null;
			
			// Steps only while the bar value is within the number of intervals from minimum to
			// maximum, rounded to two places; e.g. 0 to 100 by 1 allows bar values up to 100.
			if((limit = bdMax.subtract(bdMin).divide(bdInterv, 2, BigDecimal.ROUND_HALF_UP)).compareTo(new BigDecimal(e.getValue()))>=0) {
				// Programmatic and init-time bar moves still update scrollPosition below but do
				// not step the text.
				if(!autoChanging && !initializing && !scrollBarUpdating) setValue(incr);
				autoChanging = false;
				scrollPosition = e.getValue();
				// After typing, the bar is rebuilt from the value read before this step, shifted
				// one unit in the step's direction: maximum 100, interval 1, typed 30 and a step
				// up give (100 - 30) / 1 - 1 = 69, the position of 31.
				if(pendingScrollReset) {
					pendingScrollReset = false;
					// align scrollbar to field content
					int step = incr ? -1 : 1;
					BigDecimal newSal = new BigDecimal((maximum-newValue)).setScale(decimalPlaces, BigDecimal.ROUND_DOWN);
					newSal = newSal.divide(new BigDecimal(interval).setScale(decimalPlaces, BigDecimal.ROUND_DOWN), 0, BigDecimal.ROUND_DOWN);
					scrollPosition = newSal.intValue() + step;
					
					scrollBarUpdating = true;
					scrollBar.setValue(scrollPosition);
					scrollBarUpdating = false;
				}
				// Revalidates the stepped text and sets its colour.
				caretUpdate(null);
			}
		} else {
			setValueNumber(String.valueOf(minimum));
		}
	}

	
	/**
	 * Time mode has no range tied to the bar; only the direction of movement matters, and empty
	 * text ignores the event.
	 */
	public void adjustmentValueChangedTime(AdjustmentEvent e) {
		if(textField.getText() != null && textField.getText().length() > 0){
			boolean incr = e.getValue() < scrollPosition ? true : false;
			if(!autoChanging && !initializing && !scrollBarUpdating) setValue(incr);
			autoChanging = false;
			scrollPosition = e.getValue();
			if(pendingScrollReset) {
				pendingScrollReset = false;
				// After typing, the bar returns to the middle of its 10,000,000 range so it has
				// room to move either way.
				scrollPosition = 5000000;
				scrollBarUpdating = true;
				scrollBar.setValue(scrollPosition);
				scrollBarUpdating = false;
			}
			caretUpdate(null);
		} 
	}

	/**
	 * Fired when Enter is pressed in the text field.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e!=null) {
			this.autoChangeToCorrectValue();
		}
	}
	
	// check on text field content
	public void autoChangeToCorrectValue() {
		// Disabled correction skips everything, including the pendingScrollReset clear below.
		if(!autoCorrectValue) return;
		
		// Cleared so the next bar move steps from the current bar position.
		pendingScrollReset = false;
		autoChanging = true;
		
		if(timeMode) {
			try {
				// A failed lenient parse only marks the field red; correction carries on with
				// whatever units were set before the failure, zero otherwise.
				parseTime(textField.getText(), false);
			} catch (Exception e) {
				textField.setForeground(Color.RED);
				validInput = false;
			}
			
			long fieldTimeInSec = hour * 60 * 60 + minute * 60 + second;
			boolean changed = false;
			
			if(controlManager != null && dateButton != null) {
				// deltaMins is a margin in minutes from the function settings; the current time
				// comes from the server, not the local clock.
				int deltaMins = controlManager.getFunctionCtrl().getInt("timeOrderProtection");
				Date d = new Date(controlManager.getCurrentServerTime());
				// Both dates are split on '/' and compared part by part as integers, so leading
				// zeros do not matter.
				String[] currDate = FEConst.clientDateFormat.format(d).split("/");
				String[] btnDate = dateButton.getText().split("/");
				String[] currTimeAr = FEConst.clientTimeFormat.format(d).split(":");
				int currHour = Integer.parseInt(currTimeAr[0]);
				int currMin = Integer.parseInt(currTimeAr[1]);
				int currSec = Integer.parseInt(currTimeAr[2]);
				
				long currTimeInSec = currHour * 60 * 60 + currMin * 60 + currSec;
				
				try {
					// on the current date, times earlier than now + deltaMins are moved to now + deltaMins
					if(Integer.parseInt(btnDate[2]) == Integer.parseInt(currDate[2]) && Integer.parseInt(btnDate[0]) == Integer.parseInt(currDate[0]) && Integer.parseInt(btnDate[1]) == Integer.parseInt(currDate[1])
							&& fieldTimeInSec - currTimeInSec < deltaMins * 60) {	// + value -> timeValue is later than currTime
						// E.g. now 10:00:00, margin 5 and field 10:02 give 120 < 300, so the time
						// becomes 10:05:00; with interval 600 the rounding below turns 36300 into
						// 36600, shown as 10:10.
						hour = currHour;
						minute = currMin;
						second = currSec;
						fieldTimeInSec = hour * 60 * 60 + minute * 60 + second + deltaMins * 60;
						changed = true;
					}
				} catch (Exception e) {
					// A button text that does not split into three numeric parts lands here and
					// skips the protection.
					e.printStackTrace();
				}
			}
			// round up to the next valid interval value
			int remainderSec = UtilWorker.getRemainder(fieldTimeInSec, timeInterval, 0).intValue();
			if(remainderSec != 0){
				fieldTimeInSec += timeInterval - remainderSec;
			}
			// convert to correct time representation
			if(changed || remainderSec != 0) {
				setValue(getTimeStrFromLong(fieldTimeInSec));
			}
		} else {
			double newVal = 0;
		
			try {
				// setValue snaps and re-formats the number, then the bounds are applied;
				// unparsable or empty text turns red instead.
				newVal = Double.parseDouble(textField.getText());
				setValue(newVal);
				if(newVal>maximum) {
					setValue(maximum);
				} else if(newVal<minimum) {
					setValue(minimum);
				}
			} catch (Exception e) {
				textField.setForeground(Color.RED);
				validInput = false;
			}

		}
		autoChanging = false;
	}

    /**
     * Corrects on both focus gain and loss, so leaving the field snaps and clamps what was typed.
     */
    public void focusGained(FocusEvent paramFocusEvent)  {
		if(paramFocusEvent!=null) {
			autoChangeToCorrectValue();
		}
    }

    public void focusLost(FocusEvent paramFocusEvent)  {
		if(paramFocusEvent!=null) {
			autoChangeToCorrectValue();
		}
    }
	
	/**
	 * Keeps the children in step with the panel, since input arrives through them.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		scrollBar.setEnabled(enabled);
	}

	/**
	 * getText only delegates to JTextField.
	 */
	final class CustomJTextField extends JTextField {
		public CustomJTextField(String initStr){
			super(initStr);
		}
		
		public final String getText() {
			String result = super.getText();
			return result;
		}

	}
	
	public Color getDarkGreen() {
		return darkGreen;
	}

	/**
	 * Accepts an insertion only if the resulting text still matches the enabled units with ':'
	 * between them and every parsed unit is within its clock range.
	 */
	public class TimeFieldDocument extends PlainDocument  {
        private boolean hourEnabled, minEnabled, secEnabled;
        private int maxLen;

		public TimeFieldDocument(boolean h, boolean m, boolean s)  {
			hourEnabled = h;
			minEnabled = m;
			secEnabled = s;

			// Two digits per unit plus one per colon: hours and minutes give 5, all three give 8,
			// one unit gives 2.
			int chars = 0;
			chars += hourEnabled ? 2 : 0;
			chars += minEnabled ? (chars > 0 ? 3 : 2) : 0;
			chars += secEnabled ? (chars > 0 ? 3 : 2) : 0;
			maxLen = chars;
		}

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        	try {
	        	// A full field refuses any insertion.
	        	if(getLength()==maxLen) throw new NumberFormatException();
	        	
        		String text;
	        	// Builds the text as it would read after insertion, so the checks see the whole
	        	// result.
	        	if(offs==getLength()) {
	            	text = getText(0, getLength())+str;
	        	} else {
	            	text = getText(0, getLength()).substring(0,offs) + str +
	            		   getText(0, getLength()).substring(offs, getLength());
	        	}

	        	// N stands for a digit run and ':' for a required colon, e.g. "N:N" for hours and
	        	// minutes.
	        	String format = "";
	        	format += hourEnabled ? "N" : "";
	        	format += minEnabled ? (hourEnabled ? ":N" : "N") : "";
	        	format += secEnabled ? (minEnabled ? ":N" : "N") : "";
	        	int index = 0;
	        	char form = format.charAt(0);
	        	// Digits stay in the current run; a non-digit moves to the next pattern part,
	        	// which for a colon must be the typed ':'. A non-digit after the last run reads
	        	// past the pattern and throws, so "10:2:" is refused for "N:N".
	        	for(int i=0; i<text.length(); i++) {
	        		char digit = text.charAt(i);
	        		if(form=='N' && !Character.isDigit(digit)) {
	        			form = format.charAt(++index);
	        			if(form==':') {
	        				if(digit!=':') throw new NumberFormatException();
	        				form = format.charAt(++index);
	        			}
	        		} else if(form==':' && digit!=':') {
        				throw new NumberFormatException();
	        		}
	        	}

	        	// Lenient parse writes the shared hour, minute and second fields; only units it
	        	// assigned are range-checked.
	        	parseTime(text, false);
	        	if(hourEnabled && hourParsed) {
	        		if(hour < 0 || hour > 23) throw new NumberFormatException();
	        	}
	        	if(minEnabled && minuteParsed) {
	        		if(minute < 0 || minute > 59) throw new NumberFormatException();
	        	}
	        	if(secEnabled && secondParsed) {
	        		if(second < 0 || second > 59) throw new NumberFormatException();
	        	}
	        	// Only a passing insertion reaches the document; every failure beeps and leaves
	        	// the text unchanged.
	        	super.insertString(offs, str, a);
        	} catch (Exception e) {
				Toolkit.getDefaultToolkit().beep();
				return;
        	}
        }
    }
	
	/**
	 * Reparses leniently and rebuilds the text with two-digit padding, e.g. "9:5" becomes "09:05";
	 * parse failures are ignored and whatever units were set are used.
	 */
	public String getTimeString() {
		try {
			parseTime(textField.getText(), false);
		} catch (Exception e) {}
		return getTimeStrFromLong(hour * 60 * 60 + minute * 60 + second);
	}
	
	/**
	 * Time of day in milliseconds from the parsed units, e.g. "01:30" with hours and minutes gives
	 * 5400000.
	 */
	public long getTimeInMillis() {
		try {
			parseTime(textField.getText(), false);
		} catch (Exception e) {}
		return (hour * 60 * 60 + minute * 60 + second) * 1000;
	}
	
	/**
	 * Each getter reparses the current text, so it reflects the field rather than the last stepped
	 * value.
	 */
	public int getHour() {
		try {
			parseTime(textField.getText(), false);
		} catch (Exception e) {}
		return hour;
	}

	public int getMinute() {
		try {
			parseTime(textField.getText(), false);
		} catch (Exception e) {}
		return minute;
	}

	public int getSecond() {
		try {
			parseTime(textField.getText(), false);
		} catch (Exception e) {}
		return second;
	}

	// when allowFewerFields is set, missing or unparsable fields cause an exception
	private void parseTime(String timeString, boolean allowFewerFields) throws Exception {
		// Resets every unit and flag first, so empty text yields all zeros with nothing marked
		// parsed and no exception.
		second = 0;
		minute = 0;
		hour = 0;
		secondParsed = false;
		minuteParsed = false;
		hourParsed = false;
		try {
			if(timeString.length()> 0) {
				if(allowFewerFields && timeString.indexOf(":")==-1 && fieldCount > 1) throw new Exception();
				String[] input;
				// Single-unit fields, or text without a colon, go whole to the largest enabled
				// unit, e.g. "10" in an hours-and-minutes field is hour 10.
				if(fieldCount == 1 || timeString.indexOf(":")==-1) {
					int val;
					val = Integer.parseInt(timeString);
					if(hasHours) {
						hour = val;
						hourParsed = true;
					}
					else if(hasMinutes) {
						minute = val;
						minuteParsed = true;
					}
					else if(hasSeconds) {
						second = val;
						secondParsed = true;
					}
				} else {
					// Parts are assigned in order to the enabled units. split drops trailing empty
					// parts, so "10:" has one part; the missing minute throws in strict mode and
					// stays 0 in lenient mode while still being marked parsed.
					input = timeString.split(":");
					if(hasHours) {
						try {
							hour = Integer.parseInt(input[0]);
						} catch (Exception e) {
							if(allowFewerFields) throw e;
						}
						hourParsed = true;
						if(hasMinutes) {
							try {
								minute = Integer.parseInt(input[1]);
							} catch (Exception e) {
								if(allowFewerFields) throw e;
							}
							minuteParsed = true;
							if(hasSeconds) {
								try {
									second = Integer.parseInt(input[2]);
								} catch (Exception e) {
									if(allowFewerFields) throw e;
								}
								secondParsed = true;
							}
						} else {
							if(hasSeconds) {
								try {
									second = Integer.parseInt(input[1]);
								} catch (Exception e) {
									if(allowFewerFields) throw e;
								}
								secondParsed = true;
							}
						}
					} else if(hasMinutes) {
						try {
							minute = Integer.parseInt(input[0]);
						} catch (Exception e) {
							if(allowFewerFields) throw e;
						}
						minuteParsed = true;
						if(hasSeconds) {
							try {
								second = Integer.parseInt(input[1]);
							} catch (Exception e) {
								if(allowFewerFields) throw e;
							}
							secondParsed = true;
						} 
					}
				}
			}
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds, storing them in the shared fields, and pads
	 * each enabled unit to two digits, e.g. 3725 gives "01:02:05" with all units. Hours are not
	 * wrapped at 24, and with hasHours false whole hours are dropped from the text.
	 */
	public String getTimeStrFromLong(long totSec) {
		String result = "";
		String num;
		
		BigDecimal hourBD = new BigDecimal(totSec);
		BigDecimal rem = null;
		
		hour = hourBD.divide(new BigDecimal(3600), 0, BigDecimal.ROUND_DOWN).intValue();
		rem = UtilWorker.getRemainder(totSec, 3600., 0);
		minute = rem.divide(new BigDecimal(60), 0, BigDecimal.ROUND_DOWN).intValue();
		second = UtilWorker.getRemainder(rem.doubleValue(), 60., 0).intValue();
		
		num = String.valueOf(hour);
		result += hasHours ? (num.length()==1 ? "0"+num : num) : "" ;
		result += hasHours && hasMinutes ? ":" : "";
		num = String.valueOf(minute);
		result += hasMinutes ? (num.length()==1 ? "0"+num : num) : "" ;
		result += hasMinutes && hasSeconds ? ":" : "";
		num = String.valueOf(second);
		result += hasSeconds ? (num.length()==1 ? "0"+num : num) : "" ;
		
		return result;
	}
	
	/**
	 * Set on both children, since they cover the panel.
	 */
	public void setToolTipText(String toolTipText) {
		textField.setToolTipText(toolTipText);
		scrollBar.setToolTipText(toolTipText);
	}

	/**
	 * Demo: a two-decimal field from 0.5 to 999 stepping 0.01, and an hours-and-minutes field in
	 * 10-minute steps starting at 10:20.
	 */
	public static void main(String[] args) {
		JFrame		frame;
		SpinField	spinField1, spinField2;
		JPanel 		panel;
		
		frame = new JFrame("SpinField");
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		spinField1 = new SpinField(1, 2, 999, 0.5, "1");
		spinField1.setInterval(0.01);
		spinField2 = new SpinField();
		spinField2.init(600, true, true, false, "10:20");
		panel.add(spinField1);
		panel.add(spinField2);
		
		frame.getContentPane().add(panel);

		frame.pack();
		frame.setVisible(true);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Turns autoChangeToCorrectValue on or off for Enter, focus and bar events.
	 */
	public void setAutoCorrectValue(boolean autoCorrect) {
		this.autoCorrectValue  = autoCorrect;
	}

	/**
	 * Reflects the last validation; typed text is rechecked on each caret move.
	 */
	public boolean isValidInput() {
		return validInput;
	}

}
