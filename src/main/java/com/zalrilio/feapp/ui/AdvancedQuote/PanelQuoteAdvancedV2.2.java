package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Quote tile that lays out the same bid/ask buttons and labels in either a compact dark layout or
 * a grid layout; changeUI may run many times, so listener wiring is guarded by flags.
 */
public class PanelQuoteAdvancedV2 extends JPanel implements StreamProductTradingListener, IFXPanelEx {
	private ControlManager controlManager;
	private String description;
	private QuoteAdvancedPrice advancedPrice;
	private Font font, boldFont, plainSecondaryFont;
	private ComboBoxModelList clientModel;
	private JComboBox clientCombo;
	private ComboBoxModelList productList;
	private ComboBoxModelList currencyModel;
	private JComboBox currencyCombo;
	private JPanel contentPanel;
	private JLabel bidLabel, askLabel;
	private JButton bidMainButton, askMainButton;
	private JButton bidButton, askButton;
	private JLabel highBidLabel;
	private JPanel footerPanel;
	private JButton productButton;
	JLabel downIconLabel = new JLabel(QuoteHelper.getImageIcon(getClass(),	"com/zalrilio/feapp/images/quote/Down12.gif"));
	JLabel upArrowLabel = new JLabel(QuoteHelper.getImageIcon(getClass(),	"com/zalrilio/feapp/images/quote/Up12.gif"));
	JLabel blankLabel = new JLabel(QuoteHelper.getImageIcon(getClass(),	"com/zalrilio/feapp/images/quote/Transparent12.gif"));
	JLabel blankLabel2 = new JLabel(QuoteHelper.getImageIcon(getClass(),	"com/zalrilio/feapp/images/quote/Transparent12.gif"));
	private JLabel bidPointsLabel, askPointsLabel, buyVolumeLabel, highBidLabel2;
	private JLabel lowBidLabel;
	private boolean connectedFlag = false;
	private boolean buyListenersAdded = false;
	

	/**
	 * Rebuilds contentPanel from scratch on every call; the compact branch leaves the panel on a
	 * BoxLayout, so the grid branch relies on contentPanel already using a layout that accepts
	 * GridBagConstraints.
	 */
	public void changeUI(boolean compactFormFactorFlag) {
		// Clearing first is required because both branches re-add the same shared components;
		// without it a second call would stack duplicates or move children out of order.
		contentPanel.removeAll();
		if (compactFormFactorFlag) {
			bidMainButton.setBorderPainted(false);
			bidMainButton.setFocusPainted(false);
			bidMainButton.setBorder(null);
			bidMainButton.setMargin(new Insets(0, 0, 0, 0));
			bidButton.setBorderPainted(false);
			bidButton.setFocusPainted(false);
			bidButton.setBorder(null);
			bidButton.setMargin(new Insets(0, 0, 0, 0));
			// only create the sell listeners once
			if (connectedFlag == false) {
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					bidMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							
							List streamProductTradingList = getControlManager().getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							// Walks the list from the end; on a match npt is left one below the
							// matched index. If nothing matches, the loop still leaves the first
							// element in streamProductTrading, so the null check only catches an
							// empty list.
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								// Market codes are compared with ==, which matches by value only
								// if getMarketCode returns a primitive.
								if (streamProductTrading.getMarketCode() == getMarketCodeOf()) {
									break;
								}
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							// Any payout index other than -1 opens the payout choice instead of an
							// order ticket; true selects the bid side here and false on the ask
							// side.
							int resetPayoutIndex = getPayoutIndex();
							if (resetPayoutIndex != -1) {
								showPayoutOption(true);
							} else {
								// In read-only mode a click with no payout index does nothing.
								if (!getControlManager().isReadOnly()) {
									showOrderTicketOf(streamProductTrading);
								}
							}
						}
					});
				} else {
					bidMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							// When lot size is not enabled the click only shows an error popup and
							// never reaches onBuyClick.
							if (isLotSizeEnabled()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));

								String selectClient = getClientLabel().getText();
								// The shared client combo and product label are added into the
								// popup panel, and a Swing component can have only one parent, so
								// this takes them out of wherever they were placed before.
								clientLotSizePanel.add(getClientCombo());
								clientLotSizePanel.add(getProductLabel());
								productPanel.add(new JLabel(getTranslator().t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(getTranslator().t("B/S") + ": "));
								bsPanel.add(new JLabel(getTranslator().t("Sell")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);
								// The lot-size popup is shown and its result is checked straight
								// after show(), so the buy action runs only when the popup returns
								// OK.
								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(getDialogParent()), getTranslator().t("Lot Size"), bsPanelT,
										2, getTranslator(), null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									onBuyClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getDialogParent()), getTranslator().t("Error"), getTranslator().t(
										"This product is currently untradable"), 0, getTranslator(), null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				// The V9 and white-label check is made once, when the listener is attached, so a
				// later change in applet type does not rewire the buttons.
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					bidButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							
							List streamProductTradingList = getControlManager().getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								if (streamProductTrading.getMarketCode() == getMarketCodeOf()) {
									break;
								}
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							int resetPayoutIndex = getPayoutIndex();
							if (resetPayoutIndex != -1) {
								showPayoutOption(true);
							} else {
								if (!getControlManager().isReadOnly()) {
									showOrderTicketOf(streamProductTrading);
								}
							}
						}
					});
				} else {
					bidButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							if (isLotSizeEnabled()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));

								String selectClient = getClientLabel().getText();
								clientLotSizePanel.add(getClientCombo());
								clientLotSizePanel.add(getProductLabel());
								productPanel.add(new JLabel(getTranslator().t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(getTranslator().t("B/S") + ": "));
								bsPanel.add(new JLabel(getTranslator().t("Sell")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);
								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(getDialogParent()), getTranslator().t("Lot Size"), bsPanelT,
										2, getTranslator(), null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									onBuyClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getDialogParent()), getTranslator().t("Error"), getTranslator().t(
										"This product is currently untradable"), 0, getTranslator(), null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				connectedFlag = true;
			}

			// Zero gaps in the FlowLayout keep the main and secondary bid buttons touching, as a
			// single price cell.
			final JPanel buyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			bidMainButton.setHorizontalAlignment(SwingConstants.CENTER);
			bidButton.setHorizontalAlignment(SwingConstants.CENTER);
			buyPanel.add(bidMainButton);
			buyPanel.add(bidButton);
			buyPanel.setBackground(Color.BLACK);
			buyPanel.setForeground(Color.WHITE);

			askMainButton.setBorderPainted(false);
			askMainButton.setFocusPainted(false);
			askMainButton.setBorder(null);
			askMainButton.setMargin(new Insets(0, 0, 0, 0));
			askButton.setBorderPainted(false);
			askButton.setFocusPainted(false);
			askButton.setBorder(null);
			askButton.setMargin(new Insets(0, 0, 0, 0));
			// only create the buy listeners once
			if (buyListenersAdded == false) {
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					askMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							List streamProductTradingList = getControlManager().getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								if (streamProductTrading.getMarketCode() == getMarketCodeOf()) {
									break;
								}
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							int resetPayoutIndex = getPayoutIndex();
							if (resetPayoutIndex != -1) {
								// false selects the ask side of the payout option, unlike the bid
								// listeners, which pass true.
								showPayoutOption(false);
							} else {
								if (!getControlManager().isReadOnly()) {
									showOrderTicketOf(streamProductTrading);
								}
							}
						}
					});
				} else {
					askMainButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							if (isLotSizeEnabled()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));
								String selectClient = getClientLabel().getText();
								clientLotSizePanel.add(getClientCombo());
								clientLotSizePanel.add(getProductLabel());
								productPanel.add(new JLabel(getTranslator().t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(getTranslator().t("B/S") + ": "));
								bsPanel.add(new JLabel(getTranslator().t("Buy")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);

								// The ask popup is parented on getBuyDialogParent, while its error
								// popup below uses getDialogParent.
								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(getBuyDialogParent()), getTranslator().t("Lot Size"), bsPanelT,
										2, getTranslator(), null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									System.out.println("OK Submit, open final confirm panel");
									onSellClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getDialogParent()), getTranslator().t("Error"), getTranslator().t(
										"This product is currently untradable"), 0, getTranslator(), null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				if (controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel()) {
					askButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							List streamProductTradingList = getControlManager().getQSManager().getStreamProductTradingList();
							int npt = streamProductTradingList.size();
							StreamProductTrading streamProductTrading = null;
							while(npt-->0) {
								streamProductTrading = (StreamProductTrading)streamProductTradingList.get(npt);
								if (streamProductTrading.getMarketCode() == getMarketCodeOf()) {
									break;
								}
							}
							
							if (streamProductTrading == null) {
								return;
							}
							
							int resetPayoutIndex = getPayoutIndex();
							if (resetPayoutIndex != -1) {
								showPayoutOption(false);
							} else {
								if (!getControlManager().isReadOnly()) {
									showOrderTicketOf(streamProductTrading);
								}
							}
						}
					});
				} else {
					askButton.addActionListener(new ActionListener() {
						public final void actionPerformed(final ActionEvent ev) {
							if (isLotSizeEnabled()) {
								JPanel clientLotSizePanel = new JPanel();
								JPanel productPanel = new JPanel();
								JPanel bsPanel = new JPanel();
								JPanel bsPanelT = new JPanel();
								bsPanelT.setLayout(new BoxLayout(bsPanelT, BoxLayout.Y_AXIS));
								String selectClient = getClientLabel().getText();
								clientLotSizePanel.add(getClientCombo());
								clientLotSizePanel.add(getProductLabel());
								productPanel.add(new JLabel(getTranslator().t("Product") + ": "));
								productPanel.add(new JLabel(selectClient));
								bsPanel.add(new JLabel(getTranslator().t("B/S") + ": "));
								bsPanel.add(new JLabel(getTranslator().t("Buy")));
								bsPanelT.add(productPanel);
								bsPanelT.add(bsPanel);
								bsPanelT.add(clientLotSizePanel);

								final MessagePopup messagePopUp = new MessagePopup(Helper.findParentFrame(getBuyDialogParent()), getTranslator().t("Lot Size"), bsPanelT,
										2, getTranslator(), null, 3);
								messagePopUp.show();
								if (messagePopUp.isOK()) {
									System.out.println("OK Submit, open final confirm panel");
									onSellClick(ev);
								}
							} else {
								final MessagePopup messagePopUp1 = new MessagePopup(Helper.findParentFrame(getDialogParent()), getTranslator().t("Error"), getTranslator().t(
										"This product is currently untradable"), 0, getTranslator(), null, 1);
								messagePopUp1.show();
							}
						}
					});
				}
				buyListenersAdded = true;
			}

			final JPanel sellPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			askMainButton.setHorizontalAlignment(SwingConstants.CENTER);
			askButton.setHorizontalAlignment(SwingConstants.CENTER);
			sellPanel.add(askMainButton);
			sellPanel.add(askButton);
			sellPanel.setBackground(Color.BLACK);
			sellPanel.setForeground(Color.WHITE);

			final JPanel middlePanel = new JPanel();
			middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
			middlePanel.setBackground(Color.BLACK);
			middlePanel.setForeground(Color.WHITE);

			final JPanel topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.setBackground(Color.BLACK);
			topPanel.setForeground(Color.WHITE);
			// A new productButton is built on every compact rebuild, so its listener below belongs
			// to the new instance only. This throws if currencyCombo has no selection.
			productButton = new JButton(currencyCombo.getSelectedItem().toString());
			productButton.setBorderPainted(false);
			productButton.setFocusPainted(false);
			productButton.setBorder(null);
			productButton.setMargin(new Insets(0, 0, 0, 0));
			productButton.setHorizontalAlignment(0);
			// Gold text on the black strip; 255, 215, 0 is the RGB value.
			productButton.setForeground(new Color(255, 215, 0));
			productButton.setBackground(Color.BLACK);
			// Cursor 12 is Cursor.HAND_CURSOR.
			productButton.setCursor(new Cursor(12));
			final Font existingFont = getFont();
			// Style 1 is Font.BOLD, at 15 points, keeping the current font's face.
			productButton.setFont(new Font(existingFont.getFontName(), 1, 15));
			final JPanel detailButtonPanel = new JPanel();
			detailButtonPanel.setLayout(new BoxLayout(detailButtonPanel, BoxLayout.X_AXIS));
			final JPanel upArrowPanel = new JPanel();
			upArrowPanel.setLayout(new BoxLayout(upArrowPanel, BoxLayout.X_AXIS));
			upArrowPanel.add(Box.createHorizontalGlue());
			upArrowPanel.add(upArrowLabel);
			upArrowPanel.add(blankLabel);
			upArrowPanel.add(Box.createHorizontalGlue());
			upArrowPanel.setBackground(Color.BLACK);
			final JPanel downIconPanel = new JPanel();
			downIconPanel.setLayout(new BoxLayout(downIconPanel, BoxLayout.X_AXIS));
			downIconPanel.add(Box.createHorizontalGlue());
			downIconPanel.add(downIconLabel);
			downIconPanel.add(blankLabel2);
			downIconPanel.add(Box.createHorizontalGlue());
			downIconPanel.setBackground(Color.BLACK);
			upArrowLabel.setHorizontalAlignment(0);
			downIconLabel.setHorizontalAlignment(0);
			productButton.setHorizontalAlignment(0);
			// A vertical strut of 35 in an X_AXIS box sets a minimum height of 35 pixels for the
			// row without adding width.
			detailButtonPanel.add(Box.createVerticalStrut(35));
			detailButtonPanel.add(upArrowPanel);
			detailButtonPanel.add(productButton);
			detailButtonPanel.add(downIconPanel);
			detailButtonPanel.add(Box.createVerticalStrut(35));
			detailButtonPanel.setBackground(Color.BLACK);
			detailButtonPanel.setForeground(Color.WHITE);

			// swaps the product button area for the detail panel
			productButton.addActionListener(new ActionListener() {
				public final void actionPerformed(final ActionEvent e) {
					middlePanel.remove(detailButtonPanel);
					middlePanel.add(getDetailPanel());
					// validate is needed after changing the children of a visible container;
					// repaint(50) asks for the repaint within 50 ms.
					getContentPanel().validate();
					getContentPanel().repaint(50);
				}
			});

			final JPanel labelPanel = new JPanel();
			// Zero rows with two columns makes each pair of adds one row: bid on the left, ask on
			// the right.
			labelPanel.setLayout(new GridLayout(0, 2));
			labelPanel.setBackground(Color.BLACK);
			labelPanel.setForeground(Color.WHITE);

			bidLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// The matte border draws a top line on each cell and a right line on the left cell
			// only, so the two columns show a single divider.
			bidLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));

			askLabel.setHorizontalAlignment(SwingConstants.CENTER);
			askLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(bidLabel);
			labelPanel.add(askLabel);

			buyPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));
			sellPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(buyPanel);
			labelPanel.add(sellPanel);
			buyVolumeLabel.setHorizontalAlignment(SwingConstants.CENTER);
			buyVolumeLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));
			highBidLabel.setHorizontalAlignment(SwingConstants.CENTER);
			highBidLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(buyVolumeLabel);
			labelPanel.add(highBidLabel);
			lowBidLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lowBidLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.WHITE));
			highBidLabel2.setHorizontalAlignment(SwingConstants.CENTER);
			highBidLabel2.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));
			labelPanel.add(lowBidLabel);
			labelPanel.add(highBidLabel2);

			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			
			// The client selector row is shown only for agents.
			if (controlManager.isAgent()) {
				topPanel.add(clientCombo, BorderLayout.PAGE_START);
				contentPanel.add(topPanel);
			}
			
			middlePanel.add(detailButtonPanel);
			contentPanel.add(middlePanel);
			contentPanel.add(labelPanel);
		} else {
			// In the grid layout, full-width rows use gridwidth 2 and paired cells use 1; fill
			// HORIZONTAL with weightx 1 stretches each cell across its column.
			final GridBagConstraints gbconstraints = new GridBagConstraints();
			gbconstraints.fill = GridBagConstraints.HORIZONTAL;
			gbconstraints.weightx = 1.0;
			gbconstraints.weighty = 1.0;
			gbconstraints.insets = new Insets(0, 0, 0, 0);
			gbconstraints.gridwidth = 2;
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 0;
			contentPanel.add(clientCombo, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 1;
			contentPanel.add(currencyCombo, gbconstraints);
			// Setting the insets again has no effect, since they are already zero.
			gbconstraints.insets = new Insets(0, 0, 0, 0);
			gbconstraints.gridwidth = 1;
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 2;
			contentPanel.add(bidLabel, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 2;
			contentPanel.add(askLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 3;
			contentPanel.add(bidMainButton, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 3;
			contentPanel.add(askMainButton, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 4;
			contentPanel.add(bidPointsLabel, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 4;
			contentPanel.add(askPointsLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 5;
			contentPanel.add(highBidLabel, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 5;
			contentPanel.add(buyVolumeLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 6;
			contentPanel.add(highBidLabel2, gbconstraints);
			gbconstraints.gridx = 1;
			gbconstraints.gridy = 6;
			contentPanel.add(lowBidLabel, gbconstraints);
			gbconstraints.gridx = 0;
			gbconstraints.gridy = 7;
			gbconstraints.gridwidth = 2;
			contentPanel.add(footerPanel, gbconstraints);
		}
		// validate and repaint run after either branch so the rebuilt children are laid out and
		// drawn.
		validate();
		repaint();
	}

}
