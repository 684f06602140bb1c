package com.zalrilio.feapp.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * <br>Class: DocumentSizeFilter</br>
 * <br>Description: The class set size limit to a JTextField, or focus on a JTextField depended by its document.</br>
 */
public class DocumentSizeFilter extends DocumentFilter {

    /* Static Flag */
    /**
     * Constant value -> Any characters can be inserted.
     */
    public static final String ALL = "ALL";
    /**
     * Constant value -> Only number characters can be inserted.
     */
    public static final String INT = "INT";

    /* Class Field */
    /**
     * Max characters can be inserted to the JTextField.
     */
    private int maxCharacters;
    /**
     * Debug mode flag.
     */
    private boolean DEBUG = false;
    /**
     * The type of characters can be inserted.
     */
    private String type;

    /**
     * Construct default constructor for any number or any other characters can be inserted set max length.
     *
     * @param maxChars   int max character can be inserted
     */
    public DocumentSizeFilter(int maxChars) {
        // Defaults to ALL, so every character is accepted and only the length limit applies.
        maxCharacters = maxChars;
        type = ALL;
    }

    /**
     * Constructor for any number or any other characters can be inserted set max length.
     *
     * @param maxChars   int max character can be inserted
     * @param type   String mode of characters can be inserted
     */
    public DocumentSizeFilter(int maxChars, String type) {
        // The type is compared with equals against INT, so a null type makes every insert or
        // replace throw a NullPointerException.
        maxCharacters = maxChars;
        this.type = type;
    }

    /**
     * Overridden method for filter insertString process, focus on JTextField's document.
     * Inherited from the parent class DocumentFilter.
     *
     * @param fb     DocumentFilter.FilterBypass FilterBypass can be used to invoke superclass functionality
     * @param offs   int integer indicating character offset from beginning of document
     * @param str    String string to be inserted into the Document
     * @param a      AttributeSet attribute set
     * @throws BadLocationException
     */
    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offs,
        String str, AttributeSet a) throws BadLocationException {
        // If it is for int type
        if (type.equals(INT)) {
            // In INT mode the candidate is the current text with str put in at offs. If
            // Integer.parseInt rejects it, the edit is dropped silently, without the beep used
            // for the length limit. So a lone "-", blanks, or a value outside the int range can
            // never be entered.
            try {
                // Reconstruct the new string
                String text = fb.getDocument().getText(0,
                    fb.getDocument().getLength());
                String strValue = text.substring(0, offs) + str + text.substring(offs);
                // Try to parser it to int, if exception thrown it is not an int number
                Integer.parseInt(strValue);
            } catch (NumberFormatException exp) {
                // Not a number, so simply return
                return;
            }
        }
        // Check whether the string can be inserted
        if ((fb.getDocument().getLength() + str.length()) <= maxCharacters) {
            // can be inserted, so we just call the parent method to do it
            super.insertString(fb, offs, str, a);
        } else {
            // it can not be inserted, so we signal it with a beep sound
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Overridden method for replace a piece of string with a new string process, on a specified location,
     * focus on JTextField's document. Inherited from the parent class DocumentFilter.
     *
     * @param fb      DocumentFilter.FilterBypass FilterBypass can be used to invoke superclass functionality
     * @param offs    int integer indicating character offset from beginning of document
     * @param length  int length of text delete
     * @param str     String string to be inserted into the Document
     * @param a       AttributeSet attribute set
     * @throws BadLocationException
     */
    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offs,
        int length,
        String str, AttributeSet a) throws BadLocationException {
        // If it is for int type
        if (type.equals(INT)) {
            // As in the size check below, the text being replaced is removed from the parsed
            // candidate. The candidate is the current text with str put in place of the replaced
            // range; an empty candidate (the text cleared) is let through. The length check then
            // nets out length, for example 5 chars, replacing 2 with 3, gives 6 against
            // maxCharacters.
            try {
                // Reconstruct the new string
                String text = fb.getDocument().getText(0,
                    fb.getDocument().getLength());
                String strValue = text.substring(0, offs) + str + text.substring(offs + length);
                // Try to parser it to int, if exception thrown it is not an int number
                if (strValue.length() > 0)
                    Integer.parseInt(strValue);
            } catch (NumberFormatException exp) {
                // Not a number, so simply return
                return;
            }
        }
        // Check whether the string can be inserted
        if ((fb.getDocument().getLength() + str.length() - length) <= maxCharacters) {
            // can be inserted, so we just call the parent method to do it
            super.replace(fb, offs, length, str, a);
        } else {
            // it can not be inserted, so we signal it with a beep sound
            Toolkit.getDefaultToolkit().beep();
        }
    }

}
