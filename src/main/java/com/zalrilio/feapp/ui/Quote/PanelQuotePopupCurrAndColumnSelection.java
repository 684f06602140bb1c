/*
 * Popup content that lets the user pick which currencies and which quote columns appear, using two
 * PanelMultiSelection lists shown side by side above OK, Cancel and Apply buttons. init fills both
 * lists, and the button handlers push the chosen lists into the quote panel currently showing
 * through PanelQuoteControl. When the ControlManager reports quote-tab support, the Custom tab is
 * capped at 20 selected currencies and the tab preferences are reset with the chosen columns.
 * Otherwise the showing quote table is simply saved and rebuilt. OK and Cancel close the enclosing
 * dialog through Helper, while Apply leaves it open.
 */
package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelMultiSelection;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.Helper;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PanelQuotePopupCurrAndColumnSelection
    extends JPanel {

  private PanelQuoteControl quoteControl;
  private RS resources;
  private ControlManager controlManager;
  private JPanel selectionPanel;

  private PanelMultiSelection currencySelection;
  private PanelMultiSelection columnSelection;
  private JPanel buttonPanel;
  private IFXJButton okButton;
  private IFXJButton cancelButton;
  private IFXJButton applyButton;

  public PanelQuotePopupCurrAndColumnSelection(PanelQuoteControl
                                               quoteControl,
                                               RS resources,
                                               ControlManager controlManager) {
    this.quoteControl = quoteControl;
    this.resources = resources;
    this.controlManager = controlManager;
    controlManager.getPreferences();
    currencySelection = new PanelMultiSelection(this.resources,
                                                this.resources.t("Curr."));
    currencySelection.setPreferredSize(new Dimension(300, 440));
    columnSelection = new PanelMultiSelection(this.resources,
                                              this.resources.t("Column"));
    columnSelection.setPreferredSize(new Dimension(220, 440));

    buildLayout();
  }

  private void buildLayout() {
    selectionPanel = new JPanel();
    buttonPanel = new JPanel();
    okButton = new IFXJButton(resources.t("OK"));
    cancelButton = new IFXJButton(resources.t("Cancel"));
    applyButton = new IFXJButton(resources.t("Apply"));

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(selectionPanel);
    this.add(Box.createRigidArea(new Dimension(2, 10)));
    this.add(buttonPanel);
    this.add(Box.createRigidArea(new Dimension(2, 10)));

    // One row and two cells, filled in add order: currencies on the left, columns on the right.
    selectionPanel.setLayout(new GridLayout(1, 2));
    currencySelection.setBorder(BorderFactory.createTitledBorder(this.resources
        .t("Curr.")));
    columnSelection.setBorder(BorderFactory.createTitledBorder(this.resources
        .t("Column")));
    selectionPanel.add(currencySelection);
    selectionPanel.add(columnSelection);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    // The glue pushes the three buttons to the right edge, and the rigid areas keep a 10-pixel gap
    // after each button.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 1)));
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 1)));
    buttonPanel.add(applyButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 1)));

    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOk(e);
      } });

    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      } });

    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onApply(e);
      } });
  }


  /**
   * Applies the selection and closes the dialog, unless the Custom-tab limit is exceeded, in which
   * case an error popup is shown and the dialog stays open.
   */
  private void onOk(ActionEvent e) {
    ArrayList currencyList = currencySelection.getSelectedList();

    if (controlManager.getIsSupportQuoteTab()) {
      // Passes for any tab other than Custom, or for Custom with at most 20 currencies selected;
      // for example, Custom with 21 selected falls to the error branch.
      if (!quoteControl.getShowingTabName().equals("Custom") ||
          (quoteControl.getShowingTabName().equals("Custom") &&
           currencyList.size() <= 20)) {

        if (quoteControl.getShowingTabName().equals("Custom")) {
          // Only the Custom tab has its product setting rewritten from the currency selection.
          quoteControl.changeCustomTabSetting(currencyList);
        }
        // The nulls leave the all-products and bid/ask arguments unset; only the shown currencies
        // and columns are passed, with the final flag true.
        quoteControl.getShowingPanelQuote().saveColAndCurr(null,
            currencySelection.getSelectedList(), null,
            columnSelection.getSelectedList(), true);
        quoteControl.resetQuoteTabPreference(columnSelection.getSelectedList());
      }
      else {
        MessagePopup noPricePopup = new MessagePopup(this,
            resources.t("Error"),
            resources.t("Please select no more than %1 product",
        String.valueOf(20)),
            -1,
            resources, null, 1);
        noPricePopup.show();
        // Returning here skips disposeParentDialog, so the user can trim the selection and try
        // again.
        return;
      }
    }
    else {
      // Without quote-tab support, the showing table is rebuilt directly so the new currencies and
      // columns appear.
      quoteControl.getShowingPanelQuote().saveColAndCurr(null,
          currencySelection.getSelectedList(), null,
          columnSelection.getSelectedList(), true);
      quoteControl.getShowingPanelQuote().rebuildQuoteTable();
    }
    Helper.disposeParentDialog(this);
  }

  private void onCancel(ActionEvent e) {
    Helper.disposeParentDialog(this);
  }

  /**
   * Same steps and the same 20-currency check as onOk, but the dialog is never closed, so the user
   * can keep adjusting.
   */
  private void onApply(ActionEvent e) {
    ArrayList currencyList = currencySelection.getSelectedList();

    if (controlManager.getIsSupportQuoteTab()) {
      if (!quoteControl.getShowingTabName().equals("Custom") ||
          (quoteControl.getShowingTabName().equals("Custom") &&
           currencyList.size() <= 20)) {

        if (quoteControl.getShowingTabName().equals("Custom")) {
          quoteControl.changeCustomTabSetting(currencyList);
        }
        quoteControl.getShowingPanelQuote().saveColAndCurr(null,
            currencySelection.getSelectedList(), null,
            columnSelection.getSelectedList(), true);
        quoteControl.resetQuoteTabPreference(columnSelection.getSelectedList());
      }
      else {
        MessagePopup noPricePopup = new MessagePopup(this,
            resources.t("Error"),
            resources.t("Please select no more than %1 product",
        String.valueOf(20)),
            -1,
            resources, null, 1);
        noPricePopup.show();
        return;
      }
    }
    else {
      quoteControl.getShowingPanelQuote().saveColAndCurr(null,
          currencySelection.getSelectedList(), null,
          columnSelection.getSelectedList(), true);
      quoteControl.getShowingPanelQuote().rebuildQuoteTable();
    }
  }

  /**
   * Each list gets all items, the currently shown subset and a bid/ask list; the three currency
   * lists come first, then the three column lists.
   */
  public void init(ArrayList allCurr, ArrayList shownCurr,
                   ArrayList bidAsk, ArrayList allCol,
                   ArrayList shownCol, ArrayList bidAskCol) {
    currencySelection.init(allCurr, shownCurr, bidAsk);
    columnSelection.init(allCol, shownCol, bidAskCol);
  }
}
