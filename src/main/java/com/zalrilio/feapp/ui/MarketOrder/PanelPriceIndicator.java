/*
 * Shows a price as bold text after a pair of arrow icons, one up and one down. The constructor
 * builds the row with both arrows hidden, and updatePrice sets the text and shows at most one
 * arrow for the move's direction.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelPriceIndicator extends JPanel
{
	private JLabel upIndicator;
	private JLabel downIndicator;
	private JLabel priceLabel;


	public PanelPriceIndicator(ControlManager controlManager, String initialText)
	{
    	upIndicator = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Up12.gif"));
    	downIndicator = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down12.gif"));
    	priceLabel = new JLabel();
		
		// The default of 0 means no configured size, so the label keeps its own size and is only
		// made bold.
		int fontSize = controlManager.getFunctionCtrl().getInt("nPriceIndicatorFontSize",0);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(upIndicator);
		add(downIndicator);
		add(priceLabel);
		// The glue takes up the spare width and keeps the icons and text on the left.
		add(Box.createHorizontalGlue());
		if (fontSize > 0)
			priceLabel.setFont(priceLabel.getFont().deriveFont(Font.BOLD, fontSize));
		else
			priceLabel.setFont(priceLabel.getFont().deriveFont(Font.BOLD));
		upIndicator.setVisible(false);
		downIndicator.setVisible(false);
		if (initialText != null)
			priceLabel.setText(initialText);
	}


	public void updatePrice(String priceText, int newDirection)
	{
		// A direction of -1 shows the down arrow, 1 shows the up arrow and 0 hides both. Any other
		// value leaves the arrows as they were but still updates the text.
		switch(newDirection)
		{
		case -1:	//down
			upIndicator.setVisible(false);
			downIndicator.setVisible(true);
			break;
		case 0:	//equal
			upIndicator.setVisible(false);
			downIndicator.setVisible(false);
			break;
		case 1:		//up
			upIndicator.setVisible(true);
			downIndicator.setVisible(false);
			break;
		}
		priceLabel.setText(priceText);
	}

}
