/*
 * Font picker popup for the quote table. buildLayout collects the installed fonts that can render
 * a sample sentence plus the translated bid and ask labels. It names them in the locale of the UI
 * language, sorts them and passes them, with a fixed list of sizes, to an NwFontChooserS seeded
 * with the quote control's current font. OK and Apply set the selected font on the quote table,
 * store it in the preferences and save the quote settings. OK and Cancel also close the parent
 * dialog. A default font is loaded for the Restore Defaults handler, whose button is created but
 * hidden.
 */
package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.Preferences.DefaultPreferences;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.NwFontChooserS;
import com.zalrilio.feapp.util.Helper;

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

public class PanelQuotePopupFontSelection
    extends JPanel {
  private ControlManager controlManager;
  private PanelQuoteControl quoteControl;
  private RS resources;
  private NwFontChooserS fontChooser;
  private JPanel buttonPanel;
  private IFXJButton restoreDefaultsButton;
  private IFXJButton okButton;
  private IFXJButton cancelButton;
  private IFXJButton applyButton;

  /**
   * Read once in buildLayout from a freshly initialised DefaultPreferences; only onRestoreDefaults
   * uses it.
   */
  private Font defaultFont;

  public PanelQuotePopupFontSelection(ControlManager controlManager,
                                      RS resources,
                                      PanelQuoteControl quoteControl) {

    this.controlManager = controlManager;
    this.resources = resources;
    this.quoteControl = quoteControl;

    buildLayout();
  }

  private void buildLayout() {

    buttonPanel = new JPanel();
    restoreDefaultsButton = new IFXJButton(resources.t("Restore Defaults"));
    okButton = new IFXJButton(resources.t("OK"));
    cancelButton = new IFXJButton(resources.t("Cancel"));
    applyButton = new IFXJButton(resources.t("Apply"));
    // The language code picks both the translated sample text and, below, the locale used for font
    // names.
    String name = resources.getLangCode();
    String exampleStr = resources.tLang(name,
                                        "The quick brown fox jumps over the lazy dog. 1234567890");
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    Font[] fonts = env.getAllFonts();
    Locale localeUsed = Locale.ENGLISH;
    DefaultPreferences pfs = new DefaultPreferences(this.controlManager);
    pfs.init();
    defaultFont = pfs.getQuoteFontDefaultT();

    // Maps the language code to a locale for font display names; any code not listed here keeps
    // the English default.
    if (name.equals("en")) {
      localeUsed = Locale.ENGLISH;
    }
    else if (name.equals("zh_TW")) {
      localeUsed = Locale.TRADITIONAL_CHINESE;
    }
    else if (name.equals("zh_GB")) {
      localeUsed = Locale.SIMPLIFIED_CHINESE;
    }
    else if (name.equals("ja")) {
      localeUsed = Locale.JAPANESE;
    }
    else if (name.equals("kr")) {
      localeUsed = Locale.KOREAN;
    }

    String langStr = resources.t("Quote-Bid").concat(resources.t("Quote-Ask"));
    // fonts must also be able to render the translated bid/ask labels
    String testStr = exampleStr.concat(langStr);
    ArrayList compatibleFontList = new ArrayList();

    int charFailIndex;

    // canDisplayUpTo returns -1 when the whole string can be drawn, otherwise the index of the
    // first character it cannot draw. For example, a font missing the glyph at index 58 of a
    // 60-character test string returns 58 and is left out. An exception is treated like -1, so
    // that font is kept.
    for (int i = 0; i < fonts.length; i++) {
      charFailIndex = -1;
      try {
        charFailIndex = fonts[i].canDisplayUpTo(testStr);
      }
      catch (Exception ex) {
        charFailIndex = -1;
      }
      if (charFailIndex == -1 || charFailIndex == testStr.length()) {
        // Taking the name in localeUsed lets the list show localised font names where a font
        // provides them.
        String addName = fonts[i].getFontName(localeUsed);
        compatibleFontList.add(addName);
      }
    }

    // Natural String order, so names starting in uppercase sort before lowercase ones.
    Collections.sort(compatibleFontList);
    String[] compatibleFonts = (String[]) compatibleFontList.toArray(new String[
        compatibleFontList.size()]);

    // Every point size from 8 to 20, then even steps up to 40, then 48.
    String[] sizes = {
        "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
        "19", "20", "22", "24", "26", "28", "30", "32", "34", "36",
        "38", "40", "48"};

    fontChooser = new NwFontChooserS(
        name,
        resources,
        quoteControl.getFont(0, 0),
        compatibleFonts, // font set
        sizes, // size set
        exampleStr); //example

    setLayout(new BorderLayout());
    this.add(fontChooser, BorderLayout.CENTER);
    this.add(this.buttonPanel, BorderLayout.SOUTH);

    JPanel southWestButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    southWestButtonPanel.add(restoreDefaultsButton);
    // Wired to onRestoreDefaults below but kept invisible, so that handler cannot be reached from
    // the UI.
    restoreDefaultsButton.setVisible(false);
    JPanel southEastButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    southEastButtonPanel.add(okButton);
    southEastButtonPanel.add(cancelButton);
    southEastButtonPanel.add(applyButton);
    this.buttonPanel.setLayout(new BorderLayout());
    this.buttonPanel.add(southWestButtonPanel, BorderLayout.WEST);
    this.buttonPanel.add(southEastButtonPanel, BorderLayout.EAST);

    restoreDefaultsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onRestoreDefaults(e);
      }
    });

    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOk(e);
      }
    });

    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });

    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onApply(e);
      }
    });

  }

  /**
   * Resets the chooser to the font read from DefaultPreferences; nothing is applied until OK or
   * Apply.
   */
  private void onRestoreDefaults(ActionEvent e) {
    fontChooser.setAll(defaultFont);
  }

  /**
   * If the chooser returns no font, nothing is stored, but the dialog still closes.
   */
  private void onOk(ActionEvent e) {
    Font f;
    if ( (f = fontChooser.getSelectedFont()) != null) {
      quoteControl.setQuoteTableFont(f);
      controlManager.getPreferences().setQuoteFont(f);
      controlManager.getPreferences().saveQuoteSetting();
    }
    Helper.disposeParentDialog(this);
  }

  private void onCancel(ActionEvent e) {
    Helper.disposeParentDialog(this);
  }

  /**
   * Same as onOk without closing the dialog, so several fonts can be tried in turn.
   */
  private void onApply(ActionEvent e) {
    Font f;
    if ( (f = fontChooser.getSelectedFont()) != null) {
      quoteControl.setQuoteTableFont(f);
      controlManager.getPreferences().setQuoteFont(f);
      controlManager.getPreferences().saveQuoteSetting();
    }
  }
}
