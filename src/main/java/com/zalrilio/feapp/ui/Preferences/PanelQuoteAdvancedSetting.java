/*
 * Quote preferences panel with a confirm-box choice, a reply-dialog choice and a default-titled
 * font chooser, stacked vertically. The constructor stores the initial values and calls buildUi.
 * buildUi builds the groups and the font panel, then applies the values through setAll. The
 * getters turn the selections back into the same codes: 1 or 0 for confirm, 1, 2 or 3 for reply.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ui.RS;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelQuoteAdvancedSetting extends JPanel {
    private Logger logger = Logger.getLogger("PanelQuoteAdvancedSetting");

    private RS resourceSet;
    private int confirmShow;
    private int replySet;
    private Font font;

    private JPanel confirmPanel;
    private JRadioButton showConfirmButton;
    private JRadioButton noConfirmButton;
    private ButtonGroup confirmGroup;

    private JPanel replyPanel;
    private JRadioButton noReplyButton;
    private JRadioButton successReplyButton;
    private JRadioButton allReplyButton;
    private ButtonGroup replyGroup;

    private PanelPreferencesFont fontPanel;

    /**
     * Failures during buildUi are logged and swallowed, so the panel may be incomplete.
     */
    public PanelQuoteAdvancedSetting(RS resourceSet,int confirmShow,int replySet, Font font) {
        try {
            this.resourceSet = resourceSet;
            this.confirmShow = confirmShow;
            this.replySet = replySet;
            this.font = font;
            buildUi();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in constructor", e);
        }
    }

    private void buildUi() throws Exception {

        this.setLayout(new BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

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

        this.add(confirmPanel);
        this.add(replyPanel);

        // Built with the default "Font" title and the resource set's language code, then sized to
        // 200 high, leaving 150 for the chooser.
        fontPanel = new PanelPreferencesFont(resourceSet, font);
        fontPanel.setHeight(200);

        this.add(fontPanel);

        setAll(font,confirmShow, replySet);
    }

    /**
     * Confirm code 1 shows the box and any other code hides it. Reply codes outside 1 to 3 leave
     * the selection unchanged.
     */
    public void setAll(Font font,int confirmShow, int replySet) {

        fontPanel.setAll(font);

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

    public int getConfirmShow() {
        if (showConfirmButton.isSelected())
            return 1;
        else
            return 0;
    }

    /**
     * With no button selected this returns 2, the same as "Don't show successful reply".
     */
    public int getReplySet() {
        if (noReplyButton.isSelected())
            return 1;
        else if (allReplyButton.isSelected())
            return 3;
        else
            return 2;
    }

    public Font getSelectedFont() {
        return fontPanel.getSelectedFont();
    }

    /**
     * Sets each container and button by name instead of walking the tree, so any component added
     * later must also be listed here.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        confirmPanel.setEnabled(enabled);
        showConfirmButton.setEnabled(enabled);
        noConfirmButton.setEnabled(enabled);

        replyPanel.setEnabled(enabled);
        noReplyButton.setEnabled(enabled);
        successReplyButton.setEnabled(enabled);
        allReplyButton.setEnabled(enabled);

        fontPanel.setEnabled(enabled);
    }

    /**
     * Only hides the font panel; it stays in the layout and getSelectedFont still reads from it.
     */
    public void validateForAQV2() {
        fontPanel.setVisible(false);
    }
}
