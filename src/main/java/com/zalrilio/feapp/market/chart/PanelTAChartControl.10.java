package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.market.MarketControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.NumberValidator;
import com.zalrilio.market.common.MessageConst;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class PanelTAChartControl extends JPanel implements ZoomListener,
		AdjustmentListener, StreamProductTradingListener, PointValueListener,
		StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval {
	private static Logger logger = Logger
			.getLogger(PanelTAChartControl.class.getSimpleName());

	private Font font = new Font("Arial", Font.PLAIN, 10);

	private int barWidth = 1;
	private int barSpacing = 1;
	private boolean showGrid = true;
	private boolean showLegend = true;

	private Locale[] locales = new Locale[] { new Locale("en", "US"),
			new Locale("zh", "TW") };

	public final static Color[] ALL_COLORS = { Color.blue,
			Color.red, Color.cyan.darker(), Color.yellow.darker(),
			Color.green, Color.pink.darker(), Color.orange,
			Color.magenta, Color.darkGray, Color.white.darker(),
			Color.gray };
	private static Random random = new Random();

	private JPopupMenu popupMenu = new JPopupMenu();

	private HashMap acronymColorMap = new HashMap();
	private ArrayList studyList = new ArrayList();

	private Study pane3Study;
	private Study study;
	private RS resources;

	private FXTAChart chart = new FXTAChart() {
		@Override
		protected final void processMouseEvent(MouseEvent evt) {
			// Only a mouse press goes through dispatchMouseEvent first, and a false return stops
			// the chart's own handling. All other mouse events always reach the chart.
			boolean propagate = true;

			if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
				propagate = dispatchMouseEvent(PanelTAChartControl.this, evt);
			}

			if (propagate) {
				super.processMouseEvent(evt);
			}
		}
	};

	private JMenuItem[] currencyButtons;
	private JCheckBoxMenuItem gridItem3 = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem axisItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem legendItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem limitOrderCheck = new JCheckBoxMenuItem();

	private JRadioButtonMenuItem darkItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem barTypeItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem customThemeItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem arithmeticScaleItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem chartRadioItem = new JRadioButtonMenuItem();

	private JRadioButtonMenuItem lineChartItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem barChartItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem candleChartItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem[] intervalItems;
	private JRadioButtonMenuItem[] pointValueMenuItems;

	private JCheckBoxMenuItem gridItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem gridItem2 = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem autoScaleItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem crosshairItem = new JCheckBoxMenuItem();

	private IFXJToggleButton barChartButton = new IFXJToggleButton();
	private IFXJToggleButton barChartButton2 = new IFXJToggleButton();
	private IFXJToggleButton barModeButton = new IFXJToggleButton();

	private ControlManager controlManager;
	private String productName; // current product
	private String colorSettings; // store colors for custom chart colors
	private int[] intervalValues; // interval values, one per interval menu item
	private HashMap toolSettings = new HashMap(); // map of product name to tool
													// settings string

	private boolean editable;

	private boolean chartShifted;
	private int paneSizeA = 0;
	private int endIndex = 0;

	/**
	 * This pairs a newly created study with the pane index that was chosen for it.
	 */
	final class StudyReturnSet {
		public Study study;
		public int index;

		public StudyReturnSet(Study study, int index) {
			this.study = study;
			this.index = index;
		}
	}

	// Settings are '|'-separated; studies, pane heights and tool settings
	// are read at fixed offsets from the end.
	public void setChartSettings(String string) {
		String[] saString;
		// Fewer than 12 fields means the whole restore is skipped, but the menus are still rebuilt
		// and the chart refreshed below. The -1 limit keeps trailing empty fields, so the offsets
		// counted from the end stay in place when the last fields are blank.
		if ((saString = string.split("\\|", -1)).length >= 12) {
			int index = 0;
			String currentChart = saString[index++];
			int chartType = Helper.parseInt(saString[index++]);
			int intervalValue = Helper.parseInt(saString[index++]);
			int pointValue = Helper.parseInt(saString[index++]);
			int themeMode = Helper.parseInt(saString[index++]);
			String string2 = saString[index++];
			int showAxis = Helper.parseInt(saString[index++]);
			int showGrid = Helper.parseInt(saString[index++]);
			int showVerticalGrid = Helper.parseInt(saString[index++]);
			int autoScale = Helper.parseInt(saString[index++]);

			int flag = 1;
			// With exactly 12 fields there is no arithmetic flag, so arithmetic scale (1) is the
			// default.
			if (saString.length >= 13) {
				flag = Helper.parseInt(saString[index++]);
			}
			int arithmeticMode = flag;
			// The three-character flag string exists only when there are 15 or more fields.
			// Otherwise a default is built from chartShifted, with the first flag set to '1' only
			// when the chart is shifted.
			String string4 = saString.length >= 15 ? saString[index++]
					: (this.chartShifted ? "100" : "000");

			// index is reset to 0 here and reused as a cursor into string4. Each later
			// pre-increment reads one more flag only if the string is long enough.
			crosshairItem.setSelected(string4.charAt(index = 0) == '1');
			toggleCumulative((ItemEvent) null);
			if (string4.length() > ++index) {
				// getNumericValue turns a digit character into its value, for example '3' becomes
				// 3. A non-digit gives -1, or a letter's radix value.
				this.paneSizeA = Character.getNumericValue(string4
						.charAt(index));
			}

			if (string4.length() > ++index) {
				this.endIndex = Character.getNumericValue(string4
						.charAt(index));
			}

			applyShift();
			if (chartType == 2) {
				this.lineChartItem.setSelected(true);
				this.barChartButton.setSelected(true);
				this.chart.setChartType(2);
			} else if (chartType == 1) {
				this.barChartItem.setSelected(true);
				this.barChartButton2.setSelected(true);
				this.chart.setChartType(1);
			} else if (chartType == 3) {
				this.candleChartItem.setSelected(true);
				this.barModeButton.setSelected(true);
				this.chart.setChartType(3);
			}

			int i;
			// Each selection loop stops at the first match. No match leaves the current selection
			// as it is. The point-value loop assumes POINT_VALUES is at least as long as the menu
			// item array.
			for (i = 0; i < this.currencyButtons.length; i++) {
				if (this.currencyButtons[i].getText().equals(currentChart)) {
					this.currencyButtons[i].setSelected(true);
					break;
				}
			}

			for (i = 0; i < this.intervalItems.length; i++) {
				if (this.intervalValues[i] == intervalValue) {
					this.intervalItems[i].setSelected(true);
					break;
				}
			}

			for (i = 0; i < this.pointValueMenuItems.length; i++) {
				if (MarketControlManager.POINT_VALUES[i] == pointValue) {
					this.pointValueMenuItems[i].setSelected(true);
					break;
				}
			}

			if (themeMode == 1) {
				setThemeColorMode(1);
				this.darkItem.setSelected(true);
			} else if (themeMode == 2) {
				setThemeColorMode(2);
				this.barTypeItem.setSelected(true);
			} else if (themeMode == 3) {
				// The custom theme colours are always the last field, so with theme mode 3 the
				// studies string must sit second from the end.
				this.colorSettings = saString[saString.length - 1];
				setThemeColorMode(3);
				this.customThemeItem.setSelected(true);
			}

			if (arithmeticMode == 1) {
				this.arithmeticScaleItem.setSelected(true);
			} else {
				this.chartRadioItem.setSelected(true);
			}

			// string2 must not be empty or charAt(0) throws. If it has a second character it must
			// also have a third, because charAt(2) is read whenever the length is greater than 1.
			this.gridItem3.setSelected(string2.charAt(0) == '1');
			if (string2.length() > 1) {
				this.legendItem.setSelected(string2.charAt(1) == '1');
				this.limitOrderCheck.setSelected(string2.charAt(2) == '1');
			}

			if (showAxis == 1) {
				this.axisItem.setSelected(true);
			} else {
				this.axisItem.setSelected(false);
			}

			if (showGrid == 1) {
				this.gridItem2.setSelected(true);
				// The chart offers only toggles, so the current state is checked first so that the
				// toggle lands on the requested state.
				if (!this.chart.getShowGridState()) {
					this.chart.toggleShowGrid();
				}
			} else {
				this.gridItem2.setSelected(false);
				if (this.chart.getShowGridState()) {
					this.chart.toggleShowGrid();
				}
			}

			if (showVerticalGrid == 1) {
				this.gridItem.setSelected(true);
				if (!this.chart.getShowVerticalGridState()) {
					this.chart.toggleShowVerticalGrid();
				}
			} else {
				this.gridItem.setSelected(false);
				if (this.chart.getShowVerticalGridState()) {
					this.chart.toggleShowVerticalGrid();
				}
			}

			this.autoScaleItem.setSelected(autoScale == 1);

			// Studies are read at length-2, pane heights at length-3 and tool settings at
			// length-4. These offsets count from the end, so a new field must be added before them
			// or every offset shifts.
			loadStudies(saString[saString.length - 2]);
			if (saString.length >= 14) {
				String string7 = saString[saString.length - 3];
				this.chart.setPaneHeightSetting(string7);
			}

			if (saString.length >= 15) {
				String string8 = saString[saString.length - 4];
				String[] array2;
				// Tool settings look like "product@setting~product@setting". Entries that do not
				// split into exactly two parts are dropped. All entries are kept, but only the one
				// for the current product is applied to the chart.
				if ((array2 = string8.split("~")).length > 0) {
					for (i = 0; i < array2.length; ++i) {
						String[] array3;
						if ((array3 = array2[i].split("@")).length == 2) {
							this.toolSettings.put(array3[0], array3[1]);
							if (array3[0].equals(currentChart)) {
								this.chart.setAllToolSetting(array3[1]);
							}
						}
					}
				}
			}
		}

		rebuildMenus();
		refreshChart();
	}

	/**
	 * Each '~' entry is "acronym^param^...^*ftfactor^..." and all existing tools and studies are
	 * cleared first. A bad entry is logged and skipped, so the other studies still load.
	 */
	private void loadStudies(String string) {
		this.chart.clearAllToolObjects();
		clearStudyState();
		Vector vector = parseStudies(string);

		for (int i = 0; i < vector.size(); i++) {
			try {
				String[] strings = ((String) vector.get(i)).split("\\^");
				String acronym = null;
				if (strings.length > 0) {
					acronym = strings[0];
				}

				if (acronym != null) {
					Vector params = new Vector();
					Vector factors = new Vector();
					for (int j = 1; j < strings.length; j++) {
						String str;
						if ((str = strings[j]).startsWith("*ft")) {
							factors.add(str.replaceAll("\\*ft", ""));
						} else if (str.startsWith("java.awt.Color")) {
							// A colour is read back from Color.toString form, for example
							// "java.awt.Color[r=255,g=0,b=0]" gives (255,0,0). Any other shape
							// with a count other than three is dropped, which shifts the positions
							// of the later params.
							String tempStr = str.replaceAll("java.awt.Color",
									"");

							tempStr = tempStr.replaceAll("\\[", "");
							tempStr = tempStr.replaceAll("\\]", "");

							String[] tempString;
							if ((tempString = tempStr.split(",", -1)).length == 3) {
								int r = Helper
										.parseInt((tempString[0].split("=", -1))[1]);
								int g = Helper
										.parseInt((tempString[1].split("=", -1))[1]);
								int b = Helper
										.parseInt((tempString[2].split("=", -1))[1]);

								params.add(new Color(r, g, b));
							}
						} else {
							params.add(str);
						}
					}

					// The acronym is mapped to a study id through acronymColorMap. An unknown
					// acronym passes null.
					addStudy((Integer) this.acronymColorMap.get(acronym), params, factors);
				}
			} catch (Throwable error) {
				logger.log(Level.WARNING,
						"Error parsing studies setting", error);
			}
		}
	}

	/**
	 * This builds the format that loadStudies reads. The display name comes first, then params,
	 * then factors with the "*ft" prefix, with every element ended by '^' and every study ended by
	 * '~'. The trailing '~' yields an empty last entry when parsed.
	 */
	public String getStudiesString() {
		if (this.studyList.size() > 0) {
			String string = "";
			Vector params;
			for (int i = 0; i < this.studyList.size(); i++) {
				Study study;
				// The params and factors are cloned so that inserting the display name does not
				// change the study's own vectors.
				params = (Vector) (study = (Study) this.studyList.get(i))
						.getParams().clone();
				Vector vector2 = study.getFactors() != null ? (Vector) study
						.getFactors().clone() : new Vector();
				params.add(0, study.getDisplayName().trim());

				String string3 = "";

				for (int j = 0; j < params.size(); j++) {
					string3 = string3.concat(params.get(j).toString()).concat(
							"^");
				}

				for (int j = 0; j < vector2.size(); j++) {
					string3 = string3.concat("*ft")
							.concat(vector2.get(j).toString()).concat("^");
				}

				string = string.concat(string3).concat("~");
			}

			return string;
		}

		return "";
	}

	public Vector parseStudies(String string) {
		Vector vector = new Vector();
		String[] strings = string.split("\\~", -1);
		for (int i = 0; i < strings.length; i++) {
			vector.add(strings[i]);
		}

		return vector;
	}

	/**
	 * Before joining, the map entry for the current product is refreshed from the chart, and
	 * removed if the chart has no tools. The for-update appends "key@value" after each body run,
	 * and the body puts a '~' in front of every entry except the first.
	 */
	public String getAllToolSetting() {
		String string;
		if (this.productName != null) {
			if ((string = this.chart.getAllToolSetting()) != null
					&& string.length() > 0) {
				this.toolSettings.put(this.productName, string);
			} else {
				this.toolSettings.remove(this.productName);
			}
		}

		StringBuffer stringBuffer = new StringBuffer();

		String string3;
		for (Iterator iterator = this.toolSettings.keySet().iterator(); iterator
				.hasNext(); stringBuffer = stringBuffer
				.append(string3)
				.append("@")
				.append((String) this.toolSettings
						.get(string3))) {
			string3 = (String) iterator.next();
			if (stringBuffer.length() > 0) {
				stringBuffer = stringBuffer.append("~");
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * This returns null when the dialog is cancelled, when a number fails to parse, or when an
	 * existing study is updated in place. A new study is returned only for a fresh add. Stored
	 * params must hold at least four entries to override the defaults, and the factor is read
	 * separately.
	 */
	private StudyReturnSet addBollingerStudy(Integer id,
			int paneIndex, Vector params, Vector factors, boolean askSettings,
			boolean update, Study existingStudy) {
		final String BOL_Interval = "10";
		final Color BOL_Color1 = Color.red;
		final Color BOL_Color2 = Color.blue;
		final Color BOL_Color3 = Color.green;
		final String BOL_Factor1 = "2";

		String bolInterval = BOL_Interval;
		Color bolColor1 = BOL_Color1;
		Color bolColor2 = BOL_Color2;
		Color bolColor3 = BOL_Color3;
		String bolFactor1 = BOL_Factor1;

		// A wrong type in the stored params stops the copy partway through. Values assigned before
		// the failure are kept and the rest stay at the defaults.
		if (params != null && params.size() >= 4) {
			try {
				bolInterval = (String) params.get(0);
				bolColor1 = (Color) params.get(1);
				bolColor2 = (Color) params.get(2);
				bolColor3 = (Color) params.get(3);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (factors != null && factors.size() >= 1) {
			try {
				bolFactor1 = (String) factors.get(0);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Bollinger Bands - BOL"), true, this.editable,
					update, existingStudy, id) {
				@Override
				public final Vector getStudyParams() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Color color2 = (Color) super
							.getNewValue("Color2");

					Color color3 = (Color) super
							.getNewValue("Color3");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);
					params.add(color2);
					params.add(color3);

					return params;
				}

				@Override
				public final Vector getStudyFactors() {
					String factor1 = super.getNewString("Factor1");
					Vector factors;
					(factors = new Vector()).add(factor1);

					return factors;
				}

			}).addField("Interval1",
					this.resources.t("BOL Interval").concat(" : "), bolInterval,
					null, true, false, new NumberValidator(true));
			dialogStudyEdit.addField("Color1",
					this.resources.t("UB Color").concat(" : "), bolColor1,
					null, true, false, null);
			dialogStudyEdit.addField("Color2",
					this.resources.t("MB Color").concat(" : "), bolColor2,
					null, true, false, null);
			dialogStudyEdit.addField("Color3",
					this.resources.t("LB Color").concat(" : "), bolColor3,
					null, true, false, null);
			dialogStudyEdit.addField("Factor1",
					this.resources.t("Number of Standard Deviations").concat(
							" : "), bolFactor1, null, true, false,
					new NumberValidator(true));
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			bolInterval = dialogStudyEdit
					.getNewString("Interval1");
			bolColor1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
			bolColor2 = (Color) dialogStudyEdit
					.getNewValue("Color2");
			bolColor3 = (Color) dialogStudyEdit
					.getNewValue("Color3");
			bolFactor1 = dialogStudyEdit
					.getNewString("Factor1");
		}

		try {
			int bolInterval2 = Integer.parseInt(bolInterval);
			Color bolColor1_ = bolColor1;
			Color bolColor2_ = bolColor2;
			Color bolColor3_ = bolColor3;
			// The standard-deviation factor must be a whole number. For example, "2.5" throws and
			// the study is silently not added.
			int bolFactor1_ = Integer.parseInt(bolFactor1);
			// When updating, the params are stored back as Integer and Color, not as the String
			// that was read in.
			if (update && existingStudy != null) {
				Vector vector2;
				(vector2 = new Vector()).add(new Integer(bolInterval2));
				vector2.add(bolColor1_);
				vector2.add(bolColor2_);
				vector2.add(bolColor3_);
				existingStudy.setParams(vector2);
				(vector2 = new Vector()).add(Integer.valueOf(bolFactor1_));
				existingStudy.setFactors(vector2);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(16, bolInterval2,
					bolColor1_, bolColor2_, bolColor3_, bolFactor1_),
					paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

	/**
	 * This follows the same contract as addBollingerStudy. With no stored params, the colour is
	 * picked at random from ALL_COLORS. Stored params override the defaults only when there are
	 * exactly two of them.
	 */
	private StudyReturnSet addMassIndexStudy(Integer id,
			int paneIndex, Vector params, boolean askSettings, boolean update,
			Study existingStudy) {
		final String MI_Interval = "25";
		String string = MI_Interval;
		Color color1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				string = (String) params.get(0);
				color1 = (Color) params.get(1);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Mass Index - MI"), true, this.editable,
					update, existingStudy, id) {
				@Override
				public final Vector getStudyParams() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);

					return params;
				}

			}).addField("Interval1",
					this.resources.t("MI Interval").concat(" : "), string,
					null, true, false, new NumberValidator());
			dialogStudyEdit.addField("Color1",
					this.resources.t("MI Color").concat(" : "), color1, null,
					true, false, null);
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			string = dialogStudyEdit
					.getNewString("Interval1");
			color1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
		}

		try {
			int miInterval = Integer.parseInt(string);
			Color color1_ = color1;
			if (update && existingStudy != null) {
				Vector vector;
				(vector = new Vector()).add(new Integer(miInterval));
				vector.add(color1_);
				existingStudy.setParams(vector);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(29, miInterval,
					color1_), paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

	/**
	 * This follows the same contract as addMassIndexStudy, with RSI defaults. The interval
	 * defaults to 14 and the colour is random unless exactly two params are stored.
	 */
	private StudyReturnSet addRsiStudy(Integer id, int paneIndex,
			Vector params, boolean askSettings, boolean update,
			Study existingStudy) {
		final String RSI_Interval = "14";
		String string = RSI_Interval;
		Color color1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				string = (String) params.get(0);
				color1 = (Color) params.get(1);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Relative Strength Index - RSI"), true,
					this.editable, update, existingStudy, id) {
				@Override
				public final Vector getStudyParams() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);

					return params;
				}

			}).addField("Interval1",
					this.resources.t("RSI Interval").concat(" : "), string,
					null, true, false, new NumberValidator());
			dialogStudyEdit.addField("Color1",
					this.resources.t("RSI Color").concat(" : "), color1, null,
					true, false, null);
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			string = dialogStudyEdit
					.getNewString("Interval1");
			color1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
		}

		try {
			int rsiInterval = Integer.parseInt(string);
			Color color1_ = color1;
			if (update && existingStudy != null) {
				Vector vector;
				(vector = new Vector()).add(new Integer(rsiInterval));
				vector.add(color1_);
				existingStudy.setParams(vector);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(4, rsiInterval,
					color1_), paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

	/**
	 * This follows the same contract as addMassIndexStudy, with ATR defaults. The interval
	 * defaults to 10 and the colour is random unless exactly two params are stored.
	 */
	private StudyReturnSet addAtrStudy(Integer id,
			int paneIndex, Vector params, boolean askSettings, boolean update,
			Study existingStudy) {
		final String ATR_Interval = "10";
		String string = ATR_Interval;
		Color color1 = ALL_COLORS[random.nextInt(ALL_COLORS.length)];

		if (params != null && params.size() == 2) {
			try {
				string = (String) params.get(0);
				color1 = (Color) params.get(1);
			} catch (Throwable error) {
				error.printStackTrace();
			}
		}

		if (askSettings) {
			DialogStudyEdit dialogStudyEdit;
			(dialogStudyEdit = new DialogStudyEdit(
					this.controlManager.getApplet(), getOwnerFrame(),
					this.resources.t("Average True Range - ATR"), true,
					this.editable, update, existingStudy, id) {
				@Override
				public final Vector getStudyParams() {
					String interval = super
							.getNewString("Interval1");

					Color color1 = (Color) super
							.getNewValue("Color1");

					Vector params;
					(params = new Vector()).add(interval);
					params.add(color1);

					return params;
				}

			}).addField("Interval1",
					this.resources.t("ATR Interval").concat(" : "), string,
					null, true, false, new NumberValidator());
			dialogStudyEdit.addField("Color1",
					this.resources.t("ATR Color").concat(" : "), color1, null,
					true, false, null);
			dialogStudyEdit.pack();
			Helper.show(this, dialogStudyEdit, true);
			if (dialogStudyEdit.isCancelled()) {
				return null;
			}

			string = dialogStudyEdit
					.getNewString("Interval1");
			color1 = (Color) dialogStudyEdit
					.getNewValue("Color1");
		}

		try {
			int atrInterval = Integer.parseInt(string);
			Color color1_ = color1;

			if (update && existingStudy != null) {
				Vector params2;
				(params2 = new Vector()).add(new Integer(atrInterval));
				params2.add(color1_);
				existingStudy.setParams(params2);
				return null;
			}

			paneIndex = selectPane(paneIndex);
			return new StudyReturnSet(this.chart.addCanvasTA(24, atrInterval,
					color1_), paneIndex);
		} catch (NumberFormatException numberFormatException) {
			return null;
		}
	}

}
