/*
 * Shows streamed quote prices in two side-by-side tables: a left one with bid and ask, and a right
 * one with a single price column. init registers the panel with the quote manager. The quote-data,
 * auth-reply and product-parameter callbacks then call refreshQuotes. That method works out which
 * descriptions each side shows, builds fresh 2D arrays for both models, and records each
 * description's price direction in priceDiffMap. While cells paint, the inner RenderProvider reads
 * that map to pick arrow icons and raise/drop colours. A worker thread started by init polls the
 * server once a second for the per-side description lists, then triggers one more refresh.
 */
package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXException;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.QSManager;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.AlignmentRenderer;
import com.zalrilio.feapp.ui.TableCell.CellAlignmentProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.CellIconProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.TableCell.IconRenderer;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel showing quote reference prices in a left and a right table.
 *
 */
public class PanelQuoteReference
        extends JPanel
        implements StreamProductTradingListener, IFXPanelEx
{
    private Logger logger = Logger.getLogger("PanelQuoteReference");
    /**
     * These are resource keys, not display text. Each one goes through resources.t before use,
     * both as a column header and as a key in the per-row maps. Because of this, RenderProvider
     * finds columns by comparing the translated header names.
     */
    public String NAME = "Quote-Name";
    public String CURR = "Quote-Curr.";
    public String BID = "Quote-Bid";
    public String ASK = "Quote-Ask";
    public String PRICE = "Price";
    public static final String CFD = "CFD";
    public static final String CFD_CURRENCY = "CFD Currency";
    public static final String CFD_INDEX = "CFD Index";
    /**
     * Price-direction states kept in priceDiffMap for each description. The *_B4 values mean the
     * price is unchanged now but last moved up or down. They keep the arrow icon showing while the
     * cell colour goes back to plain.
     */
    public static final String PRICE_RAISE = "priceRaise";
    public static final String PRICE_DROP = "priceDrop";
    public static final String PRICE_NULL = "priceNull_null_b4";
    public static final String PRICE_NULL_RAISE_B4 = "priceNull_raise_b4";
    public static final String PRICE_NULL_DROP_B4 = "priceNull_drop_b4";
    /**
     * Stored when a row is treated as inactive: either an N/A price pair or, with hideInactive
     * set, an "I" indicator. Icons and colours ignore it. getPriceDiff also returns it for a row
     * with no description.
     */
    public static final String NOT_ACTIVE = "NOT_ACTIVE";
    private String[] leftColumnNames;
    private String[] rightColumnNames;
    private String description;
    /**
     * Translated header lists built in init. Their order fixes the column indexes that
     * refreshQuotes writes to: CURR, BID, ASK on the left and CURR, PRICE on the right.
     */
    private ArrayList leftCurrencyHeaders;
    private ArrayList rightHeaders;
    private ArrayList fallbackLeftHeaders;
    private ArrayList fallbackRightHeaders;
    /**
     * Per-side description lists. Each All list holds every description that is currently visible
     * and allowed by that side's config. Each Selected list holds the rows actually drawn, in the
     * order the user sees them.
     */
    private ArrayList leftAllList;
    private ArrayList leftSelectedList;
    private ArrayList rightAllList;
    private ArrayList rightSelectedList;
    /**
     * The most recent product list given to, or fetched by, refreshQuotes; rows are read from it
     * in its own order.
     */
    private List streamProducts;
    private ControlManager controlManager;
    private RS resources;
    private Font font;
    private QSManager qsManager;
    private TableConfig leftTableConfig;
    private TableConfig rightTableConfig;
    /**
     * Maps a product description to its parameter object. Rebuilt from scratch by
     * rebuildProductParamMap.
     */
    private HashMap productParamMap;
    /**
     * Created as a synchronized map in init. refreshQuotes writes to it from the event thread (via
     * invokeLater) and from the settings worker thread, while RenderProvider reads it during
     * painting.
     */
    private Map priceDiffMap;
    private boolean quoteAvailable;
    /**
     * When true, refreshQuotes marks any product whose current quote indicator is "I" as
     * NOT_ACTIVE.
     */
    private boolean hideInactive;
    /**
     * Starts true in the constructor. getImageIcon checks it for every cell, so a change shows on
     * the next repaint.
     */
    private boolean arrowVisible;
    /**
     * The model column RenderProvider reads to get a row's description for the priceDiffMap
     * lookup. It keeps its default of 0, which is the CURR column in both tables.
     */
    private int diffColumn;
    /**
     * Concatenation of the sorted descriptions as of the last reconcile. init sets it to "NONE",
     * so the first real product list almost surely differs and gets reconciled.
     */
    private String lastSignature;
    private TableModel2DArray leftModel;
    private TableModel2DArray rightModel;
    private JTable leftTable;
    private JTable rightTable;
    private JLabel statusLabel;
    /**
     * Alternating row colours from ColorConfig. The raise/drop backgrounds start as the same
     * stripe colours, so only the foreground and the icon show a direction by default.
     */
    private Color evenBackground = ColorConfig.getColor("ColorTblBgAlternateEven");
    private Color evenForeground = ColorConfig.getColor("ColorTblFgAlternateEven");
    private Color oddBackground = ColorConfig.getColor("ColorTblBgAlternateOdd");
    private Color oddForeground = ColorConfig.getColor("ColorTblFgAlternateOdd");
    private Color raiseEvenBackground = ColorConfig.getColor("ColorTblBgAlternateEven");
    private Color dropEvenBackground = ColorConfig.getColor("ColorTblBgAlternateEven");
    /**
     * Filled in init from the function control. The Alt variants read the same keys as the main
     * ones, so odd and even rows get the same direction colour.
     */
    private Color raiseColor;
    private Color dropColor;
    private Color raiseOddBackground = ColorConfig.getColor("ColorTblBgAlternateOdd");
    private Color dropOddBackground = ColorConfig.getColor("ColorTblBgAlternateOdd");
    private Color raiseColorAlt;
    private Color dropColorAlt;
    private JScrollPane scrollPane;
    private JPanel tablesPanel;
    private JPanel leftTablePanel;
    private JPanel rightTablePanel;
    // for quote reference settings
    private FXResultSet quoteRefSettings = null;
    /**
     * Descriptions allowed on each side, filled by GetQuoteRefSettingWorker from the server
     * settings. While a side's list is still null, reconcileCurrencyList empties that side's
     * lists, so nothing is drawn there.
     */
    private ArrayList leftDescriptions;
    private ArrayList rightDescriptions;

    /**
     * Constructor
     *
     * @param main AppletMain
     */
//--------------------------------------------------------------------------
    public PanelQuoteReference(AppletMain main)
    {
        // Any exception while building the UI is only logged, so the constructor still returns.
        // init depends on resources having been set here.
        try
        {
            // jbInit needs the resource bundle for its language code when choosing the font.
            this.resources = main.getResourceBundle();
            this.arrowVisible = true;
            jbInit();
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }

    // Initialize the UI components.
//--------------------------------------------------------------------------
    private void jbInit() throws Exception
    {
        scrollPane = new JScrollPane();
        tablesPanel = new JPanel();
        // Both tables go into one panel laid out along the X axis, which is the single scroll
        // pane's view, so they scroll together.
        tablesPanel.setLayout(new BoxLayout(tablesPanel, BoxLayout.X_AXIS));
        leftTablePanel = new JPanel(new BorderLayout());
        rightTablePanel = new JPanel(new BorderLayout());

        leftModel = new TableModel2DArray();
        rightModel = new TableModel2DArray();

        leftTable = new JTable(leftModel);
        rightTable = new JTable(rightModel);
        ((DefaultTableCellRenderer) leftTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        ((DefaultTableCellRenderer) rightTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel = new JLabel();
        JLabel jEs = new JLabel();

        // The font is picked for the language code at the table's default size. It is used to
        // measure row height here and, later, to auto-size the columns.
        font = PanelConst.getFont(resources.getLangCode(), Font.PLAIN, leftTable.getFont().getSize());
        jEs.setFont(font);
        // Row height is 1.5 times the measured text height, cut to an int. For example, a measured
        // height of 13 gives 19.5, so rows are 19 pixels high.
        int fontHeight = QuoteHelper.getComponentTextHeight(jEs, "Test", leftTable.getRowHeight());
        leftTable.setRowHeight((int) (fontHeight * 1.5));
        fontHeight = QuoteHelper.getComponentTextHeight(jEs, "Test", rightTable.getRowHeight());
        rightTable.setRowHeight((int) (fontHeight * 1.5));
        QuoteHelper.setTableReorderingAllowed(leftTable, false);
        QuoteHelper.setTableReorderingAllowed(rightTable, false);
        leftTable.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        rightTable.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Grid lines are turned off; row separation comes from the alternating colours supplied by
        // RenderProvider.
        leftTable.setShowHorizontalLines(false);
        rightTable.setShowHorizontalLines(false);
        leftTable.setShowVerticalLines(false);
        rightTable.setShowVerticalLines(false);

        // A fresh label supplies the look-and-feel's default component background, so the tables'
        // empty area matches ordinary panels.
        JLabel tableBackgroundLabel = new JLabel();
        leftTable.setBackground(tableBackgroundLabel.getBackground());
        rightTable.setBackground(tableBackgroundLabel.getBackground());

        this.setLayout(new BorderLayout());
        this.add(statusLabel, BorderLayout.NORTH);
        // Headers are added by hand. A JTable only puts its own header in place when it is
        // directly the view of a scroll pane, and here the shared tablesPanel is the view.
        leftTablePanel.add(leftTable.getTableHeader(), BorderLayout.PAGE_START);
        leftTablePanel.add(leftTable, BorderLayout.CENTER);
        rightTablePanel.add(rightTable.getTableHeader(), BorderLayout.PAGE_START);
        rightTablePanel.add(rightTable, BorderLayout.CENTER);
        this.tablesPanel.add(leftTablePanel);
        this.tablesPanel.add(rightTablePanel);
        scrollPane.getViewport().add(tablesPanel);
        this.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Initialization
     *
     * @param controlManager ControlManager
     */
//--------------------------------------------------------------------------
    public void init(ControlManager controlManager)
    {
        // Uses the manager's own QSManager as the quote source.
        init(controlManager, controlManager.getQSManager());
    }

    /**
     * @param controlManager ControlManager
     * @param qs QSManager
     */
//--------------------------------------------------------------------------
    public void init(ControlManager controlManager, QSManager qs)
    {
        this.controlManager = controlManager;
        // Registers for layout saving, which later calls saveLayout.
        controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        this.qsManager = qs;
        // Removing first means calling init again does not leave the panel registered twice.
        this.qsManager.removeListener(this);

        // Direction colours come from the function control; the Alt versions are used for odd rows
        // by getForeground.
        raiseColor = controlManager.getFunctionCtrl().getColor("priceRaiseQuoteColor");
        dropColor = controlManager.getFunctionCtrl().getColor("priceDropQuoteColor");
        raiseColorAlt = controlManager.getFunctionCtrl().getColor("priceRaiseQuoteColor");
        dropColorAlt = controlManager.getFunctionCtrl().getColor("priceDropQuoteColor");

        // Calling init resets all four side lists, so the next refresh rebuilds both selections
        // from scratch.
        leftSelectedList = new ArrayList();
        leftAllList = new ArrayList();
        rightSelectedList = new ArrayList();
        rightAllList = new ArrayList();

        // The header order here fixes the column indexes that refreshQuotes fills.
        leftCurrencyHeaders = new ArrayList();
        leftCurrencyHeaders.add(resources.t(CURR));
        leftCurrencyHeaders.add(resources.t(BID));
        leftCurrencyHeaders.add(resources.t(ASK));

        rightHeaders = new ArrayList();
        rightHeaders.add(resources.t(CURR));
        rightHeaders.add(resources.t(PRICE));


        // Assign the final column names.
        if (leftCurrencyHeaders != null)
        {
            // Converts the header lists into the String arrays that TableConfig needs to set up
            // the model columns.
            this.leftColumnNames = new String[leftCurrencyHeaders.size()];
            for (int i = 0; i < leftCurrencyHeaders.size(); i++)
            {
                this.leftColumnNames[i] = leftCurrencyHeaders.get(i).toString();
            }
        }
        else
        {
            this.leftColumnNames = new String[this.fallbackLeftHeaders.size()];
            for (int i = 0; i < this.fallbackLeftHeaders.size(); i++)
            {
                this.leftColumnNames[i] = this.fallbackLeftHeaders.get(i).toString();
            }
        }


        // Assign the final column names.
        if (rightHeaders != null)
        {
            this.rightColumnNames = new String[rightHeaders.size()];
            for (int i = 0; i < rightHeaders.size(); i++)
            {
                this.rightColumnNames[i] = rightHeaders.get(i).toString();
            }
        }
        else
        {
            this.rightColumnNames = new String[this.fallbackRightHeaders.size()];
            for (int i = 0; i < this.fallbackRightHeaders.size(); i++)
            {
                this.rightColumnNames[i] = this.fallbackRightHeaders.get(i).toString();
            }
        }

        // build product map for look up visibility
        this.rebuildProductParamMap(controlManager.getProductParamList());
        // Data model.
        leftTableConfig = new TableConfig("Quote Reference Left");
        // Each side has its own named TableConfig that sets up that side's model with its column
        // names.
        rightTableConfig = new TableConfig("Quote Reference Right");
        leftTableConfig.init(leftColumnNames, null, this.leftModel);
        rightTableConfig.init(rightColumnNames, null, this.rightModel);

        // Initialize other internal objects.
        lastSignature = "NONE";
        // A fresh map means any direction history from an earlier init is dropped.
        this.priceDiffMap = Collections.synchronizedMap(new HashMap());
        // A null product list from the quote manager is taken to mean quotes are not yet
        // available, and the status label says so below.
        quoteAvailable = (this.qsManager.getStreamProductTradingList() != null);

        // Set the column renderers.
        RenderProvider leftRendererProvider = new RenderProvider(this.leftTable, this.leftModel);
        // Each table gets its own provider, so header lookups and row counts refer to that table.
        RenderProvider rightRendererProvider = new RenderProvider(this.rightTable, this.rightModel);

        // Both String and Number cells are decorated, which covers the text and numeric values the
        // models may hold.
        installRenderers(this.leftTable, String.class, leftRendererProvider);
        installRenderers(this.leftTable, Number.class, leftRendererProvider);

        installRenderers(this.rightTable, String.class, rightRendererProvider);
        installRenderers(this.rightTable, Number.class, rightRendererProvider);
        // Show a status message if quote server is not available.
        if (!quoteAvailable)
        {
            statusLabel.setForeground(Color.RED);
            statusLabel.setText(resources.t("Quote-Quote Data is not available now, Retrying..."));
        }
        // Add as listener after all initialization is done.
        this.qsManager.addListener(this);

        // The settings worker runs alongside the UI. Until it sets leftDescriptions and
        // rightDescriptions, every refresh ends with empty selections and returns without drawing.
        GetQuoteRefSettingWorker getQuoteRefSettingWorker = new GetQuoteRefSettingWorker();
        getQuoteRefSettingWorker.start();
        // The first refresh is posted to the event thread with null, so refreshQuotes fetches the
        // manager's current list itself.
        Runnable fireEventRunnable = new Runnable()
        {
            public void run()
            {
                refreshQuotes(null);
            }
        };
        SwingUtilities.invokeLater(fireEventRunnable);
    }

    /**
     * @param arrowVisible boolean
     */
//--------------------------------------------------------------------------
    public void setArrowVisible(boolean arrowVisible)
    {

        this.arrowVisible = arrowVisible;
    }

    /**
     */
//--------------------------------------------------------------------------
    public void close() throws Throwable
    {
        // Unregisters from the quote manager before the finalize call, so no more quote callbacks
        // reach this panel.
        this.qsManager.removeListener(this);
        finalize();
    }

    /**
     */
//--------------------------------------------------------------------------
    public void onClientProductParamList()
    {
        // Refreshes with the manager's current list. Lists are reconciled again only if the set of
        // descriptions changed or a side's lists are empty.
        this.refreshQuotes(null);
    }

    /**
     */
//--------------------------------------------------------------------------
    public void onOrderListChange()
    {
    }

    /**
     * @return String
     */
//--------------------------------------------------------------------------
    public String getPanelName()
    {
        // The fixed panel name returned to callers.
        return "Quote";
    }

    /**
     * @param name String
     * @param userConfigHandler UserConfigHandler
     * @throws Exception
     */
//--------------------------------------------------------------------------
    public void saveLayout(String name, UserConfigHandler userConfigHandler) throws Exception
    {
        // A null handler means there is nothing to save into. Otherwise the frame manager stores
        // this panel's position and size under name.
        if (userConfigHandler == null)
        {
            return;
        }
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(name, this, userConfigHandler);
    }

    /**
     * @param userConfigHandler UserConfigHandler
     * @param name String
     */
//--------------------------------------------------------------------------
    public void initLayout(UserConfigHandler userConfigHandler, String name)
    {
    }

    /**
     * To set the description of the panel
     * @param description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * To retrieve the description of the panel
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * @return ArrayList
     */
    public ArrayList getSettingConfigList()
    {
        // There are no configurable settings for this panel.
        return null;
    }

    /**
     * @param DockableFrame
     */
//--------------------------------------------------------------------------
    public void onDesktopFront(Object DockableFrame)
    {
    }

    /**
     * Wraps the table's current default renderer for clazz in a chain of decorators: colour
     * innermost, then font, then alignment, with icon outermost. All four ask the same provider
     * for their attribute. Because the result replaces the default renderer, the table uses the
     * chain for every cell of that class.
     */
    private void installRenderers(JTable table, Class clazz,
            RenderProvider provider)
    {
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getDefaultRenderer(clazz);
        ColorRenderer colorRenderer = new ColorRenderer(renderer, provider);
        FontRenderer fontRenderer = new FontRenderer(colorRenderer, provider);
        AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, provider);
        IconRenderer iconRenderer = new IconRenderer(alignmentRenderer, provider);

        table.setDefaultRenderer(clazz, iconRenderer);
    }

    /**
     * @param productParamList List
     */
//--------------------------------------------------------------------------
    public void rebuildProductParamMap(List productParamList)
    {
        // A new map on each call drops entries from earlier lists; null input leaves it empty. The
        // loop runs backwards, so when two parameters share a description, the one nearer the
        // front of the list is written last and wins.
        this.productParamMap = new HashMap();
        if (productParamList == null)
        {
            return;
        }
        int size = productParamList.size();
        for (; size-- > 0;)
        {
            FXClientProductParamEx productParam = (FXClientProductParamEx) productParamList.get(size);
            this.productParamMap.put(productParam.getDescription(), productParam);
        }
    }

    /**
     * @param list List
     * @return String
     */
//--------------------------------------------------------------------------
    private String buildSignature(List list)
    {
        // Builds a string that changes only when the set of descriptions changes, not their order.
        // The descriptions are sorted, then appended from last to first. For example, "B","A"
        // sorts to ["A","B"] and gives "BA".
        StringBuffer buffer = new StringBuffer();
        Object array[] = new Object[list.size()];

        int i = list.size();
        for (; i-- > 0;)
        {
            array[i] = ((StreamProductTrading) list.get(i)).getQSDescription();
        }
        Arrays.sort(array);

        i = array.length;
        for (; i-- > 0;)
        {
            buffer.append(array[i].toString());
        }
        return buffer.toString();
    }

    /**
     * @param list List
     */
//--------------------------------------------------------------------------
    private void refreshQuotes(List list)
    {
        // The whole body is guarded: any failure is logged and leaves both tables showing their
        // previous data.
        try
        {

            // A null argument means using the manager's current list; if that is also null,
            // nothing happens.
            this.streamProducts = list;
            if (this.streamProducts == null)
            {
                if (controlManager != null && controlManager.getQSManager() != null)
                {
                    this.streamProducts = controlManager.getQSManager().getStreamProductTradingList();
                }
            }
            if (this.streamProducts == null)
            {
                return;
            }
            // Lists are reconciled only when the set of descriptions changes, so ordinary price
            // ticks keep the selection and its row order stable.
            String signature = buildSignature(this.streamProducts);
            if (!lastSignature.equals(signature))
            {
                reconcileLists(this.streamProducts);
                lastSignature = signature;
            }



            // A side whose All or Selected list is empty is reconciled again on every refresh.
            // This is how a side fills in once the worker has delivered its config.
            if (leftAllList == null || leftSelectedList == null || (leftAllList != null && leftAllList.size() <= 0) || (leftSelectedList != null && leftSelectedList.size() <= 0))
            {
                //add all
                reconcileCurrencyList(streamProducts, leftAllList, leftSelectedList, leftDescriptions);

            }


            if (rightAllList == null || rightSelectedList == null || (rightAllList != null && rightAllList.size() <= 0) || (rightSelectedList != null && rightSelectedList.size() <= 0))
            {
//add all
                reconcileCurrencyList(streamProducts, rightAllList, rightSelectedList, rightDescriptions);

            }

            // When neither side has a selection after reconciling, nothing is drawn and both
            // tables keep their old data.
            if (leftAllList == null || leftSelectedList == null || rightAllList == null || rightSelectedList == null)
            {
                return;
            }
            if (leftSelectedList.size() <= 0 && rightSelectedList.size() <= 0)
            {
                return;
            }
            // Next free row in each output array. Each counter advances only when a product
            // belongs to that side's selection.
            int leftRowCount = 0;
            int rightRowCount = 0;
            // Markers compared with the parsed bid and ask. A pair that is both 1 or both 0 is
            // shown as N/A.
            BigDecimal largeNo = new BigDecimal(1.0);
            BigDecimal subNo = new BigDecimal(0.0);
            BigDecimal multipleNo = new BigDecimal(100.0);

            int index;
            StreamProductTrading product = null;
            String currency;
            QuotePriceUpdate currPxSet;
            QuotePriceUpdate prevPxSet;
            BigDecimal bidPriceDiff;
            String bid;
            String ask;
            BigDecimal bidDiffActual;
            BigDecimal askDiffActual;
            boolean isIndicatorActive = true;
            HashMap leftRowData;
            HashMap rightRowData;
            // The arrays are sized by the selection lists, not the product list. A selected
            // description missing from the stream leaves a null trailing row. A selected
            // description that appears twice in the stream overruns the array, and the per-product
            // catch logs that.
            Object leftTableData[][] = new Object[this.leftSelectedList.size()][this.leftModel.getColumnCount()];
            Object rightTableData[][] = new Object[this.rightSelectedList.size()][this.rightModel.getColumnCount()];

            // Rows follow the order of the product list, not the order of the selection list.
            for (index = 0; index < this.streamProducts.size(); index++)
            {

                try
                {
                    product = (StreamProductTrading) this.streamProducts.get(index);
                    currency = product.getQSDescription();
                    currPxSet = product.getCurrPrice();
                    prevPxSet = product.getPrevPrice();

                    // Reset for each product, so one inactive product does not mark the next.
                    isIndicatorActive = true;
                    if (this.hideInactive && currPxSet.getIndicator().equals("I"))
                    {
                        isIndicatorActive = false;
                    }

                    this.productParamMap.get(currency);

                    // Row values are keyed by translated header, so they can be copied into
                    // columns by name below.
                    leftRowData = new HashMap();
                    rightRowData = new HashMap();
                    leftRowData.put(this.resources.t(CURR), currency); //currency
                    rightRowData.put(this.resources.t(CURR), currency); //currency
                    bid = "";
                    ask = "";
                    bidDiffActual = new BigDecimal(0.0);
                    askDiffActual = new BigDecimal(0.0);
                    // With no current price, bid and ask stay empty. Parsing them then fails, both
                    // values stay 0, and the row is shown as N/A.
                    if (currPxSet != null)
                    {
                        if (currPxSet.getBid() != null)
                        {
                            bid = currPxSet.getBid();
                        }
                        if (currPxSet.getAsk() != null)
                        {
                            ask = currPxSet.getAsk();
                        }
                    }
                    // Parse failures are swallowed. If bid parses but ask does not, bid keeps its
                    // value and ask stays 0, so the pair is not treated as N/A.
                    try
                    {
                        bidDiffActual = new BigDecimal(bid);
                        askDiffActual = new BigDecimal(ask);
                    }
                    catch (Exception e)
                    {
                    }
                    // && binds tighter than ||, so this means both equal 1, or both equal 0.
                    // compareTo ignores scale: bid "1" and ask "1.00" give N/A and mark the row
                    // inactive, while bid "0" with ask "1" is shown as is.
                    if (bidDiffActual.compareTo(largeNo) == 0
                            && askDiffActual.compareTo(largeNo) == 0 ||
                            bidDiffActual.compareTo(subNo) == 0
                            && askDiffActual.compareTo(subNo) == 0)
                    {
                        leftRowData.put(this.resources.t(BID), this.resources.t("N/A")); // Bid
                        leftRowData.put(this.resources.t(ASK), this.resources.t("N/A"));
                        rightRowData.put(this.resources.t(PRICE), this.resources.t("N/A"));
                        isIndicatorActive = false;
                    }
                    else
                    {
                        leftRowData.put(this.resources.t(BID), bid); // Bid
                        leftRowData.put(this.resources.t(ASK), ask);
                        // The right table shows the bid as its single price.
                        rightRowData.put(this.resources.t(PRICE), bid);
                    }

                    // Direction compares the current bid with the previous bid. If either is
                    // missing or not numeric, both become 0, which updatePriceDirection treats as
                    // unchanged, or as a first sighting.
                    try
                    {
                        bidPriceDiff = new BigDecimal(currPxSet.getBid());
                        bidDiffActual = new BigDecimal(prevPxSet.getBid());
                        updatePriceDirection(currency, bidPriceDiff, bidDiffActual, isIndicatorActive);
                    }
                    catch (Exception ex2)
                    {
                        bidPriceDiff = new BigDecimal(0.0);
                        bidDiffActual = new BigDecimal(0.0);
                        updatePriceDirection(currency, bidPriceDiff, bidDiffActual, isIndicatorActive);
                    }


                    // A product lands on a side only if that side's selection contains its
                    // description. The same product may appear on both sides.
                    if (this.leftSelectedList.contains(currency))
                    {
                        leftTableData[leftRowCount][0] = leftRowData.get(this.resources.t(CURR));
                        leftTableData[leftRowCount][1] = leftRowData.get(this.resources.t(BID));
                        leftTableData[leftRowCount][2] = leftRowData.get(this.resources.t(ASK));
                        leftRowCount++;
                    }
                    if (this.rightSelectedList.contains(currency))
                    {
                        rightTableData[rightRowCount][0] = rightRowData.get(this.resources.t(CURR));
                        rightTableData[rightRowCount][1] = rightRowData.get(this.resources.t(PRICE));
                        rightRowCount++;

                    }
                }
                catch (Exception ee)
                {
                    logger.log(Level.WARNING, "Err in refresh - for loop", ee);
                }
            }
            // A successful pass clears the "not available" message set by init or
            // onQuoteServerLost.
            this.quoteAvailable = true;
            this.statusLabel.setText("");
            // Both models get their new arrays along with the full product list.
            this.leftModel.setData(leftTableData, streamProducts);
            this.rightModel.setData(rightTableData, streamProducts);

            // After each update the columns are resized with 3 pixels of padding, measured with
            // the panel's font.
            int padding = 3;
            //fix the column width every time the data is updated
            QuoteHelper.setTableAutoResize(this.leftModel, padding, 500, this.font, this.resources);
            QuoteHelper.setTableAutoResize(this.rightModel, padding, 500, this.font, this.resources);
        }

        catch (Exception e)
        {
            logger.log(Level.WARNING, "Err in refresh", e);
        }
    }

    /**
     * Both sides are reconciled against the same product list, each using its own lists and its
     * own config.
     */
    private void reconcileLists(List streamProductTradingList)
    {
        this.reconcileCurrencyList(streamProductTradingList, leftAllList, leftSelectedList, leftDescriptions);
        this.reconcileCurrencyList(streamProductTradingList, rightAllList, rightSelectedList, rightDescriptions);
    }

    /**
     * Rebuilds listToBePaired as the visible descriptions that are in config, then updates
     * resultList, the rows to show, in place. A non-empty resultList keeps its order, gains newly
     * visible descriptions at the end, and loses any not in config. An empty one becomes a copy of
     * listToBePaired. For example: previous list [B], result [B], config [A,B], stream A,B,C all
     * visible. The list becomes [A,B] and the result becomes [B,A].
     */
    private void reconcileCurrencyList(List streamProductTradingList, List listToBePaired, List resultList, List config)
    {
        if (streamProductTradingList == null)
        {
            return;
        }
        // addedList collects visible descriptions missing from the previous listToBePaired.
        // allList collects every visible description once.
        ArrayList addedList = new ArrayList();
        ArrayList allList = new ArrayList(); //for default setting


        if (listToBePaired == null && listToBePaired.isEmpty())
        {//for add all, take all currencies

            listToBePaired.clear();
            for (int i = 0; i < streamProductTradingList.size(); i++)
            {
                boolean visibility = false;
                String currentDesc = ((StreamProductTrading) streamProductTradingList.get(i)).getQSDescription();
                String value = "";
                List productList = this.controlManager.getProductParamList();
                //check the visibility
                for (int j = 0; j < productList.size() && visibility == false; j++)
                {
                    FXClientProductParamEx prodParam = (FXClientProductParamEx) productList.get(j);
                    try
                    {
                        int visi = prodParam.getFXRowSet().getInt("nVisibility");
                        if (prodParam.getDescription().equals(currentDesc))
                        {
                            if (visi == 3 || visi == 1)
                            {
                                if (this.controlManager.isAgent())
                                {
                                    value = prodParam.getFXRowSet().getString("sClientCode");

                                    if (value.equals(""))//for product config
                                    {
                                        visibility = true;
                                    }

                                }
                                else
                                {
                                    visibility = true;
                                }
                            }
                        }


                    }
                    catch (Throwable ex2)
                    {
                        logger.log(Level.SEVERE, "Err in reconcileCurrencyList - check visibility 2", ex2);
                    }
                }


                if (visibility)
                {
                    if (!listToBePaired.contains(currentDesc))
                    {
                        listToBePaired.add(currentDesc);
                    }
                }
            }

        }
        else
        { //the pair list is already has value

            //put all currencies from streamProductTradingList
            for (int i = 0; i < streamProductTradingList.size(); i++)
            {
                boolean visibility = false;
                String currentDesc = ((StreamProductTrading) streamProductTradingList.get(i)).getQSDescription();
                String value = "";
                // A description is visible when a product parameter with the same description has
                // nVisibility 1 or 3. For an agent, that parameter's sClientCode must also be
                // empty. The inner loop stops at the first match. A read error on one parameter is
                // logged and only that parameter is skipped.
                List productList = this.controlManager.getProductParamList();
                //check the visibility
                for (int j = 0; j < productList.size() && visibility == false; j++)
                {
                    FXClientProductParamEx prodParam = (FXClientProductParamEx) productList.get(j);

                    try
                    {
                        int visi = prodParam.getFXRowSet().getInt("nVisibility");
                        if (prodParam.getDescription().equals(currentDesc))
                        {
                            if (visi == 3 || visi == 1)
                            {
                                if (this.controlManager.isAgent())
                                {
                                    value = prodParam.getFXRowSet().getString("sClientCode");

                                    if (value.equals(""))//for product config
                                    {
                                        visibility = true;
                                    }
                                }
                                else
                                {
                                    visibility = true;
                                }
                            }
                        }
                    }
                    catch (Throwable ex2)
                    {
                        logger.log(Level.SEVERE, "Err in reconcileCurrencyList - check visibility", ex2);
                    }
                }

                // A description already in the previous listToBePaired never goes into addedList.
                // So only descriptions that newly appear are later appended to resultList, and
                // ones that were present before are not re-added.
                if (visibility)
                {
                    if (!allList.contains(currentDesc))
                    {
                        allList.add(currentDesc);
                    }
                    if (!listToBePaired.contains(currentDesc))
                    {
                        addedList.add(currentDesc);
                    }
                }
            }

            // The list is changed in place rather than replaced, because the caller's field refers
            // to this same list object.
            listToBePaired.clear();
            listToBePaired.addAll(allList);

        }

        // Keeps only descriptions present in config. After remove(k), k-- makes the loop check the
        // element that shifted into slot k. A null config, meaning settings not yet loaded,
        // empties the list.
        if (config != null)
        {
            for (int k = 0; k < listToBePaired.size(); k++)
            {
                if (!config.contains(listToBePaired.get(k)))
                {
                    listToBePaired.remove(k);
                    k--;
                }
            }
        }
        else
        {
            listToBePaired.clear();
        }

        // A non-empty resultList holds an existing selection whose order must be kept.
        if (resultList != null && !resultList.isEmpty())
        {//add more CCY

            // Descriptions that became visible since the last reconcile are appended. Those not in
            // config are removed again below.
            for (int i = 0; i < addedList.size(); i++)
            {
                // Each newly visible description has its visibility checked again against the
                // current product parameters before it is appended.
                String addedNewCurrency = addedList.get(i).toString();
                boolean visibility = false;
                String value = "";
                List productList = this.controlManager.getProductParamList();
                //check the visibility
                for (int j = 0; j < productList.size() && visibility == false; j++)
                {
                    FXClientProductParamEx prodParam = (FXClientProductParamEx) productList.get(j);
                    try
                    {
                        int visi = prodParam.getFXRowSet().getInt("nVisibility");
                        if (prodParam.getDescription().equals(addedNewCurrency))
                        {
                            if (visi == 3 || visi == 1)
                            {
                                if (this.controlManager.isAgent())
                                {
                                    value = prodParam.getFXRowSet().getString("sClientCode");
                                    if (value.equals(""))//for product config
                                    {
                                        visibility = true;
                                    }
                                }
                                else
                                {
                                    visibility = true;
                                }
                            }
                        }
                    }
                    catch (Throwable ex2)
                    {
                        logger.log(Level.SEVERE, "Err in reconcileCurrencyList - check visibility 3", ex2);
                    }
                }

                if (visibility)
                {
                    // Appended at the end, so the rows already shown keep their positions.
                    if (!resultList.contains(addedNewCurrency))
                    {
                        resultList.add(addedNewCurrency);
                    }
                }

            }
            ArrayList resultFilterdList = new ArrayList();
            int count = resultList.size();
            for (; count-- > 0;) // look for the differences
            {
                if (!listToBePaired.contains(resultList.get(count)))
                {//not in paired list, for  CCY which in the delete list
                    resultFilterdList.add(resultList.get(count));
                }
            }
            // Collapses repeated entries so each description is shown once.
            moveDuplicatesToEnd(resultList);
            if (config == null)
            {
                resultList.clear();
            }
            else
            {
                // Entries outside config are removed even if they were selected, so the server
                // settings limit what either side can show.
                for (int i = 0; i < resultList.size(); i++)
                {
                    if (!config.contains(resultList.get(i))) // currency only in config should appear for the default setting.
                    {
                        resultList.remove(i);
                        i--;
                    }
                }
            }
        }
        else
        {
            //add all
            resultList.clear();
            // An empty selection becomes every visible, config-allowed description, in
            // product-list order.
            resultList.addAll(listToBePaired);
        }


    }

    /**
     * Keeps one copy of each value, ordered by where it last occurs. It collects each value once
     * while scanning from the end, removes every copy, then re-adds them in reverse collection
     * order. For example, [A,B,A,C] collects [C,A,B], empties the list, and rebuilds it as
     * [B,A,C].
     */
    private void moveDuplicatesToEnd(List l)
    {
        ArrayList duplicates = new ArrayList();

        for (int i = l.size(); i-- > 0;)
        {
            if (!duplicates.contains(l.get(i).toString()))
            {
                duplicates.add(l.get(i));
            }

        }

        l.removeAll(duplicates);

        for (int i = duplicates.size(); i-- > 0;)
        {
            l.add((duplicates.get(i)));
        }

    }

    /**
     * @param productCode String
     * @param currPrice BigDecimal
     * @param prevPrice BigDecimal
     * @param isIndicatorActive boolean
     */
//--------------------------------------------------------------------------
    private void updatePriceDirection(String productCode,
            BigDecimal currPrice,
            BigDecimal prevPrice,
            boolean isIndicatorActive)
    {
        // Inactive overrides any stored direction history for the product.
        if (!isIndicatorActive)
        {
            this.priceDiffMap.put(productCode, NOT_ACTIVE);
            return;
        }

        // The first time a description is seen it gets PRICE_NULL whatever the prices are; later
        // calls compare current and previous bids with compareTo.
        if (this.priceDiffMap.containsKey(productCode))
        {
            if (currPrice.compareTo(prevPrice) < 0)
            {
                this.priceDiffMap.put(productCode, PRICE_DROP);
            }
            else if (currPrice.compareTo(prevPrice) > 0)
            {
                this.priceDiffMap.put(productCode, PRICE_RAISE);
            }
            else
            {//not change
                // An unchanged price turns the last direction into its *_B4 form: DROP or
                // NULL_DROP_B4 become NULL_DROP_B4, RAISE or NULL_RAISE_B4 become NULL_RAISE_B4,
                // and PRICE_NULL stays. For example, bids 1.20 to 1.25 give RAISE (up arrow,
                // colour); a repeated 1.25 gives NULL_RAISE_B4 (arrow only). NOT_ACTIVE matches no
                // branch and is left unchanged.
                String priceDiffOld = this.priceDiffMap.get(productCode).toString();

                if (priceDiffOld == PRICE_NULL)
                {
                    this.priceDiffMap.put(productCode, PRICE_NULL);
                }
                else if (priceDiffOld == PRICE_NULL_DROP_B4 || priceDiffOld == PRICE_DROP)
                {
                    this.priceDiffMap.put(productCode, PRICE_NULL_DROP_B4);
                }
                else if (priceDiffOld == PRICE_NULL_RAISE_B4 || priceDiffOld == PRICE_RAISE)
                {
                    this.priceDiffMap.put(productCode, PRICE_NULL_RAISE_B4);
                }

            }
        }
        else
        {
            this.priceDiffMap.put(productCode, PRICE_NULL);
        }
    }

    public void onAuthReply(List list)
    {
        // Uses the list handed over with the reply as the product source.
        refreshQuotes(list);
    }

    /**
     * @param list List
     */
//--------------------------------------------------------------------------
    public void onQuoteDataChange(List list)
    {
        // Every quote update redraws both tables from the list it brings.
        refreshQuotes(list);
    }

    /**
     */
//--------------------------------------------------------------------------
    public void onQuoteServerLost()
    {
        // Only the status label changes. The tables keep their last data, and the next successful
        // refresh clears the message.
        quoteAvailable = false;
        statusLabel.setForeground(Color.RED);
        statusLabel.setText(resources.t("Quote-Quote Data is not available now, Retrying..."));
    }

    /**
     */
//--------------------------------------------------------------------------
    public void onQuoteServerResumeSuccess()
    {
        // Clears the message straight away without redrawing; fresh data arrives through the next
        // quote update.
        quoteAvailable = true;
        statusLabel.setText("");
    }

    // Renderer provider.
//##########################################################################
    public class RenderProvider
            implements CellIconProvider, CellColorProvider,
            CellFontProvider, CellAlignmentProvider
    {
        /**
         * Bound to one table and its model. The renderer wrappers call it for each painted cell,
         * so every method returns a usable value even when a lookup fails.
         */
        private JTable table;
        private TableModel2DArray model;

        /**
         * @param table JTable
         * @param model TableModel2DArray
         */
//--------------------------------------------------------------------------
        public RenderProvider(JTable table, TableModel2DArray model)
        {
            this.table = table;
            this.model = model;
        }

        /**
         * @param row int
         * @return String
         */
//--------------------------------------------------------------------------
        public String getPriceDiff(int row)
        {
            // Reads the row's description from column diffColumn and returns its stored direction.
            // If the model has too few columns, or the description is unknown, the result is
            // PRICE_NULL. An empty or null description, such as an unfilled row, gives NOT_ACTIVE.
            // Any exception is logged and gives PRICE_NULL.
            try
            {
                if (this.model.getArrayColCount() <= PanelQuoteReference.this.diffColumn)
                {
                    return PanelQuoteReference.PRICE_NULL;
                }
                String productCode = (String) this.model.getValueAt(row, PanelQuoteReference.this.diffColumn);
                if (productCode == null || productCode.length() == 0)
                {
                    return PanelQuoteReference.NOT_ACTIVE;
                }
                if (!PanelQuoteReference.this.priceDiffMap.containsKey(productCode))
                {
                    return PanelQuoteReference.PRICE_NULL;
                }
                return (String) PanelQuoteReference.this.priceDiffMap.get(productCode);
            }
            catch (Throwable e)
            {
                logger.log(Level.SEVERE, "Err in RenderProvider.getPriceDiff", e);
            }
            return PanelQuoteReference.PRICE_NULL;
        }

        /**
         * @param row int
         * @param col int
         * @return ImageIcon
         */
//--------------------------------------------------------------------------
        public ImageIcon getImageIcon(int row, int col)
        {
            // Arrows appear only in columns whose header matches the translated Bid or Price key.
            // A fresh or earlier drop shows the down arrow, and a fresh or earlier raise shows the
            // up arrow. The function-control flag chooses between two sets of icon files.
            if (!PanelQuoteReference.this.arrowVisible)
            {
                return null;
            }


            if (this.table.getColumnCount() > col)
            {
                boolean bid = this.table.getColumnName(col).equals(resources.t(PanelQuoteReference.this.BID));
                boolean price = this.table.getColumnName(col).equals(resources.t(PanelQuoteReference.this.PRICE));
                // The direction is looked up before the column check, so it is fetched for every
                // cell that gets past the column-count test.
                String resultPriceDiff = getPriceDiff(row);

                if (bid || price)
                {
                    if (resultPriceDiff.equals(PRICE_DROP) || resultPriceDiff.equals(PRICE_NULL_DROP_B4))
                    {
                        if (controlManager.getFunctionCtrl().getBoolean("isQuoteTWVersionUPDown"))
                        {
                            return QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/DownTw16.gif");
                        }
                        return QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down16.gif");
                    }
                    if (resultPriceDiff.equals(PRICE_RAISE) || resultPriceDiff.equals(PRICE_NULL_RAISE_B4))
                    {
                        if (controlManager.getFunctionCtrl().getBoolean("isQuoteTWVersionUPDown"))
                        {
                            return QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/UpTw16.gif");
                        }
                        return QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Up16.gif");
                    }
                }
                else
                {
                    return null;
                }
            }
            return null;
        }

        /**
         * @param row int
         * @param col int
         * @return Color
         */
//--------------------------------------------------------------------------
        public Color getForeground(int row, int col)
        {
            // Bid, Ask and Price cells get a direction colour only for a fresh RAISE or DROP. The
            // *_B4 and other states fall through to the plain stripe foreground, so the colour
            // lasts for one update while the arrow stays.
            if (this.table.getColumnCount() > col)
            {
                boolean bid = this.table.getColumnName(col).equals(resources.t(PanelQuoteReference.this.BID));
                boolean ask = this.table.getColumnName(col).equals(resources.t(PanelQuoteReference.this.ASK));
                boolean price = this.table.getColumnName(col).equals(resources.t(PanelQuoteReference.this.PRICE));
                String resultPriceDiff = getPriceDiff(row);
                if (bid || ask || price)
                {
                    if (resultPriceDiff.equals(PRICE_DROP))
                    {
                        if (row % 2 == 0)
                        {
                            return PanelQuoteReference.this.dropColor;
                        }
                        else
                        {
                            return PanelQuoteReference.this.dropColorAlt;
                        }
                    }
                    else if (resultPriceDiff.equals(PRICE_RAISE))
                    {
                        if (row % 2 == 0)
                        {
                            return PanelQuoteReference.this.raiseColor;
                        }
                        else
                        {
                            return PanelQuoteReference.this.raiseColorAlt;
                        }
                    }
                }
            }

            if (row % 2 == 0)
            {
                return PanelQuoteReference.this.evenForeground;
            }
            else
            {
                return PanelQuoteReference.this.oddForeground;
            }
        }

        /**
         * @param row int
         * @param col int
         * @return Color
         */
//--------------------------------------------------------------------------
        public Color getBackground(int row, int col)
        {
            // Only Bid and Ask headers can get a direction background, so the right table's Price
            // column always uses the plain stripe. Errors are logged and also fall back to the
            // stripe.
            try
            {
                if (PanelQuoteReference.this.leftTable.getColumnCount() > col)
                {
                    boolean bid = this.table.getColumnName(col).equals(resources.t(PanelQuoteReference.this.BID));
                    boolean ask = this.table.getColumnName(col).equals(resources.t(PanelQuoteReference.this.ASK));
                    String resultPriceDiff = getPriceDiff(row);

                    if (bid || ask)
                    {
                        if (resultPriceDiff.equals(PRICE_DROP))
                        {
                            if (row % 2 == 0)
                            {
                                return PanelQuoteReference.this.dropEvenBackground;
                            }
                            else
                            {
                                return PanelQuoteReference.this.dropOddBackground;
                            }
                        }
                        else if (resultPriceDiff.equals(PRICE_RAISE))
                        {
                            if (row % 2 == 0)
                            {
                                return PanelQuoteReference.this.raiseEvenBackground;
                            }
                            else
                            {
                                return PanelQuoteReference.this.raiseOddBackground;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE, "Err in RenderProvider.getBackground", e);
            }
            if (row % 2 == 0)
            {
                return PanelQuoteReference.this.evenBackground;
            }
            else
            {
                return PanelQuoteReference.this.oddBackground;
            }
        }

        /**
         * @param row int
         * @param col int
         * @return Font
         */
//--------------------------------------------------------------------------
        public Font getFont(int row, int col)
        {


            // Every cell uses the table's own font.
            return this.table.getFont();
        }

        /**
         * @param row int
         * @param col int
         * @return int
         */
//--------------------------------------------------------------------------
        public int getCellHortizontalAlignment(int row, int col)
        {
            // Every cell is centred horizontally, matching the centred headers.
            return SwingConstants.CENTER;
        }

        /**
         * @param row int
         * @param col int
         * @return int
         */
//--------------------------------------------------------------------------
        public int getCellVerticalAlignment(int row, int col)
        {
            // Every cell is also centred vertically within the row height set in jbInit.
            return SwingConstants.CENTER;
        }
    }

    /**
     * Thread that polls the server once a second until it gets the quote reference settings. It
     * then splits them into left and right description lists and refreshes the panel. It sets
     * quoteRefSettings, leftDescriptions and rightDescriptions, which refreshQuotes also reads
     * from the event thread.
     */
    public class GetQuoteRefSettingWorker extends Thread
    {

        @Override
        public void run()
        {
            // The loop ends only once a non-null result set arrives; request failures are logged
            // and retried.
            while (quoteRefSettings == null)
            {
                try
                {
                    quoteRefSettings = getQuoteRefSetting();
                }
                catch (Exception ex3)
                {
                    logger.log(Level.SEVERE, "Connection problem - Exception in GetQuoteRefSettingWorker - getQuoteRefSetting", ex3);
                }

                if (quoteRefSettings == null)
                {
                    try
                    {
                        // Waits 1000 ms between attempts; an interrupt is ignored and the next
                        // attempt follows.
                        sleep(1000);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            // The lists are created before they are filled, so a refresh running at the same time
            // may see a partly filled config.
            leftDescriptions = new ArrayList();
            rightDescriptions = new ArrayList();

            // Each row is assigned by its sSide value. Rows that are neither LEFT nor RIGHT are
            // ignored, and a row that cannot be read is logged and skipped.
            while (quoteRefSettings.next())
            {
                String sSide = "";
                try
                {
                    sSide = quoteRefSettings.get("sSide").toString();

                    if (sSide.equals("LEFT"))
                    {
                        leftDescriptions.add(quoteRefSettings.get("sDescription").toString());
                    }
                    if (sSide.equals("RIGHT"))
                    {
                        rightDescriptions.add(quoteRefSettings.get("sDescription").toString());
                    }
                }

                catch (Exception e)
                {
                    logger.log(Level.SEVERE, "Err in GetQuoteRefSettingWorker - get info from resultset", e);
                }
            }

            // refreshQuotes runs here on the worker thread, with the manager's current product
            // list.
            refreshQuotes(null);
        }

        /**
         * Sends a request naming the settings procedure, with the branch code as its argument, and
         * blocks for the reply. The cast assumes the reply is an FXResultSet.
         */
        public FXResultSet getQuoteRefSetting() throws IOException, FXException
        {
            RequestCmd rc = new RequestCmd("spQuoteRefSettingGet", 2);
            rc.append(controlManager.getBranchCode());
            Serializable result = controlManager.sendRequestReply(rc);
            return (FXResultSet) result;
        }
    }
}
