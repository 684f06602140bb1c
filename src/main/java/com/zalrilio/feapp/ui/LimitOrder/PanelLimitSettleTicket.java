/*
 * Builds and runs a Swing ticket that places a limit, stop or paired limit-and-stop order against
 * an existing open order, optionally as a time-activated order. The constructor reads feature
 * flags from the control manager, and buildComponents then assembles a summary of the open order,
 * a side, type and size row, an optional time panel, the price panel and the Submit and Cancel
 * buttons. The flag newLineFormat picks between fixed pixel bounds and a one-column grid. Submit
 * checks the size, type and prices, reads the live bid or ask, validates the prices, sends the
 * request through LimitOrderWorker and shows the server's reply, with the submitting flag blocking
 * a second send. Cancel and close release the price and time panels.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.LimitOrderWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.ui.PanelRadioButton;
import com.zalrilio.feapp.ui.PanelTAO;
import com.zalrilio.feapp.ui.Preferences.Preferences;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A settle ticket is tied to one FXOrder; every market code, client code and side used below comes
 * from that order.
 */
public class PanelLimitSettleTicket extends JPanel {
  private Logger logger = Logger.getLogger("PanelLimitSettleTicket");

  private ControlManager controlManager;
  private FXOrder order;
  /**
   * initialSize seeds the size spinner and its step; limitPrice and stopPrice only prefill the
   * price panel in setDefaultPrice.
   */
  private BigDecimal initialSize, limitPrice, stopPrice;

  /**
   * Set just before the request is sent and cleared once the reply is handled; a click that
   * arrives while it is set closes the dialog instead of sending twice.
   */
  private boolean submitting = false;
  private boolean ocoEnabled = false;

  private RS resources;

  private PanelGeneral generalPanel;
  private JLabel sideLabel;
  private JPanel detailPanel;
  private PanelRadioButton orderTypeSelector;
  private LotSpinField sizeField;
  private PanelOCO ocoPanel;
  private IFXJButton submitButton;
  private IFXJButton cancelButton;
  private JPanel buttonPanel;
  /**
   * Extra dialogs handed in through setDialogDispose; they are disposed only after a successful
   * reply.
   */
  private JDialog[] dialogsToDispose;
  private boolean timeOrderEnabled;
  private PanelTAO taoPanel;
  /**
   * Loaded from the user's preferences in initLayout and turned into a radio-button label by
   * selectOrderType.
   */
  private int defaultOrderType;
  private boolean minTradeShow = false;
  private boolean newLineFormat = false;
  /**
   * Pixel sizes used only for the fixed-bounds layout when newLineFormat is set: 140 wide fields,
   * 25 high rows and a 520 wide panel.
   */
  private int fieldWidth = 140;
  private int rowHeight = 25;
  private int panelWidth = 520;
  /**
   * Read from the client's product parameter row; a null minTradeMultiple makes the size spinner
   * step by the initial size instead.
   */
  private BigDecimal minTrade;
  private boolean minTradeBySize;
  private BigDecimal minTradeMultiple;

  public PanelLimitSettleTicket(FXOrder order, ControlManager controlManager,
      BigDecimal initSize, RS resources) {
    // No prefilled prices and no paired order.
    this(order, controlManager, initSize, resources, null, null, false);
  }

  public PanelLimitSettleTicket(FXOrder order, ControlManager controlManager,
      BigDecimal initSize, RS resources, BigDecimal limitPrice,
      BigDecimal stopPrice) {
    // Prefills the given prices with the paired limit-and-stop option turned off.
    this(order, controlManager, initSize, resources, limitPrice, stopPrice,
        false);
  }

  public PanelLimitSettleTicket(FXOrder order, ControlManager controlManager,
      BigDecimal initSize, RS resources, BigDecimal limitPrice,
      BigDecimal stopPrice, boolean ocoEnabled) {
    // Any exception while building is logged and not rethrown, so the panel keeps whatever
    // components were created before the failure.
    try {
      this.order = order;
      this.controlManager = controlManager;
      this.initialSize = initSize;
      this.ocoEnabled = ocoEnabled;
      this.resources = resources;

      this.limitPrice = limitPrice;
      this.stopPrice = stopPrice;

      // The flags must be read before buildComponents, which branches on all three.
      this.timeOrderEnabled =
          controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");
      this.minTradeShow =
          controlManager.getFunctionCtrl().getBoolean(
              "isMarketTicketMinTradeSettingShow");
      this.newLineFormat =
          controlManager.getFunctionCtrl().getBoolean(
              "isNewLineFormatInSingleOrderMode");
      buildComponents();

    } catch (Exception e) {
      logger.log(Level.WARNING, "Err in constructor", e);
    }
  }

  /**
   * Creates every component, then lays them out in one of two modes, prefills prices, wires the
   * radio buttons and finally applies the preferred order type.
   */
  final void buildComponents() {

    generalPanel = new PanelGeneral(resources);
    sideLabel = new JLabel();
    detailPanel = new JPanel();
    orderTypeSelector = new PanelRadioButton(resources);
    taoPanel = new PanelTAO(controlManager, resources);
    ocoPanel = new PanelOCO(resources);
    submitButton = new IFXJButton(resources.t("Submit Order"));
    cancelButton = new IFXJButton(resources.t("Cancel"));
    buttonPanel = new JPanel();

    // The time panel is set up for this market but starts disabled; only the TAO radio button
    // enables it.
    if (timeOrderEnabled) {
      taoPanel.init();
      taoPanel.setMarketCode(order.getMarketCode());
      taoPanel.setEnable(false);
    }

    dialogsToDispose = null;

    FXCurrencyPair product =
        controlManager.getFXCurrencyPair(order.getMarketCode());

    // The order types offered come from the control manager for this market, with a TAO entry
    // appended when time orders are on.
    ArrayList<String> typeList =
        controlManager.getLimitStopOrderType(order.getMarketCode());
    if (timeOrderEnabled)
      typeList.add(resources.t("TAO"));
    JPanel orderTypePanel = new JPanel();
    if (newLineFormat) {
      orderTypeSelector.init(resources.t("Type") + ": ", typeList, resources
          .t("Val_Select_Order_Type"), this.fieldWidth, this.rowHeight);
      ocoPanel
          .init(controlManager, false, false, 22, 5, resources
              .t("Val_Enter_Limit_N_Stop_OCO"), resources
              .t("Val_Invalid_Price"), resources.t("Val_Price_Exceed_Max"),
              resources.t("Val_Price_Greater_0"), resources
                  .t("Val_Invalid_Price_DL"), resources
                  .t("Val_Invalid_Stop_Price"), resources
                  .t("Val_Stop_Price_Exceed_Max"), resources
                  .t("Val_Stop_Price_Greater_0"), resources
                  .t("Val_Invalid_Stop_Price_DL"), ocoEnabled, true,
              this.fieldWidth);
      // With a null layout each child is placed later by setBounds; the summary goes inside
      // orderTypePanel rather than straight onto this panel.
      setLayout(null);
      add(orderTypePanel);
    } else {
      orderTypeSelector.init(resources.t("Type") + ": ", typeList, resources
          .t("Val_Select_Order_Type"));
      ocoPanel
          .init(controlManager, false, false, 22, 5, resources
              .t("Val_Enter_Limit_N_Stop_OCO"), resources
              .t("Val_Invalid_Price"), resources.t("Val_Price_Exceed_Max"),
              resources.t("Val_Price_Greater_0"), resources
                  .t("Val_Invalid_Price_DL"), resources
                  .t("Val_Invalid_Stop_Price"), resources
                  .t("Val_Stop_Price_Exceed_Max"), resources
                  .t("Val_Stop_Price_Greater_0"), resources
                  .t("Val_Invalid_Stop_Price_DL"), ocoEnabled);
      // One row per child added below: summary, spacer, detail row, time panel if enabled, price
      // panel and buttons, which gives 6 rows with time orders and 5 without.
      setLayout(new GridLayout2(timeOrderEnabled ? 6 : 5, 1, 5, 3));
      add(generalPanel);
      generalPanel.setBorder(BorderFactory.createTitledBorder(resources
          .t("To Settle")));
    }
    boolean isMarketTicketContractSizeShow =
        controlManager.getFunctionCtrl().getBoolean(
            "isMarketTicketContractSizeShow");
    boolean isMarketTicketProductNameShow =
        controlManager.getFunctionCtrl().getBoolean(
            "isMarketTicketProductNameShow");
    FXClientProductParamEx clientProductParamEx =
        controlManager.getProductParam(order.getClientCode(), order
            .getMarketCode());
    // Both strings stay empty unless minimum trade settings are shown, and any failure reading the
    // row also leaves them empty.
    String tmpMinTradeStr = "", tmpMinTradeMultipleStr = "";
    try {
      minTrade =
          clientProductParamEx.getFXRowSet().getBigDecimal("numMinTrade");
      minTradeMultiple =
          clientProductParamEx.getFXRowSet().getBigDecimal(
              "numMinTradeMultiple");
      minTradeBySize =
          clientProductParamEx.getFXRowSet().getBoolean("bMinTradeBySize");

      if (minTradeShow) {
        // When sizes are counted in whole lots the value is shown as an integer, so 1000.00
        // becomes "1000"; otherwise the decimal form such as "0.5" is kept.
        tmpMinTradeStr =
            (minTrade == null) ? resources.t("N/A") : (minTradeBySize ? String
                .valueOf(minTrade.intValue()) : minTrade.toString());
        tmpMinTradeMultipleStr =
            (minTradeMultiple == null) ? resources.t("N/A") : (minTradeBySize ? String
                .valueOf(minTradeMultiple.intValue())
                : minTradeMultiple.toString());
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error to referesh client product param", e);
    }

    // If the param read above failed, minTradeMultiple is null and the step is the initial size.
    // A null initialSize throws out of buildComponents into the constructor's catch.
    sizeField =
        new LotSpinField((minTradeMultiple == null) ? initialSize.doubleValue()
            : minTradeMultiple.doubleValue(), 2, initialSize
            .doubleValue(), 0.0, String.valueOf(initialSize));
    // Ten candidate rows for the summary of the open order; some are dropped below according to
    // the display flags.
    Object[][] rawTmp =
        {
            {resources.t("Account No."), order.getClientCode()},
            {resources.t("Open Date"), Helper
                .getServerFormatDateSTZ(order.getOutstandingTrade())},
            {resources.t("Order No."), new Integer(order.getOrder())},
            {resources.t("Curr."),
                controlManager.getFXCurrencyPair(order.getMarketCode())},
            {resources.t("Quote-Name"),
                Helper.getProductName(clientProductParamEx, controlManager)},
            {
                resources.t("Open Price"),
                Helper.formatDecimal(order.getPrice(), product)},
            {resources.t("Size"), order.getOutstandingSize()},
            {resources.t("Contract Size"),
                new Integer((clientProductParamEx.getContractSize()))},
            {resources.t("Min. Lot"), tmpMinTradeStr},
            {resources.t("Trade Multiple"), tmpMinTradeMultipleStr}};

    Object[][] raw_data;
    // Each hidden row lowers the count by one. Trade Multiple is hidden whenever minimum trade is
    // hidden or is not counted by size, so with every flag on and minTradeBySize false the count
    // is 9.
    int size = rawTmp.length;
    if (!isMarketTicketProductNameShow)
      size--;
    if (!isMarketTicketContractSizeShow)
      size--;
    if (!minTradeShow)
      size--;
    if (!minTradeShow || !minTradeBySize)
      size--;
    raw_data = new Object[size][2];
    // The skip tests must mirror the decrements above, so that k ends exactly at raw_data.length.
    // Rows are matched by their translated labels.
    for (int i = 0, k = 0; i < rawTmp.length; i++) {
      if (!isMarketTicketProductNameShow
          && rawTmp[i][0].equals(resources.t("Quote-Name")))
        continue;
      if (!isMarketTicketContractSizeShow
          && rawTmp[i][0].equals(resources.t("Contract Size")))
        continue;
      if (!minTradeShow && rawTmp[i][0].equals(resources.t("Min. Lot")))
        continue;
      if ((!minTradeShow || !minTradeBySize)
          && rawTmp[i][0].equals(resources.t("Trade Multiple")))
        continue;
      for (int j = 0; j < rawTmp[i].length; j++) {
        raw_data[k][j] = rawTmp[i][j];
      }
      k++;
    }
    if (newLineFormat) {
      JLabel titleLabel = new JLabel(resources.t("To Settle"));
      // Title row at y=0, the summary starting one row lower, and a separator rowHeight/5 = 5
      // pixels high beneath it; orderTypePanel is sized to hold all three.
      titleLabel.setBounds(0, 0, this.panelWidth, this.rowHeight);
      generalPanel.init(raw_data, raw_data.length, this.fieldWidth,
          this.rowHeight);
      generalPanel.setBounds(0, this.rowHeight, generalPanel.getWidth(),
          generalPanel.getHeight());
      JSeparator js = new JSeparator(JSeparator.HORIZONTAL);
      js
          .setBounds(0, this.rowHeight + generalPanel.getHeight(),
              this.panelWidth, this.rowHeight / 5);
      orderTypePanel.setLayout(null);
      orderTypePanel.setBounds(0, 0, this.panelWidth, titleLabel.getHeight()
          + generalPanel.getHeight() + js.getHeight());
      orderTypePanel.add(titleLabel);
      orderTypePanel.add(generalPanel);
      orderTypePanel.add(js);
    } else {
      // The entries add up to the number of rows kept. For example, with product name, contract
      // size and minimum trade by size all shown the values are 3, 5 and 2, which gives 10 rows.
      int[] columnType = new int[(minTradeShow) ? 3 : 2];
      columnType[0] = 3;
      columnType[1] =
          3
              + (isMarketTicketProductNameShow ? 1 : 0)
              + (isMarketTicketContractSizeShow ? 1 : 0);
      if (minTradeShow) {
        columnType[2] = minTradeBySize ? 2 : 1;
      }
      generalPanel.init(raw_data, columnType);
    }

    add(Box.createRigidArea(new Dimension(5, 10)));

    add(detailPanel);

    // Side 0 is labelled Sell and any other side Buy; the time panel reads the bid for side 0 and
    // the ask otherwise.
    sideLabel =
        new JLabel(resources.t("B/S") + ": "
            + ((order.getSide() == 0) ? resources
                .t("Sell") : resources.t("Buy")));
    if (timeOrderEnabled) {
      if (order.getSide() == 0)
        taoPanel.setBidOrAsk("USE_BID");
      else
        taoPanel.setBidOrAsk("USE_ASK");
    }

    // Fixed layout: side row at y=0 and type selector at y=25, and the detail panel is placed
    // directly under orderTypePanel.
    if (newLineFormat) {
      detailPanel.setLayout(null);

      JPanel orderSidePanel = new JPanel();
      JLabel orderSdieLable =
          new JLabel(new StringBuilder(String.valueOf(resources.t("B/S")))
              .append(": ").toString());
      JLabel orderSideValue =
          new JLabel(order.getSide() == 0 ? resources
              .t("Sell") : resources.t("Buy"));
      orderSdieLable.setBounds(0, 0, this.fieldWidth, this.rowHeight);
      orderSideValue.setBounds(this.fieldWidth, 0, this.fieldWidth,
          this.rowHeight);
      orderSidePanel.setLayout(null);
      orderSidePanel.setBounds(0, 0, this.panelWidth, this.rowHeight);
      orderSidePanel.add(orderSdieLable);
      orderSidePanel.add(orderSideValue);
      detailPanel.add(orderSidePanel);

      orderTypeSelector.setLayout(null);
      orderTypeSelector.setBounds(0, orderSidePanel.getHeight(), this.panelWidth,
          this.rowHeight);

      detailPanel.add(orderTypeSelector);
      // The size panel is added after these bounds are set; its row is added to the height then.
      detailPanel.setBounds(0, orderTypePanel.getHeight(), this.panelWidth,
          orderSidePanel.getHeight() + orderTypeSelector.getHeight());
    } else {
      detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.X_AXIS));
      detailPanel.add(sideLabel);
      detailPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      detailPanel.add(orderTypeSelector);
      detailPanel.add(Box.createHorizontalGlue());
    }

    JPanel sizeFieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    sizeFieldPanel.add(new JLabel(resources.t("Size")));
    sizeFieldPanel.add(sizeField);
    sizeField.setPreferredSize(new Dimension(70, 22));
    detailPanel.add(sizeFieldPanel);
    if (newLineFormat) {
      // The size row goes at the detail panel's current height, 50 pixels here, and the panel then
      // grows by that row's preferred height.
      sizeFieldPanel.setBounds(0, detailPanel.getHeight(), this.panelWidth,
          sizeFieldPanel.getPreferredSize().height);
      detailPanel.setSize(this.panelWidth, detailPanel.getHeight() + sizeFieldPanel.getHeight());
    }
    detailPanel.add(Box.createRigidArea(new Dimension(20, 0)));

    if (timeOrderEnabled)
      add(taoPanel);
    add(ocoPanel);

    add(buttonPanel);
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    if (newLineFormat) {

      // Rows are stacked by adding heights: price panel three rows (75 pixels), then buttons. If
      // the summary block is 200 high and the detail block 75, the price panel sits at 275, the
      // buttons at 350, and the whole panel is 200+75+75+50 = 400 high.
      ocoPanel
          .setBounds(0, orderTypePanel.getHeight() + detailPanel.getHeight(),
              this.panelWidth, 3 * this.rowHeight);
      buttonPanel.setBounds(0, orderTypePanel.getHeight()
          + detailPanel.getHeight() + ocoPanel.getHeight(), this.panelWidth,
          this.rowHeight);
      Dimension buttonPanelDimension =
          new Dimension(this.panelWidth, orderTypePanel.getHeight()
              + detailPanel.getHeight() + ocoPanel.getHeight()
              + 2 * this.rowHeight);
      this.setPreferredSize(buttonPanelDimension);
      this.setMinimumSize(buttonPanelDimension);
      this.setMaximumSize(buttonPanelDimension);
    }

    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(submitButton);

    submitButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnSubmit_actionPerformed(e);
      }
    });

    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(cancelButton);

    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });

    // Inter-bank mode hides the size field; submit then uses the order's full outstanding size.
    if (controlManager.getApplet().isInterBankFX()) {
      sizeField.setVisible(false);
    }

    // Prefills the price panel from the constructor's limit or stop price.
    setDefaultPrice(false);

    // A failed button lookup is ignored, so a type missing from the list simply gets no listener.
    if (timeOrderEnabled) {
      try {
        // GTF, Daily, GTC and MOC all disable the time panel, enable the price panel and prefill
        // the prices again.
        orderTypeSelector.getRadioButton(resources.t("GTF")).addActionListener(
            new ActionListener() {
              public final void actionPerformed(ActionEvent e) {
                getTaoPanel(PanelLimitSettleTicket.this).setEnable(false);
                getOcoPanel(PanelLimitSettleTicket.this).setEnabled(true);
                setDefaultPrice(false);
              }
            });
      } catch (Exception e) {
      }
      try {
        orderTypeSelector.getRadioButton(resources
            .t("Daily")).addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            getTaoPanel(PanelLimitSettleTicket.this).setEnable(false);
            getOcoPanel(PanelLimitSettleTicket.this).setEnabled(true);
            setDefaultPrice(false);
          }
        });
      } catch (Exception e) {
      }
      try {
        orderTypeSelector.getRadioButton(resources.t("GTC")).addActionListener(
            new ActionListener() {
              public final void actionPerformed(ActionEvent e) {
                getTaoPanel(PanelLimitSettleTicket.this).setEnable(false);
                getOcoPanel(PanelLimitSettleTicket.this).setEnabled(true);
                setDefaultPrice(false);
              }
            });
      } catch (Exception e) {
      }
      try {
        orderTypeSelector.getRadioButton(resources.t("MOC")).addActionListener(
            new ActionListener() {
              public final void actionPerformed(ActionEvent e) {
                getTaoPanel(PanelLimitSettleTicket.this).setEnable(false);
                getOcoPanel(PanelLimitSettleTicket.this).setEnabled(true);
                setDefaultPrice(false);
              }
            });
      } catch (Exception e) {
      }
      try {
        // TAO enables the time panel and disables the price panel without touching the prices.
        orderTypeSelector.getRadioButton(resources.t("TAO")).addActionListener(
            new ActionListener() {
              public final void actionPerformed(ActionEvent e) {
                getTaoPanel(PanelLimitSettleTicket.this).setEnable(true, true,
                    true);
                getOcoPanel(PanelLimitSettleTicket.this).setEnabled(false);
              }
            });
      } catch (Exception e) {
      }
    }

    // Runs last, once the radio buttons exist and their listeners are attached.
    initLayout(this.controlManager.getApplet().getUserConfigHandler());
  }

  /**
   * With bRefreshOnly only the time panel's default time and price are refreshed. Otherwise the
   * price panel is prefilled, with the limit price taking priority over the stop price and an
   * empty limit field used when neither is given.
   */
  public void setDefaultPrice(boolean bRefreshOnly) {
    if (bRefreshOnly) {
      taoPanel.updateDefaultTime();
      taoPanel.updateDefaultPrice();
    } else {
      FXCurrencyPair fxCCYPr =
          controlManager.getFXCurrencyPair(order.getMarketCode());
      int tmpDec = fxCCYPr.getDecimal();

      String tmpLimitPrice = null;
      String tmpStopPrice = null;

      try {
        // Rounds to the product's decimal places, half up, so 1.234567 with 4 decimals becomes
        // "1.2346"; a null price throws here and leaves the string null.
        tmpLimitPrice =
            limitPrice.setScale(tmpDec, BigDecimal.ROUND_HALF_UP).toString();
      } catch (Exception e) {
      }

      try {
        tmpStopPrice =
            stopPrice.setScale(tmpDec, BigDecimal.ROUND_HALF_UP).toString();
      } catch (Exception e) {
      }

      ocoPanel.setMarketCode(order.getMarketCode());

      // Side 0 prices off the bid and side 1 off the ask; any other side leaves the panel's
      // setting unchanged.
      if (order.getSide() == 0) {
        ocoPanel.setBidOrAsk("USE_BID");
      } else if (order.getSide() == 1) {
        ocoPanel.setBidOrAsk("USE_ASK");
      }

      if (limitPrice != null) {
        ocoPanel.setPrices(tmpLimitPrice, null, null, null);
      } else if (stopPrice != null) {
        ocoPanel.setPrices(null, tmpStopPrice, null, null);
      } else {
        ocoPanel.setPrices("", null, null, null);
        ocoPanel.setMarketCode(order.getMarketCode());
      }
    }
  }

  /**
   * Runs the checks in order (size, order type, price input, optional confirmation, quote server,
   * live price, price rules), then sends, then shows the reply. Any failed check shows a message
   * or simply returns, and nothing is sent.
   */
  public void btnSubmit_actionPerformed(ActionEvent event) {

    // An empty value, or one that is zero or negative such as "0" or "-1", stops submission with
    // an error popup.
    if (sizeField.getValue().length() <= 0
        || new BigDecimal(sizeField.getValue()).compareTo(BigDecimal.ZERO) <= 0) {
      MessagePopup error =
          new MessagePopup(getParent(), resources.t("Error"), RS
              .T("Val_Select_Limit_Settle_Size"), -1,
              resources);
      error.show();
      return;
    }

    // confirmation
    MessagePopup orderConfirm =
        new MessagePopup(this, resources.t("Add Limit Settle Ticket"),
            resources.t("Val_Confirm_Order"), 2,
            resources, null, 3, "Order_Confirm");

    if (orderTypeSelector.getSelected(true) == null) {
      return;
    }
    // The price panel checks its own fields against this market before anything else is read from
    // it.
    if (!ocoPanel.isCorrectInput(order.getMarketCode())) {
      return;
    }
    if (controlManager.getApplet().isInterBankFX()
        || sizeField.getValue().length() > 0) {
      // processing
      if (this.controlManager.getApplet().getConfirmButtonShowing() == 1) {
        orderConfirm.show();
        if (!orderConfirm.isOK())
          return;
      }

      FXResultSet fxResultSet = null;
      int nResult = -1;
      int nReply = -1;
      String sMessage = null;
      String nTicket = "";
      String nLimitVariation = "";
      LimitOrderWorker limitOrderWorker =
          new LimitOrderWorker(controlManager);

      // Checked once before reading prices and again, together with the prices, after the scan
      // below.
      if (!controlManager.isQuoteServerAvailable()) {
        Helper.popupLostQuoteServerMessage(this, resources);
        return;

      }

      String bidPrice = null;
      String askPrice = null;
      // When the quote manager or its stream list is missing, this whole block is skipped and the
      // handler ends without sending.
      if (controlManager != null && controlManager.getQSManager() != null
          && controlManager.getQSManager().getStreamProductTradingList() != null) {
        java.util.List streamProductTradingList =
            controlManager.getQSManager().getStreamProductTradingList();
        StreamProductTrading streamProductTrading;

        // Scans the list from the end, so the last entry for this market is the one used.
        for (int i = streamProductTradingList.size(); i-- > 0;) {
          streamProductTrading =
              (StreamProductTrading) streamProductTradingList.get(i);

          if (streamProductTrading.getMarketCode() == order.getMarketCode()) {

            // With the indicator feature on, a market flagged "I" is refused before any price is
            // read.
            if (controlManager.getApplet().isQSIndicatorOn()) {
              if (streamProductTrading.getCurrPrice().getIndicator()
                  .equalsIgnoreCase("I")) {
                MessagePopup mp =
                    new MessagePopup(this, resources.t("Error"), resources
                        .t("Err_Market_Inactive_Fail"),
                        -1, resources, null,
                        1);
                mp.show();
                return;
              }
            }

            bidPrice = streamProductTrading.getCurrPrice().getBid();
            askPrice = streamProductTrading.getCurrPrice().getAsk();
            break;
          }
        }

        // Also catches the case where no stream matched this market, because then both prices are
        // still null.
        if (!controlManager.isQuoteServerAvailable() || bidPrice == null
            || askPrice == null || bidPrice.length() <= 0
            || askPrice.length() <= 0) {
          MessagePopup mp2 =
              new MessagePopup(this, resources.t("Error"), resources
                  .t("Quote Data is not available now"), -1,
                  resources, null, 1);
          mp2.show();
          return;
        }
        // Side 0 is checked against the bid and any other side against the ask. The check type is
        // 2 with both prices, 0 with limit only, 1 with stop only and 3 with neither, and stop
        // loss and take profit are not checked here.
        String errorStr =
            validatePrices(
                order.getSide(),
                (order.getSide() == 0) ? new BigDecimal(
                    bidPrice) : new BigDecimal(askPrice),
                ocoPanel.getLimitPrice(),
                ocoPanel.getStopPrice(),
                null,
                null,
                false,
                (ocoPanel.getLimitPrice() != null) ? ((ocoPanel.getStopPrice() != null) ? 2
                    : 0)
                    : (ocoPanel.getStopPrice() != null ? 1 : 3), false);
        if (!errorStr.equals("")) {
          MessagePopup mp3 =
              new MessagePopup(this, resources.t("Error"), errorStr, -1,
                  resources, null, 1);
          mp3.show();
          return;
        }
        // A second click after an earlier one has passed all checks closes the dialog instead of
        // sending again.
        if (submitting) {
          Helper.disposeParentDialog(this);
          return;
        }
        submitting = true;
        boolean isTAO = false;

        // TAO is detected by comparing with the translated label, the same label added to the type
        // list in buildComponents.
        if (orderTypeSelector.getSelected(true)
            .equals(resources.t("TAO"))) {
          isTAO = true;
        }
        try {
          BigDecimal size = null;
          if (controlManager.getApplet().isInterBankFX()) {
            size = order.getOutstandingSize();
          } else {
            size = new BigDecimal(sizeField.getValue());
          }
          // With time orders on, the extended call also carries the activation time and both
          // barriers, which are null unless TAO is selected.
          if (timeOrderEnabled) {
            fxResultSet =
                limitOrderWorker.setLimitStopEx(controlManager
                    .getSessionID(),
                    controlManager.isAgent(),
                    order.getID(),
                    -1,
                    order.getClientCode(),
                    controlManager.getBranchCode(),
                    order.getMarketCode(),
                    order.getSide(),
                    size,
                    UtilWorker.getOrderType(orderTypeSelector
                        .getSelected(false), resources),
                    ocoPanel.getLimitPrice(),
                    ocoPanel.getStopPrice(),
                    isTAO ? taoPanel.getDateTimeServer() : null,
                    (isTAO ? taoPanel.getUpperBarrier() : null),
                    (isTAO ? taoPanel.getLowerBarrier() : null));
          } else {
            fxResultSet =
                limitOrderWorker.setLimitStopEx(controlManager
                    .getSessionID(),
                    controlManager.isAgent(),
                    order.getID(),
                    -1,
                    order.getClientCode(),
                    controlManager.getBranchCode(),
                    order.getMarketCode(),
                    order.getSide(),
                    size,
                    UtilWorker.getOrderType(orderTypeSelector
                        .getSelected(false), resources),
                    ocoPanel.getLimitPrice(),
                    ocoPanel.getStopPrice());
          }
          // The order list is refreshed whether or not the request succeeded, before the result is
          // read.
          controlManager.refreshOrderList();

          // Only the first result row is read; with no row the defaults stay -1 and empty strings.
          if (fxResultSet.next()) {
            nResult =
                UtilWorker.getFXResultInteger(fxResultSet, "nResult",
                    -1);
            nReply =
                UtilWorker
                    .getFXResultInteger(fxResultSet, "nReply", -1);
            sMessage =
                UtilWorker.getFXResultString(fxResultSet, "sMessage",
                    null);
            nLimitVariation =
                UtilWorker.getFXResultString(fxResultSet,
                    "nLimitVariation", "");
            nTicket =
                UtilWorker.getFXResultString(fxResultSet, "nTicket", "");
          }
        } catch (FXConnectionException fce) {
          logger
              .log(
                  Level.WARNING,
                  "FXConnectionException in btnSubmit_actionPerformed - limitOrderWorker.setLimitStop",
                  fce);
          submitting = false;
          Helper.disposeParentDialog(this);
          Helper.popupLostAppServerMessage(this, resources);
          return;
        } catch (Exception e) {
          logger
              .log(
                  Level.WARNING,
                  "Exception in btnSubmit_actionPerformed - limitOrderWorker.setLimitStop",
                  e);
          submitting = false;
          e.printStackTrace();
        }

        // Depress Confirmation

        FXCurrencyPair fxCurrencyPair =
            controlManager.getFXCurrencyPair(order.getMarketCode());

        int i = 0;

        // Seven rows describing the open order, which the reply panel splits into groups of 4 and
        // 3.
        Object[][] raw_data =
            {
                {resources.t("Account No."), order.getClientCode()},
                {resources.t("Open Date"),
                    Helper.getServerFormatDateSTZ(order.getOutstanding())},
                {resources.t("Order No."), new Integer(order.getOrder())},
                {resources.t("Curr."), fxCurrencyPair},
                {resources.t("B/S"),
                    order.getSide() == 1 ? resources
                        .t("Sell") : resources.t("Buy")},
                {resources.t("Open Price"),
                    Helper.formatDecimal(order.getPrice(),
                        fxCurrencyPair)},
                {resources.t("Size"), order.getOutstandingSize()}};

        // list[0] holds the column labels and list[1] the values in the same order; a TAO order
        // shows its time and barriers in place of the limit and stop prices.
        ArrayList[] list = new ArrayList[2];
        for (i = 0; i < list.length; i++) {
          list[i] = new ArrayList();
        }

        // Worked out the same way as the size that was sent.
        BigDecimal size = null;
        if (controlManager.getApplet().isInterBankFX()) {
          size = order.getOutstandingSize();
        } else {
          size = new BigDecimal(sizeField.getValue());
        }
        list[0].add(resources.t("Ticket No."));
        list[0].add(resources.t("Account"));
        list[0].add(resources.t("Size"));
        if (isTAO) {
          list[0].add(resources.t("Time Activated"));
          list[0].add(resources.t("Upper Barrier"));
          list[0].add(resources.t("Lower Barrier"));
        } else {
          list[0].add(resources.t("Limit Price"));
          list[0].add(resources.t("Stop Price"));
        }
        list[0].add(resources.t("Reply"));

        String toDepressString =
            StatusMessageConst.getOrderReturnMessage(resources,
                nResult, sMessage, nLimitVariation,
                controlManager, nReply, 3);
        // The reply counts as success when nReply is 1, or when nReply is absent (-1) and nResult
        // is 1. For example, nReply 0 with nResult 1 counts as a failure.
        boolean bOk =
            (nReply == 1 || (nReply == -1 && nResult == 1)) ? true
                : false;

        list[1].add(nTicket);
        list[1].add(order.getClientCode());
        list[1].add(String.valueOf(size));
        if (isTAO) {
          list[1].add(taoPanel.getDateTime());
          list[1].add(Helper.formatDecimal(taoPanel
              .getUpperBarrier(), fxCurrencyPair));
          list[1].add(Helper.formatDecimal(taoPanel
              .getLowerBarrier(), fxCurrencyPair));
        } else {
          list[1].add(Helper.formatDecimal(ocoPanel.getLimitPrice(),
              fxCurrencyPair));
          list[1].add(Helper.formatDecimal(ocoPanel.getStopPrice(),
              fxCurrencyPair));
        }
        // A failed reply is wrapped in red so it stands out in the reply table.
        list[1].add(bOk ? (Object) toDepressString : (Object) new ConfrmObject(
            toDepressString, Color.RED, null));

        PanelConfirmation replyDepress = new PanelConfirmation(resources);

        // On failure the flag is cleared now; on success it stays set until the end of the
        // handler.
        if (!bOk)
          submitting = false;

        // The ticket's parent dialog is handed to the reply panel only when the reply failed.
        replyDepress
            .init(
                raw_data,
                new int[] {4, 3},
                list,
                resources
                    .t("Add Limit Settle Reply"),
                bOk ? null : Helper
                    .findParentDialog(PanelLimitSettleTicket.this));

        // The ticket dialog is closed before any reply popup opens.
        Helper.disposeParentDialog(this);

        // Reply setting 3 always shows the reply, setting 2 shows it only on failure, and any
        // other value shows nothing.
        if (controlManager.getApplet()
            .getReplyDepressStatus() == 3) {
          Helper.dialogPopup(resources
              .t("Add Limit Settle Reply"), replyDepress, Helper
              .findParentFrame(this));
        } else if ((controlManager.getApplet()
            .getReplyDepressStatus() == 2) && !bOk) {
          Helper.dialogPopup(resources
              .t("Add Limit Settle Reply"), replyDepress, Helper
              .findParentFrame(this));
        }
        // The extra dialogs are closed only on success, so a failed order leaves them open.
        if (bOk && dialogsToDispose != null) {
          for (i = 0; i < dialogsToDispose.length; i++) {
            dialogsToDispose[i].dispose();
          }
        }
        submitting = false;
      }
    }
  }

  /**
   * Closes the ticket dialog and then releases the price and time panels.
   */
  public void btnCancel_actionPerformed(ActionEvent e) {
    Helper.disposeParentDialog(this);
    finalize();
  }

  public void close() {
    finalize();
  }

  /**
   * Closes the price panel, and the time panel when time orders are on; any error, including one
   * from super.finalize, is logged.
   */
  @Override
  protected void finalize() {
    try {
      ocoPanel.close();
      if (timeOrderEnabled)
        taoPanel.close();
      super.finalize();
    } catch (Throwable e) {
      logger.log(Level.WARNING, "Err in finalize", e);
    }
  }

  /**
   * Keeps the caller's array by reference; the dialogs in it are disposed after a successful
   * submit.
   */
  public void setDialogDispose(JDialog[] dialogsToDispose) {
    this.dialogsToDispose = dialogsToDispose;
  }

  /**
   * Does nothing for a null panel.
   */
  private void selectOrderType(PanelRadioButton panel) {
    if (panel != null) {
      UtilWorker.getOrderTypeString(5, resources);
      UtilWorker.getOrderTypeString(4, resources);
      UtilWorker.getOrderTypeString(3, resources);

      // Clicks the radio button whose label is the translated name of the preferred order type.
      panel.doClick(UtilWorker.getOrderTypeString(defaultOrderType, resources));
    }
  }

  /**
   * A null config returns before the preferences are applied; a failure while reading or selecting
   * the type is logged and the current selection stays.
   */
  public void initLayout(UserConfigHandler config) {

    if (config == null)
      return;

    Preferences prefs = controlManager.getPreferences();
    try {
      defaultOrderType = prefs.getOrderTypeOE();
      selectOrderType(orderTypeSelector);
    } catch (Throwable e) {
      logger.log(Level.WARNING, "Err in initLayout - load type", e);
    }
  }

  // checkType: 0 = limit only, 1 = stop only, 2 = limit and stop (OCO), 3 = none
  private String validatePrices(int buySell, BigDecimal marketPrice,
      BigDecimal limitPrice, BigDecimal stopPrice, BigDecimal stopLossPrice,
      BigDecimal takeProfitPrice, boolean isSatisfyVariation, int checkType,
      boolean isValidateSTLP) {

    // The product parameters come from the order's client, order.getClientCode().
    // With no activated client, an English message is returned that is not passed through
    // resources.
    FXClientProductParam param = getClientProductParam(order.getMarketCode());
    // With no product parameters a fixed message is returned, which the caller shows as an error.
    if (param == null) {

      return "Cannot find product while checking product price";

    }
    String resultStrV = "";
    // Stop-loss and take-profit distances are worked out here, before the try, so they are in
    // place for the later checks.
    int sltpVariationLimit = param.getSLTPVariationLimit();
    int decimalLevel = param.getDecimal();
    BigDecimal sltpInterval =
        UtilWorker.getInterval(decimalLevel, sltpVariationLimit);

    try {
      int priceVariationLimit = 0;
      BigDecimal interval = null;

      int ocoVariationLimit = 0;
      int checkSide;

      // The branch picks the variation limits and which side's rules apply. When
      // isSatisfyVariation is false, as in the only call here, the stop limits are used and the
      // side is flipped, so side 0 is checked by the checkSide 1 rules.
      if (isSatisfyVariation) {
        if (checkType == 2) {
          ocoVariationLimit = param.getOCOLimit();
          BigDecimal ocoInterval =
              UtilWorker.getInterval(decimalLevel, ocoVariationLimit);

          // A paired order is refused when its two prices are closer than the paired-order
          // interval; this runs before the market checks.
          if (limitPrice.subtract(stopPrice).abs().compareTo(ocoInterval) < 0) {
            resultStrV =
                resources.t("Err_Diff_Must_Below_OCO", String
                    .valueOf(ocoVariationLimit));
            return resultStrV;
          }
        }
        priceVariationLimit = param.getPriceLimitVariationLimit();
        interval = UtilWorker.getInterval(decimalLevel, priceVariationLimit);
        checkSide = buySell;
      } else {
        if (checkType == 2) {
          ocoVariationLimit = param.getOCOStop();
          BigDecimal ocoInterval =
              UtilWorker.getInterval(decimalLevel, ocoVariationLimit);
          if (limitPrice.subtract(stopPrice).abs().compareTo(ocoInterval) < 0) {
            resultStrV =
                resources.t("Err_Diff_Must_Below_OCO", String
                    .valueOf(ocoVariationLimit));
            return resultStrV;
          }
        }

        priceVariationLimit = param.getPriceStopVariationLimit();
        interval = UtilWorker.getInterval(decimalLevel, priceVariationLimit);
        checkSide = (buySell == 0) ? 1 : 0;
      }

      // checkSide 0: the limit must be at or below market minus the interval and the stop at or
      // above market plus it. For example, with market 1.2500 and interval 0.0010, a limit of
      // 1.2495 fails because it is above 1.2490.
      if (checkSide == 0) {
        if (checkType == 0 || checkType == 2) {
          if (limitPrice.compareTo(marketPrice.subtract(interval)) > 0) {
            resultStrV =
                resources.t("Err_Limit_Must_Below_Market", String
                    .valueOf(priceVariationLimit));
            return resultStrV;
          }
        }

        if (checkType == 1 || checkType == 2) {

          if (stopPrice.compareTo(marketPrice.add(interval)) < 0) {
            resultStrV =
                resources.t("Err_Stop_Must_Above_Market", String
                    .valueOf(priceVariationLimit));
            return resultStrV;
          }
        }

        // Stop loss and take profit are checked only for a single price and only when requested,
        // measured from the limit price or, failing that, the stop price.
        if (checkType != 2 && isValidateSTLP) {
          BigDecimal openPriceStr = null;
          if (limitPrice == null) {
            openPriceStr = stopPrice;
          } else
            openPriceStr = limitPrice;

          if (stopLossPrice.compareTo(openPriceStr.subtract(sltpInterval)) > 0) {
            resultStrV =
                resources.t("Err_Stop_Loss_Must_Below_Open_Price", String
                    .valueOf(sltpVariationLimit));
            return resultStrV;
          }
          if (takeProfitPrice.compareTo(openPriceStr.add(sltpInterval)) < 0) {
            resultStrV =
                resources.t("Err_Take_Profit_Must_Above_Open_Price", String
                    .valueOf(sltpVariationLimit));
            return resultStrV;
          }
        }

      } else if (checkSide == 1) {
        // checkSide 1, which a side-0 order reaches here: with bid 1.2500 and interval 0.0010, a
        // limit of 1.2505 fails because it is below 1.2510, and a stop of 1.2495 fails because it
        // is above 1.2490.
        if (checkType == 0 || checkType == 2) {
          if (limitPrice.compareTo(marketPrice.add(interval)) < 0) {
            resultStrV =
                resources.t("Err_Limit_Must_Above_Market", String
                    .valueOf(priceVariationLimit));
            return resultStrV;
          }
        }

        if (checkType == 1 || checkType == 2) {
          if (stopPrice.compareTo(marketPrice.subtract(interval)) > 0) {
            resultStrV =
                resources.t("Err_Stop_Must_Below_Market", String
                    .valueOf(priceVariationLimit));
            return resultStrV;
          }
        }

        if (checkType != 2 && isValidateSTLP) {
          BigDecimal openPriceStr = null;
          if (limitPrice == null) {
            openPriceStr = stopPrice;
          } else
            openPriceStr = limitPrice;

          if (stopLossPrice.compareTo(openPriceStr.add(sltpInterval)) < 0) {
            resultStrV =
                resources.t("Err_Stop_Loss_Must_Above_Open_Price", String
                    .valueOf(sltpVariationLimit));
            return resultStrV;
          }
          if (takeProfitPrice
              .compareTo(openPriceStr.subtract(sltpInterval)) > 0) {
            resultStrV =
                resources.t("Err_Take_Profit_Must_Below_Open_Price", String
                    .valueOf(sltpVariationLimit));
            return resultStrV;
          }
        }
      }

    } catch (Exception e) {
      // Any exception during the checks gives the empty string, the value the caller treats as
      // passing; check type 3 also returns it because no check applies.
      resultStrV = "";
    }

    return resultStrV;
  }

  /**
   * Returns the product parameters for the order's own client, but only while at least one
   * activated client exists; any error is logged and gives null.
   */
  private FXClientProductParam getClientProductParam(int marketCode) {

    List activatedClientList = null;
    try {
      activatedClientList = controlManager.getActivatedClientList();
    } catch (Exception e) {
      logger.log(Level.WARNING,
          "Err in getClientProductParam - getActivatedClientList", e);
    }

    try {
      if (activatedClientList != null && activatedClientList.size() > 0)
        return controlManager.getProductParam(
            order.getClientCode(), marketCode);
      else
        return null;
    } catch (Exception e) {
      logger.log(Level.WARNING,
          "Err in getClientProductParam - getProductParam", e);
      return null;
    }
  }

  /**
   * Static access to the time panel for the anonymous radio-button listeners in buildComponents.
   */
  static final PanelTAO getTaoPanel(PanelLimitSettleTicket thiz) {
    return thiz.taoPanel;
  }

  /**
   * Static access to the price panel for the same listeners.
   */
  static final PanelOCO getOcoPanel(PanelLimitSettleTicket thiz) {
    return thiz.ocoPanel;
  }
}
