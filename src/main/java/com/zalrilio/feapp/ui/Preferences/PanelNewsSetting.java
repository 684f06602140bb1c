/*
 * Builds a scrolling "Font" section with one font-chooser panel for each supported language found
 * in the market language list, and exposes each panel's selected font. buildLayout runs once from
 * the constructor. It matches each list entry against the resource set's language strings, creates
 * a PanelPreferencesFont for each match, and stacks the panels in a fixed order inside a scroll
 * pane. Languages missing from the list keep a null panel, so setAll and the isXxxFontAva checks
 * skip them. setEnabled walks the whole component tree, including the scroll pane's viewport, so
 * every nested chooser control follows the panel's state.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.RS;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class PanelNewsSetting extends JPanel {

    private Logger logger = Logger.getLogger("PanelNewsSetting");
    private ControlManager controlManager;
    private RS resourceSet;
    private Font engFont;
    private Font traChinFont;
    private Font simChinFont;
    private Font japFont;
    private Font korFont;
    private PanelPreferencesFont engPanel = null;
    private PanelPreferencesFont traChinPanel = null;
    private PanelPreferencesFont simChinPanel = null;
    private PanelPreferencesFont japPanel = null;
    private PanelPreferencesFont korPanel = null;
    private JScrollPane scrollPane;
    private JPanel listPanel;
    private ArrayList languages;

    public PanelNewsSetting(ControlManager controlManager, RS resourceSet, Font engFont,
            Font traChinFont, Font simChinFont, Font japFont, Font korFont)
    {
        try {
            this.controlManager = controlManager;
            this.resourceSet = resourceSet;
            this.engFont = engFont;
            this.traChinFont = traChinFont;
            this.simChinFont = simChinFont;
            this.japFont = japFont;
            this.korFont = korFont;

            buildLayout();
        }
        catch (Exception e) {
            // Any failure in buildLayout lands here, so the panel can be left partly built or
            // empty instead of failing to construct.
            logger.log(Level.WARNING, "Err in constructor", e);
        }
    }

    private void buildLayout() throws Exception {

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The loop works on a clone of the list returned by the market control manager, not on
        // that list itself.
        languages = (ArrayList) controlManager.getMarketControlManager().getLanguageList().clone();

        listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));

        // Each entry is compared with every language string; an entry that matches none creates no
        // panel. A language listed twice builds its panel twice, and only the last one is kept.
        for (int i = 0; i < languages.size(); i++) {

            if (((String) languages.get(i)).equals(resourceSet.getHTMLEnglish())) {
                engPanel = new PanelPreferencesFont(resourceSet, engFont, "en", new Font("Verdana", Font.PLAIN, 12 ), "en");
                // PanelPreferencesFont.setHeight gives the chooser 150 of the 200 and sets a
                // preferred size of 200 x 200.
                engPanel.setHeight(200);
            }
            else if (((String) languages.get(i)).equals(resourceSet.getHTMLChineseTraditional())) {
                traChinPanel = new PanelPreferencesFont(resourceSet, traChinFont, "zh_TW", new Font("MingLiU", Font.PLAIN, 12 ), "zh_TW");
                traChinPanel.setHeight(200);
            }
            else if (((String) languages.get(i)).equals(resourceSet.getHTMLChinseSimplified())) {
                simChinPanel = new PanelPreferencesFont(resourceSet, simChinFont, "zh_GB", new Font("MingLiU", Font.PLAIN, 12 ), "zh_GB");
                simChinPanel.setHeight(200);
            }
            else if (((String) languages.get(i)).equals(resourceSet.getHTMLJapanese())) {
                japPanel = new PanelPreferencesFont(resourceSet, japFont, "ja", new Font("MS Mincho", Font.PLAIN, 12 ), "ja");
                japPanel.setHeight(200);
            }
            else if (((String) languages.get(i)).equals(resourceSet.getHTMLKorean())) {
                korPanel = new PanelPreferencesFont(resourceSet, korFont, "kr", new Font("Gulim", Font.PLAIN, 12 ), "kr");
                korPanel.setHeight(200);
            }

        }

        // Panels are added in this fixed order, whatever the list order; for example, a list of
        // Japanese then English still shows English above Japanese.
        if (engPanel != null)
            listPanel.add(engPanel);
        if (traChinPanel != null)
            listPanel.add(traChinPanel);
        if (simChinPanel != null)
            listPanel.add(simChinPanel);
        if (japPanel != null)
            listPanel.add(japPanel);
        if (korPanel != null)
            listPanel.add(korPanel);

        // The panels sit in a 450 x 300 scroll pane, so five 200-high panels scroll rather than
        // stretch the dialog.
        scrollPane = new JScrollPane(listPanel);
        scrollPane.setPreferredSize(new Dimension(450, 300));
        scrollPane.setBorder(BorderFactory.createTitledBorder(resourceSet.t("Font")));

        this.add(scrollPane);
    }

    /**
     * Only languages that have a panel are updated; the font passed for any other language is
     * ignored.
     */
    public void setAll(Font engFont, Font traChinFont, Font simChinFont, Font japFont, Font korFont) {

        if (isEngFontAva())
            engPanel.setAll(engFont);

        if (isTraChinFontAva())
            traChinPanel.setAll(traChinFont);

        if (isSimChinFontAva())
            simChinPanel.setAll(simChinFont);

        if (isJapFontAva())
            japPanel.setAll(japFont);

        if (isKorFontAva())
            korPanel.setAll(korFont);
    }

    /**
     * A language has a panel only when buildLayout matched it in the language list; each
     * isXxxFontAva method reports this in the same way.
     */
    public boolean isEngFontAva() {
        if (engPanel != null)
            return true;
        else
            return false;
    }

    public boolean isTraChinFontAva() {
        if (traChinPanel != null)
            return true;
        else
            return false;
    }

    public boolean isSimChinFontAva() {
        if (simChinPanel != null)
            return true;
        else
            return false;
    }

    public boolean isJapFontAva() {
        if (japPanel != null)
            return true;
        else
            return false;
    }

    public boolean isKorFontAva() {
        if (korPanel != null)
            return true;
        else
            return false;
    }

    /**
     * The panel is null when its language was not in the list, so check the matching isXxxFontAva
     * first; this holds for each of the five getters.
     */
    public Font getEngFont() {
        return engPanel.getSelectedFont();
    }

    public Font getTraChinFont() {
        return traChinPanel.getSelectedFont();
    }

    public Font getSimChinFont() {
        return simChinPanel.getSelectedFont();
    }

    public Font getJapFont() {
        return japPanel.getSelectedFont();
    }

    public Font getKorFont() {
        return korPanel.getSelectedFont();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        setEnabledAll(this, enabled);
    }

    /**
     * Recurses through nested JPanels. PanelPreferencesFont is a JPanel, so its setEnabled
     * override runs and the recursion then goes on into its children.
     */
    public void setEnabledAll(JPanel p, boolean enabled)
    {
        for (int i = 0; i < p.getComponentCount(); i++) {
            Component comp = p.getComponent(i);
            comp.setEnabled(enabled);

            if (comp instanceof JPanel)
                setEnabledAll((JPanel) comp, enabled);

            // listPanel sits inside the scroll pane's viewport, not directly in a JPanel, so
            // without this step none of the font panels would be reached.
            if (comp instanceof JScrollPane) {
                JViewport jv = ((JScrollPane) comp).getViewport();
                for (int j = 0; j < jv.getComponentCount(); j++) {
                    Component com = jv.getComponent(j);
                    com.setEnabled(enabled);
                    if (com instanceof JPanel)
                        setEnabledAll((JPanel) com, enabled);
                }
            }
        }
    }
}
