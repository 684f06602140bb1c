/*
 * Wraps a PanelQuoteControl in a vertical box-layout panel and hands layout saving and restoring
 * straight to that control. The constructor stores the resources and the control and lays them
 * out. It logs any exception instead of throwing it. init then stores the ControlManager,
 * initialises the quote control and registers this panel with the internal frame manager's
 * layout-saving list. close reads the ControlManager stored by init to unregister the panel, so
 * init has to run first.
 */
package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.UserConfigHandler;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PanelQuoteMultiTradeAccount
    extends JPanel implements IFXPanel {

  private static Logger logger = Logger.getLogger("PanelQuoteMultiTradeAccount");

  /**
   * The same instance becomes this panel's only child and receives every layout call made on this
   * panel.
   */
  private PanelQuoteControl quoteControl;
  private JTabbedPane tabbedPane;

  private ControlManager controlManager;
  private String description;
  private RS resources;

  public PanelQuoteMultiTradeAccount(RS resources,
                                     PanelQuoteControl quoteControl) {

    try {
      this.resources = resources;
      this.quoteControl = quoteControl;
      // A failure here is only logged, so the panel can be returned without its child laid out.
      buildLayout();
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Err in constructor", e);
    }
  }

  private void buildLayout() throws Exception {
    tabbedPane = new JTabbedPane();

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(quoteControl);
  }

  /**
   * Must run before close, which dereferences the controlManager stored here.
   */
  public void init(ControlManager controlManager) {

    this.controlManager = controlManager;

    tabbedPane.add(resources.t("Forex"), null);
    tabbedPane.add(resources.t("Index"), null);
    tabbedPane.add(resources.t("Commodity"), null);

    quoteControl.init(controlManager);
    controlManager.getApplet().
        getInternalFrameManager().addLayoutSavingListenerList(this);
  }

  /**
   * Removes this panel from the layout-saving list that init added it to.
   */
  public void close() throws Throwable {
    controlManager.getApplet().
        getInternalFrameManager().removeLayoutSavingListenerList(this);
  }

  public void onOrderListChange() {
  }

  public String getPanelName() {
    return "Quote";
  }

  /**
   * The key comes first here but the handler comes first in initLayout; each call passes its
   * arguments on in the order the control's matching method takes them.
   */
  public void saveLayout(String key, UserConfigHandler userConfigHandler) throws
      Exception {
    quoteControl.saveLayout(key, userConfigHandler);
  }

  public void initLayout(UserConfigHandler userConfigHandler, String key) {
    quoteControl.initLayout(userConfigHandler, key);
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return this.description;
  }

  /**
   * Returns null, so callers get no setting entries from this panel.
   */
  public ArrayList getSettingConfigList() {
    return null;
  }

  public void onDesktopFront(Object mainFrame) {

  }

  /**
   * Bundles a client's login ID, code, branch code, agent code and account type, all set by the
   * constructor and read through getters.
   */
  public class ClientCluster {
    String clientLoginID;
    String clientCode;
    int branchCode;
    String agentCode;
    String accountType;

    public ClientCluster(String clientLoginID, String clientCode,
                         int branchCode, String agentCode,
                         String accountType) {
      this.clientLoginID = clientLoginID;
      this.clientCode = clientCode;
      this.branchCode = branchCode;
      this.agentCode = agentCode;
      this.accountType = accountType;
    }

    public String getClientLoginID() {
      return clientLoginID;
    }

    public String getClientCode() {
      return clientCode;
    }

    public int getBranchCode() {
      return branchCode;
    }

    public String getAgentCode() {
      return agentCode;
    }

    public String getAccountType() {
      return accountType;
    }
  }
}
