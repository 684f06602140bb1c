package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.Study;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FunctionControl;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.DialogGeneralEdit;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.market.common.ChartData;
import com.zalrilio.market.common.MessageConst;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.filechooser.FileFilter;

/**
 * Chart panel that bridges the FXTAChart widget with the surrounding app. Menu items and toolbar
 * toggle buttons are kept in step by the handlers below, and each handler that changes chart state
 * calls updateChart afterwards so the change is repainted.
 */
public class PanelTAChartControl extends JPanel implements ZoomListener, AdjustmentListener, StreamProductTradingListener, PointValueListener, StudySelectedListener, IFXPanel, MessageConst.QuoteData_Interval 
{
	private static Logger logger = Logger.getLogger("PanelTAChartControl");
	private Font font = new Font("Arial", 0, 10);
	private int barWidth = 1;
	private int barSpacing = 1;
	private boolean showGrid = true;
	private boolean showLegend = true;
	private boolean showLimitOpen = false;
	private boolean showLimitSettle = false;
	private Locale[] locales = 
	{
		new Locale("en", "US"), new Locale("zh", "TW")
	};
	private static Random random = new Random();
	private ArrayList itemList = new ArrayList();
	private JPopupMenu popupMenu = new JPopupMenu();
	private Study study;
	private RS resources;
	private List outstandingOrders;
	private List limitOpenOrders;
	private List limitSettleOrders;
	/**
	 * Mouse-pressed events (id 501, MOUSE_PRESSED) go first to the outer panel. If
	 * dispatchMouseEvent returns false, the chart never sees the press.
	 */
	private FXTAChart chart = new FXTAChart()
	{
		@Override
		protected final void processMouseEvent(MouseEvent event)
		{
			boolean dispatch = true;
			if (event.getID() == 501)
			{
				dispatch = PanelTAChartControl.dispatchMouseEvent(PanelTAChartControl.this, event);
			}
			if (dispatch)
			{
				super.processMouseEvent(event);
			}
		}
	};
	private JCheckBoxMenuItem gridItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem gridItem2 = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem pane2Item = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem pane3Item = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem pane4Item = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem pane5Item = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem autoScaleItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem crosshairItem = new JCheckBoxMenuItem();
	private JRadioButtonMenuItem lineToolMenuItem = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem timeframeItem4 = new JRadioButtonMenuItem();
	private IFXJToggleButton crossHairButton = new IFXJToggleButton();
	private IFXJToggleButton cumulativeButton = new IFXJToggleButton();
	private IFXJToggleButton gridButton = new IFXJToggleButton();
	private IFXJToggleButton toggleButton7 = new IFXJToggleButton();
	private IFXJToggleButton lineToolButton = new IFXJToggleButton();
	private ControlManager controlManager;
	private int chartInterval;
	private ChartDataView chartDataView = new ChartDataView();
	private FunctionControl functionControl;
	private boolean chartShifted;
	private boolean autoScroll = false;
	private double minValue = 0.0D;
	private double shiftDownRateLevel1 = 0.02D;
	private double shiftDownRateLevel2 = 0.1D;
	private double decayFactor = 0.3D;
	private double scaleFactor = 1.0D;
	private double retentionRate = 0.98D;
	private double shiftUpRateLevel2 = 0.7D;
	private double shiftUpRateLevel3 = 0.5D;
	private int optionIndex1 = 0;
	private int optionIndex2 = 0;

	/**
	 * Modal dialog used to pick shift-down and shift-up levels. doApply is empty because the
	 * caller reads the chosen values after the dialog closes.
	 */
	private final class DialogShiftDownEdit extends DialogGeneralEdit
	{
		public AppletMain applet;
		public String title;

		public DialogShiftDownEdit(AppletMain applet, Frame frame, String title, boolean modal, boolean closable, boolean sizable)
		{
			super(frame, title, modal, closable, PanelTAChartControl.getRS(PanelTAChartControl.this));
			setResizable(false);
			this.applet = applet;
			this.title = title;
		}

		/**
		 * Widens the dialog so the whole title fits: the title's text width plus 50 pixels, or the
		 * packed width if that is larger. For example, a 120-pixel title on a 100-pixel dialog
		 * gives 170. The second pack lays the dialog out again at the new preferred size.
		 */
		@Override
		public final void pack()
		{
			super.pack();
			if (this.applet != null)
			{
				FontMetrics metrics = this.applet.getFontMetrics(this.applet.getCurrentFont());
				int i = metrics.stringWidth(this.title) + 50;
				Dimension dimension = new Dimension(Math.max(i, this.getWidth()), this.getHeight());
				this.setPreferredSize(dimension);
				super.pack();
			}
		}

		@Override
		public final void doApply()
		{
		}
	}

	/**
	 * Puts a rendered chart image on the clipboard. It offers only imageFlavor, so asking for any
	 * other flavor throws UnsupportedFlavorException.
	 */
	final class ImageSelection implements Transferable, ClipboardOwner 
	{
		private Image image;

		public ImageSelection(Image image)
		{
			this.image = image;
		}

		public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (flavor.equals(DataFlavor.imageFlavor))
			{
				return this.image;
			}
			else
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}

		public final boolean isDataFlavorSupported(DataFlavor flavor)
		{
			if (flavor.equals(DataFlavor.imageFlavor))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public final DataFlavor[] getTransferDataFlavors()
		{
			DataFlavor[] flavors = new DataFlavor[]
			{
				DataFlavor.imageFlavor
			};
			return flavors;
		}

		public final void lostOwnership(Clipboard clipboard, Transferable transferable)
		{
		}
	}

	final class SaveFileFilter extends FileFilter 
	{
		String description;
		String[] extensions;
		String defaultExtension;

		/**
		 * The empty defaults are overwritten at once by the arguments, so a null argument stays
		 * null.
		 */
		public SaveFileFilter(String description, String[] extensions, String defaultExtension)
		{
			this.description = "";
			this.extensions = new String[0];
			this.defaultExtension = "";
			this.description = description;
			this.extensions = extensions;
			this.defaultExtension = defaultExtension;
		}

		/**
		 * Directories are always accepted so the user can browse into them. A file is accepted
		 * only if its extension is in the list. The extension is lowercased before comparing, so
		 * the listed extensions must themselves be lowercase.
		 */
		@Override
		public final boolean accept(File file)
		{
			if (file.isDirectory())
			{
				return true;
			}
			else
			{
				String extension = null;
				String name = file.getName();
				int idx = name.lastIndexOf('.');
				// A dot at index 0 (for example ".csv") or a trailing dot does not count as an
				// extension, so such files are rejected.
				if ((idx > 0) && (idx < name.length() - 1))
				{
					extension = name.substring(idx + 1).toLowerCase();
				}

				String ext = extension;
				if (ext != null)
				{
					for (int i = 0; i < this.extensions.length; ++i)
					{
						if (ext.equals(this.extensions[i]))
						{
							return true;
						}
					}

					return false;
				}
				else
				{
					return false;
				}
			}
		}

		@Override
		public final String getDescription()
		{
			return this.description;
		}

		public final String getDefaultExtension()
		{
			return this.defaultExtension;
		}
	}

	/////////////////////////////////////
	// Menu and button events handle start
	/////////////////////////////////////
	private void exportCsv(ActionEvent event)
	{
		// Exports the current chart data as CSV. Any failure, including an unexpected chooser
		// result, is caught below and shown as an error popup.
		try
		{
			if (this.chartDataView.getChartData() == null)
			{
				MessagePopup mp = new MessagePopup(this, this.resources.t("Error"), this.resources.t("No data can export!"), 0, this.resources, null, 1);
				mp.show();
				return;
			}
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new SaveFileFilter("CSV (*.csv)", new String[]
			{
				"csv"
			}, "csv"));
			int ret = fileChooser.showSaveDialog(this);
			File file;
			String fileName;
			String extension;
			switch (ret) 
			{
				case JFileChooser.APPROVE_OPTION:
					file = fileChooser.getSelectedFile();

					Object[] options =
					{
						this.resources.t("OK"), this.resources.t("Cancel")
					};
					// Overwrite is confirmed only when the chosen file already exists. Choosing
					// anything other than OK aborts without writing.
					if
					(
						file.exists() &&
						JOptionPane.showOptionDialog(this, this.resources.t("Confirm Overwrite"), this.resources.t("Confirm Overwrite"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION
					)
					{
						return;
					}
					fileName = file.getName();
					if (fileName == null)
					{
						return;
					}
					extension = "csv";

					if (fileChooser.getFileFilter() instanceof SaveFileFilter)
					{
						extension = ((SaveFileFilter) fileChooser.getFileFilter()).getDefaultExtension();
					}
					extension = "." + extension;

					// The extension is appended only to a new file whose path lacks it. An
					// existing file keeps its name exactly as chosen, even without the extension.
					fileName = file.getPath() + ((file.exists()) ? "" : (file.getPath().endsWith(extension) ? "" : extension));

					ChartData chartData = this.chartDataView.getChartData();
					int decimalPoint = chartData.getDecimalPoint();
					double[][] mds = chartData.getRawData();
					int size = chartData.getRecordCount();
					Date date = new Date();
					StringBuffer buffer = new StringBuffer();
					SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS", Locale.ENGLISH);
					// interval 0 holds tick data, the others OHLC bars
					if (this.chartInterval == 0)
					{
						buffer.append("Time,Tick\r\n");
					}
					else
					{
						buffer.append("Time,Open,High,Low,Close\r\n");
					}

					for (int i = 0; i < size; i++)
					{
						// Row 0 of the raw data holds timestamps as epoch milliseconds stored in
						// doubles. They are rounded before being formatted.
						date.setTime(Math.round(mds[0][i]));
						// The time is written as ="..." so that spreadsheet programs keep it as
						// text rather than reparsing the date.
						buffer.append("=\"").append(sdf.format(date)).append("\"");
						if (this.chartInterval == 0)
						{
							double bid = mds[1][i];
							buffer.append(",").append(bid);
						}
						else
						{
							BigDecimal open = new BigDecimal(mds[1][i]);
							// Rounding mode 4 is ROUND_HALF_UP. With 3 decimal points, 1.23450
							// becomes 1.235. new BigDecimal(double) keeps the binary expansion of
							// the double, so the scale is set before printing.
							open = open.setScale(decimalPoint, 4);
							buffer.append(",").append(open);
							BigDecimal high = new BigDecimal(mds[2][i]);
							high = high.setScale(decimalPoint, 4);
							buffer.append(",").append(high);
							BigDecimal low = new BigDecimal(mds[3][i]);
							low = low.setScale(decimalPoint, 4);
							buffer.append(",").append(low);
							BigDecimal close = new BigDecimal(mds[4][i]);
							close = close.setScale(decimalPoint, 4);
							buffer.append(",").append(close);
						}

						buffer.append("\r\n");
					}

					FileOutputStream out = new FileOutputStream(new File(fileName), false);
					try 
					{
						// getBytes uses the platform default charset.
						out.write(buffer.toString().getBytes());
						// The break runs after the finally block closes the stream, so the switch
						// does not fall through into CANCEL_OPTION.
						break;
					}
					finally 
					{
						out.close();
					}
				case JFileChooser.CANCEL_OPTION:
					break;
				default:
					// ERROR_OPTION and any other chooser result are turned into an exception so
					// they take the shared error path.
					throw new Exception();
			}

		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Err in exporting chart data", e);
			MessagePopup mp = new MessagePopup(this, this.resources.t("Error"), this.resources.t("Chart Exporting Fail, cannot write file"), 0, this.resources, null, 1);
			mp.show();
		}
	}

	/**
	 * Renders the chart at the given size and saves it in the format of the selected filter. The
	 * jpg default applies only if the filter is not a SaveFileFilter.
	 */
	private void saveChartImage(Dimension dimension)
	{
		try
		{
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new SaveFileFilter("Bitmap (*.bmp)", new String[]
			{
				"bmp"
			}, "bmp"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("PNG (*.png)", new String[]
			{
				"png"
			}, "png"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("JPEG (*.jpg;*.jpeg;*.jpg)", new String[]
			{
				"jpg", "jpeg"
			}, "jpg"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("GIF (*.gif)", new String[]
			{
				"gif"
			}, "gif"));
			int ret = fileChooser.showSaveDialog(this);

			switch (ret) 
			{
				case JFileChooser.APPROVE_OPTION:
					File file = fileChooser.getSelectedFile();

					Object[] options =
					{
						this.resources.t("OK"), this.resources.t("Cancel")
					};
					if
					(
						file.exists() &&
						JOptionPane.showOptionDialog(this, this.resources.t("Confirm Overwrite"), this.resources.t("Confirm Overwrite"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION
					)
					{
						return;
					}
					String fileName = file.getName();
					if (fileName == null)
					{
						return;
					}
					String extension = "jpg";

					if (fileChooser.getFileFilter() instanceof SaveFileFilter)
					{
						extension = ((SaveFileFilter) fileChooser.getFileFilter()).getDefaultExtension();
					}
					String suffix = "." + extension;

					// Same rule as for CSV: the suffix is appended only to files that don't exist
					// yet and lack it.
					fileName = file.getPath() + ((file.exists()) ? "" : (file.getPath().endsWith(suffix) ? "" : suffix));

					Image image = createImage(dimension.width, dimension.height);
					Graphics graphics = image.getGraphics();
					this.chart.drawChart(graphics, dimension);

					// The cast relies on Component.createImage returning a BufferedImage.
					// createImage returns null for a component that isn't displayable, and the
					// failure then ends in the catch.
					ImageIO.write((BufferedImage) image, extension, new File(fileName));
					break;
				case JFileChooser.CANCEL_OPTION:
					break;
				default:
					throw new Exception();
			}

		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Err in save chart", e);
			MessagePopup mp = new MessagePopup(
							this,
							this.resources.t("Error"),
							this.resources.t("Chart Saving Fail, cannot write file"), 0, this.resources, null, 1);
			mp.show();
		}
	}

	/**
	 * No check for empty chart data is made here. The rendered image is handed to the system
	 * clipboard, and the selection object itself is the owner.
	 */
	private void copyChartToClipboard(Dimension dimension)
	{
		Image image = createImage(dimension.width, dimension.height);
		Graphics graphics = image.getGraphics();
		this.chart.drawChart(graphics, dimension);

		Transferable trans = new ImageSelection(image);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(trans, (ClipboardOwner) trans);
	}

	private void onPrintChart(ActionEvent event)
	{
		printChart();
	}

	/**
	 * Prints the chart landscape on A4 through the native print dialog. Nothing happens if there
	 * is no chart data or the dialog is cancelled.
	 */
	public void printChart()
	{
		if (this.chart.getChartData() == null)
		{
			logger.info("No data to print.");
			return;
		}

		// Get page setting
		PageAttributes page = new PageAttributes();
		page.setMedia(PageAttributes.MediaType.A4);
		page.setOrientationRequested(PageAttributes.OrientationRequestedType.LANDSCAPE);

		// Set job attributes
		JobAttributes job = new JobAttributes();
		job.setDialog(JobAttributes.DialogType.NATIVE);

		// Create print job
		PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob(getOwnerFrame(), getOwnerFrame().getTitle(), job, page);
		if (pjob == null)
		{
			logger.info("Cannot get a print job.");
			return; // return due to cancel or other errors
		}

		// Gets graphics for the page
		Graphics pg = pjob.getGraphics();
		pg.setFont(new Font("Arial", 1, 15));
		FontMetrics metrics = pg.getFontMetrics();
		int fontHeight = metrics.getHeight();
		Dimension dimension = pjob.getPageDimension();
		// Leaves a 20-pixel side margin on each side. The vertical space removes 50 pixels plus
		// one line of the 15-point title font for the header.
		dimension.width -= 40;
		dimension.height -= (50 + fontHeight);

		Image image = createImage(dimension.width, dimension.height);
		Graphics graphics = image.getGraphics();
		this.chart.drawChart(graphics, dimension);
		// The chart is drawn below the header line: with a font height of 18, it starts at y=48,
		// below the rule drawn at y=43.
		pg.drawImage(image, 20, 30 + fontHeight, this);

		// Get title
		AppletMain applet = this.controlManager.getApplet();
		String title = applet.getAppletTitle();

		// Get icon
		ImageIcon icon = Helper.getImageIcon(getClass(), this.functionControl.getString("mainFrameIcon"));
		// The icon is scaled to two-thirds of the font height. With a font height of 18 it is 12
		// by 12 pixels.
		int h = fontHeight * 2 / 3;
		int w = fontHeight * 2 / 3;
		int titleMargin = 0;
		if (icon != null)
		{
			titleMargin = 5 + w;

			// Draw icon
			BufferedImage bImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

			Graphics2D graphics2D = bImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.setColor(Color.white);
			graphics2D.fillRect(0, 0, w, h);
			graphics2D.drawImage(icon.getImage(), 0, 0, w, h, null);
			// The icon is painted onto a white background first, so transparent areas print white.
			// Width and height are passed here in the order h, w, which only matters if they ever
			// differ.
			pg.drawImage(bImage, fontHeight + dimension.width - w, 20 + fontHeight - h, h, w, null);
		}
		// The title is right-aligned and placed left of the icon. titleMargin is 0 when there is
		// no icon.
		pg.drawString(title, dimension.width + fontHeight - metrics.stringWidth(title) - titleMargin, 20 + fontHeight);
		pg.drawLine(20, 25 + fontHeight, 20 + dimension.width, 25 + fontHeight);

		// dispose the graphics
		pg.dispose();
		// dispose sends the page, and end finishes the job. Both are needed before the printer
		// receives anything.
		pjob.end();
	}

	private void resetLayout(ActionEvent event)
	{
		setupMainLayout();
	}

	/**
	 * The cached list is cleared before reloading, so initOutstandOrderList(true) fetches it
	 * fresh. The two reload handlers below follow the same order.
	 */
	private void reloadOutstandOrders(ActionEvent event)
	{
		this.outstandingOrders = null;
		initOutstandOrderList(true);
		this.chart.updateChart();
	}

	private void reloadLimitOpenOrders(ActionEvent event)
	{
		this.limitOpenOrders = null;
		initLimitOpenList(true);
		this.chart.updateChart();
	}

	private void reloadLimitSettleOrders(ActionEvent event)
	{
		this.limitSettleOrders = null;
		initLimitSettleList(true);
		this.chart.updateChart();
	}

	/**
	 * FXTAChart exposes only a toggle, so the chart's current state is checked first. The toggle
	 * runs only when the menu and chart disagree, which keeps repeated events from flipping the
	 * grid back.
	 */
	private void toggleGrid(ItemEvent event)
	{
		this.gridButton.setSelected(this.gridItem2.isSelected());
		if ((this.gridItem2.isSelected()) && (!this.chart.isShowGrid()))
		{
			this.chart.toggleShowGrid();
			this.chart.updateChart();
		}
		else
		{
			if ((this.gridItem2.isSelected()) || (!this.chart.isShowGrid()))
			{
				return;
			}

			this.chart.toggleShowGrid();
			this.chart.updateChart();
		}
	}

	private void toggleVerticalGrid(ItemEvent event)
	{
		this.toggleButton7.setSelected(this.gridItem.isSelected());
		if ((this.gridItem.isSelected()) && (!this.chart.isShowVerticalGrid()))
		{
			this.chart.toggleShowVerticalGrid();
			this.chart.updateChart();
		}
		else
		{
			if ((this.gridItem.isSelected()) || (!this.chart.isShowVerticalGrid()))
			{
				return;
			}

			this.chart.toggleShowVerticalGrid();
			this.chart.updateChart();
		}
	}

	private void togglePane2(ActionEvent event)
	{
		this.chart.setPaneVisible(2, this.pane2Item.isSelected());
		this.chart.updateChart();
	}

	private void togglePane3(ActionEvent event)
	{
		this.chart.setPaneVisible(3, this.pane3Item.isSelected());
		this.chart.updateChart();
	}

	private void togglePane4(ActionEvent event)
	{
		this.chart.setPaneVisible(4, this.pane4Item.isSelected());
		this.chart.updateChart();
	}

	private void togglePane5(ActionEvent event)
	{
		this.chart.setPaneVisible(5, this.pane5Item.isSelected());
		this.chart.updateChart();
	}

	private void toggleCrossHair(ItemEvent event)
	{
		// The crosshair button and chart follow autoScaleItem, not crosshairItem. The pairing of
		// fields in the toggle handlers must be kept as written.
		this.crossHairButton.setSelected(this.autoScaleItem.isSelected());
		if (this.autoScaleItem.isSelected())
		{
			this.chart.enableCrossHair(true);
		}
		else
		{
			this.chart.enableCrossHair(false);
		}
		this.chart.updateChart();
	}

	private void toggleCumulative(ItemEvent event)
	{
		// The cumulative state follows crosshairItem. Changing it reloads the chart data, not just
		// a repaint.
		this.cumulativeButton.setSelected(this.crosshairItem.isSelected());
		if (this.crosshairItem.isSelected())
		{
			this.chartShifted = true;
		}
		else
		{
			this.chartShifted = false;
		}

		loadChartData(true);
	}

	/**
	 * Does nothing until a control manager is set. Cancelling leaves the previous levels
	 * untouched.
	 */
	private void showShiftDialog(ActionEvent event)
	{
		if (this.controlManager == null)
		{
			return;
		}

		DialogShiftDownEdit dialog = new DialogShiftDownEdit(this.controlManager.getApplet(), getOwnerFrame(), this.resources.t("Shift"), true, false, false);
		ArrayList options = new ArrayList(4);
		options.add(this.resources.t("No Shift"));
		options.add(this.resources.t("Level 1"));
		options.add(this.resources.t("Level 2"));
		options.add(this.resources.t("Level 3"));

		dialog.addField("Shift Down", this.resources.t("Shift Down"), (String) options.get(this.optionIndex1), options, true, false, null);
		dialog.addField("Shift Up", this.resources.t("Shift Up"), (String) options.get(this.optionIndex2), options, true, false, null);

		dialog.pack();

		Helper.show(this, dialog, true);

		if (dialog.isCancelled())
		{
			return;
		}

		this.autoScroll = false;
		// The index is looked up from the translated text. Index 0 means no shift; -1 (text not
		// found) falls to the default rates in applyShift.
		this.optionIndex1 = options.indexOf(dialog.getNewString("Shift Down"));
		this.optionIndex2 = options.indexOf(dialog.getNewString("Shift Up"));

		applyShift();
	}

	/**
	 * Any non-zero level turns auto-scroll on. showShiftDialog resets it to false first, so
	 * choosing No Shift for both turns it off.
	 */
	private void applyShift()
	{
		if ((this.optionIndex2 != 0) || (this.optionIndex1 != 0))
		{
			this.autoScroll = true;
		}

		this.chart.setShiftDown(this.autoScroll);

		// Shift-down levels 1 to 3 use rates 0.02, 0.1 and 0.3. Otherwise the rate is 0.0.
		switch (this.optionIndex1)
		{
			case 1:
				this.chart.setShiftDownRate(this.shiftDownRateLevel1);
				break;
			case 2:
				this.chart.setShiftDownRate(this.shiftDownRateLevel2);
				break;
			case 3:
				this.chart.setShiftDownRate(this.decayFactor);
				break;
			default:
				this.chart.setShiftDownRate(this.minValue);
		}

		// Shift-up levels 1 to 3 use rates 0.98, 0.7 and 0.5. Otherwise the rate is 1.0.
		switch (this.optionIndex2)
		{
			case 1:
				this.chart.setShiftUpRate(this.retentionRate);
				break;
			case 2:
				this.chart.setShiftUpRate(this.shiftUpRateLevel2);
				break;
			case 3:
				this.chart.setShiftUpRate(this.shiftUpRateLevel3);
				break;
			default:
				this.chart.setShiftUpRate(this.scaleFactor);
		}

		this.chart.updateChart();
	}

	/**
	 * Unlike the draw-tool handlers, this one changes the tool without calling updateChart.
	 */
	private void toggleLineTool(ItemEvent event)
	{
		this.lineToolButton.setSelected(this.lineToolMenuItem.isSelected());
		if (this.lineToolMenuItem.isSelected())
		{
			this.chart.setCurrentTool(3);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
	}

	private void zoomOut(ActionEvent event)
	{
		this.chart.zoomOutChart();
		this.chart.updateChart();
		// After zooming out, the chosen timeframe no longer matches, so its menu item is
		// deselected.
		this.timeframeItem4.setSelected(false);
	}

	/////////////////////////////////////
	// DrawTool Start
	/////////////////////////////////////
	private void togglePointerTool(ItemEvent event)
	{
		this.toggleButton8.setSelected(this.styleItem1.isSelected());
		if (styleItem1.isSelected())
		{
			this.chart.setCurrentTool(0);
			chart.updateChart();
		}
	}

	private void toggleHorizontalLineTool(ItemEvent event)
	{
		this.toggleButton9.setSelected(this.selectDrawnLineItem.isSelected());
		if (selectDrawnLineItem.isSelected())
		{
			this.chart.setCurrentTool(10);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	private void toggleVerticalLineTool(ItemEvent event)
	{
		this.toggleButton10.setSelected(this.handToolItem.isSelected());
		if (handToolItem.isSelected())
		{
			this.chart.setCurrentTool(11);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	private void toggleTrendLineTool(ItemEvent event)
	{
		this.toggleButton12.setSelected(this.styleItem5.isSelected());
		if (styleItem5.isSelected())
		{
			this.chart.setCurrentTool(1);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	private void toggleRulerTool(ItemEvent event)
	{
		this.toggleButton13.setSelected(this.styleItem6.isSelected());
		if (styleItem6.isSelected())
		{
			this.chart.setCurrentTool(13);
		}
		else
		{
			this.chart.setCurrentTool(0);
		}
		chart.updateChart();
	}

	/**
	 * Always returns to tool 0, whatever the item's state.
	 */
	private void clearToolSelection(ItemEvent event)
	{
		this.toggleButton14.setSelected(this.styleItem7.isSelected());
		this.chart.setCurrentTool(0);
		chart.updateChart();
	}

	/////////////////////////////////////
	// DrawTool End
	/////////////////////////////////////
	private void clearPrimaryHorizontalLines()
	{
		for (int i = 0; i < this.outstandingLines.size(); i++)
		{

			this.chart.removeHorizontalLine(this.outstandingLines.get(i));
		}
		this.outstandingLines.clear();
	}

	private void clearSecondaryHorizontalLines()
	{
		for (int i = 0; i < this.histogramList.size(); i++)
		{

			this.chart.removeHorizontalLine(this.histogramList.get(i));
		}
		this.histogramList.clear();
	}

	private void clearTertiaryHorizontalLines()
	{
		for (int i = 0; i < this.horizontalLines.size(); i++)
		{

			this.chart.removeHorizontalLine(this.horizontalLines.get(i));
		}
		this.horizontalLines.clear();
	}
}
