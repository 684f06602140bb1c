/*
 * Builds the quotation preferences screen as a vertical stack: a row with the currency selection
 * and the column selection, a spacer, then a font panel. init chooses between one currency
 * selection and a tabbed pane with one selection per title. Each tab's data is a QuoteTabDetail in
 * a map keyed by tab title. setAll reloads the widgets that init built, and saveQuoteTabCurrList
 * writes each tab's chosen list back into its QuoteTabDetail. The constructor only builds the
 * layout, so init must run before the selections hold data, and the tab methods rely on the titles
 * and map that init stores.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ui.PanelMultiSelection;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.QuoteTabDetail;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Preferences - Screen Quotation
 */
public class PanelQuoteSetting extends JPanel {

    private RS resources;
    private Font font;
    private JPanel selectionGrid;
    /**
     * Used only when init gets null titles; it is then the single child of currPanel.
     */
    private PanelMultiSelection currSelection;
    private PanelMultiSelection colSelection;
    private PanelPreferencesFont fontPanel;

    private JTabbedPane tabbedPane;
    /**
     * Holder for the left grid cell; init swaps its content between currSelection and tabbedPane.
     */
    private JPanel currPanel;
    /**
     * Set by init only in tab mode and null until then; getTypeCurrSelectionList checks tabDetails
     * for that case.
     */
    private ArrayList tabTitles;
    private HashMap tabDetails;
    /**
     * True when the most recent init or setAll got a non-null titles list.
     */
    private boolean multiTab = false;

    public PanelQuoteSetting(RS resources, Font font) {

        this.resources = resources;
        this.font = font;
        currPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        currSelection = new PanelMultiSelection(resources,
                resources.t("Curr."));
        currSelection.setPreferredSize(new Dimension(300, 200));
        colSelection = new PanelMultiSelection(resources,
                resources.t("Column"));
        colSelection.setPreferredSize(new Dimension(160, 200));

        buildLayout();
    }

    private void buildLayout() {
        selectionGrid = new JPanel();

        // The vertical order is the selection grid, then a rigid gap 10 pixels high, then the font
        // panel added last in this method.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(selectionGrid);
        this.add(Box.createRigidArea(new Dimension(2, 10)));

        // One row with two equal cells: currencies on the left, columns on the right.
        selectionGrid.setLayout(new GridLayout(1, 2));
        currPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Curr.")));
        colSelection.setBorder(BorderFactory.createTitledBorder(resources.t("Column")));

        selectionGrid.add(currPanel);
        selectionGrid.add(colSelection);

        fontPanel = new PanelPreferencesFont(resources, font, false);
        fontPanel.setHeight(200);
        this.add(fontPanel);
    }

    public void init(ArrayList allList, ArrayList displayList, ArrayList optList, ArrayList colAllList,
            ArrayList colDisplayList, ArrayList colOptList, ArrayList titles, HashMap tabDetails) {

        colSelection.init(colAllList, colDisplayList, colOptList);
        // A null titles list picks single-selection mode. Any non-null list picks tab mode, even
        // an empty one, which gives a tab pane with no tabs.
        multiTab = (titles != null);
        if (!multiTab) {
            // removeAll runs first so that calling init again does not leave the earlier child in
            // the holder.
            currPanel.removeAll();
            currPanel.add(currSelection);
            currSelection.init(allList, displayList, optList);
        } else {
            currPanel.removeAll();
            currPanel.add(tabbedPane);
            tabTitles = titles;
            this.tabDetails = tabDetails;

            PanelMultiSelection tmpSelection;
            for (int i = 0; i < titles.size(); i++) {
                tmpSelection = new PanelMultiSelection(resources, resources.t("Curr."));
                tmpSelection.setPreferredSize(new Dimension(300, 200));
                // Each title must be a key in tabDetails; a missing key yields null and the next
                // call throws.
                QuoteTabDetail tabDetail = (QuoteTabDetail) tabDetails.get(titles.get(i));
                // All tabs share the same optList; only the all-products and preferred lists come
                // from each tab's detail.
                tmpSelection.init(tabDetail.getAllProductList(), tabDetail.getPreferenceProductList(), optList);
                tabbedPane.add((String) titles.get(i), tmpSelection);
            }
        }

    }

    public void setAll(Font font, ArrayList allList, ArrayList displayList, ArrayList optList,
            ArrayList resetAllProdList, ArrayList colAllList, ArrayList colDisplayList, ArrayList colOptList, ArrayList titles, HashMap tabDetails) {

        fontPanel.setAll(font);
        colSelection.setAll(colAllList, colDisplayList, colOptList);
        multiTab = (titles != null);
        if (!multiTab) {
            currSelection.setAll(allList, displayList, optList);
        } else {

            QuoteTabDetail tabDetail;
            PanelMultiSelection multiSelection;

            // Walks the tabs that init built, not the titles argument, and looks up each tab's
            // detail by the tab's own title. Titles only decide which index counts as last.
            // Example: with three titles, tabs 0 and 1 get every product selected and tab 2 gets
            // none.
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                multiSelection = (PanelMultiSelection) tabbedPane.getComponentAt(i);
                tabDetail = (QuoteTabDetail) tabDetails.get(tabbedPane.getTitleAt(i));

                // The last tab starts with an empty selection
                if (i != (titles.size() - 1)) {
                    multiSelection.setAll(tabDetail.getAllProductList(), tabDetail.getAllProductList(), optList);
                } else {
                    multiSelection.setAll(tabDetail.getAllProductList(), new ArrayList(), optList);
                }
            }
        }
    }

    public ArrayList getColSelectionList() {
        return colSelection.getSelectedList();
    }

    public ArrayList getCurrSelectionList() {
        return this.currSelection.getSelectedList();
    }

    public Font getSelectedFont() {
        return fontPanel.getSelectedFont();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The recursion reaches children of nested JPanels, not just the direct children of this
        // panel.
        setEnabledAll(this, enabled);
    }

    public void setEnabledAll(JPanel panel, boolean enabled) {
        Component component;
        for (int i = 0; i < panel.getComponentCount(); i++) {
            component = panel.getComponent(i);
            component.setEnabled(enabled);
            // Only JPanel children are descended into; other containers, such as the tabbed pane,
            // are switched themselves, but their children are not.
            if (component instanceof JPanel) {
                setEnabledAll((JPanel) component, enabled);
            }
        }
    }

    public String getSelectedTab() {
        // Returns the first title passed to init, so it needs tab mode, since tabTitles is null
        // otherwise.
        return (String) tabTitles.get(0);
    }

    public void saveQuoteTabCurrList() {
        PanelMultiSelection tmpSelection;
        QuoteTabDetail tabDetail;
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            tmpSelection = (PanelMultiSelection) tabbedPane.getComponentAt(i);
            String tabTitle = tabbedPane.getTitleAt(i);
            tabDetail = (QuoteTabDetail) tabDetails.get(tabTitle);
            // The custom tab keeps at most 20 products
            if (tabDetail.getQuoteTypeName().equals("Custom") && tmpSelection.getSelectedList().size() > 20) {
                tabDetail.setPreferenceProductList(new ArrayList(tmpSelection.getSelectedList().subList(0, 20)));
            } else {
                tabDetail.setPreferenceProductList(tmpSelection.getSelectedList());
            }
        }

    }

    public ArrayList getTypeCurrSelectionList() {
        ArrayList tmp_list = new ArrayList();
        if (this.tabDetails != null) {
            // Reads the first tab's stored preference list, which shows the current selections
            // only after saveQuoteTabCurrList has run. Without tab data an empty list is returned.
            QuoteTabDetail tmpTabDetail = (QuoteTabDetail) this.tabDetails.get(tabTitles.get(0));
            tmp_list = tmpTabDetail.getPreferenceProductList();
        }
        return tmp_list;
    }

}
