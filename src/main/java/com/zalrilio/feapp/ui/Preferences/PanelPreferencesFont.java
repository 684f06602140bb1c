/*
 * Font chooser panel for one language, with a titled border around a NwFontChooserS. buildUi keeps
 * only the installed fonts that can display the language's sample text, sorts their names
 * localised to the language, and passes them with a fixed size list to the chooser. setAll,
 * setHeight, getSelectedFont and setEnabled all forward to that chooser, so the chooser must
 * exist, which buildUi in the constructor ensures.
 */
package com.zalrilio.feapp.ui.Preferences;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.NwFontChooserS;
import com.zalrilio.feapp.ui.util.PanelConst;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class PanelPreferencesFont extends JPanel {

    private Logger logger = Logger.getLogger("PanelPreferences");
    private Font font;
    private RS resourceSet;
    private NwFontChooserS fontChooser;
    private String titleKey;
    private String langCode;
    private Font titleFont = null;
    /**
     * When false, fonts are filtered and sampled with the plain English sentence only, not the
     * language's text.
     */
    private boolean showSample;

    public PanelPreferencesFont(RS resourceSet, Font font) {

        this(resourceSet, font, "Font", null, resourceSet.getLangCode());
    }

    public PanelPreferencesFont(RS resourceSet, Font font, boolean showSample) {

        this(resourceSet, font, "Font", null, resourceSet.getLangCode(), showSample);
    }

    public PanelPreferencesFont(RS resourceSet, Font font, String title) {
        this(resourceSet, font, title, null, resourceSet.getLangCode());
    }

    public PanelPreferencesFont(RS resourceSet, Font font, String title, boolean showSample) {
        this(resourceSet, font, title, null, resourceSet.getLangCode(), showSample);
    }

    public PanelPreferencesFont(RS resourceSet, Font font, String title, Font titleFont, String langCode) {
        this(resourceSet, font, title, titleFont, langCode, true);
    }

    /**
     * The other five constructors lead here; they default the title to "Font", the language code
     * to the resource set's own, and showSample to true. A buildUi failure is only logged, which
     * leaves fontChooser null.
     */
    public PanelPreferencesFont(RS resourceSet, Font font, String title, Font titleFont, String langCode, boolean showSample) {
        this.resourceSet = resourceSet;
        this.font = font;
        this.titleKey = title;
        this.titleFont = titleFont;
        this.langCode = langCode;
        this.showSample = showSample;
        try {
            buildUi();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in constructor - jbInit", e);
        }
    }

    private void buildUi() throws Exception {

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        TitledBorder titlePanel = new TitledBorder(resourceSet.t(titleKey));

        // canDisplayUpTo returns -1 when every character can be drawn. The given title font is
        // kept for -1, for an index equal to the title key's length, or when the check throws;
        // otherwise a PanelConst font for the resource set's language is used.
        if (titleFont != null) {
            int tmp = -1;
            try {
                tmp = titleFont.canDisplayUpTo(resourceSet.t(titleKey));
            } catch (Exception ex) {
                tmp = -1;
            }
            if ((tmp == -1) || (tmp == titleKey.length())) {
                titlePanel.setTitleFont(titleFont);
            } else {
                titlePanel.setTitleFont(PanelConst.getFont(resourceSet.getLangCode(), Font.PLAIN, 12));
            }
        }

        this.setBorder(titlePanel);

        String display = resourceSet.tLang(langCode, "The quick brown fox jumps over the lazy dog. 1234567890");
        Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

        // An unrecognised language code keeps the English locale, which only affects how font
        // names are localised.
        Locale loc = Locale.ENGLISH;

        if (langCode.equals("en")) {
            loc = Locale.ENGLISH;
        } else if (langCode.equals("zh_TW")) {
            loc = Locale.TRADITIONAL_CHINESE;
        } else if (langCode.equals("zh_GB")) {
            loc = Locale.SIMPLIFIED_CHINESE;
        } else if (langCode.equals("ja")) {
            loc = Locale.JAPANESE;
        } else if (langCode.equals("kr")) {
            loc = Locale.KOREAN;
        }

        ArrayList fontArray = new ArrayList();

        int tmp = 0;
        // A font must draw the sample and both quote labels to be offered.
        String chkStr = display.concat(resourceSet.t("Quote-Bid")).concat(resourceSet.t("Quote-Ask"));

        if (!showSample) {
            display = "The quick brown fox jumps over the lazy dog. 1234567890";
            chkStr = "The quick brown fox jumps over the lazy dog. 1234567890";
        }

        for (int i = 0; i < allFonts.length; i++) {
            tmp = 0;
            try {
                tmp = allFonts[i].canDisplayUpTo(chkStr);
            } catch (Exception ex) {
                tmp = -1;
            }
            // A font is listed when canDisplayUpTo reports nothing undrawable (-1) or an index
            // equal to the check string's length.
            if ((tmp == -1) || (tmp == chkStr.length())) {
                fontArray.add(allFonts[i].getFontName(loc));
            }
        }

        // Sorted by natural string order of the localised names.
        Collections.sort(fontArray);

        String[] fontList = (String[]) fontArray.toArray(new String[fontArray.size()]);
        // One-point steps from 8 to 20, then two-point steps up to 36.
        String[] fontSize = new String[]{"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "22", "24", "26", "28", "30", "32", "34", "36"};

        fontChooser = new NwFontChooserS(langCode, resourceSet, font, fontList, fontSize, display);

        this.add(fontChooser);
    }

    public void setAll(Font font) {
        fontChooser.setAll(font);
    }

    /**
     * The chooser gets 50 less than the panel. For example, 200 gives a 150-high chooser inside a
     * preferred size of 200 x 200.
     */
    public void setHeight(int height) {
        fontChooser.setHeight(height - 50);
        fontChooser.revalidate();
        this.setPreferredSize(new Dimension(200, height));
        this.revalidate();
    }

    public Font getSelectedFont() {
        return fontChooser.getSelectedFont();
    }

    /**
     * Only the chooser's direct children change state; deeper nested components are not visited.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        for (int i = 0; i < fontChooser.getComponentCount(); i++) {
            fontChooser.getComponent(i).setEnabled(enabled);
        }
    }

}
