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
import java.util.Random;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

// Control for Technical Analysis chart
//
public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener, StreamProductTradingListener, PointValueListener, StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval {


	// Controls and flags
	private int barWidth = 1;
	private int barSpacing = 1;
	private boolean active = true;

	/**
	 * Palette for random default colors; the CCI study picks from it when no color is saved.
	 */
	public static final Color[] ALL_COLORS = { Color.blue, Color.red, Color.cyan.darker(), Color.yellow.darker(), Color.green, Color.pink.darker(), Color.orange,
			Color.magenta, Color.darkGray, Color.white.darker(), Color.gray };

	private static Random random = new Random();

	private Study study;
	private RS resources;


	// Controls

	private JLabel statusLabel2 = new JLabel();
	private JLabel infoLabel = new JLabel();

	private JMenu studyMenu;
	private JMenuItem addStudyItem2;
	private JMenuItem detachMenuItem;


	private JMenu buyOrderMenu;
	private JMenuItem addLimitOpenItem;
	private JMenuItem addLimitSettleItem;

	/** Create the chart instance. */
	private FXTAChart chart = new FXTAChart() {
		protected final void processMouseEvent(MouseEvent mouseevent) {
			boolean flag = true;
			// 501 is MouseEvent.MOUSE_PRESSED. Only presses go to dispatchMouseEvent first, and
			// the chart's own handling runs only if that call returns true. All other mouse events
			// reach the chart unchanged.
			if (mouseevent.getID() == 501)
				flag = dispatchMouseEvent(PanelTAChartControl.this, mouseevent);
			if (flag)
				super.processMouseEvent(mouseevent);
		}
	};
	private ControlManager controlManager;
	private boolean editable;

	/**
	 * Pairs a newly created study with the pane index chosen by selectPane.
	 */
	final class StudyReturnSet {
		public Study study;
		public int index;

		public StudyReturnSet(Study study, int index) {
			this.study = study;
			this.index = index;
		}
	}

	/**
	 * Show parameter setting dialog for Alligator Study and if user confirm it
	 * will be added to chart. If user cancels the dialog, no study is created.
	 * If readOnly is set and a study is given, only its parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAlligator(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		String jawPeriod = "13";
		String teethPeriod = "8";
		String lipsPeriod = "5";
		// Final copies of the period strings, so the anonymous dialog subclass below can capture
		// them.
		String preJawPeriod = jawPeriod;
		String preTeethPeriod = teethPeriod;
		String preLipsPeriod = lipsPeriod;
		Color jawColor = Color.blue;
		Color teethColor = Color.red;
		Color lipsColor = Color.green;

		// Saved parameters replace the defaults only when exactly six entries are present. Entries
		// are read in order: jaw, teeth and lips periods as strings, then their three colors.
		if (params != null && params.size() == 6) {
			try {
				jawPeriod = (String) params.get(0);
				teethPeriod = (String) params.get(1);
				lipsPeriod = (String) params.get(2);
				jawColor = (Color) params.get(3);
				teethColor = (Color) params.get(4);
				lipsColor = (Color) params.get(5);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Alligator"), true, this.editable, readOnly, reference,
					oldStudyId) {

				@Override
				public final Vector getNewParams() {

					// Periods are not fields in this dialog, so the returned vector always carries
					// the periods in effect when the dialog opened.
					String newJawPeriod = preJawPeriod;
					String newTeethPeriod = preTeethPeriod;
					String newLipsPeriod = preLipsPeriod;

					Color jawColor;
					Color teethColor;
					Color lipsColor;

					jawColor = (Color) getNewValue("Color1");
					teethColor = (Color) getNewValue("Color2");
					lipsColor = (Color) getNewValue("Color3");

					Vector params = new Vector();
					params.add(newJawPeriod); // #0 Jaw Time Periods
					params.add(newTeethPeriod); // #1 Teeth Time Periods
					params.add(newLipsPeriod); // #2 Lips Time Periods
					params.add(jawColor); // #3 Jaw Color
					params.add(teethColor); // #4 Teeth Color
					params.add(lipsColor); // #5 Lips Color
					return params;
				}
			};

			dialog.addField("Color1", resources.t("Alligator's Jaw Color").concat(" : "), jawColor, null, true, false, null);
			dialog.addField("Color2", resources.t("Alligator's Teeth Color").concat(" : "), teethColor, null, true, false, null);
			dialog.addField("Color3", resources.t("Alligator's Lips Color").concat(" : "), lipsColor, null, true, false, null);

			dialog.pack();

			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			// Only the three colors are read back; the period strings kept above are what gets
			// parsed below.
			jawColor = (Color) dialog.getNewValue("Color1");
			teethColor = (Color) dialog.getNewValue("Color2");
			lipsColor = (Color) dialog.getNewValue("Color3");
		}

		try {
			// A non-numeric period throws NumberFormatException, which makes the method return
			// null without creating or modifying anything.
			int jawPeriodInt = Integer.parseInt(jawPeriod);
			int teethPeriodInt = Integer.parseInt(teethPeriod);
			int lipsPeriodInt = Integer.parseInt(lipsPeriod);

			Color jaw = jawColor;
			Color teeth = teethColor;
			Color lips = lipsColor;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(new Integer(jawPeriodInt));
				newParams.add(new Integer(teethPeriodInt));
				newParams.add(new Integer(lipsPeriodInt));
				newParams.add(jaw);
				newParams.add(teeth);
				newParams.add(lips);
				reference.setParams(newParams);

				// no study available to return
				return null;
			}

			// create
			int n = selectPane(pane);
			// The leading number is the study-type code passed to addCanvasTA; the remaining
			// arguments follow the order this overload expects.
			Study study = chart.addCanvasTA(51, jawPeriodInt, jaw, teethPeriodInt, teeth, lipsPeriodInt, lips);

			// return newly created instance and index
			return new StudyReturnSet(study, n);

		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Average Directional Index - ADX Study and
	 * if user confirm it will be added to chart. If user cancels the dialog, no
	 * study is created. If readOnly is set and a study is given, only its
	 * parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAdx(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		String period = "14";
		Color adxColor = Color.blue;
		Color pdiColor = Color.green;
		Color mdiColor = Color.red;
		// At least four entries are required: period string, then ADX, +DI and -DI colors. Extra
		// entries are ignored.
		if (params != null && params.size() >= 4) {
			try {
				period = (String) params.get(0);
				adxColor = (Color) params.get(1);
				pdiColor = (Color) params.get(2);
				mdiColor = (Color) params.get(3);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Average Directional Index - ADX"), true, this.editable,
					readOnly, reference, oldStudyId) {
				@Override
				public final Vector getNewParams() {
					// The interval is read as text; it is parsed to int only after the dialog
					// closes.
					String p = getNewString("Interval1");

					Color vadx, vpdi, vmdi;
					vadx = (Color) getNewValue("Color1");
					vpdi = (Color) getNewValue("Color2");
					vmdi = (Color) getNewValue("Color3");

					Vector params = new Vector();
					params.add(p); // #0
					params.add(vadx); // #1
					params.add(vpdi); // #2
					params.add(vmdi); // #3
					return params;
				}
			};

			// The NumberValidator is attached to the interval field, and Integer.parseInt below is
			// still caught in case the text is not an integer.
			dialog.addField("Interval1", resources.t("ADX Interval").concat(" : "), period, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("Average Directional Index").concat(" : "), adxColor, null, true, false, null);
			dialog.addField("Color2", resources.t("Positive Directional Indicator").concat(" : "), pdiColor, null, true, false, null);
			dialog.addField("Color3", resources.t("Negative Directional Indeicator").concat(" : "), mdiColor, null, true, false, null);
			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			period = dialog.getNewString("Interval1");
			adxColor = (Color) dialog.getNewValue("Color1");
			pdiColor = (Color) dialog.getNewValue("Color2");
			mdiColor = (Color) dialog.getNewValue("Color3");
		}

		try {
			int aInt = Integer.parseInt(period);

			Color a = adxColor;
			Color pdi = pdiColor;
			Color mdi = mdiColor;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				// Edited parameters use the same order as creation: period as Integer, then the
				// three colors.
				newParams.add(new Integer(aInt));
				newParams.add(a);
				newParams.add(pdi);
				newParams.add(mdi);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// Argument order is period, ADX color, +DI color, -DI color.
			Study study = chart.addCanvasTA(53, aInt, a, pdi, mdi);

			// return newly created instance and index
			return new StudyReturnSet(study, n);

		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Keltner Channel - KC Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addKeltner(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		Color mac = Color.white.darker();
		Color hlc = Color.blue;
		String interval = "12";
		String factor = "1.0";
		// The saved layout is interval, center color, band color, then factor. This differs from
		// the argument order of addCanvasTA below.
		if (params != null && params.size() >= 4) {
			try {
				interval = (String) params.get(0);
				mac = (Color) params.get(1);
				hlc = (Color) params.get(2);
				factor = (String) params.get(3);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Keltner Channel - KC"), true, this.editable, readOnly,
					reference, oldStudyId) {
				@Override
				public final Vector getNewParams() {
					String p, f;
					p = getNewString("Interval1");
					f = getNewString("Factor1");

					Color cma, chlb;
					cma = (Color) getNewValue("Color1");
					chlb = (Color) getNewValue("Color2");

					Vector params = new Vector();
					params.add(p); // #0
					params.add(cma); // #1
					params.add(chlb); // #2
					params.add(f); // #3
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("KC Interval").concat(" : "), interval, null, true, false, new NumberValidator());
			dialog.addField("Factor1", resources.t("High/Low Band Factor").concat(" : "), factor, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("Center Line Color").concat(" : "), mac, null, true, false, null);
			dialog.addField("Color2", resources.t("High/Low Band Color").concat(" : "), hlc, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			interval = dialog.getNewString("Interval1");
			mac = (Color) dialog.getNewValue("Color1");
			hlc = (Color) dialog.getNewValue("Color2");
			factor = dialog.getNewString("Factor1");
		}

		try {
			Color c1, c2;
			c1 = mac;
			c2 = hlc;
			int ii = Integer.parseInt(interval);
			// The factor is parsed as a double, so "1.0" or "1.5" is accepted. Invalid text ends
			// in the NumberFormatException catch and returns null.
			double f = Double.parseDouble(factor);

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(new Integer(ii));
				newParams.add(c1);
				newParams.add(c2);
				// The factor is stored as a Double in fourth position, matching the
				// saved-parameter layout.
				newParams.add(new Double(f));
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// Argument order is interval, center color, band color, factor.
			Study st = chart.addCanvasTA(54, ii, c1, c2, f);

			// return newly created instance and index
			return new StudyReturnSet(st, n);

		} catch (NumberFormatException ex) {

		}

		return null;
	}

	/**
	 * Show parameter setting dialog for Pivot Point - PP Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addPivotPoint(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		Color c1 = Color.cyan.darker();
		Color c2 = Color.orange;
		Color c3 = Color.white.darker();

		// Entry 0 is not read; the period is fixed at 1, and only the colors at positions 1 to 3
		// come from saved parameters.
		if (params != null && params.size() >= 4) {
			try {
				c1 = (Color) params.get(1);
				c2 = (Color) params.get(2);
				c3 = (Color) params.get(3);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Pivot Point - PP"), true, this.editable, readOnly, reference,
					oldStudyId) {
				@Override
				public final Vector getNewParams() {
					Color color1, color2, color3;
					color1 = (Color) getNewValue("Color1");
					color2 = (Color) getNewValue("Color2");
					color3 = (Color) getNewValue("Color3");

					Vector params = new Vector();
					// Position 0 holds the constant 1, so the vector keeps the same four-entry
					// layout that the loader above skips over.
					params.add(Integer.valueOf(1)); // #0
					params.add(color1); // #1
					params.add(color2); // #2
					params.add(color3); // #3
					return params;
				}
			};

			dialog.addField("Color1", resources.t("Pivot Point Color").concat(" : "), c1, null, true, false, null);
			dialog.addField("Color2", resources.t("Support Color").concat(" : "), c2, null, true, false, null);
			dialog.addField("Color3", resources.t("Resistant Color").concat(" : "), c3, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			c1 = (Color) dialog.getNewValue("Color1");
			c2 = (Color) dialog.getNewValue("Color2");
			c3 = (Color) dialog.getNewValue("Color3");
		}

		// Nothing here parses text, so the NumberFormatException catch cannot be reached on this
		// path.
		try {
			Color color1, color2, color3;
			color1 = c1;
			color2 = c2;
			color3 = c3;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(Integer.valueOf(1));
				newParams.add(color1);
				newParams.add(color2);
				newParams.add(color3);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// The period argument is fixed at 1; only the three colors can be changed.
			Study st = chart.addCanvasTA(55, 1, color1, color2, color3);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Awesome Oscillator - AO Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAwesomeOscillator(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {

		Color c1 = Color.green;
		Color c2 = Color.red;
		// Saved layout is rise color, then drop color. No period is involved.
		if (params != null && params.size() >= 2) {
			try {
				c1 = (Color) params.get(0);
				c2 = (Color) params.get(1);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Awesome Oscillator - AO"), true, this.editable, readOnly,
					reference, oldStudyId) {
				@Override
				public final Vector getNewParams() {
					Color color1, color2;
					color1 = (Color) getNewValue("Color1");
					color2 = (Color) getNewValue("Color2");

					Vector params = new Vector();
					params.add(color1); // #0
					params.add(color2); // #1
					return params;
				}
			};
			dialog.addField("Color1", resources.t("Rise Color").concat(" : "), c1, null, true, false, null);
			dialog.addField("Color2", resources.t("Drop Color").concat(" : "), c2, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			c1 = (Color) dialog.getNewValue("Color1");
			c2 = (Color) dialog.getNewValue("Color2");
		}

		try {
			Color color1, color2;
			color1 = c1;
			color2 = c2;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(color1);
				newParams.add(color2);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}
			int n = selectPane(pane);
			// This overload takes only the two colors after the type code.
			Study st = chart.addCanvasTA(56, color1, color2);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Commodity Channel Index - CCI Study and if
	 * user confirm it will be added to chart. If user cancels the dialog, no
	 * study is created. If readOnly is set and a study is given, only its
	 * parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addCci(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		// The default color is picked at random from ALL_COLORS, so two new CCI studies may look
		// different. Saved or dialog values override it.
		Color color = ALL_COLORS[random.nextInt(ALL_COLORS.length)];
		String interval = "14";
		if (params != null && params.size() >= 2) {
			try {
				interval = (String) params.get(0);
				color = (Color) params.get(1);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Commodity Channel Index - CCI"), true, this.editable,
					readOnly, reference, oldStudyId) {
				@Override
				public final Vector getNewParams() {
					String p = getNewString("Interval1");
					Color c = (Color) getNewValue("Color1");
					Vector params = new Vector();
					params.add(p); // #0
					params.add(c); // #1
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("CCI Interval").concat(" : "), interval, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("CCI Color").concat(" : "), color, null, true, false, null);
			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			interval = dialog.getNewString("Interval1");
			color = (Color) dialog.getNewValue("Color1");
		}

		try {
			// Only the interval needs parsing. A bad value aborts both creation and editing.
			int iInt = Integer.parseInt(interval);
			Color color1 = color;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(new Integer(iInt));
				newParams.add(color1);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			Study st = chart.addCanvasTA(27, iInt, color1);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for Adaptive Moving Average - AMA Study and if
	 * user confirm it will be added to chart. If user cancels the dialog, no
	 * study is created. If readOnly is set and a study is given, only its
	 * parameters are changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addAma(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		String period = "10";
		String fast = "2";
		String slow = "30";
		Color color = Color.red;
		// Layout is period, fast interval, slow interval, color; all three intervals are stored as
		// strings.
		if (params != null && params.size() >= 4) {
			try {

				period = (String) params.get(0);
				fast = (String) params.get(1);
				slow = (String) params.get(2);
				color = (Color) params.get(3);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("Adaptive Moving Average - AMA"), true, this.editable,
					readOnly, reference, oldStudyId) {
				@Override
				public final Vector getNewParams() {
					String p, f, s;
					p = getNewString("Interval1");
					f = getNewString("Interval2");
					s = getNewString("Interval3");
					Color c = (Color) getNewValue("Color1");
					Vector params = new Vector();
					params.add(p); // #0
					params.add(f); // #1
					params.add(s); // #2
					params.add(c); // #3
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("AMA Interval").concat(" : "), period, null, true, false, new NumberValidator());
			dialog.addField("Interval2", resources.t("Fast SC Interval").concat(" : "), fast, null, true, false, new NumberValidator());
			dialog.addField("Interval3", resources.t("Slow SC Interval").concat(" : "), slow, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("AMA Color").concat(" : "), color, null, true, false, null);
			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			period = dialog.getNewString("Interval1");
			fast = dialog.getNewString("Interval2");
			slow = dialog.getNewString("Interval3");
			color = (Color) dialog.getNewValue("Color1");
		}

		try {
			// All three intervals must parse. If any one fails, nothing is created or changed.
			int pInt = Integer.parseInt(period);
			int fInt = Integer.parseInt(fast);
			int sInt = Integer.parseInt(slow);
			Color color1 = color;

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(Integer.valueOf(pInt));
				newParams.add(Integer.valueOf(fInt));
				newParams.add(Integer.valueOf(sInt));
				newParams.add(color1);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// Argument order is period, fast, slow, color. Example with defaults: 10, 2, 30, red.
			Study st = chart.addCanvasTA(58, pInt, fInt, sInt, color1);

			// return newly created instance and index
			return new StudyReturnSet(st, n);
		} catch (NumberFormatException ex) {

		}
		return null;
	}

	/**
	 * Show parameter setting dialog for MA Envelopes - MAE Study and if user
	 * confirm it will be added to chart. If user cancels the dialog, no study is
	 * created. If readOnly is set and a study is given, only its parameters are
	 * changed.
	 * @param oldStudyId
	 *          - id of the study being edited
	 * @param pane
	 *          - pane number(chart separated as subpanes)
	 * @param params
	 *          - specified parameters on this study.
	 * @param throwDialog
	 *          - flag to indicate whether this method should throw a default
	 *          dialog or not.
	 * @param readOnly
	 *          - flag to indicate whether the given study is modified instead of
	 *          creating a new one
	 * @param reference
	 *          - study whose parameters are modified
	 * @return - study instance just created with its pane index, or null
	 */
	private StudyReturnSet addMaEnvelopes(Integer oldStudyId, int pane, Vector params, boolean throwDialog, boolean readOnly, Study reference) {
		Color mac = Color.white.darker();
		Color hlc = Color.blue;
		String interval = "12";
		String width = "3";
		// Saved layout is interval, width, center color, band color.
		if (params != null && params.size() >= 4) {
			try {
				interval = (String) params.get(0);
				width = (String) params.get(1);
				mac = (Color) params.get(2);
				hlc = (Color) params.get(3);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		if (throwDialog) {
			DialogStudyEdit dialog = new DialogStudyEdit(controlManager.getApplet(), this.getOwnerFrame(), resources.t("MA Envelopes - MAE"), true, this.editable, readOnly,
					reference, oldStudyId) {
				@Override
				public final Vector getNewParams() {
					String p, w;
					p = getNewString("Interval1");
					w = getNewString("Interval2");

					Color cma, chlb;
					cma = (Color) getNewValue("Color1");
					chlb = (Color) getNewValue("Color2");

					Vector params = new Vector();
					params.add(p); // #0
					params.add(w); // #1
					params.add(cma); // #2
					params.add(chlb); // #3
					return params;
				}
			};

			dialog.addField("Interval1", resources.t("Simple Moving Average Interval").concat(" : "), interval, null, true, false, new NumberValidator());
			// The width is an integer percentage, parsed with Integer.parseInt below, so a value
			// like 2.5 returns null.
			dialog.addField("Interval2", resources.t("High/Low Band percentage(%)").concat(" : "), width, null, true, false, new NumberValidator());
			dialog.addField("Color1", resources.t("EMA Color").concat(" : "), mac, null, true, false, null);
			dialog.addField("Color2", resources.t("High/Low Band Color").concat(" : "), hlc, null, true, false, null);

			dialog.pack();
			Helper.show(this, dialog, true);
			if (dialog.isCancelled())
				return null;

			interval = dialog.getNewString("Interval1");
			mac = (Color) dialog.getNewValue("Color1");
			hlc = (Color) dialog.getNewValue("Color2");
			width = dialog.getNewString("Interval2");
		}

		try {
			Color c1, c2;
			c1 = mac;
			c2 = hlc;
			int ii = Integer.parseInt(interval);
			int w = Integer.parseInt(width);

			// modify
			if (readOnly && reference != null) {
				Vector newParams = new Vector();
				newParams.add(Integer.valueOf(ii));
				newParams.add(Integer.valueOf(w));
				newParams.add(c1);
				newParams.add(c2);
				reference.setParams(newParams);
				// no study available to return
				return null;
			}

			int n = selectPane(pane);
			// The band width is passed between the two colors, unlike the stored order where both
			// colors come last.
			Study st = chart.addCanvasTA(59, ii, c1, w, c2);

			// return newly created instance and index
			return new StudyReturnSet(st, n);

		} catch (NumberFormatException ex) {

		}

		return null;
	}

}
