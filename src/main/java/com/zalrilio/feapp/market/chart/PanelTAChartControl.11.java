package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.NumberValidator;
import com.zalrilio.market.common.MessageConst;
import java.awt.Color;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Chart panel that builds technical-analysis studies; each create method shows an optional edit
 * dialog, parses its interval text and either updates an existing study or adds a new one.
 */
public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener,
		StreamProductTradingListener, PointValueListener, StudySelectedListener, IFXPanel,
		MessageConst.QuoteData_Interval {
	// TA
	private int barWidth = 1;
	private int barSpacing = 1;
	private boolean showGrid = true;
	private boolean showLegend = true;
	private boolean showLimitOpen = false;
	private boolean showLimitSettle = false;
	private Locale[] locales = {
			new Locale("en", "US"),
			new Locale("zh", "TW")
	};

	// Palette from which new studies pick a random default colour
	public static final Color[] ALL_COLORS = { Color.blue, Color.red, Color.cyan.darker(),
			Color.yellow.darker(), Color.green, Color.pink.darker(), Color.orange, Color.magenta,
			Color.darkGray, Color.white.darker(), Color.gray };

	/**
	 * Shared by all panels; it only chooses default study colours.
	 */
	private static Random random = new Random();

	private ArrayList itemList = new ArrayList();
	private JPopupMenu popupMenu = new JPopupMenu();
	private HashMap studyMap = new HashMap();

	private Study study;
	private RS resources;

	/**
	 * The chart passes mouse events through this panel first, which can stop the event reaching
	 * the chart.
	 */
	private FXTAChart chart = new FXTAChart() {

		@Override
		protected final void processMouseEvent(MouseEvent event) {
			// Events other than mouse-pressed are always forwarded to the chart.
			boolean forward = true;
			// 501 = mouse pressed; the panel may consume it
			if (event.getID() == 501)
				forward = dispatchMouseEvent(PanelTAChartControl.this, event);
			if (forward)
				super.processMouseEvent(event);
		}
	};
	private ControlManager controlManager;

	private boolean editable;

	// ---------------------Add Study---------------------//
	final class StudyReturnSet {
		public Study study;
		public int index;

		public StudyReturnSet(Study study, int index) {
			this.study = study;
			this.index = index;
		}
	}

	private StudyReturnSet createMacdStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "12", p2 = "26", p3 = "9";
		Color c1 = Color.gray, c2 = Color.red, c3 = Color.blue;
		// MACD accepts six or more entries and reads the first six, unlike the other studies,
		// which need an exact size.
		if (params != null && params.size() >= 6) {
			// A wrong element type throws ClassCastException part way through, so the fields
			// assigned before the failure keep the stored values and the rest keep the defaults.
			try {
				p1 = (String) params.get(0);
				p2 = (String) params.get(1);
				p3 = (String) params.get(2);
				c1 = (Color) params.get(3);
				c2 = (Color) params.get(4);
				c3 = (Color) params.get(5);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("MACD"), true, this.editable, update, study,
					type) {
				@Override
				public final Vector getParamVector() {
					String param1 = super.getNewString("Interval1");
					String param2 = super.getNewString("Interval2");
					String param3 = super.getNewString("Interval3");
					Color color1 = (Color) super.getNewValue("Color1");
					Color color2 = (Color) super.getNewValue("Color2");
					Color color3 = (Color) super.getNewValue("Color3");

					Vector result = new Vector();
					result.add(param1);
					result.add(param2);
					result.add(param3);
					result.add(color1);
					result.add(color2);
					result.add(color3);
					return result;
				}
			};
			// The field keys must match those read in getParamVector and after the dialog closes;
			// a key mismatch yields missing values.
			dialog.addField("Interval1", this.resources.t("MACD Short-Interval").concat(" : "), p1,
					null, true, false, new NumberValidator());
			dialog.addField("Interval2", this.resources.t("MACD Long-Interval").concat(" : "), p2,
					null, true, false, new NumberValidator());
			dialog.addField("Interval3", this.resources.t("MACD Signal-Interval").concat(" : "),
					p3, null, true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("Histogram Color").concat(" : "), c1, null,
					true, false, null);
			dialog.addField("Color2", this.resources.t("MACD Color").concat(" : "), c2, null, true,
					false, null);
			dialog.addField("Color3", this.resources.t("Signal Color").concat(" : "), c3, null,
					true, false, null);

			dialog.pack();
			// The dialog is shown modally, so the cancel check below runs only after the user
			// closes it.
			Helper.show(this, dialog, true);

			// A cancelled dialog returns null before any parsing, so neither setParams nor
			// addCanvasTA runs.
			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				p2 = dialog.getNewString("Interval2");
				p3 = dialog.getNewString("Interval3");
				c1 = (Color) dialog.getNewValue("Color1");
				c2 = (Color) dialog.getNewValue("Color2");
				c3 = (Color) dialog.getNewValue("Color3");
			}
		}
		try {
			// All three intervals are parsed before anything is changed, so one bad value leaves
			// the study untouched and the method returns null.
			int interval1 = Integer.parseInt(p1);
			int interval2 = Integer.parseInt(p2);
			int interval3 = Integer.parseInt(p3);
			Color color1 = c1, color2 = c2, color3 = c3;

			// With update set but study null, control falls through to the add branch and a new
			// study is created instead.
			if (update && study != null) {
				Vector newParam = new Vector();
				// The study receives Integer objects, while the dialog and stored params use
				// Strings; conversion happens only here.
				newParam.add(new Integer(interval1));
				newParam.add(new Integer(interval2));
				newParam.add(new Integer(interval3));
				newParam.add(color1);
				newParam.add(color2);
				newParam.add(color3);
				study.setParams(newParam);
			} else {
				// selectPane runs before addCanvasTA, and its result is returned as the index
				// alongside the new study.
				int org_panel = this.selectPane(select);
				// Argument order is interval then colour for each line: short interval with
				// histogram colour, long with MACD colour, signal with signal colour.
				Study ta = this.chart.addCanvasTA(8, interval1, color1, interval2, color2, interval3,
						color3);
				// Only the add branch returns a result; a successful update falls through to
				// return null, the same as a parse failure.
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createMomStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		// The default colour is drawn at random from ALL_COLORS, so two new studies made without
		// params may differ in colour; SMA and MACD use fixed defaults instead.
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		// Stored params count only when there are exactly two entries, the interval String
		// followed by its Color.
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("MOM"), true, this.editable, update, study,
					type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("MOM Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("MOM Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(11, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createWadStudy(Integer type, int select, Vector params,
			boolean showDlg, boolean update, Study study) {
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		// WAD has no interval, so its only stored parameter is the colour.
		if (params != null && params.size() == 1) {
			try {
				c1 = (Color) params.get(0);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources
							.t("Williams Accumulation Distribution - WAD"), true, this.editable,
					update, study, type) {
				@Override
				public final Vector getParamVector() {
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Color1", this.resources.t("WAD Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else
				c1 = (Color) dialog.getNewValue("Color1");
		}
		// Nothing in this block parses text, so the NumberFormatException handler is never reached
		// here.
		try {
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(20, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createRocStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Rate of Change - ROC"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("ROC Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("ROC Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(9, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createStdDevStudy(Integer type, int select, Vector params,
			boolean showDlg, boolean update, Study study) {
		// Without a dialog or stored params, the second value stays "2"; only the dialog path
		// forces it to "1".
		String p1 = "10";
		String p2 = "2";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		// Stored params are used only when there are exactly three entries (interval, second
		// value, colour); any other size keeps the defaults.
		if (params != null && params.size() == 3) {
			try {
				p1 = (String) params.get(0);
				p2 = (String) params.get(1);
				c1 = (Color) params.get(2);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Standard Deviation - StdDev"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					// The dialog has no field for the second StdDev value, so the vector it hands
					// back always carries "1" here.
					String str2 = "1";
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(str2);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("SD Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("SD Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				// A dialog-edited StdDev study always gets a second value of "1", even when the
				// stored params held another number such as "2".
				p2 = "1";
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval1 = Integer.parseInt(p1);
			int interval2 = Integer.parseInt(p2);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval1));
				newParam.add(new Integer(interval2));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(22, interval1, interval2, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createWcStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		// The WC weight defaults to 2, and its text passes through the same number check and
		// parsing as the intervals.
		String p1 = "2";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Weighted Close - WC"), true, this.editable,
					update, study, type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("WC Weight").concat(" : "), p1, null, true,
					false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("WC Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(19, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createSmaStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		// SMA defaults to red rather than a random palette colour.
		Color c1 = Color.red;
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Simple Moving Average - SMA"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("SMA Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("SMA Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(1, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createEmaStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Exponential Moving Average - EMA"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("EMA Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("EMA Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(2, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createWmaStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Weighted Moving Average - WMA"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("WMA Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("WMA Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(3, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

	private StudyReturnSet createCvStudy(Integer type, int select, Vector params, boolean showDlg,
			boolean update, Study study) {
		String p1 = "10";
		Color c1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		if (params != null && params.size() == 2) {
			try {
				p1 = (String) params.get(0);
				c1 = (Color) params.get(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (showDlg) {
			DialogStudyEdit dialog = new DialogStudyEdit(this.controlManager.getApplet(),
					this.getOwnerFrame(), this.resources.t("Chaikin Volatility - CV"), true,
					this.editable, update, study, type) {
				@Override
				public final Vector getParamVector() {
					String str1 = super.getNewString("Interval1");
					Color c1 = (Color) super.getNewValue("Color1");
					Vector result = new Vector();
					result.add(str1);
					result.add(c1);
					return result;
				}
			};
			dialog.addField("Interval1", this.resources.t("CV Interval").concat(" : "), p1, null,
					true, false, new NumberValidator());
			dialog.addField("Color1", this.resources.t("CV Color").concat(" : "), c1, null, true,
					false, null);
			dialog.pack();
			Helper.show(this, dialog, true);

			if (dialog.isCancelled()) {
				return null;
			} else {
				p1 = dialog.getNewString("Interval1");
				c1 = (Color) dialog.getNewValue("Color1");
			}
		}
		try {
			int interval = Integer.parseInt(p1);
			Color color = c1;

			if (update && study != null) {
				Vector newParam = new Vector();
				newParam.add(new Integer(interval));
				newParam.add(color);
				study.setParams(newParam);
			} else {
				int org_panel = this.selectPane(select);
				Study ta = this.chart.addCanvasTA(21, interval, color);
				return new StudyReturnSet(ta, org_panel);
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return null;
	}

}
