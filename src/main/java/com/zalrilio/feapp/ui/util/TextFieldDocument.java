/*
 * Restricts a text field's document to numeric input: each insert is spliced into the current
 * text, checked with Double.parseDouble and against a limit on digits after the decimal point, and
 * stored only if it passes. A rejected insert leaves the text unchanged and sounds a beep.
 */
package com.zalrilio.feapp.ui.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextFieldDocument extends PlainDocument {
    private int maxDecimals;

    public TextFieldDocument (int maxDecimals) {
      super ();
      this.maxDecimals = maxDecimals;
    }
   
    public void insertString (int offs, String str, AttributeSet a)
      throws BadLocationException {
      try {
        // When the text is exactly "0", only "." may be inserted, so typing "5" after "0" is
        // rejected.
        if ((getLength () > 0) && getText (0, getLength ()).equals ("0") && !str.equals (".")) {
          throw  new NumberFormatException ();
        }

        String tempStr = "";
        if (offs == getLength ()) {
          tempStr = getText (0, getLength ())+ str;
        }else {
          tempStr = getText (0, getLength ()).substring (0, offs) + str + getText (0, getLength ()).substring (offs,
              getLength ());
        }
        // only validates that the resulting text is a number
        Double.parseDouble (tempStr);
        if (maxDecimals > 0) {
          if ((tempStr.indexOf (".") != -1)) {
            // Counts all characters after the first point: "3.141" with maxDecimals 2 gives 3 and
            // is rejected.
            int decimalsLength = tempStr.substring (tempStr.indexOf (".") + 1).length ();
            if (decimalsLength > maxDecimals){
              throw new NumberFormatException ();
            }
          }
        }
        else {
          if (str.equals (".")) {
            throw  new NumberFormatException ();
          }
        }
                
        super.insertString (offs, str, a);
        
      }
      catch (NumberFormatException e) {
        Toolkit.getDefaultToolkit ().beep ();
      }
    }
}
