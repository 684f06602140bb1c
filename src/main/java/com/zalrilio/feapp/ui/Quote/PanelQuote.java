package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.QSManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.AlignmentRenderer;
import com.zalrilio.feapp.ui.TableCell.ButtonEditor;
import com.zalrilio.feapp.ui.TableCell.ButtonRenderer;
import com.zalrilio.feapp.ui.TableCell.CellAlignmentProvider;
import com.zalrilio.feapp.ui.TableCell.CellButtonProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.CellIconProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.TableCell.IconRenderer;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamListener;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The quote board: one row per product of the current list and one column per chosen quote
 * field, kept up to date from the quote stream. The bid and ask cells are buttons; a click hands
 * the cell to the input listener given to init (the PanelQuoteControl), which opens the ticket.
 * The row's market is looked up through getMarketCode(getSelectedRow()).
 *
 * Column and product lists hold resource keys and product descriptions, untranslated; the table
 * headers are their translations.
 */
public class PanelQuote
        extends JPanel
        implements StreamListener, CellButtonProvider, CellColorProvider,
        CellIconProvider, CellFontProvider, CellAlignmentProvider
{
    private static Logger logger = Logger.getLogger("PanelQuote");

    // column keys
    static final String CURR = "Quote-Curr.";
    private static final String NAME = "Quote-Name";
    public static final String BID = "Quote-Bid";
    public static final String ASK = "Quote-Ask";
    private static final String HIGH_BID = "Quote-High Bid";
    private static final String LOW_BID = "Quote-Low Bid";
    private static final String TIME = "Quote-Time";
    private static final String PIPS_CHANGE = "Quote-Pips Change";

    // default colours of a rising and a falling price, as in the function control defaults
    public static final Color PRICE_RAISE_COLOR = new Color(0, 128, 0);
    public static final Color PRICE_DROP_COLOR = Color.RED;

    // price direction of a product, as kept by the other quote panels
    private static final String PRICE_RAISE = "priceRaise";
    private static final String PRICE_DROP = "priceDrop";
    /**
     * This is also what getPriceDiff returns for a market that has had no quote.
     */
    private static final String PRICE_NULL = "priceNull_null_b4";
    private static final String PRICE_NULL_RAISE_B4 = "priceNull_raise_b4";
    private static final String PRICE_NULL_DROP_B4 = "priceNull_drop_b4";
    private static final String NOT_ACTIVE = "NOT_ACTIVE";

    private RS resources;
    private String langCode;
    private SimpleDateFormat timeFormat;
    private Color evenBackground;
    private Color evenForeground;
    private Color oddBackground;
    private Color oddForeground;
    // true: a price move colours the text; false: it colours the cell
    private boolean quoteFgColorChange;
    // the time column also shows the month and day
    private boolean monthShow;
    // an inactive indicator ("I") on a quote disables its row
    private boolean qsIndicatorOn;

    private ControlManager controlManager;
    private QSManager qsManager;
    private PanelQuoteControl quoteControl;
    /**
     * Both offsets are used only by formatTime to move quote times to server time.
     */
    private long clientGMT;
    private long serverGMT;
    private boolean serverQuoteTime = true;
    private boolean twUpDown = false;
    private Color raiseColor = PRICE_RAISE_COLOR;
    private Color dropColor = PRICE_DROP_COLOR;

    /**
     * This map is keyed by product description. rebuildProductParamMap replaces it whole and never
     * changes it in place.
     */
    private HashMap productParamMap = new HashMap();
    private ArrayList allCurrList = new ArrayList();
    private ArrayList currList = new ArrayList();
    private ArrayList colList;
    // translated names of the columns that are buttons (bid and ask)
    private ArrayList quoteTypeList = new ArrayList();
    private String tabName = "";

    private TableModel2DArray tableModel;
    private JTable quoteTable;
    private JLabel errorMsg;
    private JLabel tipMsg;
    private Font cellFont;
    /**
     * tableData and rowMarketCodes are replaced together under the lock on this, and applyQuote
     * reads them under the same lock. A quote therefore never pairs rows of one build with market
     * codes of another.
     */
    private Object[][] tableData = new Object[0][0];
    // market code of each row, -1 for a product without a product parameter
    private int[] rowMarketCodes = new int[0];
    // the last quote and the price direction of each market, by market code
    private Map lastQuotes = Collections.synchronizedMap(new HashMap());
    private Map priceDiffMap = Collections.synchronizedMap(new HashMap());
    // markets whose last quote was inactive or had no real price
    private Map inactiveMap = Collections.synchronizedMap(new HashMap());

    /**
     * -1 means no cell has been clicked since the last rebuild.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;

    /**
     * @param langCode language of the texts
     * @param timeFormat format of the quote time
     * @param evenBackground background of even rows
     * @param evenForeground text colour of even rows
     * @param oddBackground background of odd rows
     * @param oddForeground text colour of odd rows
     * @param quoteFgColorChange a price move colours the text rather than the cell
     * @param monthShow the time column also shows month and day
     * @param panelKey title of the applet the panel belongs to
     * @param qsIndicatorOn an inactive quote indicator disables the row
     * @param applet AppletMain
     */
//--------------------------------------------------------------------------
    public PanelQuote(String langCode, SimpleDateFormat timeFormat,
            Color evenBackground, Color evenForeground,
            Color oddBackground, Color oddForeground,
            boolean quoteFgColorChange, boolean monthShow, String panelKey,
            boolean qsIndicatorOn, AppletMain applet)
    {
        this.langCode = langCode;
        // The applet's resource strings translate the column names exactly as PanelQuoteControl
        // does when it compares them; without an applet the panel uses its own for its language.
        this.resources = applet != null ? applet.getResourceBundle() : new RS(langCode);
        this.timeFormat = timeFormat;
        this.evenBackground = evenBackground;
        this.evenForeground = evenForeground;
        this.oddBackground = oddBackground;
        this.oddForeground = oddForeground;
        this.quoteFgColorChange = quoteFgColorChange;
        this.monthShow = monthShow;
        this.qsIndicatorOn = qsIndicatorOn;
        try
        {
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
        tableModel = new TableModel2DArray();
        quoteTable = new JTable(tableModel);
        ((DefaultTableCellRenderer) quoteTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        QuoteHelper.setTableReorderingAllowed(quoteTable, false);
        quoteTable.setShowHorizontalLines(false);
        quoteTable.setShowVerticalLines(false);
        // Row selection is off. The clicked cell is tracked through setSelectedCell instead.
        quoteTable.setRowSelectionAllowed(false);
        quoteTable.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        cellFont = PanelConst.getFont(langCode, Font.PLAIN, quoteTable.getFont().getSize());

        errorMsg = new JLabel("");
        tipMsg = new JLabel(resources.t("Quote-Bid for Sell, Ask for Buy"));

        this.setLayout(new BorderLayout());
        // The table is not in a scroll pane, and a JTable shows its header on its own only inside
        // one. So the header is added here.
        this.add(quoteTable.getTableHeader(), BorderLayout.PAGE_START);
        this.add(quoteTable, BorderLayout.CENTER);
        setQuoteTableFont(cellFont);
    }

    /**
     * @param controlManager ControlManager
     * @param qsManager the quote stream
     * @param quoteControl the input listener a bid or ask click is handed to
     * @param clientGMT client time zone offset, milliseconds
     * @param serverGMT server time zone offset, milliseconds
     * @param productParamList the client's product parameters
     * @param currList descriptions of the products shown
     * @param colList keys of the columns shown
     * @param quoteTypeList translated names of the button columns
     * @param reserved not used by this panel; callers pass null
     * @param allCurrList descriptions of all products that can be shown
     */
//--------------------------------------------------------------------------
    public void init(ControlManager controlManager, QSManager qsManager,
            PanelQuoteControl quoteControl, long clientGMT, long serverGMT,
            List productParamList, ArrayList currList, ArrayList colList,
            ArrayList quoteTypeList, ArrayList reserved, ArrayList allCurrList)
    {
        this.controlManager = controlManager;
        this.qsManager = qsManager;
        this.quoteControl = quoteControl;
        this.clientGMT = clientGMT;
        this.serverGMT = serverGMT;
        // A null list keeps the current one. This is empty at first, so no column is a button.
        if (quoteTypeList != null)
        {
            this.quoteTypeList = quoteTypeList;
        }
        // Settings read before a failure keep their new values. The rest keep the defaults: the
        // preset colours, server time on and the standard arrows.
        try
        {
            raiseColor = controlManager.getFunctionCtrl().getColor("priceRaiseQuoteColor");
            dropColor = controlManager.getFunctionCtrl().getColor("priceDropQuoteColor");
            serverQuoteTime = controlManager.getFunctionCtrl().getBoolean("isServerQuoteTime");
            twUpDown = controlManager.getFunctionCtrl().getBoolean("isQuoteTWVersionUPDown");
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Err in init - function settings, defaults kept", e);
        }
        rebuildProductParamMap(productParamList);
        // With save false, this only takes the lists. The table is built later by
        // rebuildQuoteTable.
        saveColAndCurr(allCurrList, currList, null, colList, false);

        // Renderers: colour, then font, alignment and the arrow icon; bid and ask cells are drawn
        // and edited as buttons.
        installRenderers(String.class);
        // Both classes get the same chain, so cells look alike whichever class a column reports.
        installRenderers(Object.class);
        ButtonEditor editor = new ButtonEditor(new JCheckBox(), this, this, this, this, this,
                quoteControl, resources);
        quoteTable.setDefaultEditor(String.class, editor);
        quoteTable.setDefaultEditor(Object.class, editor);

        // A null list means no quote data yet. The message clears on the next quote or on a
        // resumed stream.
        if (qsManager.getStreamProductTradingList() == null)
        {
            errorMsg.setForeground(Color.RED);
            errorMsg.setText(resources.t("Quote-Quote Data is not available now, Retrying..."));
        }
        // With quote tabs, only the showing tab listens; PanelQuoteControl and the tab control
        // move the listener between the tabs.
        if (!controlManager.getIsSupportQuoteTab())
        {
            qsManager.addListener(this);
        }
    }

    private void installRenderers(Class clazz)
    {
        // The new renderer wraps the table's current default. ButtonRenderer is outermost and the
        // original renderer innermost.
        TableCellRenderer renderer = quoteTable.getDefaultRenderer(clazz);
        ColorRenderer colorRenderer = new ColorRenderer(renderer, this);
        FontRenderer fontRenderer = new FontRenderer(colorRenderer, this);
        AlignmentRenderer alignmentRenderer = new AlignmentRenderer(fontRenderer, this);
        IconRenderer iconRenderer = new IconRenderer(alignmentRenderer, this);
        quoteTable.setDefaultRenderer(clazz, new ButtonRenderer(iconRenderer, this, resources));
    }

    /**
     */
//--------------------------------------------------------------------------
    public void close()
    {
        // Before init, qsManager is null and there is nothing to remove.
        if (qsManager != null)
        {
            qsManager.removeListener(this);
        }
    }

    /**
     * The columns that can be chosen, as keys; the product column is always shown.
     */
    public static ArrayList getAllColListDefault(ControlManager controlManager)
    {
        ArrayList list = new ArrayList();
        list.add(CURR);
        if (controlManager.getFunctionCtrl().getBoolean("isProductNameDisplay"))
        {
            list.add(NAME);
        }
        list.add(BID);
        list.add(ASK);
        list.add(HIGH_BID);
        list.add(LOW_BID);
        list.add(TIME);
        list.add(PIPS_CHANGE);
        return list;
    }

    /**
     * The columns shown when nothing is saved: all but the pips change.
     */
    public static ArrayList getAllColListDefaultShow(ControlManager controlManager)
    {
        ArrayList list = getAllColListDefault(controlManager);
        // This removes the PIPS_CHANGE entry by equality, not by index.
        list.remove(PIPS_CHANGE);
        return list;
    }

    public ArrayList getAllColList()
    {
        // This reads controlManager, so it can only be called after init.
        return getAllColListDefault(controlManager);
    }

    public ArrayList getAllCurrList()
    {
        return allCurrList;
    }

    public ArrayList getCurrList()
    {
        return currList;
    }

    public ArrayList getColList()
    {
        return colList;
    }

    public String getTabName()
    {
        return tabName;
    }

    public void setTabName(String tabName)
    {
        this.tabName = tabName;
    }

    public JTable getQuoteTable()
    {
        return quoteTable;
    }

    /**
     * @return the label showing that quote data is not available
     */
    public Component getErrorMsg()
    {
        return errorMsg;
    }

    /**
     * @return the label telling which side a bid or ask click trades
     */
    public Component getTipMsg()
    {
        return tipMsg;
    }

    public Font getCellFont()
    {
        return cellFont;
    }

    /**
     * Sets the font of the cells and the header, with rows high enough for it.
     */
    public void setQuoteTableFont(Font font)
    {
        if (font == null)
        {
            return;
        }
        cellFont = font;
        quoteTable.setFont(font);
        quoteTable.getTableHeader().setFont(font);
        JLabel measure = new JLabel();
        measure.setFont(font);
        int fontHeight = QuoteHelper.getComponentTextHeight(measure, "Test", quoteTable.getRowHeight());
        // Rows are 1.5 times the text height. For example, 14-pixel text gives 21-pixel rows.
        quoteTable.setRowHeight((int) (fontHeight * 1.5));
        QuoteHelper.setTableAutoResize(tableModel, 3, 500, cellFont, resources);
        revalidate();
        repaint();
    }

    /**
     * @param productParamList List
     */
//--------------------------------------------------------------------------
    public void rebuildProductParamMap(List productParamList)
    {
        HashMap map = new HashMap();
        if (productParamList != null)
        {
            int size = productParamList.size();
            // Walks the list backwards; when two params share a description, the one nearer the
            // front wins.
            for (; size-- > 0;)
            {
                FXClientProductParamEx productParam = (FXClientProductParamEx) productParamList.get(size);
                map.put(productParam.getDescription(), productParam);
            }
        }
        // The map is assigned only once complete, so readers never see a half-filled one.
        this.productParamMap = map;
    }

    /**
     * Takes new lists; a null list keeps the current one. With save set, the quote window's layout
     * is saved with the new lists, and the lists are stored in the preferences the next login reads.
     *
     * @param allCurrList descriptions of all products that can be shown
     * @param currList descriptions of the products shown
     * @param reserved not used by this panel; callers pass null
     * @param colList keys of the columns shown
     * @param save save the layout
     */
    public void saveColAndCurr(ArrayList allCurrList, ArrayList currList, ArrayList reserved,
            ArrayList colList, boolean save)
    {
        if (allCurrList != null)
        {
            // The lists are copied, so later changes to the caller's lists do not reach the panel.
            this.allCurrList = new ArrayList(allCurrList);
        }
        if (currList != null)
        {
            this.currList = new ArrayList(currList);
        }
        if (colList != null)
        {
            this.colList = new ArrayList(colList);
        }
        // Saving needs the quoteControl given to init. If saving fails, it is logged, and the
        // lists above are already taken.
        if (save && quoteControl != null)
        {
            try
            {
                quoteControl.saveLayout(controlManager.getApplet().getInternalFrameManager().getKey(quoteControl, ""),
                        controlManager.getApplet().getUserConfigHandler());
                controlManager.getPreferences().setQuoteCurrList(this.currList);
                controlManager.getPreferences().setQuoteColList(this.colList);
                controlManager.getPreferences().saveQuoteSetting();
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "Err in saveColAndCurr - saveLayout", e);
            }
        }
    }

    public void rebuildQuoteTable()
    {
        rebuildQuoteTable(true);
    }

    /**
     * Builds the columns and rows from the current lists. With unfreeze set the rows are filled at
     * once from the latest quotes; otherwise they are filled by the next quote of each product.
     */
    public void rebuildQuoteTable(boolean unfreeze)
    {
        ArrayList cols = colList;
        if (cols == null || cols.size() == 0)
        {
            // An empty column list falls back to the default columns. applyQuote uses the same
            // fallback, so both must agree on where each column is.
            cols = getAllColListDefaultShow(controlManager);
        }
        String[] columnNames = new String[cols.size()];
        for (int i = 0; i < cols.size(); i++)
        {
            // Headers are translations. Button columns are matched by translated name, so
            // quoteTypeList must come from the same resource strings.
            columnNames[i] = resources.t(cols.get(i).toString());
        }
        // bid and ask are the button columns
        ArrayList buttons = new ArrayList();
        for (int i = 0; i < columnNames.length; i++)
        {
            if (quoteTypeList.contains(columnNames[i]))
            {
                buttons.add(new Integer(i));
            }
        }
        int[] columnButton = new int[buttons.size()];
        for (int i = 0; i < columnButton.length; i++)
        {
            columnButton[i] = ((Integer) buttons.get(i)).intValue();
        }

        Object[][] data = new Object[currList.size()][columnNames.length];
        int[] marketCodes = new int[currList.size()];
        for (int row = 0; row < currList.size(); row++)
        {
            String description = currList.get(row).toString();
            FXClientProductParamEx param = (FXClientProductParamEx) productParamMap.get(description);
            // Rows keeping -1 never have their buttons enabled by isEnable.
            marketCodes[row] = param != null ? param.getMarketCode() : -1;
            for (int col = 0; col < columnNames.length; col++)
            {
                // Cells start as empty strings rather than null.
                data[row][col] = "";
            }
            setCell(data[row], cols, CURR, description);
            if (param != null && cols.contains(NAME))
            {
                setCell(data[row], cols, NAME, Helper.getProductName(param, controlManager));
            }
        }
        // Row indexes change with the new lists, so an earlier click no longer points at the same
        // product.
        selectedRow = -1;
        selectedCol = -1;
        synchronized (this)
        {
            tableData = data;
            rowMarketCodes = marketCodes;
            tableModel.setColumnNames(columnNames, columnButton);
            tableModel.setData(data, currList);
        }

        if (unfreeze && qsManager != null)
        {
            List products = qsManager.getStreamProductTradingList();
            for (int i = 0; products != null && i < products.size(); i++)
            {
                StreamProductTrading product = (StreamProductTrading) products.get(i);
                if (product.getCurrPrice() != null)
                {
                    // the previous price gives the direction the product last moved in
                    if (product.getPrevPrice() != null && !lastQuotes.containsKey(new Integer(product.getMarketCode())))
                    {
                        lastQuotes.put(new Integer(product.getMarketCode()), product.getPrevPrice());
                    }
                    applyQuote(product.getCurrPrice());
                }
            }
        }
        QuoteHelper.setTableAutoResize(tableModel, 3, 500, cellFont, resources);
        revalidate();
        repaint();
    }

    private static void setCell(Object[] row, ArrayList cols, String key, Object value)
    {
        int col = cols.indexOf(key);
        if (col >= 0)
        {
            row[col] = value;
        }
    }

    /**
     * Puts a quote into the rows of its market and works out the price direction from the bid of
     * the quote before it. Runs on the event thread.
     */
    private void applyQuote(QuotePriceUpdate quote)
    {
        // The previous quote is read before it is replaced, because updatePriceDirection compares
        // against it.
        Integer marketCode = new Integer(quote.getMarketCode());
        QuotePriceUpdate previous = (QuotePriceUpdate) lastQuotes.get(marketCode);
        lastQuotes.put(marketCode, quote);

        String bid = quote.getBid() == null ? "" : quote.getBid();
        String ask = quote.getAsk() == null ? "" : quote.getAsk();
        // If the bid fails to parse, both sides stay 0 and the quote counts as inactive. If only
        // the ask fails, the bid is kept and the ask stays 0.
        BigDecimal numBid = new BigDecimal(0);
        BigDecimal numAsk = new BigDecimal(0);
        try
        {
            numBid = new BigDecimal(bid);
            numAsk = new BigDecimal(ask);
        }
        catch (Exception e)
        {
        }
        // Both sides at 1 or both at 0 count as no real quote, shown as N/A.
        boolean active = !(numBid.compareTo(BigDecimal.ONE) == 0 && numAsk.compareTo(BigDecimal.ONE) == 0
                || numBid.signum() == 0 && numAsk.signum() == 0);
        // The "I" indicator matters only when qsIndicatorOn is set.
        if (active && qsIndicatorOn && "I".equals(quote.getIndicator()))
        {
            active = false;
        }
        if (active)
        {
            inactiveMap.remove(marketCode);
        }
        else
        {
            inactiveMap.put(marketCode, Boolean.TRUE);
        }
        // The direction is stored before the rows are fired, because the renderers read it when
        // the rows repaint.
        updatePriceDirection(marketCode, numBid, previous, active);

        String high = quote.getHighBid();
        String low = quote.getLowBid();
        // The feed can send the text "null" for a missing value.
        if (high == null || high.equalsIgnoreCase("null"))
        {
            high = resources.t("N/A");
        }
        if (low == null || low.equalsIgnoreCase("null"))
        {
            low = resources.t("N/A");
        }

        synchronized (this)
        {
            ArrayList cols = colList;
            if (cols == null || cols.size() == 0)
            {
                cols = getAllColListDefaultShow(controlManager);
            }
            // Every row with this market code is updated, not only the first.
            for (int row = 0; row < rowMarketCodes.length; row++)
            {
                if (rowMarketCodes[row] != quote.getMarketCode())
                {
                    continue;
                }
                Object[] rowData = tableData[row];
                setCell(rowData, cols, BID, active ? bid : resources.t("N/A"));
                setCell(rowData, cols, ASK, active ? ask : resources.t("N/A"));
                setCell(rowData, cols, HIGH_BID, high);
                setCell(rowData, cols, LOW_BID, low);
                setCell(rowData, cols, TIME, formatTime(quote.getTimestamp()));
                setCell(rowData, cols, PIPS_CHANGE, getPipsChange(rowMarketCodes[row], numBid, active));
                tableModel.fireTableRowsUpdated(row, row);
            }
        }
    }

    /**
     * @return the quote time, as server time when isServerQuoteTime is set
     */
    private String formatTime(long timestamp)
    {
        if (timestamp <= 0)
        {
            return resources.t("N/A");
        }
        // The quote time is moved by the difference between the two offsets. For example, a client
        // at GMT+8 and a server at GMT+0 shows 12:00 as 04:00.
        long time = serverQuoteTime ? timestamp - clientGMT + serverGMT : timestamp;
        String text = timeFormat.format(new Date(time));
        if (monthShow)
        {
            // When shown, the month and day come before the time.
            text = new SimpleDateFormat("MM/dd").format(new Date(time)) + " " + text;
        }
        return text;
    }

    /**
     * The bid's change from the previous closing price, at the product's decimals, e.g. bid 1.2350
     * after a close of 1.2300 gives "+0.0050".
     */
    private String getPipsChange(int marketCode, BigDecimal numBid, boolean active)
    {
        if (!active || controlManager == null)
        {
            return resources.t("N/A");
        }
        BigDecimal close = controlManager.getPrevClosingPrice(marketCode);
        FXClientProductParamEx param = null;
        // The parameter is looked up only among the products on the board, so a market not shown
        // gives N/A.
        for (int i = 0; i < currList.size() && param == null; i++)
        {
            FXClientProductParamEx candidate = (FXClientProductParamEx) productParamMap.get(currList.get(i));
            if (candidate != null && candidate.getMarketCode() == marketCode)
            {
                param = candidate;
            }
        }
        if (close == null || param == null)
        {
            return resources.t("N/A");
        }
        BigDecimal change = numBid.subtract(close);
        // Ties round down. At 4 decimals, a change of 0.00505 becomes "+0.0050". A negative change
        // carries its own minus sign.
        return (change.signum() > 0 ? "+" : "") + change.setScale(param.getDecimal(), BigDecimal.ROUND_HALF_DOWN).toString();
    }

    /**
     * A bid below the previous one is a drop and above it a rise; an unchanged bid keeps the
     * arrow of the last move (the "_B4" states) but no longer colours the price.
     */
    private void updatePriceDirection(Integer marketCode, BigDecimal currBid,
            QuotePriceUpdate previous, boolean active)
    {
        if (!active)
        {
            priceDiffMap.put(marketCode, NOT_ACTIVE);
            return;
        }
        BigDecimal prevBid = null;
        try
        {
            // A missing previous quote or an unparseable previous bid throws here and leaves
            // prevBid null.
            prevBid = new BigDecimal(previous.getBid());
        }
        catch (Exception e)
        {
        }
        if (prevBid == null)
        {
            priceDiffMap.put(marketCode, PRICE_NULL);
            return;
        }
        if (currBid.compareTo(prevBid) < 0)
        {
            priceDiffMap.put(marketCode, PRICE_DROP);
        }
        else if (currBid.compareTo(prevBid) > 0)
        {
            priceDiffMap.put(marketCode, PRICE_RAISE);
        }
        else
        {
            Object old = priceDiffMap.get(marketCode);
            if (PRICE_DROP.equals(old) || PRICE_NULL_DROP_B4.equals(old))
            {
                priceDiffMap.put(marketCode, PRICE_NULL_DROP_B4);
            }
            else if (PRICE_RAISE.equals(old) || PRICE_NULL_RAISE_B4.equals(old))
            {
                priceDiffMap.put(marketCode, PRICE_NULL_RAISE_B4);
            }
            else
            {
                priceDiffMap.put(marketCode, PRICE_NULL);
            }
        }
    }

    /**
     * @return the price direction of the row's market
     */
    private String getPriceDiff(int row)
    {
        // Rows out of range count as inactive, so they get no colour and no arrow.
        if (row < 0 || row >= rowMarketCodes.length)
        {
            return NOT_ACTIVE;
        }
        Object diff = priceDiffMap.get(new Integer(rowMarketCodes[row]));
        return diff == null ? PRICE_NULL : diff.toString();
    }

    private boolean isPriceColumn(int col)
    {
        if (col < 0 || col >= quoteTable.getColumnCount())
        {
            return false;
        }
        String name = quoteTable.getColumnName(col);
        // Column names are compared as translations.
        return name.equals(resources.t(BID)) || name.equals(resources.t(ASK));
    }

    /**
     * @param row int
     * @return the market code of the row, -1 when the row has none
     */
    public int getMarketCode(int row)
    {
        // row must be a valid row. The -1 of getSelectedRow before any click throws here.
        return rowMarketCodes[row];
    }

    /**
     * @param col column of a click
     * @return true for the ask column: a click on the ask buys
     */
    public boolean isBuy(int col)
    {
        // Any column other than ask counts as a sell.
        return quoteTable.getColumnName(col).equals(resources.t(ASK));
    }

    /**
     * @return the translated name of the clicked column
     */
    public String getSelectedColumn()
    {
        // This must only be called after setSelectedCell has set a column. -1 throws.
        return quoteTable.getColumnName(selectedCol);
    }

    // StreamListener
//--------------------------------------------------------------------------
    public void onStreamStartReply(boolean success)
    {
        // A failed start reply leaves the message as it is.
        if (success)
        {
            onQuoteServerResumeSuccess();
        }
    }

    public void onHeartBeat()
    {
    }

    /**
     * Applies the changed quotes of the products on the board on the event thread.
     */
    public void onQuoteDataChange(Map quoteMap, ArrayList updates, ArrayList secondaryUpdates)
    {
        // Primary updates come before secondary ones, so for the same market the secondary quote
        // is applied last.
        final ArrayList quotes = new ArrayList();
        if (updates != null)
        {
            quotes.addAll(updates);
        }
        if (secondaryUpdates != null)
        {
            quotes.addAll(secondaryUpdates);
        }
        if (quotes.size() == 0)
        {
            return;
        }
        // applyQuote changes Swing state, so quotes are applied on the event thread rather than
        // the stream's thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                errorMsg.setText("");
                for (int i = 0; i < quotes.size(); i++)
                {
                    // One bad quote is logged and does not stop the rest.
                    try
                    {
                        applyQuote((QuotePriceUpdate) quotes.get(i));
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.WARNING, "Err in onQuoteDataChange", e);
                    }
                }
            }
        });
    }

    public void onQuoteServerLost()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                errorMsg.setForeground(Color.RED);
                errorMsg.setText(resources.t("Quote-Quote Data is not available now, Retrying..."));
            }
        });
    }

    public void onQuoteServerResumeSuccess()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                errorMsg.setText("");
            }
        });
    }

    public void onInvalidChange(String invalidMessage)
    {
    }

    // CellButtonProvider
//--------------------------------------------------------------------------
    public String getToolTips(int row, int col)
    {
        return null;
    }

    /**
     * A bid or ask cell can be clicked while its product has a live price.
     */
    public boolean isEnable(int row, int col)
    {
        if (row < 0 || row >= rowMarketCodes.length || rowMarketCodes[row] == -1)
        {
            return false;
        }
        Integer marketCode = new Integer(rowMarketCodes[row]);
        // A button is enabled only when the market has had a quote and its last quote was active.
        return lastQuotes.containsKey(marketCode) && !inactiveMap.containsKey(marketCode);
    }

    public boolean isButton(int row, int col)
    {
        if (col < 0 || col >= quoteTable.getColumnCount())
        {
            return false;
        }
        // Columns are matched by translated name against quoteTypeList.
        return quoteTypeList.contains(quoteTable.getColumnName(col));
    }

    public void setSelectedCell(int row, int col)
    {
        selectedRow = row;
        selectedCol = col;
    }

    public int getSelectedRow()
    {
        return selectedRow;
    }

    public int getSelectedCol()
    {
        return selectedCol;
    }

    // CellColorProvider
//--------------------------------------------------------------------------
    /**
     * Bid and ask of a rising or falling product take the raise or drop colour, as text or, when
     * the cell is coloured instead, as white text on that colour.
     */
    public Color getForeground(int row, int col)
    {
        if (isPriceColumn(col))
        {
            String diff = getPriceDiff(row);
            if (diff.equals(PRICE_RAISE))
            {
                // In cell-colour mode, the text turns white so it stays readable on the coloured
                // cell.
                return quoteFgColorChange ? raiseColor : Color.WHITE;
            }
            if (diff.equals(PRICE_DROP))
            {
                return quoteFgColorChange ? dropColor : Color.WHITE;
            }
        }
        // Row 0 counts as even.
        return row % 2 == 0 ? evenForeground : oddForeground;
    }

    public Color getBackground(int row, int col)
    {
        if (!quoteFgColorChange && isPriceColumn(col))
        {
            String diff = getPriceDiff(row);
            if (diff.equals(PRICE_RAISE))
            {
                return raiseColor;
            }
            if (diff.equals(PRICE_DROP))
            {
                return dropColor;
            }
        }
        return row % 2 == 0 ? evenBackground : oddBackground;
    }

    // CellIconProvider
//--------------------------------------------------------------------------
    /**
     * The arrow of the last move on the bid and ask cells; it stays after the price stops moving.
     */
    public ImageIcon getImageIcon(int row, int col)
    {
        if (controlManager == null || !isPriceColumn(col))
        {
            return null;
        }
        String diff = getPriceDiff(row);
        // The "_B4" states keep the arrow of the last move while the bid stays unchanged.
        if (diff.equals(PRICE_RAISE) || diff.equals(PRICE_NULL_RAISE_B4))
        {
            return twUpDown ? controlManager.getQuoteUpTw16Icon() : controlManager.getQuoteUp12Icon();
        }
        if (diff.equals(PRICE_DROP) || diff.equals(PRICE_NULL_DROP_B4))
        {
            return twUpDown ? controlManager.getQuoteDownTw16Icon() : controlManager.getQuoteDown12Icon();
        }
        return null;
    }

    // CellFontProvider
//--------------------------------------------------------------------------
    /**
     * Every cell has the table's font; PanelQuoteControl.getFont hands the font of the first cell
     * to the font dialog as its starting font.
     */
    public Font getFont(int row, int col)
    {
        return cellFont;
    }

    // CellAlignmentProvider
//--------------------------------------------------------------------------
    public int getCellHortizontalAlignment(int row, int col)
    {
        return SwingConstants.CENTER;
    }

    public int getCellVerticalAlignment(int row, int col)
    {
        return SwingConstants.CENTER;
    }
}
