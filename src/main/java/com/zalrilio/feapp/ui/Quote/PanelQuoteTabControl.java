/*
 * Tabbed pane that holds one quote panel per product tab and keeps the quote stream, the
 * preferences and the tab set in step with it. Each tab is a JPanel whose first child is a
 * JScrollPane whose viewport shows a PanelQuote, and every method reaches the PanelQuote through
 * that chain. Selecting a tab runs renewTabPanel, which moves the stream listener to the newly
 * selected panel, sets the stream's extra products from the tab's QuoteTabDetail and saves the tab
 * as last shown. When the product parameter list changes, tabs are rebuilt if their count differs
 * from the ControlManager's tab map, and each tab's product list is merged and refreshed. As a
 * StreamListener it disables itself and shows a red message while the quote server is lost.
 */
package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.QuoteTabDetail;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.StreamListener;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelQuoteTabControl extends JTabbedPane implements StreamListener {

    /**
     * While true, renewTabPanel returns at once; rebuildTabs sets it before removing tabs, so the
     * change events fired by the removal are ignored.
     */
    private boolean quoteBuildingFinished = false;
    private ControlManager controlManager;

    /**
     * Index of the tab whose PanelQuote is registered with the stream. -1 means none, so the first
     * selection does not try to remove a listener.
     */
    private int selectedTabIndex; //indication for stream add/remove
    private PanelQuoteControl quoteControl;
    private JLabel errorMsg;
    private RS resources;

    public PanelQuoteTabControl() {
        super();
        selectedTabIndex = -1; //no selected tab index (for add/remove stream)
        this.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                renewTabPanel(e);
            }
        });
    }

    public void init(ControlManager controlManager, PanelQuoteControl quoteControl, RS resources) {
        this.controlManager = controlManager;
        this.quoteControl = quoteControl;
        this.resources = resources;

        // This label is not added to the pane; callers place it through getErrorMsg, and the
        // server-lost handlers below update it.
        errorMsg = new JLabel("");
    }

    public void addTabPanel(String key, Component tab) {
        this.addTab(key, tab);
    }

    /**
     * Runs on every selection change. It moves the stream listener, sets the stream's extra
     * products for the new tab, resets the quote panel, then saves the tab title and tells the
     * stream manager to apply the new setting.
     */
    public void renewTabPanel(ChangeEvent e) {
        if (this.quoteBuildingFinished) {
            return;
        }

        // The casts require the tab layout described above; a tab built any other way throws
        // ClassCastException here.
        PanelQuote pq = (PanelQuote) ((JScrollPane) ((JPanel) getSelectedComponent()).getComponent(0)).getViewport().getComponent(0);
        if (pq == null) {
            return;
        }

        // Removing the old tab's panel before adding the new one keeps only the visible tab's
        // PanelQuote receiving stream updates.
        if (selectedTabIndex != -1) {
            controlManager.getQSManager().removeListener((PanelQuote) ((JScrollPane) ((JPanel) getComponentAt(selectedTabIndex)).getComponent(0)).getViewport().getComponent(0));
            controlManager.getQSManager().addListener(pq);
        }

        selectedTabIndex = this.getSelectedIndex();

        // The tab name keys the ControlManager's tab map. The Custom tab sends its own preference
        // product list as extra products, and other tabs send null, each with the tab's quote type
        // code.
        QuoteTabDetail qtd = (QuoteTabDetail) controlManager.getProductQuoteTabMap().get(pq.getTabName());
        if (pq.getTabName().equals("Custom")) {
            controlManager.getQSManager().setQuoteExtraProduct(qtd.getPreferenceProductList(), qtd.getQuoteTypeCode());
        } else {
            controlManager.getQSManager().setQuoteExtraProduct(null, qtd.getQuoteTypeCode());
        }
        quoteControl.resetPanelQuote();

        // After the reset, a tab whose quote type code is 0 has its preference list set again as
        // extra products with code 0.
        if (qtd.getQuoteTypeCode() == 0) {
            controlManager.getQSManager().setQuoteExtraProduct(qtd.getPreferenceProductList(), 0);
        }

        // The title is stored as the last shown tab and the quote settings are saved immediately;
        // then changeSetting is called on the stream manager.
        controlManager.getPreferences().setQuoteLastShowTab(this.getTitleAt(selectedTabIndex));
        controlManager.getPreferences().saveQuoteSetting();

        controlManager.getQSManager().changeSetting();

    }

    /**
     * Finds a tab by title and falls back to the first tab; for example, an unknown title returns
     * tab 0's component.
     */
    public Component getComponent(String tabName) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            if (this.getTitleAt(i).equals(tabName)) {
                return this.getComponentAt(i);
            }
        }
        return this.getComponent(0);
    }

    /**
     * Falls back to tab 0 when no title matches. A changed selection fires the change listener,
     * which runs renewTabPanel.
     */
    public void setShowingTab(String tabName) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            if (this.getTitleAt(i).equals(tabName)) {
                this.setSelectedIndex(i);
                return;
            }
        }
        this.setSelectedIndex(0);
    }

    public void onClientProductParamList() {
        // Only the counts are compared, so renamed tabs with the same count are not rebuilt.
        if (this.getComponentCount() != controlManager.getProductQuoteTabMap().size()) {
            rebuildTabs();
        }

        for (int i = 0; i < this.getComponentCount(); i++) {
            PanelQuote pq = (PanelQuote) ((JScrollPane) ((JPanel) this.getComponent(i)).getComponent(0)).getViewport().getComponent(0);
            QuoteTabDetail qtd = (QuoteTabDetail) controlManager.getProductQuoteTabMap().get(pq.getTabName());
            // The last argument is false for Custom, so new products are added automatically only
            // to the other tabs.
            ArrayList currencyList = mergeProductList(pq.getAllCurrList(), qtd.getAllProductList(), pq.getCurrList(), !"Custom".equals(pq.getTabName()));

            pq.rebuildProductParamMap(controlManager.getProductParamList());
            pq.saveColAndCurr(qtd.getAllProductList(), currencyList, null, null, false);
            pq.rebuildQuoteTable();
        }

        // Saves the layout under the frame manager's key for the showing PanelQuote; a failure is
        // only printed.
        try {
            quoteControl.saveLayout(controlManager.getApplet().getInternalFrameManager().
                                    getKey(quoteControl.getShowingPanelQuote(),
                                           ""),
                                    controlManager.getApplet().getUserConfigHandler());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes every tab's PanelQuote and removes all tabs, then asks the quote control to build the
     * tab layout again from the user config. A Throwable during removal is reported on stdout and
     * the rebuild still goes on.
     */
    private void rebuildTabs() {
        // Remove all tabs
        try {
            this.quoteBuildingFinished = true;
            for (int i = 0; i < this.getComponentCount(); i++) {
                System.out.print("Going to remove" +
                                 ( (PanelQuote) ( (JScrollPane) ( (JPanel)
                                     getComponentAt(i)).getComponent(0)).
                                  getViewport().getComponent(0)).getTabName());
                ( (PanelQuote) ( (JScrollPane) ( (JPanel) getComponentAt(i)).
                                getComponent(0)).getViewport().getComponent(0)).
                    close();
            }
            this.removeAll();
            selectedTabIndex = 0; //the first tab added again is selected and registered for streaming
        }
        catch (Throwable ex) {
            System.out.println("Failed to remove panel");
        }

        quoteControl.initQuoteTabLayout(controlManager.getApplet().
                                        getUserConfigHandler(),
                                        controlManager.
                                        getApplet().
                                        getInternalFrameManager().
                                        getKey(quoteControl, ""));
    }

    /**
     * Returns currList with new products added and unknown ones removed. Example: local [A],
     * original [A,B,C], currList [A,X]. If B is available and C is not, additional is [B],
     * currList becomes [A,X,B], and X is filtered out, giving [A,B].
     */
    private ArrayList mergeProductList(ArrayList localCurrList, ArrayList originalCurrList, ArrayList currList, boolean isAutoAddProduct) {
        ArrayList additionalProductList = new ArrayList();

        for (int i = 0; i < originalCurrList.size(); i++) {
            String proDescription = (String) originalCurrList.get(i);

            boolean isProductAvailable = false;
            List productParamList = controlManager.getProductParamList();
            for (int j = 0; j < productParamList.size() && !isProductAvailable; j++) {
                FXClientProductParamEx pp = (FXClientProductParamEx) productParamList.get(
                        j);

                try {
                    int visibility = pp.getFXRowSet().getInt("nVisibility");
                    // A row counts only if its description matches and nVisibility is 1 or 3. For
                    // agents the row's sClientCode must also be empty. An exception while reading
                    // a row just skips it.
                    if (pp.getDescription().equals(proDescription) && (visibility == 3 ||
                            visibility == 1)) {

                        if (controlManager.isAgent()) {
                            if ("".equals(pp.getFXRowSet().getString("sClientCode"))) {
                         isProductAvailable = true;
                     }
                        } else {
                            isProductAvailable = true;
                        }

                    }

                } catch (Throwable ex) {
                }

            }

            // Products already in the panel's full list are never treated as new, even when
            // available.
            if (localCurrList.contains(proDescription)) {
                isProductAvailable = false;
            }
            if (isProductAvailable) {
                additionalProductList.add(proDescription);
            }
        }
        // With isAutoAddProduct false the loop body never runs, so no new products are appended.
        for (int i = 0; i < additionalProductList.size() && isAutoAddProduct; i++) {
            currList.add(additionalProductList.get(i));
        }

        ArrayList filteredProductList = new ArrayList();

        // Walks backwards to collect entries no longer in the tab's full product list; those are
        // removed below.
        int counter = currList.size();
        while (counter-- > 0) {

            if (!originalCurrList.contains(currList.get(counter))) {
                filteredProductList.add(currList.get(counter));
            }
        }

        currList.removeAll(filteredProductList);
        removeDuplicates(currList);
        return currList;
    }

    /**
     * Keeps one copy of each entry, placed by its last occurrence. Example: [A,B,A] gives tempList
     * [A,B], the list is emptied, then refilled in reverse as [B,A]. Matching compares each
     * element's toString against tempList.
     */
    private void removeDuplicates(List list) {
        ArrayList tempList = new ArrayList();
        int counter = list.size();
        while (counter-- > 0) {
            if (!tempList.contains(list.get(counter).toString())) {
                tempList.add(list.get(counter));
            }
        }

        list.removeAll(tempList);

        counter = tempList.size();
        while (counter-- > 0) {
            list.add(tempList.get(counter));
        }
    }

    /**
     * Disabling the pane also blocks switching tabs until onQuoteServerResumeSuccess enables it
     * again.
     */
    public void onQuoteServerLost() {
        this.setEnabled(false);
        this.errorMsg.setForeground(Color.RED);
        this.errorMsg.setText(this.resources.t("Quote-Quote Data is not available now, Retrying..."));
    }

    public void onQuoteServerResumeSuccess() {
        this.setEnabled(true);
        this.errorMsg.setText("");
    }

    /**
     * A stream start reply marks the quote server available again, as long as a ControlManager is
     * set and currently reports it unavailable.
     */
    public void onStreamStartReply(boolean ok) {
        if (controlManager != null &&
                !controlManager.isQuoteServerAvailable()) {
            controlManager.setQuoteServerAvailable(true);
        }
    }

    public void onQuoteDataChange(Map quoteMap, ArrayList changedProductList, ArrayList removedProductList) {
    }

    public void onInvalidChange(String msg) {
    }

    public void onHeartBeat() {
    }

    public JLabel getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * Unregisters this pane from the stream manager first, then closes every tab's PanelQuote.
     */
    public void close() throws Throwable {
        this.controlManager.getQSManager().removeListener(this);

        for (int i = 0; i < this.getComponentCount(); i++) {
            PanelQuote pq = (PanelQuote) ((JScrollPane) ((JPanel) this.getComponentAt(
                    i)).getComponent(0)).getViewport().getComponent(0);
            pq.close();
        }


    }

    /**
     * Every tab, not only the showing one, is reset from its map entry's full and preference
     * product lists, using the given column list, and then rebuilt.
     */
    public void resetQuoteTabPreference(ArrayList selectedList) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            PanelQuote pq = (PanelQuote) ((JScrollPane) ((JPanel) this.getComponentAt(
                    i)).getComponent(0)).getViewport().getComponent(0);
            QuoteTabDetail qtd = (QuoteTabDetail) controlManager.getProductQuoteTabMap().get(
                    pq.getTabName());
            pq.saveColAndCurr(qtd.getAllProductList(), qtd.getPreferenceProductList(), null, selectedList, true);
            pq.rebuildQuoteTable();
        }
    }

    /**
     * Setting true makes renewTabPanel ignore tab changes, and setting false lets them through
     * again; rebuildTabs itself only ever sets true.
     */
    public void setQuoteBuildingFinished(boolean quoteBuildingFinished) {
        this.quoteBuildingFinished = quoteBuildingFinished;
    }

}
