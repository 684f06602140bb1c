/*
 * Builds a panel that can switch off margin call alerts for the current day, with one checkbox for
 * each of the first three levels in the control manager's alert level list. A box starts checked
 * when its stored stamp equals today's date, formatted as dd-MM-yyyy in the default time zone. On
 * OK, each checked box yields today's date string and every other box yields an empty string. The
 * three strings go to the summary panel, then getQSManager().alertTakeEffect() runs, the summary
 * panel refreshes and the enclosing dialog closes. Cancel closes the dialog without saving
 * anything.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class PanelAccountSummaryMarginCallConfig extends JPanel {
  private Logger logger = Logger.getLogger("PanelAccountSummaryMarginCallConfig");
  private PanelAccountSummary summaryPanel;
  private ControlManager controlManager;
  private IFXJButton okButton;
  private IFXJButton cancelButton;

  private JPanel alertPanel;
  private JPanel buttonPanel;

  private JCheckBox alert1CheckBox;
  private JCheckBox alert2CheckBox;
  private JCheckBox alert3CheckBox;

  private RS strings;

  public PanelAccountSummaryMarginCallConfig(ControlManager controlManager,
      PanelAccountSummary summaryPanel, RS strings) {
    super();
    this.controlManager = controlManager;
    this.summaryPanel = summaryPanel;
    this.strings = strings;

    buildLayout();
  }

  /**
   * A day's date is stored instead of a flag, so a stamp written on one day no longer matches on
   * the next and the box reopens unchecked.
   */
  private void saveMarginCallSettings(ActionEvent e) {
    try {
      Calendar cal = Calendar.getInstance(TimeZone.getDefault());

      // An empty string means that alert is not switched off.
      String alert1Checked = "";
      String alert2Checked = "";
      String alert3Checked = "";
      SimpleDateFormat smdf = new SimpleDateFormat("dd-MM-yyyy");
      smdf.setTimeZone(TimeZone.getDefault());

      // A box exists only when the list has enough levels, so with two levels alert3CheckBox stays
      // null and alert3Checked stays empty.
      if (alert1CheckBox != null && alert1CheckBox.isSelected())
        alert1Checked = smdf.format(cal.getTime());

      if (alert2CheckBox != null && alert2CheckBox.isSelected())
        alert2Checked = smdf.format(cal.getTime());

      if (alert3CheckBox != null && alert3CheckBox.isSelected())
        alert3Checked = smdf.format(cal.getTime());

      this.summaryPanel.onMarginCallAlertConfigChange(alert1Checked, alert2Checked, alert3Checked);

      this.controlManager.getQSManager().alertTakeEffect();
      this.summaryPanel.refresh();
    } catch (Exception ex) {
      logger.log(Level.SEVERE, "Err in btnOK_actionPerformed", ex);
    }

    // This runs after the catch, so the dialog closes even when saving throws.
    Helper.disposeParentDialog(this);
  }

  /**
   * Any Throwable from closing the dialog is logged as a warning and not passed on.
   */
  public void btnCancel_actionPerformed(ActionEvent e) {
    try {
      Helper.disposeParentDialog(this);
      finalize();
    } catch (Throwable ex) {
      logger.log(Level.WARNING, "btnCancel_actionPerformed", ex);
    }
  }

  private void buildLayout() {
    // Only the list's size and each entry's toString are used.
    List alertLvList = this.controlManager.getMarginCallAlertLevelList();
    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    SimpleDateFormat smdf = new SimpleDateFormat("dd-MM-yyyy");
    smdf.setTimeZone(TimeZone.getDefault());

    alertPanel = new JPanel();
    buttonPanel = new JPanel();

    // A single-column grid stacks the alert panel above the button panel, and both rows get equal
    // height.
    this.setLayout(new GridLayout(0, 1));
    alertPanel.setLayout(new GridLayout(0, 1));

    if (alertLvList.size() > 0) {
      // The label argument is the level's string followed by "%", so a level of 80 gives "80%".
      alert1CheckBox =
          new JCheckBox(strings.t("Don't show Margin call alert 1 today", new StringBuilder(String
              .valueOf(alertLvList.get(0).toString())).append("%").toString()));

      // The box is pre-checked only when a stamp exists and equals today's formatted date.
      if (this.controlManager.getnMCAlertTS1() != null
          && this.controlManager.getnMCAlertTS1().equals(smdf.format(cal.getTime()))) {
        alert1CheckBox.setSelected(true);
        alert1CheckBox.updateUI();
      }

      alertPanel.add(alert1CheckBox);
    }

    // The second box needs at least two levels and is pre-checked from the second stamp.
    if (alertLvList.size() > 1) {
      alert2CheckBox =
          new JCheckBox(strings.t("Don't show Margin call alert 2 today", new StringBuilder(String
              .valueOf(alertLvList.get(1).toString())).append("%").toString()));
      if (this.controlManager.getnMCAlertTS2() != null
          && this.controlManager.getnMCAlertTS2().equals(smdf.format(cal.getTime()))) {
        alert2CheckBox.setSelected(true);
        alert2CheckBox.updateUI();
      }
      alertPanel.add(alert2CheckBox);
    }

    // The third box needs at least three levels, and any levels beyond the third get no box.
    if (alertLvList.size() > 2) {
      alert3CheckBox =
          new JCheckBox(strings.t("Don't show Margin call alert 3 today", new StringBuilder(String
              .valueOf(alertLvList.get(2).toString())).append("%").toString()));
      if (this.controlManager.getnMCAlertTS3() != null
          && this.controlManager.getnMCAlertTS3().equals(smdf.format(cal.getTime()))) {
        alert3CheckBox.setSelected(true);
        alert3CheckBox.updateUI();
      }
      alertPanel.add(alert3CheckBox);
    }

    okButton = new IFXJButton(strings.t("OK"));
    cancelButton = new IFXJButton(strings.t("Cancel"));

    this.add(alertPanel, BorderLayout.BEFORE_LINE_BEGINS);
    this.add(buttonPanel);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(okButton);
    // saveMarginCallSettings catches its own exceptions, so this handler logs only what escapes
    // that method, such as a failure while closing the dialog.
    okButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        try {
          saveMarginCallSettings(e);
        } catch (Exception ex) {
          logger.log(Level.SEVERE, "Err in btnOK - actionListener", ex);
        }
      }
    });
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(cancelButton);
    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
  }
}
