/*
 * Order-entry preferences panel that shows a lot-size spinner, order-type, confirm-box and
 * reply-dialog radio groups, and turns the selections into integer codes. The constructor stores
 * the initial values and reads the time-order function flag. It then takes the largest minimum lot
 * size and multiple over all products, and calls buildUi. buildUi also scans product permissions
 * to decide whether the GTC button is shown, then calls setAll with the stored values. Order type
 * uses codes 3, 4, 5 and 7 for Daily, GTF, GTC and TAO; confirm uses 1 and 0; reply uses 1, 2 and
 * 3.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.awt.Component;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class PanelOrderEntrySetting extends JPanel {
    private Logger logger = Logger.getLogger("PanelOrderEntrySetting");
    private ControlManager controlManager;
    private RS resourceSet;
    /**
     * Shown when 1, hidden for any other value.
     */
    private int confirmShow;
    /**
     * Stored reply code: 1 selects "Don't show all reply", 2 "Don't show successful reply", 3
     * "Show all reply".
     */
    private int replySet;
    /**
     * Stored order-type code: 3 Daily, 4 GTF, 5 GTC, 7 TAO; setAll ignores any other value.
     */
    private int orderType;
    private String orderSize;

    private JPanel lotPanel;
    private JLabel lotLabel;
    private LotSpinField lotField;

    private JPanel orderTypePanel;
    private JPanel orderTypeButtonsPanel;
    private JRadioButton dailyButton;
    private JRadioButton gtfButton;
    private JRadioButton gtcButton;
    private JRadioButton taoButton;
    /**
     * True once any product's open or stop limit permission passes the bit test in buildUi; only
     * then is the GTC button shown.
     */
    private boolean gtcEnabled;
    private ButtonGroup orderTypeGroup;

    private JPanel confirmPanel;
    private JRadioButton showConfirmButton;
    private JRadioButton noConfirmButton;
    private ButtonGroup confirmGroup;

    private JPanel replyPanel;
    private JRadioButton noReplyButton;
    private JRadioButton successReplyButton;
    private JRadioButton allReplyButton;
    private ButtonGroup replyGroup;

    /**
     * Both start at zero and only grow by max, so with no products the spinner gets zero limits.
     */
    private BigDecimal minLotSize = BigDecimal.ZERO;
    private BigDecimal minLotMultiple = BigDecimal.ZERO;
    
    /**
     * When false, taoButton is never created and stays null, so every use of it is guarded by this
     * flag.
     */
    private boolean timeOrderEnabled = false;

    /**
     * A failure to read the lot limits is logged and the panel is still built, with the limits read
     * so far; other failures are logged and swallowed.
     */
    public PanelOrderEntrySetting(ControlManager controlManager, RS resourceSet, String orderSize,
            int orderType, int confirmShow, int replySet)
    {
        try{
            this.controlManager = controlManager;
            this.resourceSet = resourceSet;
            this.orderSize = orderSize;
            this.orderType = orderType;
            this.confirmShow = confirmShow;
            this.replySet = replySet;
            // Read before buildUi because buildUi and setAll use it to decide whether taoButton
            // exists.
            timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");

            try {
                loadLotLimits();
            } catch (Exception e) {
                logger.log(Level.WARNING, "Err in constructor - lot limits", e);
            }
            buildUi();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in constructor", e);
        }
    }

    /**
     * Takes the largest minimum trade and largest minimum multiple across all products. An
     * exception partway leaves the maxima from the products read before it.
     */
    private void loadLotLimits() throws FXFieldNotFoundException
    {
        List productParamList = controlManager.getProductParamList();

        int numParam = productParamList.size();
        FXClientProductParamEx fxClientProductParam;

        for (int i = 0; i < numParam; i++) {
            fxClientProductParam = (FXClientProductParamEx) productParamList.get(i);

            // Example: products with numMinTrade 0.1 and 1 leave minLotSize at 1, the strictest
            // product's value.
            minLotSize = minLotSize.max( fxClientProductParam.getFXRowSet().getBigDecimal("numMinTrade"));
            minLotMultiple = minLotMultiple.max( fxClientProductParam.getFXRowSet().getBigDecimal("numMinTradeMultiple"));
        }
    }

    private void buildUi() throws Exception
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        FXClientProductParamEx productParam;
        
        gtcEnabled = false;
        
        // Stops at the first product that grants the permission. Each mask is ANDed with
        // UtilWorker.power(2, 5), and any nonzero result in the open or the stop mask turns GTC
        // on.
        for (int i = 0; (i < controlManager.getProductParamList().size()) && !this.gtcEnabled; i++) {
            productParam = (FXClientProductParamEx) controlManager.getProductParamList().get(i);
            gtcEnabled = this.gtcEnabled
                    || ((productParam.getLimitOpenPerm() & UtilWorker.power(2, 5)) > 0
                    || ((productParam.getLimitStopPerm() & UtilWorker.power(2, 5)) > 0));
        }

        // Order Size
        lotPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lotPanel.setBorder(BorderFactory.createTitledBorder(resourceSet.t("Lot Size")));

        lotLabel = new JLabel(resourceSet.t("Lot Size") + ": ");
        // Built from the largest minimum multiple and minimum lot size from loadLotLimits, and
        // seeded with the minimum lot size as text; setAll overwrites the value afterwards.
        lotField = new LotSpinField(minLotMultiple.doubleValue(), 2, 999.0, minLotSize.doubleValue(), minLotSize.toString());

        lotPanel.add(lotLabel);
        lotPanel.add(lotField);

        // Order Type
        orderTypePanel = new JPanel();
        orderTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        orderTypePanel.setBorder(BorderFactory.createTitledBorder(resourceSet.t("Order Type")));

        orderTypeButtonsPanel = new JPanel();
        orderTypeButtonsPanel.setLayout(new BoxLayout(orderTypeButtonsPanel, BoxLayout.X_AXIS));

        dailyButton = new JRadioButton(resourceSet.t("Daily"));
        gtfButton = new JRadioButton(resourceSet.t("GTF"));
        gtcButton = new JRadioButton(resourceSet.t("GTC"));
        // Created, grouped and shown only when time orders are enabled, matching the null checks
        // elsewhere.
        if(timeOrderEnabled) taoButton = new JRadioButton(resourceSet.t("TAO"));

        orderTypeGroup = new ButtonGroup();
        orderTypeGroup.add(dailyButton);
        orderTypeGroup.add(gtfButton);
        // gtcButton joins the group even when not shown. A stored code 5 then selects a hidden
        // button, getOrderType returns 5, and isVaildInput rejects it because GTC only counts when
        // gtcEnabled.
        orderTypeGroup.add(gtcButton);
        if(timeOrderEnabled) orderTypeGroup.add(taoButton);

        orderTypeButtonsPanel.add(dailyButton);
        orderTypeButtonsPanel.add(gtfButton);

        if (gtcEnabled) 
            orderTypeButtonsPanel.add(gtcButton);
        
        if(timeOrderEnabled) orderTypeButtonsPanel.add(taoButton);

        JPanel tmpPanel = new JPanel();
        tmpPanel.setLayout(new SpringLayout());
        tmpPanel.add(orderTypeButtonsPanel);

        orderTypePanel.add(orderTypeButtonsPanel);

        // Confirm Dialog Setting
        confirmPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        confirmPanel.setBorder(BorderFactory.createTitledBorder(resourceSet.t("Confirm Setting")));

        showConfirmButton = new JRadioButton(resourceSet.t("Show Confirm Box"));
        noConfirmButton = new JRadioButton(resourceSet.t("Don't show Confirm Box"));

        confirmGroup = new ButtonGroup();
        confirmGroup.add(showConfirmButton);
        confirmGroup.add(noConfirmButton);

        confirmPanel.add(showConfirmButton);
        confirmPanel.add(noConfirmButton);

        // Reply Dialog Setting
        replyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        replyPanel.setBorder(BorderFactory.createTitledBorder(resourceSet.t("Reply Dialog Setting")));

        noReplyButton = new JRadioButton(resourceSet.t("Don't show all reply"));
        successReplyButton = new JRadioButton(resourceSet.t("Don't show successful reply"));
        allReplyButton = new JRadioButton(resourceSet.t("Show all reply"));

        replyGroup = new ButtonGroup();
        replyGroup.add(noReplyButton);
        replyGroup.add(successReplyButton);
        replyGroup.add(allReplyButton);

        replyPanel.add(allReplyButton);
        replyPanel.add(successReplyButton);
        replyPanel.add(noReplyButton);

        // The lot section is left out on V9, and setAll pins the spinner to "1" there.
        if (!controlManager.getApplet().isV9())
            add(lotPanel);

        add(orderTypePanel);
        add(confirmPanel);
        add(replyPanel);

        // Runs last because it needs every button and the spinner to exist.
        setAll(orderSize, orderType, confirmShow, replySet);
    }

    /**
     * Each argument selects a button from its code. An unknown order-type or reply code leaves the
     * current selection untouched; at construction this means no button is selected.
     */
    public void setAll(String orderSize, int orderType, int confirmShow, int replySet) {

        if (controlManager.getApplet().isV9()) {
            // V9 don't have order size
            lotField.setValue("1");
        } else {
            lotField.setValue(orderSize);
        }

        switch (orderType) {
            case 3:
                dailyButton.setSelected(true);
                break;
            case 4:
                gtfButton.setSelected(true);
                break;
            case 5:
                gtcButton.setSelected(true);
                break;
            case 7:
                // With time orders off there is no TAO button, so code 7 selects nothing.
                if(timeOrderEnabled) taoButton.setSelected(true);
                break;

        }

        if (confirmShow == 1) {
            showConfirmButton.setSelected(true);
        }
        else {
            noConfirmButton.setSelected(true);
        }

        if (replySet == 1) {
            noReplyButton.setSelected(true);
        }
        else if (replySet == 3) {
            allReplyButton.setSelected(true);
        }
        else if (replySet == 2) {
            successReplyButton.setSelected(true);
        }

    }

    public String getOrderSize() {
        return lotField.getValue();
    }

    public boolean isValidOrderSize() {
        return lotField.isValidInput();
    }

    /**
     * Falls back to 3 when no button is selected, such as after an unknown stored code.
     */
    public int getOrderType() {
        if (dailyButton.isSelected())
            return 3;
        if (gtfButton.isSelected())
            return 4;
        else if (gtcButton.isSelected())
            return 5;
        else if (timeOrderEnabled && taoButton.isSelected())
            return 7;
        else
            return 3;
    }

    public int getConfirmShow() {
        if (showConfirmButton.isSelected())
            return 1;
        else
            return 0;
    }

    /**
     * Anything other than "no reply" or "all reply", including no selection, maps to 2.
     */
    public int getReplySet() {
        if (noReplyButton.isSelected())
            return 1;
        else if (allReplyButton.isSelected())
            return 3;
        else
            return 2;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        setEnabledAll(this, enabled);
    }

    /**
     * Recurses only through nested JPanels; this panel holds no scroll panes.
     */
    public void setEnabledAll(JPanel p, boolean enabled)
    {
        for (int i = 0; i < p.getComponentCount(); i++) {
            Component comp = p.getComponent(i);
            comp.setEnabled(enabled);

            if (comp instanceof JPanel)
                setEnabledAll((JPanel) comp, enabled);

        }
    }
    
    /**
     * True when Daily, GTF or an enabled TAO is selected, or GTC is selected while shown.
     * Otherwise it shows an error popup on the parent and returns false. Example: a stored code 5
     * with gtcEnabled false gives false.
     */
    public boolean isVaildInput(){
        boolean ret = false;
        ret = ret || dailyButton.isSelected() || gtfButton.isSelected() || (timeOrderEnabled && taoButton.isSelected());
        
        if(gtcEnabled && gtcButton.isSelected())
            ret = ret || gtcButton.isSelected();
        
        if(!ret){
            MessagePopup msgPopup = new MessagePopup(this.getParent(), resourceSet.t("Error"), resourceSet.t("Val_GTF_Or_Daily"), 0, resourceSet, null, 1);
            msgPopup.show();
        }
        
        return ret;
    }
}
