/*
 * Builds the contents of a dialog that lists, for each activated client, the currency pairs on
 * which a hedge settle can be made, each with its own button. The constructor derives
 * hedgeSettleMap from the outstanding order list and then builds the grid; buttonPairMap links
 * each button to its client and currency pair. A hedge button closes this dialog, looks up its
 * pair, and opens a Hedge Settle ticket dialog for it, while Cancel only closes the dialog.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.ClientCurrencyPair;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelHedgeSettle
    extends JPanel {
  private Logger logger;

  private ControlManager controlManager;
  private RS resources;
  /**
   * Values are ArrayLists of Integer market codes, as cast in buildUi.
   */
  private HashMap hedgeSettleMap; //client code -> list of market codes
  /**
   * Key is the hedge button; value is the ClientCurrencyPair the click handler needs.
   */
  private HashMap buttonPairMap; //used for tracking ClientCurrencyPair of a button

  private JPanel gridPanel;
  private JPanel buttonBar;
  private IFXJButton cancelButton;

  public PanelHedgeSettle(ControlManager controlManager,
                          RS resources) {
    logger = Logger.getLogger("PanelHedgeSettle");

    // Both maps are created before the try, so they are never null; if the lookup below throws,
    // buildUi is skipped and the panel stays empty.
    hedgeSettleMap = new HashMap();
    buttonPairMap = new HashMap();

    try {
      this.controlManager = controlManager;
      this.resources = resources;
      hedgeSettleMap = FXCalcManager.getHedgeSettleMap(UtilWorker.
          extractOrder(controlManager.getOutstandingOrderList(),
                       true, false));

      buildUi();
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "Err in constructor", ex);
    }
  }

  final void buildUi() throws Exception {
    gridPanel = new JPanel();
    buttonBar = new JPanel();
    cancelButton = new IFXJButton(resources.t("Cancel"));

    this.setLayout(new BorderLayout());
    this.add(gridPanel, BorderLayout.CENTER);
    this.add(buttonBar, BorderLayout.SOUTH);

    buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
    // The glue pushes the Cancel button to the right edge.
    buttonBar.add(Box.createHorizontalGlue());
    buttonBar.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonBar.add(cancelButton);

    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });

    //if no Hedge is available for user
    if (hedgeSettleMap.size() == 0) {
      gridPanel.add(new JLabel(resources.t("Msg_Hedge_Settle_Not_Avaible")));
      return;
    }

    //display Hedge
    gridPanel.setLayout(new GridLayout2(0, 3, 10, 5));
    JLabel lblClientCode = new JLabel(resources.t("Account No."));
    lblClientCode.setFont(PanelConst.getBoldFont(resources.getLangCode()));
    gridPanel.add(lblClientCode);
    JLabel lblCurrencyPair = new JLabel(resources.t("Curr."));
    lblCurrencyPair.setFont(PanelConst.getBoldFont(resources.getLangCode()));
    gridPanel.add(lblCurrencyPair);
    // A blank header cell sits above the button column.
    gridPanel.add(new JLabel("   "));

    ArrayList activatedClientList = controlManager.getActivatedClientList();
    String clientCode;

    int marketCode;
    ArrayList marketList;
    ClientCurrencyPair ccp;

    JLabel clientCodeLabel, marketCodeLabel;
    IFXJButton hedgeButton;
    // Rows follow the activated client list order; clients with no map entry are skipped, and map
    // entries for clients not in that list are never shown.
    for (int i = 0; i < activatedClientList.size(); i++) {
      clientCode = ( (FXClient) activatedClientList.get(i)).getClientCode();
      if ( (marketList = (ArrayList) hedgeSettleMap.get(clientCode)) != null) {
        for (int j = 0; j < marketList.size(); j++) {
          marketCode = ( (Integer) marketList.get(j)).intValue();
          ccp = new ClientCurrencyPair(clientCode, marketCode);

          clientCodeLabel = new JLabel(clientCode);
          marketCodeLabel = new JLabel(String.valueOf(controlManager.
              getFXCurrencyPair(marketCode)));

          // Every hedge button shares one handler, which tells them apart through buttonPairMap.
          hedgeButton = new IFXJButton(resources.t("Hedge Settle"));
          hedgeButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent e) {
              btnHedge_actionPerformed(e);
            }
          });

          gridPanel.add(clientCodeLabel);
          gridPanel.add(marketCodeLabel);
          gridPanel.add(hedgeButton);

          //link Generated ClientCurrencyPair to its button
          buttonPairMap.put(hedgeButton, ccp);
        }
      }
    }
    gridPanel.add(new JLabel(" "));
  }

  /**
   * Closes this dialog first, then finds the pair for the clicked button and opens a ticket with
   * its client code, market code and the reduce-limit flag.
   */
  public void btnHedge_actionPerformed(ActionEvent e) {
    Helper.disposeParentDialog(this);

    ClientCurrencyPair ccp = (ClientCurrencyPair)buttonPairMap.get((IFXJButton)e.getSource());

    JDialog dlg = Helper.createDialog(resources.t("Hedge Settle Ticket"),
        new PanelHedgeSettleTicket(controlManager, resources, ccp.getClientCode(), ccp.getMarketCode(), controlManager.canCustomeReduceLimitSettleSize()),
        Helper.findParentFrame(this));
    // Both handlers call finalize on the ticket panel when it is the first content component, so a
    // dialog closed through the window control can reach it twice.
    dlg.addWindowListener(new java.awt.event.WindowAdapter() {
      public final void windowClosing(WindowEvent e) {
        try {
          JDialog d = (JDialog) e.getSource();
          if (! (d.getContentPane().getComponent(0) instanceof PanelHedgeSettleTicket)) {
            return;
          }
          ( (PanelHedgeSettleTicket) d.getContentPane().getComponent(0)).finalize();
        }
        catch (Exception ex) {
          logger.log(Level.WARNING,
                     "Err in btnHedge_actionPerformed - closing ClientCurrencyPair Dlg", ex);
        }
      }
      public final void windowClosed(WindowEvent e) {
        try {
          JDialog d = (JDialog) e.getSource();
          if (! (d.getContentPane().getComponent(0) instanceof PanelHedgeSettleTicket)) {
            return;
          }
          ( (PanelHedgeSettleTicket) d.getContentPane().getComponent(0)).finalize();
        }
        catch (Exception ex) {
          logger.log(Level.WARNING,
                     "Err in btnHedge_actionPerformed - closing ClientCurrencyPair Dlg", ex);
        }
      }
    });
    dlg.setVisible(true);
  }

  /**
   * Only closes the parent dialog; no settle is made.
   */
  public void btnCancel_actionPerformed(ActionEvent e) {
    Helper.disposeParentDialog(this);
  }
}
