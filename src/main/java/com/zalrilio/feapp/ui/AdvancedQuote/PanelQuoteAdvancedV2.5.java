package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelQuoteAdvancedV2
        extends JPanel
        implements StreamProductTradingListener,IFXPanelEx {

    private Logger logger = Logger.getLogger("PaneQuoteAdvanced");
    private ControlManager controlManager;
    private RS resources;

    // market code of current product
    private int marketCode = -1;
    // current client code of current product
    private String clientText = "";

    private boolean flag;
    // Advance price object to keep Advanced price information
    private QuoteAdvancedPrice advancedPrice;
    private long timestamp;
    // is a trade in process?
    private boolean busy = false;
    private String advancedQuoteSetting = "";
    private HashMap productParams = new HashMap();
    private int decimalPlaces = 3;
    private int tradeMode = 1;
    private ComboBoxModelList clientList;
    private ComboBoxModelList productList;
    private JComboBox currencyCombo;
    JLabel downIconLabel = new JLabel(QuoteHelper.getImageIcon(getClass(), "com/zalrilio/feapp/images/quote/Down12.gif"));
    private LotSpinField lotSpinner;
    private HashMap clientOrderInfos = null;
    private int clientCount = 0;
    private boolean priceUpdating = false;
    private boolean hasMinTrade = false;
    private BigDecimal bidPrice;
    private boolean bidChanged;
    private BigDecimal askPrice;
    private boolean tradable = false;

    final class ClientOrderInfo {
        private BigDecimal amount = new BigDecimal( -1);
        private int coeff = -1;

        public ClientOrderInfo(int coeff){
            this.coeff = coeff;
        }

        public final void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public final BigDecimal getAmount() {
            return amount;
        }

        public final int getCoeff() {
            return coeff;
        }
    }

    /**
     *  Sends a market order and shows the reply
     * @param isBuy boolean
     * @param amount BigDecimal
     * @param isAll boolean
     */
    private void sendMarketOrder(boolean isBuy , BigDecimal amount, boolean isAll){
        ArrayList results=new ArrayList();
        // Two-slot int buffer used as a mutable out-parameter: slot 0 is set by the batch request,
        // slot 1 by the per-client reply handling; both start at 0 so the reply dialog logic sees
        // "nothing happened" unless a helper sets them.
        DataBufferInt successOrderOccurred = new DataBufferInt(2);
        successOrderOccurred.setElem(0,0);
        successOrderOccurred.setElem(1,0);
        // Abnormal flags mirror the success layout: slot 0 is set when the batch request loses the
        // AppServer, slot 1 when the order request does; either one makes this method return
        // without showing the reply dialog.
        DataBufferInt abnormalFlag = new DataBufferInt(2);
        abnormalFlag.setElem(0,0);
        abnormalFlag.setElem(1,0);
        // Header row of the reply table; it must stay at index 0 of results and keep nine columns,
        // because every data row appended by the helpers follows the same column order.
        ArrayList rowTemp = new ArrayList();
        rowTemp.add(resources.t("Account No."));
        rowTemp.add(resources.t("Open/Settle"));
        rowTemp.add(resources.t("Reply"));
        rowTemp.add(resources.t("Status"));
        rowTemp.add(resources.t("Ticket No."));
        rowTemp.add(resources.t("Order No"));
        rowTemp.add(resources.t("Price"));
        rowTemp.add(resources.t("Size"));
        rowTemp.add(resources.t("To Settle"));

        results.add(rowTemp);

        // Re-entrancy guard: a second click while an order is in flight is dropped silently; the
        // header row built above is simply discarded.
        if (busy) {
            return;
        }
        try {
            this.busy = true;
            int requestId = 0;
            try {
                // Sending the data to server
                if (controlManager.isAgent() && this.clientCount > 1) {
                    requestId = sendMarketOrderBatchGet(results, amount, isBuy, successOrderOccurred, abnormalFlag);
                    if(abnormalFlag.getElem(0) == 1){
                        return;
                    }

                    // A batch id of -1 means no usable id came back, so no orders are sent, but
                    // the flow still continues to refresh and show whatever error rows the batch
                    // step added.
                    if(requestId != -1){
                        sendMarketOpenReply(results, successOrderOccurred, abnormalFlag, amount, isBuy, isAll, requestId);
                        if(abnormalFlag.getElem(1) ==1){
                            return;
                        }
                    }
                }
                else {
                    sendMarketOpenReply(results, successOrderOccurred, abnormalFlag, amount, isBuy, isAll, -1);
                    if(abnormalFlag.getElem(1) ==1){
                        return;
                    }
                }
            }
            catch (IOException e) {
                // busy is cleared here as well as in finally; the early return skips the dialog
                // but finally still runs.
                this.busy = false;
                logger.log(Level.WARNING,"Err in sendMarketOrder - sendMarketOpenReply",e);
                return;
            }

            // refresh open position
            try {
                controlManager.refreshOrderList();
            }
            catch (Exception e) {
                // A refresh failure is only logged; the confirmation is still built and shown.
                this.busy = false;
                logger.log(Level.WARNING,"Err in sendMarketOrder - refreshOrderList",e);
            }

            // Dialog object
            final PanelConfirmation confPane;
            FXClientProductParamEx curParam = controlManager.getProductParam(clientText,	this.marketCode);
            String minVolumn="", tradeMult="";
            try{
                // The min-trade values are stored in the price fields and bidChanged is reused as
                // "min trade by size"; when true the values are shown as whole numbers, e.g.
                // 1000.00 becomes "1000", otherwise in full BigDecimal form.
                if(this.hasMinTrade){
                    bidPrice = curParam.getFXRowSet().getBigDecimal("numMinTrade");
                    askPrice = curParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
                    bidChanged = curParam.getFXRowSet().getBoolean("bMinTradeBySize");
                    minVolumn = bidChanged?bidPrice.intValue()+"":bidPrice.toString();
                    tradeMult = bidChanged? askPrice.intValue()+"": askPrice.toString();
                }
            }catch(Exception e){
                logger.log(Level.SEVERE, "Error to referesh client product param", e);

            }

            // Buy/Sell label is shown inverted relative to isBuy, matching how the caller passes
            // the side.
            Object[][] conf = {
                    {resources.t("Curr."),controlManager.getFXCurrencyPair( this.marketCode)},
                    {resources.t("Min. Lot"), minVolumn},
                    {resources.t("Trade Multiple"), tradeMult},
                    {resources.t("B/S"), isBuy?resources.t("Sell"):resources.t("Buy")}
            };
            // Summary row count: 4 rows, minus Min. Lot when there is no min trade, minus Trade
            // Multiple unless min trade applies by size. E.g. hasMinTrade true and bidChanged
            // false gives 3 rows. This count must match the skip rules in the loop below or
            // confLocal overflows or keeps null rows.
            int rowNum = conf.length;
            if(!hasMinTrade){
                rowNum--;
            }
            if(!hasMinTrade || !bidChanged)
                rowNum--;

            Object[][] confLocal = new Object[rowNum][2];
            // build summary
            int counter=0;
            // Rows are matched by translated label text, so the skip tests depend on resources.t
            // returning the same string each call.
            for(int i=0; i<conf.length;i++){
                // check whether to add min lot to local data structure
                if(!hasMinTrade && (conf[i][0].equals(resources.t("Min. Lot"))))
                    continue;
                // check whether to add trade multiple to local data structure
                if(!(hasMinTrade && bidChanged)
                        && (conf[i][0].equals(resources.t("Trade Multiple"))))
                    continue;
                // fill the summary here
                for(int k=0; k<conf[i].length; k++)
                    confLocal[counter][k] = conf[i][k];
                counter++;
            }
            //  build detail
            ArrayList[] resVal = new ArrayList[results.size()];
            for (int i = 0; i < results.size(); i++) {
                resVal[i] = (ArrayList) results.get(i);
            }

            // initiate confirmation panel
            confPane = new
                    PanelConfirmation(resources);
            confPane.init(confLocal,new int[]{2},
                    resVal,
                    resources.t("Market Order Reply"),
                    null
            );

            System.out.println("confirmation Panel inited: status = " + controlManager.getApplet().getReplyDepressStatus() );

            // With 3 decimal places the reply is always shown; with 2 it is shown only when slot 1
            // recorded an error or pending manual order, so plain successes pass without a dialog.
            // Other values never show it.
            if(this.decimalPlaces == 3){
                Helper.dialogPopup(resources.t("Market Order Reply"),
                        confPane,Helper.findParentFrame(this));
            }else if(this.decimalPlaces == 2){
                if(successOrderOccurred.getElem(1) ==1 ) {
                    // initiate confirmation dialog
                    Helper.dialogPopup(resources.t(
                            "Market Order Reply"),
                            confPane, Helper.findParentFrame(this));
                }
            }
        }finally{
            this.busy = false;
        }
    }

    /**
     * Builds one open-order command per client, sends them in one request, and appends reply rows
     * to results. Throws IOException only on lost connection, after setting abnormalFlag slot 1.
     * batchID is -1 for non-batched orders.
     */
    private void sendMarketOpenReply(ArrayList results, DataBuffer successOrderOccurred,
            DataBuffer abnormalFlag, BigDecimal amount,
            boolean isBuy, boolean isAll, int batchID)
            throws IOException {
        MarketOrderWorker worker = new MarketOrderWorker( controlManager);
        MiscellaneousWorker miscellaneousWorker = new
                MiscellaneousWorker(controlManager);
        FXCurrencyPair cp;
        cp = controlManager.getFXCurrencyPair( this.marketCode);
        boolean isPendingOperation = false;
        // command list
        LinkedHashMap cmdList = new LinkedHashMap();

        // amount list
        HashMap amountList = new HashMap();
        // For "all", only activated clients with a stored amount above zero get a command; a
        // client missing from clientOrderInfos or at zero is skipped. If none qualify the request
        // is sent with an empty command map.
        if (isAll) {
            ArrayList list = controlManager.getActivatedClientList();
            for (int i = 0; i < list.size(); i++) {
                FXClient item = (FXClient) list.get(i);
                ClientOrderInfo info = (ClientOrderInfo)clientOrderInfos.get(
                        item.getClientCode());
                if ((info != null) &&
                        (info.getAmount().compareTo(BigDecimal.ZERO) > 0)) {
                    amountList.put(item.getClientCode(), info);
                    RequestCmd up = worker.
                            createCommandOpenMarketOrder(
                                    controlManager.getSessionID(), controlManager.
                                    isAgent(),
                                    item.getClientCode(),
                                    controlManager.getBranchCode(),
                                    this.marketCode, isBuy,
                                    isBuy ? 1 : 0,
                                    info.getAmount(), amount,
                                    false, null, null, null,
                                    batchID
                                    );

                    cmdList.put(item.getClientCode(), up);
                }
            }
        }
        else {
            String client = clientList.getSelectedItem().
                    toString();
            ClientOrderInfo info = new ClientOrderInfo( -1);
            // An empty lot field aborts without sending anything and without adding rows, so the
            // caller shows only the header.
            String valueStr = this.lotSpinner.getValue();
            if (valueStr == null || valueStr.equals("")) {
                this.busy = false;
                return;
            }

            BigDecimal value = new BigDecimal(valueStr);

            info.setAmount(value);
            amountList.put(client, info);

            // build command here
            RequestCmd up =
                    worker.
                    createCommandOpenMarketOrder(controlManager.
                            getSessionID(), controlManager.isAgent(), client,
                            controlManager.getBranchCode(),
                            this.marketCode, isBuy,
                            isBuy ? 1 : 0, value,
                            amount, false, null, null, null,
                            batchID);
            cmdList.put(client, up);

        }

        // send the request to AppServer and get response
        LinkedHashMap result = null;
        try {
            result = miscellaneousWorker.sendLinkedHashMapRequest(cmdList);
            if (result == null) {
                logger.warning("market order return null");
                throw new FXConnectionException();
            }
        }
        catch (FXConnectionException e) {
            logger.log(Level.WARNING,"FXConnectionException in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest",e);
            busy = false;
            Helper.popupLostAppServerMessage(this,resources);
            abnormalFlag.setElem(1,1);
            throw new IOException();
        }
        catch (Exception e) {
            logger.log(Level.WARNING,"Exception in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest",e);
            busy = false;
            e.printStackTrace();
        }
        // construct the confirmation records
        Iterator it = cmdList.keySet().iterator();
        while (it.hasNext()) {
            try {
                Object obj = it.next();
                String client = obj.toString();

                FXResultSet rs = (FXResultSet) result.get(obj);
                int nResult = -1;
                int nReply = -1;
                String sMessage = null;
                String nLimitVariation = "";
                String bManual = null;
                String nTicket = null;
                String nOrder = null;
                String numOrderPrice = null;
                String sSettleExecutions = null;
                // Each reply field is read in its own try so a missing or unparsable field leaves
                // its default (-1 or null) without discarding the rest of the row.
                if ( (rs != null) && rs.next()) {
                    try {
                        nResult = Integer.parseInt(rs.get("nResult").toString());
                        // A result code from 110 to 150 inclusive marks slot 0 as a successful
                        // order having occurred.
                        if (nResult >= 110 && nResult <= 150)
                            successOrderOccurred.setElem(0, 1);
                    }
                    catch (Exception ex) {
                    }

                    try {
                        nReply = Integer.parseInt(rs.get("nReply").toString());
                    }
                    catch (Exception ex) {
                    }

                    sMessage = UtilWorker.getFXResultString(rs, "sMessage", null);

                    try {
                        nLimitVariation = rs.get("nLimitVariation").
                                toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        bManual = rs.get("bManual").toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        nTicket = rs.get("nTicket").toString();
                    }
                    catch (Exception ex) {
                    }
                    // set the pending order
                    if("true".equalsIgnoreCase(bManual)){
                        // add this to MapPendingOrder
                        isPendingOperation = true;
                        Long pendingTicket = Long.parseLong(nTicket);
                        controlManager.addPendingOrder(pendingTicket);
                    }

                    try {
                        nOrder = rs.get("nOrder").toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        numOrderPrice = rs.get("numOrderPrice").
                                toString();
                    }
                    catch (Exception ex) {
                    }

                    try {
                        sSettleExecutions = rs.get(
                                "sSettleExecutions").toString();
                    }
                    catch (Exception ex) {
                    }
                }

                // Settled size is summed from the settle executions so the open row shows only the
                // remaining part.
                BigDecimal decSumSettle = BigDecimal.ZERO;
                // build settle message here
                if ( (sSettleExecutions != null) &&
                    (sSettleExecutions.length() > 0)) {
                    // Settle executions are "|"-separated records, each with "^"-separated fields:
                    // 0 outstanding trade, 1 order, 2 settled size, 3 open date as MM/dd/yy, 4
                    // open price. Records with fewer than five fields are skipped.
                    String[] allSettleStrs = sSettleExecutions.split("\\|");
                    for (int j = 0; j < allSettleStrs.length; j++) {
                        try {
                            String[] field = allSettleStrs[j].split("\\^");
                            if (field.length >= 5) {
                                ArrayList row1 = new ArrayList();
                                row1.add(client);
                                row1.add(resources.t("Settle"));
                                row1.add(resources.t("Success"));
                                row1.add(resources.t("Done"));
                                row1.add(resources.t("N/A"));
                                row1.add(field[1]);
                                row1.add(Helper.formatDecimal(numOrderPrice, cp).
                                        toString());
                                row1.add(field[2]);
                                decSumSettle = decSumSettle.add(new BigDecimal(field[2]));

                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
                                Date openDate = null;
                                try {
                                    openDate = sdf.parse(field[3]);
                                    // The parsed date is shifted from server to client time by
                                    // subtracting the server GMT offset and adding the client one;
                                    // on a parse failure the date part is left empty.
                                    openDate.setTime(openDate.getTime() -
                                                         controlManager.
                                                         getServerGMT() +
                                                         controlManager.
                                                         getClientGMT());
                                }
                                catch (Exception ex) {
                                    this.busy = false;
                                    logger.log(Level.WARNING,"Err in sendMarketOpenReply - construct confirmation for settle - dtOutstandingTrade",ex);
                                }
                                String openDateString = openDate != null?Helper.
                                        getServerFormatDateSTZ(openDate):
                                        "";
                                row1.add(openDateString + " #" + field[0] +
                                         " " +
                                         Helper.formatDecimal(field[4], cp).
                                         toString());
                                results.add(row1);
                            }
                        }
                        catch (Exception e) {
                            this.busy = false;
                            logger.log(Level.WARNING,"Err in sendMarketOpenReply - construct confirmation for settle",e);
                        }
                    }
                }

                // construct open message here
                try {
                    String status = StatusMessageConst.
                            getOrderReturnMessage(resources, nResult, sMessage,
                            nLimitVariation, controlManager,
                            nReply, 0);

                    ClientOrderInfo info = (ClientOrderInfo) amountList.get(
                            client);
                    BigDecimal decSizeOpen = info.getAmount();

                    // construct the open message only for open size more than zero
                    BigDecimal decSizeSettle = decSizeOpen.subtract(
                            decSumSettle);
                    if (decSizeSettle.compareTo(BigDecimal.ZERO) > 0) {
                        ArrayList row = new ArrayList();
                        row.add(client);
                        row.add(resources.t("Open"));

                        // Status is compared with the translated success text; anything else is
                        // treated as an error row and sets slot 1 so the reply dialog is shown.
                        if (status.equals(resources.t("Success_Order"))) {
                            row.add("true".equalsIgnoreCase(bManual) ? "" : status);
                            row.add("true".equalsIgnoreCase(bManual) ? resources.t("Pending") : resources.t("Success"));
                            row.add(nTicket != null ? nTicket : resources.t("N/A"));
                            row.add(nOrder);
                            row.add("true".equalsIgnoreCase(bManual) ? "" : Helper.formatDecimal(numOrderPrice, cp).toString());

                            // a manual order is pending
                            if("true".equalsIgnoreCase(bManual))
                                successOrderOccurred.setElem(1,1);
                        }
                        else {
                            successOrderOccurred.setElem(1,1);
                            row.add(new ConfrmObject("true".equalsIgnoreCase(bManual) ? "" : status,
                                                  Color.RED, null));
                            row.add(new ConfrmObject(resources.t("Error"),
                                                  Color.RED, null));
                            row.add(resources.t("N/A"));
                            row.add(resources.t("N/A"));
                            row.add("true".equalsIgnoreCase(bManual) ? "" : amount);
                        }

                        row.add(String.valueOf(decSizeSettle));

                        row.add(resources.t("N/A"));
                        results.add(row);
                    }
                }
                catch (Exception e) {
                    this.busy = false;
                    logger.log(Level.WARNING,"Err in sendMarketOpenReply - construct confirmation open",e);
                }
            }
            catch (Exception e) {
                logger.log(Level.WARNING,"Err in sendMarketOpenReply",e);
            }
        }
        // The pending popup is raised once even if several clients got pending orders.
        if( isPendingOperation ){
            controlManager.getApplet().popupRequoteAndPendingTickets();
        }
        busy = false;
    }

    /**
     * Requests a batch id covering every activated client with an amount above zero and returns
     * it, or -1 if none is returned. Error rows for each such client are appended when the server
     * rejects the batch.
     */
    private int sendMarketOrderBatchGet(ArrayList results, BigDecimal amount, boolean isBuy,
            DataBuffer successOrderOccurred, DataBuffer abnormalFlag)
            throws IOException {
        // request for a batchID
        MiscellaneousWorker miscellaneousWorker = new
                MiscellaneousWorker(controlManager);
        // batchID compose to be sent
        String compositeNumStr = ";";
        String compositeAmtStr = ";";
        HashMap amountList = new HashMap();
        ArrayList list = controlManager.getActivatedClientList();
        for (int i = 0; i < list.size(); i++) {
            FXClient item = (FXClient) list.get(i);
            ClientOrderInfo info = (ClientOrderInfo)clientOrderInfos.get(
                    item.getClientCode());
            if ((info != null) &&
                (info.getAmount().compareTo(BigDecimal.ZERO) > 0))
                amountList.put(item.getClientCode(),
                               String.valueOf(info.getAmount()));
        }
        Set clientSet = amountList.keySet();
        Iterator clientIt = clientSet.iterator();
        while (clientIt.hasNext()) {
            Object client = clientIt.next();
            compositeNumStr = compositeNumStr.
                    concat(client.toString()).concat(";");
            compositeAmtStr = compositeAmtStr.
                    concat( (String) amountList.get(client.toString())).
                    concat(";");
        }

        FXResultSet result = null;
        try{
            result = miscellaneousWorker.getMarketOrderBatch(
                        controlManager.getSessionID(),
                        controlManager.getBranchCode(),
                        marketCode, isBuy ? 1 : 0, amount,
                        compositeNumStr, compositeAmtStr);

            if (result == null)
                throw new FXConnectionException();
        }
        catch (FXConnectionException ex){
            logger.log(Level.WARNING,"FXConnectionException in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch",ex);
            busy = false;
            Helper.popupLostAppServerMessage(this,resources);
            abnormalFlag.setElem(0,1);
            throw new IOException();
        }
        catch (Exception ex){
            logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch",ex);
        }

        int returnVal = 0;
        int batchID = -1;
        String strResult = "";
        if (result.next()) {
            try {
                int nReply = Integer.parseInt("" + result.get("nReply"));
                returnVal = Integer.parseInt("" + result.get("nResult"));

                // A result code above 2 is treated as a batch rejection: both success slots are
                // set so the dialog is shown, and each client gets an error row. The batch id is
                // still read afterwards.
                if (returnVal > 2) {
                    successOrderOccurred.setElem(0,1);
                    successOrderOccurred.setElem(1,1);
                    strResult = StatusMessageConst.getOrderReturnMessage(
                            resources, returnVal, strResult, "", controlManager,
                            nReply, 0);

                    for (int i = 0; i < list.size(); i++) {
                        FXClient item = (FXClient) list.get(i);
                        ClientOrderInfo info = (ClientOrderInfo)
                                clientOrderInfos.get(item.getClientCode());
                        if ( (info != null) &&
                             (info.getAmount().compareTo(BigDecimal.ZERO) > 0)) {
                            String value = String.valueOf(info.getAmount());
                            ArrayList row = new ArrayList();
                            row.add(item.getClientCode());
                            row.add(resources.t("Open"));
                            row.add(strResult);
                            row.add(resources.t("Error"));
                            row.add(resources.t("N/A"));
                            row.add(resources.t("N/A"));
                            row.add(amount.toString());
                            row.add(value);
                            row.add(resources.t("N/A"));

                            results.add(row);
                        }
                    }
                }
            }
            catch (Exception sEx) {
                logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - retrieve the result set field",sEx);
            }

            try {
                batchID = Integer.parseInt("" + result.get("nBatchID"));
            }
            catch (Exception sEx) {
                logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - Field nBatchID does not exists",sEx);
            }

            try {
                result.get("sMessage").toString();
            }
            catch (Exception sEx) {
                logger.log(Level.WARNING,"Exception in sendMarketOrderBatchGet - Field sMessage does not exists",sEx);
            }
        }

        return batchID;
    }

    public void refreshContractToolTip() {
        // The tooltip is only touched while price updating is enabled; otherwise the old text is
        // left as it is.
        if(priceUpdating){
            FXClientProductParamEx param;
            if((param=controlManager.getProductParam(clientText, marketCode))!=null)
            {
                lotSpinner.setToolTipText("x " + resources.t("Contract Size") + ": " + String.valueOf(param.getContractSize()));
                return;
            }
            lotSpinner.setToolTipText(null);
        }
    }

    /**
     * Switching product swaps the saved advanced-quote setting, resets the cached price and
     * timestamp so the first new tick is not compared with the old product, and rechecks
     * tradability before redrawing. The description is cleared even when the switch fails.
     */
    public void cboCurr_actionPerformed(ActionEvent e) {
        try {

            // The combo index is assumed to line up with productList's list; a missing parameter
            // entry for the setting throws and is only logged, after the quote setting has already
            // been changed.
            Object obj = productList.getList().get(currencyCombo.
                    getSelectedIndex());
            if (obj != null) {
                String newAdvancedSetting = (String) obj;
                controlManager.getQSManager().editQuoteAdvancedList( 
                        newAdvancedSetting, advancedQuoteSetting );
                controlManager.getQSManager().changeSetting();

                advancedQuoteSetting = newAdvancedSetting;
                FXClientProductParamEx param = (FXClientProductParamEx)
                                             productParams.get(
                                                     newAdvancedSetting);

                marketCode = param.getMarketCode();
                refreshContractToolTip();
                advancedPrice = null;
                timestamp = -1;
                tradable = checkTradability();
                changeUI( tradable );
                refresh((List) null);
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"Err in cboCurr_actionPerformed",ex);
        }
        setDescription(null);
    }

}
