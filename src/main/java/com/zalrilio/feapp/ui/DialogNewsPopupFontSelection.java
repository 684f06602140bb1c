/*
 * Builds a font picker for one news story. At construction it derives a sample text, a locale for
 * font names and a default font from the story's language code, keeps the installed fonts that can
 * render the sample, and passes the sorted names, a fixed list of sizes and the story's current
 * font to an NwFontChooserS. Restore resets the chooser to the language default. OK and Apply both
 * set the story's text font and store it through setNewsStoryFontParam, OK then closing the parent
 * dialog, while Cancel only closes it.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.Preferences.DefaultPreferences;
import com.zalrilio.feapp.ui.util.NwFontChooserS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.market.common.MessageConst;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.swing.JPanel;

public class DialogNewsPopupFontSelection extends JPanel implements MessageConst.Language{

    private DialogNewsStory newsStory;
    private ControlManager controlManager;
    private RS resourceBundle;
    private NwFontChooserS fontChooser;
    private JPanel buttonPanel;
    private IFXJButton restoreButton;
    private IFXJButton okButton;            private IFXJButton applyButton;
    private IFXJButton cancelButton;
    /**
     * Stays null when the language code matches none of the branches below, and restore then
     * passes null to the chooser.
     */
    private Font defaultFont;

    // =========================================================================
    // Cons. Dest
    // =========================================================================
    public DialogNewsPopupFontSelection(ControlManager controlManager, RS resourceBundle, DialogNewsStory newsStory){
        this.controlManager = controlManager;
        this.resourceBundle = resourceBundle;
        this.newsStory = newsStory;
        buildLayout();
    }

    private void buildLayout(){
        buttonPanel = new JPanel();
        restoreButton = new IFXJButton(resourceBundle.t("Restore Defaults"));
        okButton = new IFXJButton(resourceBundle.t("OK"));
        cancelButton = new IFXJButton(resourceBundle.t("Cancel"));
        applyButton = new IFXJButton(resourceBundle.t("Apply"));
        
        // The code must be non-null, because the branches below call equals on it.
        String langCode = this.newsStory.getLangCode();
        String sampleTextTranslation = "The quick brown fox jumps over the lazy dog. 1234567890";
        Locale queryLang = Locale.ENGLISH;
        
        // A fresh preferences object is built and initialized on every construction, only to read
        // the per-language default font.
        DefaultPreferences prefs = new DefaultPreferences(controlManager);
        prefs.init();
        
        // An unmatched code keeps the English sample untranslated, leaves queryLang as English and
        // sets no default font.
        if (langCode.equals("en") || langCode.equals("enfx")) {
            sampleTextTranslation = resourceBundle.tLang("en", sampleTextTranslation);
            queryLang = Locale.ENGLISH;
            defaultFont = prefs.getFontEngNewsDefaultT();
        } else if (langCode.equals("zh_t") || langCode.equals("zh_t")) {    
            sampleTextTranslation = resourceBundle.tLang("zh_TW", sampleTextTranslation);
            queryLang = Locale.TRADITIONAL_CHINESE; 
            defaultFont = prefs.getFontTraChinNewsDefaultT();
        } else if (langCode.equals("zh_s")) {
            sampleTextTranslation = resourceBundle.tLang("zh_GB", sampleTextTranslation);
            queryLang = Locale.SIMPLIFIED_CHINESE;
            defaultFont = prefs.getFontSimChinNewsDefaultT();
        } else if (langCode.equals("jp") || langCode.equals("jpdj") || langCode.equals("jpwv")) {
            sampleTextTranslation = resourceBundle.tLang("ja", sampleTextTranslation);
            queryLang = Locale.JAPANESE; 
            defaultFont = prefs.getFontJapNewsDefaultT();
        } else if (langCode.equals("kr")) {
            sampleTextTranslation = resourceBundle.tLang("kr", sampleTextTranslation);
            queryLang = Locale.KOREAN; 
            defaultFont = prefs.getFontKorNewsDefaultT();
        }
        
        //get the supported font list
        ArrayList tmp_arrayListDisplayName = new ArrayList();
        // The Bid and Ask labels are added to the sample, so a font is kept only if it can also
        // render those translated words.
        String sampleText = sampleTextTranslation.concat(resourceBundle.t("Quote-Bid")).concat(resourceBundle.t("Quote-Ask"));
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (int i=0;i<fonts.length;i++){
            // canDisplayUpTo returns -1 when every character can be shown, otherwise the index of
            // the first character that cannot; a font that throws is also set to -1 and so stays
            // in the list.
            int canDisplayUpTo = 0;
            try{
                canDisplayUpTo = fonts[i].canDisplayUpTo(sampleText);
            } catch(Exception ex){
                canDisplayUpTo = -1;
            }
            if (canDisplayUpTo == -1 || canDisplayUpTo == sampleText.length()){
                // Names are localized for the story's language, so the list shows, for example,
                // Japanese font names for Japanese stories.
                tmp_arrayListDisplayName.add(fonts[i].getFontName(queryLang));
                
            }
        }

        // Sorted by natural String order, which compares characters by their code values.
        Collections.sort(tmp_arrayListDisplayName);
        
        String[] fontNameSupportList = (String[])tmp_arrayListDisplayName.toArray(new String[tmp_arrayListDisplayName.size()]);
        
        // The story's current font is what the chooser shows first; sizes are offered as strings
        // from 8 to 48.
        fontChooser = new NwFontChooserS(this.newsStory.getLangCode(), resourceBundle, newsStory.getNewsStoryFont(), fontNameSupportList,
                    new String[] { "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "22", "24", "26", "28",  "30",  "32",  "34",  "36",  "38",  "40",  "48"},
                    sampleTextTranslation);

        this.setLayout(new BorderLayout());
        this.add(fontChooser,BorderLayout.CENTER);
        this.add(buttonPanel,BorderLayout.SOUTH);

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1.add(restoreButton);
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p2.add(okButton);
        p2.add(cancelButton);
        p2.add(applyButton);
        
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(p1,BorderLayout.WEST);
        buttonPanel.add(p2,BorderLayout.EAST);

        restoreButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent actionEvent){
               restoreDefaults(actionEvent);
           }
        });

        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                confirmSelection(actionEvent);
            }
        });

        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                cancelSelection(actionEvent);
            }
        });

        applyButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                applySelection(actionEvent);
            }
        });

    }

    /**
     * Only the chooser's selection changes; the story keeps its font until OK or Apply is pressed.
     */
    private void restoreDefaults(ActionEvent actionEvent){
        fontChooser.setAll(defaultFont);    }

    /**
     * With no font selected, the story's font is left unchanged, but the dialog still closes.
     */
    private void confirmSelection(ActionEvent actionEvent){
        Font selectedFont = fontChooser.getSelectedFont();
        if (selectedFont != null){
            newsStory.getTxtStory().setFont(fontChooser.getSelectedFont());
           newsStory.setNewsStoryFontParam(fontChooser.getSelectedFont());
        }
        Helper.disposeParentDialog(this);
    }

    private void cancelSelection(ActionEvent actionEvent){
        Helper.disposeParentDialog(this);
    }

    /**
     * Same update as OK, except the dialog stays open for further changes.
     */
    private void applySelection(ActionEvent actionEvent){
        Font selectedFont = fontChooser.getSelectedFont();
        if (selectedFont != null){
            newsStory.getTxtStory().setFont(fontChooser.getSelectedFont());
              newsStory.setNewsStoryFontParam(fontChooser.getSelectedFont());
        }
    }
}
