/*
 * Shows a panel with two radio groups, one for whether a confirm box appears and one for which
 * reply dialogs appear, and writes the chosen codes to one of two targets. The constructor picks
 * the target, then buildUI creates the controls and calls loadSettings, which clicks the buttons
 * that match the target's current codes. Confirm codes are 1 for show and 0 for hide. Reply codes
 * are 1 for hide all, 2 for hide successful and 3 for show all. OK runs applySettings, which maps
 * the selected buttons back to those codes and closes the enclosing dialog, while Cancel only
 * closes it.
 */
package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.SpringUtilities;
import com.zalrilio.feapp.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

/**
 * Settings dialog for confirm-box and reply-dialog display, bound either to the applet-wide
 * settings (via ControlManager) or to a single PanelQuoteAdvancedV2; exactly one of the two targets
 * is non-null.
 */
public class PanelQuoteAdvancedConfig extends JPanel {
    /**
     * Source of every label through strings.t; both constructors set it before buildUI reads it.
     */
    private RS strings;
    private PanelQuoteAdvancedV2 advancedQuote;
    private ControlManager controlManager;
    //Confirm Setting
    private JPanel confirmPanel;
    private JRadioButton showConfirmButton;
    private JRadioButton hideConfirmButton;
    private ButtonGroup confirmGroup;
    //Reply Setting
    private JPanel replyPanel;
    private JRadioButton hideAllReplyButton;
    private JRadioButton hideSuccessReplyButton;
    private JRadioButton showAllReplyButton;
    private ButtonGroup replyGroup;
    
    private JPanel buttonPanel;
    private IFXJButton okButton;
    private IFXJButton cancelButton;

    /**
     * Binds the panel to the applet-wide settings. advancedQuote stays null, and that null sends
     * loadSettings and applySettings down their ControlManager branch.
     */
    public PanelQuoteAdvancedConfig(RS stringsIn, ControlManager controlManagerIn) {
        strings = stringsIn;
        controlManager = controlManagerIn;
        advancedQuote = null;
        buildUI();
    }
    
    /**
     * Binds the panel to one quote panel. controlManager is null, so only that panel's codes are
     * read and written.
     */
    public PanelQuoteAdvancedConfig(RS stringsIn, PanelQuoteAdvancedV2 quote) {
        strings = stringsIn;
        controlManager = null;
        advancedQuote = quote;
        buildUI();        
    }

    private void buildUI() {
        confirmPanel = new JPanel();
        showConfirmButton = new JRadioButton(strings.t("Show Confirm Box"));
        hideConfirmButton = new JRadioButton(strings.t("Don't show Confirm Box"));
        // Grouping makes the two confirm buttons mutually exclusive; neither is selected until
        // loadSettings clicks one.
        confirmGroup = new ButtonGroup();
        confirmGroup.add(showConfirmButton);
        confirmGroup.add(hideConfirmButton);
        confirmPanel.setLayout(new BoxLayout(confirmPanel, BoxLayout.Y_AXIS));
        confirmPanel.setBorder(BorderFactory.createTitledBorder(strings.t("Confirm Setting")));
        confirmPanel.add(showConfirmButton);
        confirmPanel.add(hideConfirmButton);


        replyPanel = new JPanel();
        hideAllReplyButton = new JRadioButton(strings.t("Don't show all reply"));
        hideSuccessReplyButton = new JRadioButton(strings.t("Don't show successful reply"));
        showAllReplyButton = new JRadioButton(strings.t("Show all reply"));
        replyGroup = new ButtonGroup();
        replyGroup.add(hideAllReplyButton);
        replyGroup.add(hideSuccessReplyButton);
        replyGroup.add(showAllReplyButton);
        replyPanel.setLayout(new BoxLayout(replyPanel, BoxLayout.Y_AXIS));
        replyPanel.setBorder(BorderFactory.createTitledBorder(strings.t("Reply Dialog Setting")));
        // The buttons are laid out from most to least shown, which is not the order they were
        // added to replyGroup; the group order has no effect on selection.
        replyPanel.add(showAllReplyButton);
        replyPanel.add(hideSuccessReplyButton);
        replyPanel.add(hideAllReplyButton);


        buttonPanel = new JPanel();
        okButton = new IFXJButton(strings.t("OK"));
        cancelButton = new IFXJButton(strings.t("Cancel"));

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                applySettings(e);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                cancelSettings(e);
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // Must run after every radio button exists, since it clicks them. The radio buttons have
        // no listeners, so the clicks only change which button is selected.
        loadSettings();

        setLayout(new SpringLayout());
        add(confirmPanel);
        add(replyPanel);
        add(buttonPanel);
        // Three rows by one column matches the three panels added just above, stacking confirm,
        // reply and buttons with 2-pixel offsets and padding.
        SpringUtilities.makeCompactGrid(this,
                                    3, 1, //rows, cols
                                    2, 2,        //initX, initY
                                    2, 2);       //xPad, yPad
    }
    
    /**
     * Selects the buttons that match the target's current codes by calling doClick, which inside a
     * ButtonGroup also deselects the group's other buttons. A code outside the known values leaves
     * that group with no selection, and applySettings then writes nothing for it. When no applet
     * is reachable through ControlManager, no button is selected at all.
     */
    private void loadSettings() {
        if (advancedQuote == null) {
            if ((controlManager != null) && (controlManager.getApplet() != null)) {
                if (controlManager.getApplet().getConfirmButtonShowing() == 1) {
                    showConfirmButton.doClick();
                } else if (controlManager.getApplet().getConfirmButtonShowing() == 0) {
                    hideConfirmButton.doClick();
                }
                if (controlManager.getApplet().getReplyDepressStatus() == 1) {
                    hideAllReplyButton.doClick();
                } else if (controlManager.getApplet().getReplyDepressStatus() == 3) {
                    showAllReplyButton.doClick();
                } else if (controlManager.getApplet().getReplyDepressStatus() == 2) {
                    hideSuccessReplyButton.doClick();
                }
            }
        } else {
            if (advancedQuote.getConfirmStatus() == 1) {
                showConfirmButton.doClick();
            } else if (advancedQuote.getConfirmStatus() == 0) {
                hideConfirmButton.doClick();
            }

            // Each match returns early, and the returns only skip the remaining reply checks,
            // because the confirm group was already handled above.
            if (advancedQuote.getReplyDispressStatus() == 1) {
                hideAllReplyButton.doClick();
                return;
            }
            
            if (advancedQuote.getReplyDispressStatus() == 3) {
                showAllReplyButton.doClick();
                return;
            }

            if (advancedQuote.getReplyDispressStatus() == 2) {
                hideSuccessReplyButton.doClick();
                return;
            }

            
        }
    }
    
    /**
     * Writes a code only for a group that has a selection. In applet-wide mode each code goes both
     * to the applet and to the preferences object through setConfirmOE and setReplyOE, while in
     * per-panel mode only the quote panel changes. For example, choosing "Don't show successful
     * reply" writes 2 to setReplyDispressStatus and to setReplyOE.
     */
    private void applySettings(ActionEvent e) {
        if (advancedQuote == null) {
            if ((controlManager!=null) && (controlManager.getApplet() != null)) {
                if (showConfirmButton.isSelected()) {
                    controlManager.getApplet().setConfirmStatus(1);
                    controlManager.getPreferences().setConfirmOE(1);
                } else if (hideConfirmButton.isSelected()) {
                    controlManager.getApplet().setConfirmStatus(0);
                    controlManager.getPreferences().setConfirmOE(0);
                }
                
                if (showAllReplyButton.isSelected()) {
                    controlManager.getApplet().setReplyDispressStatus(3);
                    controlManager.getPreferences().setReplyOE(3);
                } else if (hideAllReplyButton.isSelected()) {
                    controlManager.getApplet().setReplyDispressStatus(1);
                    controlManager.getPreferences().setReplyOE(1);
                } else if (hideSuccessReplyButton.isSelected()) {
                    controlManager.getApplet().setReplyDispressStatus(2);
                    controlManager.getPreferences().setReplyOE(2);
                }

            }
        } else {
            if (showConfirmButton.isSelected()) {
                advancedQuote.setConfirmStatus(1);
            } else if (hideConfirmButton.isSelected()) {
                advancedQuote.setConfirmStatus(0);
            }            

            if (showAllReplyButton.isSelected()) {
                advancedQuote.setReplyDispressStatus(3);
            } else if (hideAllReplyButton.isSelected()) {
                advancedQuote.setReplyDispressStatus(1);
            } else if (hideSuccessReplyButton.isSelected()) {
                advancedQuote.setReplyDispressStatus(2);
            }

        }
        // Reached in both modes, including when no applet was found, so OK always closes the
        // dialog.
        Helper.disposeParentDialog(this);
    }
    
    /**
     * Nothing is written back, so the targets keep the codes that loadSettings read.
     */
    private void cancelSettings(ActionEvent e) {
        Helper.disposeParentDialog(this);
    }

}
