/*
 * Shows a news panel: a toolbar with a language picker and an optional link button above a
 * two-column table of headline times and texts, and opens a story dialog when a row is
 * double-clicked. init registers the panel with the market control manager and selects a starting
 * language. Each language selection clears the list, swaps in a loading label and subscribes
 * again. Headlines return through onNewsHeadlines, where full lists replace and partial lists
 * merge before the table is rebuilt. A double-click requests a story, which onNewsStory shows in a
 * DialogNewsStory cached by news ID and by language. Story fonts and the chosen language are kept
 * by saveLayout and initLayout, and the saved language only takes effect if initLayout runs before
 * init.
 */
package com.zalrilio.feapp.market.news;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.DialogNewsStory;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.BareBonesBrowserLaunch;
import com.zalrilio.feapp.util.BrowserLauncher;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.TradingCentral;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.market.common.NewsItem;
import com.zalrilio.market.common.NewsStoryItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts both as the Swing component and as the listener the market control manager calls back with
 * news events; IFXPanel also makes it a layout-saving participant.
 */
public
class PanelMSNewsControl
	extends JPanel
	implements IFXPanel, MessageConst.Language
{
    /**
     * One logger shared by every instance of the panel.
     */
    private static Logger logger = Logger.getLogger("MSNews");

    private ControlManager controlManager;
    private String description;
    /**
     * Server language code sent with story requests. It starts as "jp" and is replaced by
     * onLanguageChanged only when the chosen display name matches one of its branches.
     */
    private String langCode = "jp";

    /**
     * True while loadingLabel stands in the CENTER slot in place of scrollPane; hideLoading uses
     * it so the swap back happens once per showLoading.
     */
    private boolean loading = false;
    /**
     * While true, onNewsHeadlines drops partial updates and waits for a full list; the first list
     * it accepts sets it back to false.
     */
    private boolean awaitingFullList = false;
    /**
     * Per-language story fonts set through setNewsStoryFont. A null entry means none was chosen,
     * in which case saveLayout stores a fallback font.
     */
    private Font englishStoryFont = null;
    private Font traChinStoryFont = null;
    private Font simChinStoryFont = null;
    private Font japStoryFont = null;
    private Font korStoryFont = null;
    /**
     * Display name of the language restored by initLayout; init selects it in the combo if the
     * current language list contains it.
     */
    private String savedLanguage =null;

    /**
     * Plain value with public accessors; no other code in this class reads or writes it.
     */
    private int requestID = -1;

    /**
     * Every open story dialog, keyed by news ID. onNewsStory checks it first so a repeated request
     * brings the existing dialog forward instead of building a second one.
     */
    private Map storyDialogs = new HashMap(); // newsID -> DialogNewsStory
    /**
     * News ID to headline, filled just before a story request and emptied when the story arrives,
     * so the dialog can be titled with the headline rather than the ID.
     */
    private Map pendingHeadlines = new HashMap();

    /**
     * Merged NewsItem list behind the table. It is created in init and handed to tableModel as the
     * row objects, which lets getSelectedItem map a selected row back to its NewsItem.
     */
    private ArrayList newsItems;
    private TableModel2DArray tableModel;
    private ComboBoxModelList languageModel;
    
    private AppletMain applet;
    private RS resources;
    private JLabel loadingLabel;
    private BorderLayout layout;
    private JScrollPane scrollPane;
    private JTable newsTable;
    private JPanel toolBar;
    private JLabel languageLabel;
    private JComboBox languageCombo;
    private IFXJButton tradingCentralButton;
    /**
     * Story dialogs split by script, each keyed by news ID. onNewsStory passes the matching map to
     * DialogNewsStory.setMessage and the getters below expose the same live maps.
     */
    private HashMap<String, DialogNewsStory> engStoryDialogs = new HashMap<String, DialogNewsStory>();
    private HashMap<String, DialogNewsStory> traChinStoryDialogs = new HashMap<String, DialogNewsStory>();
    private HashMap<String, DialogNewsStory> simChinStoryDialogs = new HashMap<String, DialogNewsStory>();
    private HashMap<String, DialogNewsStory> japStoryDialogs = new HashMap<String, DialogNewsStory>();
    private HashMap<String, DialogNewsStory> korStoryDialogs = new HashMap<String, DialogNewsStory>();

    /**
     * Any exception from initComponents is logged and swallowed, so construction never fails, but
     * the panel may then be only partly built.
     */
    public 
    PanelMSNewsControl(AppletMain applet, RS resources)
    {
        try {
            this.applet = applet;
            this.resources = resources;
            initComponents();
        } catch ( Exception e) {
            logger.log(Level.WARNING, "Err in PanelMSNewsControl constructor", e);
        }
    }

    /**
     * Builds only the widgets that need no ControlManager. The table itself is created later in
     * init, because its renderer and listeners depend on state set there.
     */
    final void 
    initComponents()
        throws Exception
    {
        tableModel = new TableModel2DArray(
                new String[] {resources.t("Time"), resources.t("News")});

        languageModel = new ComboBoxModelList();
        layout = new BorderLayout();
        scrollPane = new JScrollPane();
        toolBar = new JPanel();
        languageLabel = new JLabel(resources.t("Language"));
        languageCombo = new JComboBox(languageModel);
        tradingCentralButton = new IFXJButton(resources.t("Trading Central"));

        // Shown in the CENTER slot in place of the scroll pane while headlines load.
        loadingLabel = new JLabel(resources.t("Loading") + "...");
        loadingLabel.setVisible(true);
        loadingLabel.setHorizontalAlignment(JLabel.CENTER);

        // JComboBox fires an action event on every selection, programmatic ones included, so the
        // setSelectedIndex calls in init also reach onLanguageChanged and start the first
        // subscription.
        languageCombo.addActionListener(
            new ActionListener()
            {
                public final void
                actionPerformed(ActionEvent e)
                {
                    onLanguageChanged(e);
                }
            });

        tradingCentralButton.addActionListener(
            new ActionListener()
            {
                public final void
                actionPerformed(ActionEvent e)
                {
                    openTradingCentral(e);
                }
            });

        // Left to right: a 5-pixel gap, the label, another gap, the combo and the button; the
        // trailing glue keeps them packed against the left edge.
        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
        toolBar.add(Box.createRigidArea(new Dimension(5, 1)));
        toolBar.add(languageLabel);
        toolBar.add(Box.createRigidArea(new Dimension(5, 1)));
        toolBar.add(languageCombo);
        toolBar.add(tradingCentralButton);  // Only show if permitted
        tradingCentralButton.setVisible(false);
        toolBar.add(Box.createHorizontalGlue());

        setLayout(layout);
        add(toolBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // Gives the combo a CJK-capable font so language names written in their own scripts
        // render.
        languageCombo.setFont(PanelConst.chineseFont);

        // Row heights depend on column width once headlines wrap, so they are recomputed on every
        // resize with the same argument 3 that doLayout and hideLoading use.
        addComponentListener(
            new ComponentAdapter()
            {
                public final void
                componentResized(ComponentEvent e)
                {
                    Helper.adjustRowsHeight(tableModel, 3);
                }
            });
    }

    /**
     * Applies zebra striping for the table. Even rows use one colour pair and odd rows the other,
     * so row 4 gets the even colours and row 5 the odd ones. A selected cell only has its
     * foreground replaced, so its background keeps the stripe colour.
     */
    public static Component
    prepareRenderer(JTable table, int rowIndex, int vColIndex, Component c)
    {
        if (rowIndex%2 == 0) {
            c.setBackground(ColorConfig.getColor("ColorTblBgAlternateEven"));
            c.setForeground(ColorConfig.getColor("ColorTblFgAlternateEven"));
        } else {
            c.setBackground(ColorConfig.getColor("ColorTblBgAlternateOdd"));
            c.setForeground(ColorConfig.getColor("ColorTblFgAlternateOdd"));
        }

        if (table.isCellSelected(rowIndex, vColIndex)) {
            c.setForeground(ColorConfig.getColor("ColorTblFgSelected"));
        }

        ((JComponent)c).setBorder(null);
        return c;
    }

    /**
     * Must run once, after construction, with a live ControlManager. It registers the panel for
     * layout saving and news, decides whether the button shows, builds the table, loads the
     * language list and finally selects a language, which starts the subscription.
     */
    public void 
    init(ControlManager controlManager)
    {
        this.controlManager = controlManager;
        newsItems = new ArrayList();

        // Makes the frame manager call saveLayout and initLayout on this panel.
        controlManager.getApplet().getInternalFrameManager().
                    addLayoutSavingListenerList(this);
        controlManager.getMarketControlManager().addNewsListener(this);

        languageLabel.setFont(controlManager.getApplet().getCurrentFont());
        // The button appears only when either of the two function flags is on and the applet is
        // one of the five variants checked here.
        if((controlManager.getFunctionCtrl().getBoolean("isShowTradingCentralButton")
        	|| controlManager.getFunctionCtrl().getBoolean("isShowTradingCentralDemoButton"))
        	&& (controlManager.getApplet().isMarketsTraderAvida()
        	|| controlManager.getApplet().isIntervaloresTrading() 
        	|| controlManager.getApplet().isSWZTrader() 
        	|| controlManager.getApplet().isCityTrader2() 
        	|| controlManager.getApplet().isCCCHKMarketsTrader()))
        	tradingCentralButton.setVisible(true);
        
        // The subclass routes every cell through the static striping renderer and controls how
        // column widths are shared out.
        newsTable = new JTable(tableModel){
            public final Component
            prepareRenderer(TableCellRenderer r, int rowIndex, int vColIndex)
            {
                return PanelMSNewsControl.
                    prepareRenderer(
                        this, rowIndex, vColIndex,
                        super.prepareRenderer(r, rowIndex, vColIndex));
            }

            // Pins the time column by setting its minimum and maximum width to 100, lets JTable
            // share out the remaining width, then restores the original limits so the user can
            // still drag it. The && binds tighter than the ||, so the column is pinned either when
            // no column is being resized, or when it is the last view column and neither it nor
            // its left neighbour is being dragged. Example: with time at view 0 and the user
            // dragging column 1, i=0 is not cnt-1, so nothing is pinned for that pass.
            public final void doLayout()
            {
                TableColumn resizingCol = tableHeader == null ? null : tableHeader.getResizingColumn();
                int cnt = getColumnCount();
                int maxes[] = new int[cnt];
                int mins[] = new int[cnt];
                TableColumnModel cModel = getColumnModel();
                for (int i = 0; i < cnt; ++i) {
                  TableColumn c = cModel.getColumn(i);
                  maxes[i] = c.getMaxWidth();
                  mins[i] = c.getMinWidth();

                  // Pin the time column to a fixed width
                  if (convertColumnIndexToView(0)==i
                      && (resizingCol==null
                          || c!=resizingCol
                             && i == cnt - 1
                             && resizingCol!=cModel.getColumn(i-1)))
                  {
                    c.setMaxWidth(100);
                    c.setMinWidth(100);
                  }
                }

                // Widths are shared out here while the pinned limits are still in force.
                super.doLayout();
                // Puts back the saved limits; without this the time column would stay locked at
                // 100 for good.
                for (int i = 0; i < cnt; ++i) {
                  TableColumn c = cModel.getColumn(i);
                  c.setMaxWidth(maxes[i]);
                  c.setMinWidth(mins[i]);
                }

                // Wrapped headlines need new row heights after the column widths change.
                Helper.adjustRowsHeight(tableModel, 3);
            }   // doLayout
        };
        // Renders String cells across several lines so long headlines wrap instead of being cut
        // off.
        newsTable.setDefaultRenderer(String.class, new MultiLineCellRenderer());
        ((DefaultTableCellRenderer)newsTable.getTableHeader().
                    getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        
        newsTable.addMouseListener( 
            new MouseAdapter()
            {
                public final void mouseClicked(MouseEvent e) { 
                    openSelectedStory(e);
                }
            });

        // Lets the table model respond to clicks on the column headers of this table.
        tableModel.addMouseListenerToHeaderInTable(newsTable);

        scrollPane.getViewport().add(newsTable);

        // The clone gives the combo its own ArrayList object, so later adds or removes on either
        // list do not show in the other.
        ArrayList langList = (ArrayList)controlManager.getMarketControlManager().getLanguageList().clone();
        languageModel.setData(langList);
        //set default language list
        if(savedLanguage!=null
            && savedLanguage!=""){
            int indx = langList.indexOf(savedLanguage);
            if(indx>=0)
                languageCombo.setSelectedIndex(indx);
            else if(langList.size()>0)
                languageCombo.setSelectedIndex(0);
        }
        else{
            // With no saved language, the manager's language code ("en", "zh_TW", "zh_GB", "ja" or
            // "kr") is matched to its display name. Any other code selects index 0 directly.
            String deLanguage =controlManager.getMarketControlManager().getLanguageCode();
            if(deLanguage.equals("en")){
                int indx = langList.indexOf(resources.getHTMLEnglish());
                if(indx>=0)
                    languageCombo.setSelectedIndex(indx);
                else if(langList.size()>0)
                    languageCombo.setSelectedIndex(0);    
            }
            else if(deLanguage.equals("zh_TW")){  
                int indx = langList.indexOf(resources.getHTMLChineseTraditional());
                if(indx>=0)
                    languageCombo.setSelectedIndex(indx);
                else if(langList.size()>0)
                    languageCombo.setSelectedIndex(0);
            }
            else if(deLanguage.equals("zh_GB")){  
                int indx = langList.indexOf(resources.getHTMLChinseSimplified());
                if(indx>=0)
                    languageCombo.setSelectedIndex(indx);
                else if(langList.size()>0)
                    languageCombo.setSelectedIndex(0);
            }
            else if(deLanguage.equals("ja")){  
                int indx = langList.indexOf(resources.getHTMLJapanese());
                if(indx>=0)
                    languageCombo.setSelectedIndex(indx);
                else if(langList.size()>0)
                    languageCombo.setSelectedIndex(0);
            }
            else if(deLanguage.equals("kr")){  
                int indx = langList.indexOf(resources.getHTMLKorean());
                if(indx>=0)
                    languageCombo.setSelectedIndex(indx);
                else if(langList.size()>0)
                    languageCombo.setSelectedIndex(0);
            }
            else{
                languageCombo.setSelectedIndex(0);
            }
        }
    }   // init

    /**
     * Disables the combo so a second language change cannot start while one is loading. validate
     * and repaint are needed for Swing to show the changed children.
     */
    private void
    showLoading()
    {
        loading = true;
        languageCombo.setEnabled(false);
        remove(scrollPane);
        add(loadingLabel, BorderLayout.CENTER);
        validate();
        repaint();
    }

    /**
     * Row heights are always recomputed, even when no loading label is showing. This method does
     * not re-enable languageCombo; onNewsHeadlines does that itself.
     */
    private void
    hideLoading()
    {
        Helper.adjustRowsHeight(tableModel, 3);

        if (loading) {
            loading = false;
            remove(loadingLabel);
            add(scrollPane, BorderLayout.CENTER);
        }

        validate();
        repaint();
    }

    /**
     * Fires on every click but acts only on double-clicks. The story is requested asynchronously
     * and returns later through onNewsStory or onNewsStoryFail.
     */
    private void
    openSelectedStory(MouseEvent e)
    {
        if (e.getClickCount() < 2)
            return;

        // A function flag can turn story details off entirely; the user then gets an error popup
        // and no request is sent.
        if (controlManager.getFunctionCtrl().getBoolean("isDisableNewsDetails")) {
            MessagePopup msgBox = new MessagePopup(getParent(), 
                resources.t("Error"), resources.t("Msg_News_Details_Not_Available"),
                -1, resources, null, 1);
            msgBox.show();
            return;
        }

        NewsItem curItem = (NewsItem)tableModel.getSelectedItem(newsTable);
        if (curItem==null) return;

        // The headline is stored before the request is sent so it is already there when the reply
        // arrives.
        pendingHeadlines.put(curItem.getNewsID(), curItem.getHeadline());
        logger.info("Requesting story: " + curItem.getNewsID());
        controlManager.getMarketControlManager().requestNewsStory(this, langCode, curItem.getNewsID());
    }

    /**
     * Maps the chosen display name to a server code through getNewsLangCode and sets a table font
     * whose family suits the script. The size comes from the applet parameter
     * "fontSizeOfNewsHeadline" and defaults to 12; a value that is not a number throws
     * NumberFormatException out of this listener before anything is reloaded. A name that matches
     * no branch keeps the previous code and font. After that it clears the list, shows the loading
     * label and subscribes again.
     */
    private void
    onLanguageChanged(ActionEvent e)
    {
        String language = (String)languageModel.getSelectedItem(languageCombo);
        if ( language == null) return;

        if ( language.equals(resources.getHTMLEnglish())) {
        	langCode = controlManager.getMarketControlManager().getNewsLangCode("en")   ;      	
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(),Font.PLAIN, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        } else if ( language.equals(resources.getHTMLChineseTraditional())) {
        	langCode = controlManager.getMarketControlManager().getNewsLangCode("zh_TW");
        	newsTable.setFont( new Font(PanelConst.chineseFont.getFontName(),0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        } else if ( language.equals(resources.getHTMLJapanese())) {
        	langCode = controlManager.getMarketControlManager().getNewsLangCode("ja");
        	newsTable.setFont( new Font(PanelConst.japaneseFont.getFontName(),0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        } else if ( language.equals(resources.getHTMLChinseSimplified())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("zh_GB");
        	newsTable.setFont( new Font(PanelConst.chineseFont.getFontName(),0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        } else if ( language.equals(resources.getHTMLKorean())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("kr");
        	newsTable.setFont( new Font(PanelConst.koreanFont.getFontName(),0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        } else if ( language.equals(resources.getHTMLArabic())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("ar");
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(),0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        } else if ( language.equals(resources.getHTMLFrench())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("fr");
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(), 0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        }
        else if ( language.equals(resources.getHTMLHungarian())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("hu");
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(), 0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        }
        else if ( language.equals(resources.getHTMLIndonesia())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("id");
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(), 0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        }
        else if ( language.equals(resources.getHTMLItalian())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("it");
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(), 0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        }
        else if ( language.equals(resources.getHTMLRussian())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("ru");
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(), 0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        }
        else if ( language.equals(resources.getHTMLSpanish())) {
        	langCode =  controlManager.getMarketControlManager().getNewsLangCode("sp");
        	newsTable.setFont( new Font(PanelConst.englishFont.getFontName(), 0, 
        			Integer.parseInt(applet.getParameter("fontSizeOfNewsHeadline","12"))));
        }
        // Clears the old language's items under the list's own monitor before any new headlines
        // arrive.
        synchronized( newsItems) {
            newsItems.clear();
        }

        try {
            showLoading();
            languageCombo.setEnabled(false);
            Helper.showWaitCursor(this);

            // Empties the table for the duration of the load.
            tableModel.setData(null, null);
            // updateUI rebuilds the table's look, so the header's centred alignment is set again
            // right after it, just as init sets it.
            newsTable.updateUI();
            ((DefaultTableCellRenderer)newsTable.getTableHeader().
                                    getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);

            // Results return through onNewsHeadlines or onNewsRequest, and failure through
            // onSubscribeFail; the loading label stays up until one of them runs.
            controlManager.getMarketControlManager().subscribeNews(this);
        } catch (Exception e1) {
            logger.log(Level.WARNING, "Err in cboLanguage_actionPerformed - subscribeNews", e1);
        } finally {
            // Only the wait cursor is reset here; the combo and loading label are restored by the
            // callbacks.
            Helper.showDefaultCursor(this);
        }
    }

    /**
     * Builds the target URL from the user code and the demo flag. Any Throwable from the browser
     * launch is logged rather than shown to the user.
     */
    private void
    openTradingCentral(ActionEvent e)
    {
        TradingCentral tc = new TradingCentral(controlManager.getUserCode(),controlManager.getFunctionCtrl().getBoolean("isShowTradingCentralDemoButton"));
        String url = tc.getURL();

        try {
            BrowserLauncher.openURL(url);
        } catch (Throwable t1) {
            logger.log(Level.WARNING, "Fail to launch default browser for " + url, t1);
        }
    }

	/**
	 * These getters return the live maps that onNewsStory fills, not copies.
	 */
	public
	HashMap getDlgEngNewsMap() {
		return engStoryDialogs;
	}	
	public
	HashMap getDlgTraChinNewsMap() {
		return traChinStoryDialogs;
	}	
	public
	HashMap getDlgSimChinNewsMap() {
		return simChinStoryDialogs;
	}
	public
	HashMap getDlgJapNewsMap() {
		return japStoryDialogs;
	}
	public
	HashMap getDlgKorNewsMap() {
		return korStoryDialogs;
	}

    /**
     * Brings the table back in place of the loading label. languageCombo stays disabled, because
     * only onNewsHeadlines enables it again.
     */
    public void onSubscribeFail() 
    {
        logger.info("Failed to subscribe News");
        hideLoading();
    }

    public void onNewsUnsubscribeAck()
    {
    }

    /**
     * The reply to an explicit request is always treated as a full list.
     */
    public void onNewsRequest(List headlines)
    {
        onNewsHeadlines(true, headlines);
    }

    public void onNewsRequestFailed()
    {
        hideLoading();
    }

    /**
     * A full list replaces newsItems; a partial one adds only items the list does not already
     * contain, as judged by NewsItem equality. The list is then sorted by NewsItem's natural order
     * and copied into a two-column array of formatted time and headline. Example: 3 items held
     * plus a partial list of 2, one of them a duplicate, gives 4 rows.
     */
    public void onNewsHeadlines(boolean isFull, List headlines)
    {
        if (awaitingFullList && !isFull) {
            return;
        }

        awaitingFullList = false;

        try {
            if (!isFull) {
                // A null partial list returns early; the finally block still re-enables the combo
                // and hides the loading label.
                if (headlines==null) return;
                for (int i=0; i<headlines.size(); ++i) {
                    NewsItem item = (NewsItem)headlines.get(i);

                    if (!newsItems.contains(item))
                        newsItems.add(item);
                }
            } else {
                // Rebuild the whole headline list on Client
                newsItems.clear();
                if (headlines!=null)
                    newsItems.addAll(headlines);
            }

            // Sorting happens after merging, so new items land in order instead of being appended
            // at the end.
            Collections.sort(newsItems);

            Object[][] newsData = new Object[newsItems.size()][2];
            // Taken before setData replaces the rows, which may clear the selection.
            int lastSelIndex = newsTable.getSelectedRow();

            for (int i=0,cnt=newsItems.size(); i<cnt; ++i) {
                NewsItem item = (NewsItem)newsItems.get(i);

                // Shift the update time by the server GMT offset
                Date newsDate = new Date(item.getLastUpdate().getTime() + controlManager.getServerGMT());
                newsData[i][0] = FEConst.clientNewsDateTimeFormat.
                    format(newsDate);

                newsData[i][1] = item.getHeadline();
            }

            tableModel.setData(newsData, newsItems);

            // Only an index above 0 that still fits in the new row count is selected again; it is
            // the same position, which after sorting may hold a different item.
            if (lastSelIndex>0 && lastSelIndex<newsTable.getRowCount())
            	newsTable.addRowSelectionInterval(lastSelIndex, lastSelIndex);

        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in onNewsHeadlines -  Rebuild the whole headline list on Client", e);
        } finally {
            // Runs on every path, including the early return and errors, so the panel always
            // leaves the loading state.
            languageCombo.setEnabled(true);
            hideLoading();
        }
    }   // onNewsHeadlines

    /**
     * Builds the dialog for an arriving story, or brings forward the one already open for that
     * news ID.
     */
    public void onNewsStory(NewsStoryItem remoteStoryItem)
    {
        // The pending headline is looked up and removed before the reuse check, so the entry is
        // cleared even when an existing dialog is reused.
        DialogNewsStory story = (DialogNewsStory)storyDialogs.get(remoteStoryItem.getNewsID());
        String headline = remoteStoryItem.getNewsID();
        if (pendingHeadlines.containsKey(remoteStoryItem.getNewsID()))
            headline = pendingHeadlines.remove(remoteStoryItem.getNewsID()).toString();
        if (story!=null) {
            // Story already exists, just bring it to the front
            Helper.showRandom(story, true, 80);
            return;
        }

        try {
            Helper.showWaitCursor(this);
            String message = remoteStoryItem.getStory();

            // The logo label is clickable only when the "companyWebsite" setting is non-empty; the
            // cursor and the click handler both check this.
            JLabel logoLabel = new JLabel();
            ImageIcon logoImg = null;
            String logoName = applet.getFunctionCtrl().getString("mainFrameIcon");
            if ((logoImg=Helper.getImageIcon(this.getClass(), logoName)) != null) {
            	logoLabel.setBackground(Color.WHITE);
            	logoLabel.setIcon(logoImg);
            	logoLabel.setOpaque(true);
            }
            
            final String websiteUrl = applet.getFunctionCtrl().getString("companyWebsite");
            if (websiteUrl.length() > 0) {
                logoLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            logoLabel.addMouseListener( 
                new MouseListener()
                {
                    public final void mouseClicked(MouseEvent me) {
                        if (websiteUrl.length() > 0) {
                            BareBonesBrowserLaunch.openURL(websiteUrl);
                        }
                    }
                    public final void	mouseEntered(MouseEvent e)	{}
                    public final void	mouseExited(MouseEvent e)	{}
                    public final void	mousePressed(MouseEvent e)	{}
                    public final void	mouseReleased(MouseEvent e)	{}
                });

            // The current internal-frame title font is read before the branches below change it in
            // UIManager, and is passed to the dialog.
            Font orgFont= (Font)UIManager.get("InternalFrame.titleFont");
            
        	story = new DialogNewsStory( this, 
        			Helper.findParentFrame(this), headline, false, logoLabel, resources, orgFont, controlManager);
        	
        	// The dialog goes into the map for the language now chosen in the combo, and the title
        	// font in UIManager is changed for every later frame. For any other language, such as
        	// French, neither a map nor setMessage is touched here.
        	String language = (String)languageModel.getSelectedItem(languageCombo);
        	if( language.equals(resources.getHTMLEnglish())){
        		engStoryDialogs.put(remoteStoryItem.getNewsID(), story);
        		UIManager.put("InternalFrame.titleFont", PanelConst.englishFont);
        		story.setMessage(engStoryDialogs, storyDialogs, remoteStoryItem.getNewsID(), message, this.newsTable.getFont());
        	}
        	else if( language.equals(resources.getHTMLChineseTraditional())){
        		traChinStoryDialogs.put(remoteStoryItem.getNewsID(), story);
        		UIManager.put("InternalFrame.titleFont", PanelConst.chineseFont);
        		
        		story.setMessage(traChinStoryDialogs, storyDialogs, remoteStoryItem.getNewsID(), message, this.newsTable.getFont());
        	}
        	else if( language.equals(resources.getHTMLChinseSimplified())){
        		simChinStoryDialogs.put(remoteStoryItem.getNewsID(), story);
        		UIManager.put("InternalFrame.titleFont", PanelConst.chineseFont);
        		
        		story.setMessage(simChinStoryDialogs, storyDialogs, remoteStoryItem.getNewsID(), message, this.newsTable.getFont());
        	}
        	else if( language.equals(resources.getHTMLJapanese()) || language.equals(resources.getHTMLJapanese()+" DOWJONES")){
        		japStoryDialogs.put(remoteStoryItem.getNewsID(), story);
        		UIManager.put("InternalFrame.titleFont", PanelConst.japaneseFont);
      
        		story.setMessage(japStoryDialogs, storyDialogs, remoteStoryItem.getNewsID(), message, this.newsTable.getFont());
        	}
        	else if( language.equals(resources.getHTMLKorean())){
        		korStoryDialogs.put(remoteStoryItem.getNewsID(), story);
        		UIManager.put("InternalFrame.titleFont", PanelConst.koreanFont);
        		
        		story.setMessage(korStoryDialogs, storyDialogs, remoteStoryItem.getNewsID(), message, this.newsTable.getFont());
        	}
        	
        	 // Registered by ID whatever the language, which is what lets the lookup at the top of
        	 // this method reuse it.
        	 storyDialogs.put(remoteStoryItem.getNewsID(), story);

        	Helper.showResetUIRandom(story, true, 80);      
        } catch (Exception e) {
            logger.log(Level.WARNING, "onNewsStory - Error getting news story: ", e);
        } finally {
            Helper.showDefaultCursor(this);
        }
    }   // onNewsStory

    /**
     * Shows the server's failure message in a popup; the pendingHeadlines entry for that request
     * is left in place.
     */
    public void onNewsStoryFail(String message)
    {
        MessagePopup msgBox = new MessagePopup(getParent(), 
            resources.t("Error"), message,
            -1, resources, null, 1);
        msgBox.show();
    }

    public void
    onConnected()
    {
        logger.info( "Market Server connected Success.");
    }
    public void
    onConnectionLost()
    {
        logger.info( "Fail to connect market server");
    }

    public void
    onOrderListChange()
    {
    }

    /**
     * The panel offers no settings list.
     */
    public ArrayList
    getSettingConfigList()
    {
        return null;
    }
    /**
     * Saves the frame bounds, then each of the five story fonts as "name,style,size", for example
     * "Dialog,0,12", the same format initLayout splits. A null font is saved as
     * PanelConst.japaneseFont. Each font also goes into the preferences. Each step has its own
     * try, so one failure does not stop the rest; the selected language name is saved last, as ""
     * when nothing is selected.
     */
    public void
    saveLayout(String winNameLayout, UserConfigHandler uh) throws Exception
    {
        // Save the Position And Size
        if  (controlManager!=null)
            controlManager.getApplet().getInternalFrameManager().
                    savePositionAndSize(winNameLayout, this, uh);
    
        try{
        	String title ;
        	Font selectedFont;
            // English Font
            title = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_STORY_FONT_ENGLISH", winNameLayout);
            if(getNewsStoryFont("SHOWING_STORY_FONT_ENGLISH")==null)
            	selectedFont = PanelConst.japaneseFont;
            else
            	selectedFont = getNewsStoryFont("SHOWING_STORY_FONT_ENGLISH");
            // Style is the numeric Font style, so plain is 0 and bold is 1.
            uh.setProperty(title, 	selectedFont.getName() + "," + selectedFont.getStyle() + "," +
									selectedFont.getSize());
            controlManager.getPreferences().setFontEngNews(selectedFont);
        }
        catch(Exception e ){
        	logger.log(Level.WARNING, "Err in saveLayout - save the Font of English News Story ", e);
        }
        try{
        	String title ;
        	Font selectedFont;

            title = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_STORY_FONT_TRADITIONALCHINESE", winNameLayout);
            if(getNewsStoryFont("SHOWING_STORY_FONT_TRADITIONALCHINESE")==null)
            	selectedFont = PanelConst.japaneseFont;
            else
            	selectedFont = getNewsStoryFont("SHOWING_STORY_FONT_TRADITIONALCHINESE");
            uh.setProperty(title, 	selectedFont.getName() + "," + selectedFont.getStyle() + "," +
									selectedFont.getSize());
            controlManager.getPreferences().setFontTraChinNews(selectedFont);
        }
        catch(Exception e ){
        	logger.log(Level.WARNING, "Err in saveLayout - save the Font of Traditional Chinese News Story ", e);
        }
        
        try{
        	String title ;
        	Font selectedFont;

            title = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_STORY_FONT_SIMPLECHINESE", winNameLayout);
            if(getNewsStoryFont("SHOWING_STORY_FONT_SIMPLECHINESE")==null)
            	selectedFont = PanelConst.japaneseFont;
            else
            	selectedFont = getNewsStoryFont("SHOWING_STORY_FONT_SIMPLECHINESE");
            uh.setProperty(title, 	selectedFont.getName() + "," + selectedFont.getStyle() + "," +
									selectedFont.getSize());
            controlManager.getPreferences().setFontSimChinNews(selectedFont);

        }
        catch(Exception e ){
        	logger.log(Level.WARNING, "Err in saveLayout - save the Font of Simplify Chinese News Story ", e);
        }
        
        try{
        	String title ;
        	Font selectedFont;

            title = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_STORY_FONT_JAPANESE", winNameLayout);
            if(getNewsStoryFont("SHOWING_STORY_FONT_JAPANESE")==null)
            	selectedFont = PanelConst.japaneseFont;
            else
            	selectedFont = getNewsStoryFont("SHOWING_STORY_FONT_JAPANESE");
            uh.setProperty(title, 	selectedFont.getName() + "," + selectedFont.getStyle() + "," +
									selectedFont.getSize());
            controlManager.getPreferences().setFontJapNews(selectedFont);

        }
        catch(Exception e ){
        	logger.log(Level.WARNING, "Err in saveLayout - save the Font of Japanese News Story ", e);
        }
        
        try{
        	String title ;
        	Font selectedFont;

            title = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_STORY_FONT_KOREAN", winNameLayout);
            if(getNewsStoryFont("SHOWING_STORY_FONT_KOREAN")==null)
            	selectedFont = PanelConst.japaneseFont;
            else
            	selectedFont = getNewsStoryFont("SHOWING_STORY_FONT_KOREAN");
            uh.setProperty(title, 	selectedFont.getName() + "," + selectedFont.getStyle() + "," +
									selectedFont.getSize());
            controlManager.getPreferences().setFontKorNews(selectedFont);

        }
        catch(Exception e ){
        	logger.log(Level.WARNING, "Err in saveLayout - save the Font of Korean News Story ", e);
        }
        // Runs after all five fonts are set, so the news preferences are saved together.
        try{
	        controlManager.getPreferences().saveNewsSetting();
        }
        catch(Exception e ){
        	logger.log(Level.WARNING, "Err in saveLayout - save news preferences", e);
        }
        
        try{
        	String title ;
            String selectedLanguag;
            // initLayout reads this key back into savedLanguage.
            title = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_NEWS_LANG", winNameLayout);
            if(languageModel.getSelectedItem(languageCombo)==null)
                selectedLanguag = "";
            else
                selectedLanguag = (String)languageModel.getSelectedItem(languageCombo);
            uh.setProperty(title, 	selectedLanguag);
        }
        catch(Exception e ){
        	logger.log(Level.WARNING, "Err in saveLayout - save selected language ", e);
        }
            
    }   // saveLayout

    /**
     * For each language, a font held in the preferences wins over the config value. A blank config
     * value leaves the font null, and a malformed value (for example too few commas) throws inside
     * that language's try and is only logged.
     */
    public void
    initLayout(UserConfigHandler uh, String winNameLayout)
    {
        try{
            Font restoreFont = controlManager.getPreferences().getFontEngNews();
            if(restoreFont!=null){
                setNewsStoryFont(restoreFont, "SHOWING_STORY_FONT_ENGLISH");
            }
            else{
                String title = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_STORY_FONT_ENGLISH",winNameLayout);
                String value = uh.getProperty(title, "");
                if (value.length() > 0) {
                    // "SansSerif,1,14" splits into a name, style 1 (bold) and size 14.
                    String str[] = value.split(",");
                    Font font = new Font(str[0], Integer.parseInt(str[1]),Integer.parseInt(str[2]));
                    setNewsStoryFont(font, "SHOWING_STORY_FONT_ENGLISH");
                }
            }
        }
        catch(Exception e){
        	logger.log(Level.WARNING, "Err in initLayout - Get the the Font of English News Story ", e);
        }
        try{
            Font restoreFont = controlManager.getPreferences().getFontTraChinNews();
            if(restoreFont!=null){
                setNewsStoryFont(restoreFont, "SHOWING_STORY_FONT_TRADITIONALCHINESE");
            }
            else{
                String title = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_STORY_FONT_TRADITIONALCHINESE",winNameLayout);
                String value = uh.getProperty(title, "");
                if (value.length() > 0) {
                    String str[] = value.split(",");
                    Font font = new Font(str[0], Integer.parseInt(str[1]),Integer.parseInt(str[2]));
                    setNewsStoryFont(font, "SHOWING_STORY_FONT_TRADITIONALCHINESE");
                }
            }                   
        }
        catch(Exception e){
        	logger.log(Level.WARNING, "Err in initLayout - Get the the Font of Traditional Chinese News Story ", e);
        }
        try{
            Font restoreFont = controlManager.getPreferences().getFontSimChinNews();
            if(restoreFont!=null){
                setNewsStoryFont(restoreFont, "SHOWING_STORY_FONT_SIMPLECHINESE");
            }
            else{
                String title = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_STORY_FONT_SIMPLECHINESE",winNameLayout);
                String value = uh.getProperty(title, "");
                if (value.length() > 0) {
                    String str[] = value.split(",");
                    Font font = new Font(str[0], Integer.parseInt(str[1]),Integer.parseInt(str[2]));
                    setNewsStoryFont(font, "SHOWING_STORY_FONT_SIMPLECHINESE");
                }
            }                   
        }
        catch(Exception e){
        	logger.log(Level.WARNING, "Err in initLayout - Get the the Font of Simplify Chinese News Story ", e);
        }
        try{
            Font restoreFont = controlManager.getPreferences().getFontJapNews();
            if(restoreFont!=null){
                setNewsStoryFont(restoreFont, "SHOWING_STORY_FONT_JAPANESE");
            }
            else{
                String title = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_STORY_FONT_JAPANESE",winNameLayout);
                String value = uh.getProperty(title, "");
                if (value.length() > 0) {
                    String str[] = value.split(",");
                    Font font = new Font(str[0], Integer.parseInt(str[1]),Integer.parseInt(str[2]));
                    setNewsStoryFont(font, "SHOWING_STORY_FONT_JAPANESE");
                }
            }                   
        }
        catch(Exception e){
        	logger.log(Level.WARNING, "Err in initLayout - Get the the Font of Japanese News Story ", e);
        }
        try{
            Font restoreFont = controlManager.getPreferences().getFontKorNews();
            if(restoreFont!=null){
                setNewsStoryFont(restoreFont, "SHOWING_STORY_FONT_KOREAN");
            }
            else{
                String title = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_STORY_FONT_KOREAN",winNameLayout);
                String value = uh.getProperty(title, "");
                if (value.length() > 0) {
                    String str[] = value.split(",");
                    Font font = new Font(str[0], Integer.parseInt(str[1]),Integer.parseInt(str[2]));
                    setNewsStoryFont(font, "SHOWING_STORY_FONT_KOREAN");
                }
            }                   
        }
        catch(Exception e){
        	logger.log(Level.WARNING, "Err in initLayout - Get the the Font of Korean News Story ", e);
        }
        // Stores the name only; init does the selecting, so it must run after this method to
        // honour it.
        String title = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_NEWS_LANG",winNameLayout);
        String value = uh.getProperty(title, "");
        if (value.length() > 0) {
            try{
                savedLanguage = value;
            }
            catch(Exception e){
            	logger.log(Level.WARNING, "Err in initLayout - Get selected language ", e);
            }
        }
        
    }
    
    public void onDesktopFront(Object activatedWindow)
	{
	}
    
    public String getPanelName()
	{
		return "News";
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getDescription(){
		return description;
	}
    /**
     * Stops the subscription and removes both registrations made in init; if init never ran,
     * controlManager is null and nothing happens.
     */
    public void close() throws Throwable
    {
        if (controlManager!=null)
        {
        	controlManager.getMarketControlManager().unsubscribeNews(this);
            controlManager.getMarketControlManager().removeNewsListener(this);
        	controlManager.getApplet().getInternalFrameManager().
                                    removeLayoutSavingListenerList(this);
        }            
    }
    /**
     * Calls close when the object is collected, logging any Throwable.
     */
    public void 
    finalize()
    {
    	try {
            super.finalize();
            close();
    	} catch ( Throwable t) {
            logger.log(Level.WARNING, "Err in finalize - close ", t);
    	}
    }
    /**
     * Routes a font to the slot of the language now chosen in the combo; languages outside the
     * five handled here are ignored.
     */
    public void setNewsStoryFont(Font font){
        String language = (String)languageModel.getSelectedItem(languageCombo);
        if( language.equals(resources.getHTMLEnglish()))
        	setNewsStoryFont(font,"SHOWING_STORY_FONT_ENGLISH");
        else if( language.equals(resources.getHTMLChineseTraditional()))
        	setNewsStoryFont(font,"SHOWING_STORY_FONT_TRADITIONALCHINESE");
        else if( language.equals(resources.getHTMLChinseSimplified()))
        	setNewsStoryFont(font,"SHOWING_STORY_FONT_SIMPLECHINESE");
        else if( language.equals(resources.getHTMLJapanese()) || language.equals(resources.getHTMLJapanese()+" DOWJONES"))
        	setNewsStoryFont(font,"SHOWING_STORY_FONT_JAPANESE");
        else if( language.equals(resources.getHTMLKorean()))
        	setNewsStoryFont(font,"SHOWING_STORY_FONT_KOREAN");
    }
    /**
     * Stores the font in the field named by the key; unknown keys are ignored.
     */
    public void setNewsStoryFont(Font font, String title){
        if( title.equals("SHOWING_STORY_FONT_ENGLISH"))
            englishStoryFont = font;
        else if( title.equals("SHOWING_STORY_FONT_TRADITIONALCHINESE"))
        	traChinStoryFont = font;
        else if( title.equals("SHOWING_STORY_FONT_SIMPLECHINESE"))
        	simChinStoryFont = font;
        else if( title.equals("SHOWING_STORY_FONT_JAPANESE") || title.equals(resources.getHTMLJapanese()+" DOWJONES"))
        	japStoryFont = font;
        else if( title.equals("SHOWING_STORY_FONT_KOREAN"))
        	korStoryFont = font;
    }
    
    /**
     * Returns the font for the language now chosen in the combo; languages without a slot of their
     * own get the English font.
     */
    public Font getNewsStoryFont(){
        String language = (String)languageModel.getSelectedItem(languageCombo);
        if( language.equals(resources.getHTMLEnglish()))
        	return getNewsStoryFont("SHOWING_STORY_FONT_ENGLISH");
        else if( language.equals(resources.getHTMLChineseTraditional()))
        	return getNewsStoryFont("SHOWING_STORY_FONT_TRADITIONALCHINESE");
        else if( language.equals(resources.getHTMLChinseSimplified()))
        	return getNewsStoryFont("SHOWING_STORY_FONT_SIMPLECHINESE");
        else if( language.equals(resources.getHTMLJapanese()) || language.equals(resources.getHTMLJapanese()+" DOWJONES"))
        	return getNewsStoryFont("SHOWING_STORY_FONT_JAPANESE");
        else if( language.equals(resources.getHTMLKorean()))
        	return getNewsStoryFont("SHOWING_STORY_FONT_KOREAN");
        else
        	return getNewsStoryFont("SHOWING_STORY_FONT_ENGLISH");
    }    
    /**
     * Unknown keys get englishStoryFont, which may be null.
     */
    public Font getNewsStoryFont(String title){
        if( title.equals("SHOWING_STORY_FONT_ENGLISH"))
        	return englishStoryFont;
        else if( title.equals("SHOWING_STORY_FONT_TRADITIONALCHINESE"))
        	return traChinStoryFont;
        else if( title.equals("SHOWING_STORY_FONT_SIMPLECHINESE"))
        	return simChinStoryFont;
        else if( title.equals("SHOWING_STORY_FONT_JAPANESE"))
        	return japStoryFont;
        else if( title.equals("SHOWING_STORY_FONT_KOREAN"))
        	return korStoryFont;
        return englishStoryFont;
    }
    
	public
	void setRequestID(int requestID) {
		this.requestID = requestID;
        
	}
	public
	int getRequestID() {
		return requestID;
	}
	/**
	 * Returns the code last chosen by onLanguageChanged, or "jp" if no language has matched yet.
	 */
	public
	String getLangCode() {
		return langCode;
	}    
    
}   // class PanelMSNewsControl
