/*
 * Lets the user choose a font for one quote panel from the installed fonts that can render a test
 * string. buildUI filters and sorts the system fonts, builds an NwFontChooserS seeded with the
 * panel's current font, and wires three buttons. OK and Apply both pass the chooser's selection to
 * setPanelFont when it is non-null. OK then closes the enclosing dialog, Apply leaves it open, and
 * Cancel closes it without writing.
 */
package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.NwFontChooserS;
import com.zalrilio.feapp.util.Helper;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Font picker for a PanelQuoteAdvancedV2. OK applies the font and closes, Apply applies it and stays
 * open, Cancel closes without applying.
 */
public class PanelQuoteAdvancedPopupFontSelection extends JPanel {
    private PanelQuoteAdvancedV2 advancedPanel;
    private RS strings;
    
    private NwFontChooserS fontChooser;
    private JPanel buttonPanel;     //Group of buttons for dialogue close
    private IFXJButton okButton;       //Confirm Button
    private IFXJButton applyButton;
    private IFXJButton cancelButton;   //Cancel Button

    public PanelQuoteAdvancedPopupFontSelection(RS stringsIn, PanelQuoteAdvancedV2 advPanel) {
        strings = stringsIn;
        advancedPanel = advPanel;
        buildUI();
    }

    private void buildUI() {
        buttonPanel = new JPanel();
        okButton = new IFXJButton(strings.t("OK"));
        cancelButton = new IFXJButton(strings.t("Cancel"));
        applyButton = new IFXJButton(strings.t("Apply"));

        // The language code drives both the sample text and the locale used below for font names.
        String langCode = strings.getLangCode();
        String sampleText =
                strings.tLang(langCode, "The quick brown fox jumps over the lazy dog. 1234567890"); //NOI18N
        
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

        // Any code other than the five listed keeps the English default, so font names are then
        // shown in English.
        Locale locale = Locale.ENGLISH;
        if (langCode.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (langCode.equals("zh_TW")) {
            locale =  Locale.TRADITIONAL_CHINESE;
        } else if (langCode.equals("zh_GB")) {
            locale =  Locale.SIMPLIFIED_CHINESE;
        } else if (langCode.equals("ja")) { 
            locale =  Locale.JAPANESE;
        } else if (langCode.equals("kr")) { 
            locale = Locale.KOREAN;
        }

        ArrayList<String> fontList = new ArrayList<String>();
        // The test string adds the two quote labels to the sample, so a kept font has glyphs for
        // the sample and for those labels in the current language.
        String testString = sampleText.concat(strings.t("Quote-Bid")).concat(strings.t("Quote-Ask"));
        for (int i=0; i < fonts.length; i++)
        {
            int undefinedGlyphPos = -1;
            try {
                // canDisplayUpTo returns -1 when every character has a glyph, otherwise the index
                // of the first one that fails. A test string that fails at index 12 returns 12,
                // and that font is dropped.
                undefinedGlyphPos = fonts[i].canDisplayUpTo(testString);
            } catch (Exception ex) {
                // A font that throws is treated as able to display the whole string and is kept.
                undefinedGlyphPos = -1;
            }

            if (undefinedGlyphPos == -1 || undefinedGlyphPos == testString.length())  // all glyphs of the test string can be displayed
                fontList.add(fonts[i].getFontName(locale));
        }
        // The list holds names taken with getFontName(locale), so it is sorted by the names the
        // user sees, in String natural order rather than by a locale collator.
        Collections.sort(fontList);
        String[] fontListStr = fontList.toArray(new String[fontList.size()]);

        //Font sizes
        String[] sizeList = {"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "22", "24", "26", "28", "30", "32", "34", "36"}; //NOI18N

        // The chooser starts from advancedPanel's current font. It offers sizes 8 to 20 in steps
        // of 1, then 22 to 36 in steps of 2.
        this.fontChooser = new NwFontChooserS(langCode, strings, advancedPanel.getFont(), fontListStr, sizeList, sampleText);

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(fontChooser);
        this.add(Box.createRigidArea(new Dimension(5, 10)));
        this.add(buttonPanel);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // Glue before the buttons pushes them to the right edge, with 10-pixel gaps between them
        // and a 15-pixel margin after Apply.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(applyButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                confirmFont(e);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                cancelFont(e);
            }
        });
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 applyFont(e);
            }
        });
        
    }
    
    /**
     * A null selection leaves the panel's font as it was, but the dialog still closes.
     */
    private void confirmFont(ActionEvent e) {
        Font chosenFont;

        chosenFont = fontChooser.getSelectedFont();
        if (chosenFont != null) {
             advancedPanel.setPanelFont(chosenFont);
        }
        Helper.disposeParentDialog(this);
    }

    private void cancelFont(ActionEvent e) {
        Helper.disposeParentDialog(this);
    }    
        
    /**
     * Does the same write as confirmFont without closing, so the user can try several fonts in
     * turn; pressing Cancel afterwards does not undo fonts already applied.
     */
    private void applyFont(ActionEvent e) {
        Font chosenFont;
        chosenFont = fontChooser.getSelectedFont();
        if (chosenFont != null) {
            advancedPanel.setPanelFont(chosenFont);
        }
    }
    
    
}
