package com.zalrilio.feapp.ui.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class is used to customise the document of the text field 
 */
public class TextDocument extends PlainDocument {

	/** Maximum number of characters allowed in the text component */
	private int maxLength;

	/**
	 * Constructor.
	 * @param maxLength Maximum number of characters allowed.
	 */
	public TextDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		// Inserts that would exceed maxLength are rejected whole with a beep; none of the text is
		// kept.
		if(getLength() + str.length() > maxLength) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offset, str, a);
	}

}
