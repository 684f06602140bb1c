/*
 * Builds a Swing form that lets a user either withdraw margin funds from one client account to a
 * bank, or move them internally to a linked account of the same client. jbInit lays the form out
 * as a labels column beside a fields column; which bank rows appear depends on function-control
 * flags, and the bank rows are pre-filled from the client record. When internal transfer is
 * enabled, jbInit also fetches the linked accounts from the server and adds one check box per
 * account. Submit goes to internalTransfer if any of those boxes is ticked or the panel is
 * internal-only, and to submitWithdrawal otherwise; each path validates the amount, asks for
 * confirmation, then calls AccountWorker. The constructor registers the panel as a PL listener so
 * that refresh keeps variationMargin current, and finalize unregisters it when the dialog closes
 * on success or cancel.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXClientAccountSummary;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.OrderPLListener;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientAccount;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientEx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelClientFundSet extends JPanel implements OrderPLListener {
	private static Logger logger = Logger.getLogger("Panel Margin Out");

	private ControlManager controlManager;
	private String clientCode;
	private BigDecimal minAmount;
	private BigDecimal variationMargin;
	/**
	 * Set to true just before the server call and back to false in each method's finally block;
	 * while it is true, a confirmed submit closes the parent dialog instead of calling the server.
	 */
	private boolean submitting = false;
	/**
	 * These three texts are translation keys passed to translator.t with one argument, which is
	 * either the currency description or the translated linked account type.
	 */
	private String withdrawalAmountText = "Withdrawal Amount";
	private String transferAmountText = "Transfer Amount";
	private String internalTransferText = "Internal Transfer to %1 account";
	/**
	 * linkedAccountTypes, linkedClientCodes and accountTypes are filled together in
	 * loadInternalTransferLinks with one entry per accepted result row, and selectedTransferIndex
	 * reads all three at the same position.
	 */
	private ArrayList linkedAccountTypes;
	private ArrayList accountTypes;
	private ArrayList linkedClientCodes;
	/**
	 * Holds one check box per non-empty link row created in jbInit; a box's position in this list
	 * becomes selectedTransferIndex when it is ticked.
	 */
	private ArrayList internalTransferCheckBoxes;
	private RS translator;

	private JLabel accountNoLabel, minAmountLabel;
	private JPanel contentPanel, labelsPanel, fieldsPanel;
	private JLabel amountLabel;
	private JTextField amountField;

	private JLabel bankNameLabel, bankBranchLabel, beneficiaryLabel, bankAccountLabel, swiftLabel;
	private JTextField swiftField, bankNameField, bankBranchField, bankAccountField;
	private JLabel beneficiaryField;
	
	private JPanel buttonPanel;
	private JLabel errorLabel;
	private JButton submitButton, cancelButton;
	/**
	 * Stays -1 until a check box is ticked; while it is -1, internalTransfer returns silently
	 * after the amount check.
	 */
	private int selectedTransferIndex = -1;
	/**
	 * When true, the bank widgets are hidden, Submit starts disabled, and btnSubmit always takes
	 * the transfer path.
	 */
	private boolean internalOnly = false;

	/**
	 * All fields must be assigned before jbInit, because jbInit reads internalOnly, minAmount and
	 * translator; internal-only mode comes from the "isInternalTransferOnly" function flag.
	 */
	public PanelClientFundSet(ControlManager controlManager, String clientCode,
			BigDecimal minAmount, BigDecimal variationMargin,
			RS translator) {
		this.controlManager = controlManager;
		this.clientCode = clientCode;
		this.minAmount = minAmount;
		this.variationMargin = variationMargin;
		this.translator = translator;
		this.internalOnly = controlManager.getFunctionCtrl().getBoolean("isInternalTransferOnly");
		jbInit();
		// Registered only after the UI exists, since each PL change calls refresh, which
		// overwrites variationMargin used by validateAmount.
		controlManager.addPLListener(this);
	}
	
	/**
	 * Same as the other constructor, except the caller decides internal-only mode instead of the
	 * function flag.
	 */
	public PanelClientFundSet(ControlManager controlManager, String clientCode,
			BigDecimal minAmount, BigDecimal variationMargin,
			RS translator, boolean isInternalOnly) {
		this.controlManager = controlManager;
		this.clientCode = clientCode;
		this.minAmount = minAmount;
		this.variationMargin = variationMargin;
		this.translator = translator;
		this.internalOnly = isInternalOnly;
		jbInit();
		controlManager.addPLListener(this);
	}

	/**
	 * Every optional row adds a label panel to labelsPanel and a field panel to fieldsPanel in the
	 * same order, so the two BoxLayout columns line up row for row; maxLabelWidth collects the
	 * widest label text so all label panels can get one shared width at the end.
	 */
	public void jbInit() {
		accountNoLabel = new JLabel();
		minAmountLabel = new JLabel();
		contentPanel = new JPanel();
		labelsPanel = new JPanel();
		fieldsPanel = new JPanel();

		amountLabel = new JLabel();
		amountField = new JTextField();
		amountField.setPreferredSize(new Dimension(150, 20));

		bankNameLabel = new JLabel();
		bankNameField = new JTextField();
		bankNameField.setPreferredSize(new Dimension(150, 20));
		bankBranchLabel = new JLabel();
		bankBranchField = new JTextField();
		bankBranchField.setPreferredSize(new Dimension(150, 20));
		beneficiaryLabel = new JLabel();
		beneficiaryField = new JLabel();
		beneficiaryField.setPreferredSize(new Dimension(150, 20));
		swiftLabel = new JLabel();
		swiftField = new JTextField();
		swiftField.setPreferredSize(new Dimension(150, 20));
		bankAccountLabel = new JLabel();
		bankAccountField = new JTextField();
		bankAccountField.setPreferredSize(new Dimension(150, 20));

		buttonPanel = new JPanel();
		errorLabel = new JLabel(" ");
		// A row's panels stay null when its flag is off, which is why the sizing block further
		// down checks each one for null.
		JPanel bankNameLabelPanel = null;
		JPanel bankNamePanel = null;
		JPanel bankBranchLabelPanel = null;
		JPanel bankBranchPanel = null;
		JPanel beneficiaryLabelPanel = null;
		JPanel beneficiaryPanel = null;
		JPanel bankAccountLabelPanel = null;
		JPanel bankAccountPanel = null;
		JPanel swiftLabelPanel = null;
		JPanel swiftPanel = null;
		JPanel selfTransferPanel = null;
		JPanel selfTransferPanelLabel = null;
		int maxLabelWidth = 0;

		JCheckBox selfTransferCheckBox = null;
		JLabel dummySelfTransferLabel = null;
		// The plain "Submit" caption is used unless one of the six applet-type checks is true; in
		// that case the caption names either the internal transfer or the margin withdrawal,
		// depending on internalOnly.
		if (!controlManager.getApplet().isHorizon()
				&& !controlManager.getApplet().isTradeSquare()
				&& !controlManager.getApplet().isLEOSET()
				&& !controlManager.getApplet().isTKPB()
				&& !controlManager.getApplet().isTXSpeed()
				&& !controlManager.getApplet().isEFX())
			submitButton = new JButton(translator.t("Submit"));
		else {
			if (internalOnly)
				submitButton = new JButton(translator.t("Submit-Internal Transfer"));
			else
				submitButton = new JButton(translator.t("Submit-Margin Withdrawal"));
		}

		cancelButton = new JButton(translator.t("Cancel"));
		// The panel holds three children, added near the end in this order: the two-column
		// content, the red error label, and the button row.
		this.setLayout(new GridLayout2(0, 1, 15, 5));

		labelsPanel.setLayout(new BoxLayout(labelsPanel, BoxLayout.Y_AXIS));
		fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));

		accountNoLabel.setText(translator.t("Account No.") + ": ");
		JPanel firstRowPanel = new JPanel();
		JPanel secondRowPanel = new JPanel();
		firstRowPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		firstRowPanel.add(accountNoLabel);
		secondRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		secondRowPanel.add(new JLabel(clientCode));

		// Measured with the label's font at this moment; amountLabel and minAmountLabel get their
		// font set before they are measured.
		maxLabelWidth = Math.max(textWidth(accountNoLabel), maxLabelWidth);
		labelsPanel.add(firstRowPanel);
		fieldsPanel.add(secondRowPanel);

		// The branch currency symbol sits in front of the amount field, in a font chosen for the
		// translator's language code.
		JLabel currSymbol = new JLabel(controlManager.getBranchCurrency()
				.getSymbol());
		currSymbol.setFont(Helper.getCurrencySymbolFont(translator
				.getLangCode()));

		// The Bank Name row appears when any of the three bank-withdrawal flags is on;
		// validateBankDetails requires the field under the same three flags.
		if (controlManager.getFunctionCtrl().getBoolean("isEnableDefaultBankInfoWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankInfoOnlyWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection")) {
			bankNameLabel.setText(translator.t("Bank Name") + ": ");
			bankNameLabelPanel = new JPanel();
			bankNamePanel = new JPanel();
			bankNameLabelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			bankNameLabelPanel.add(bankNameLabel);
			bankNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			bankNamePanel.add(bankNameField);
			
			maxLabelWidth = Math.max(textWidth(bankNameLabel), maxLabelWidth);
			labelsPanel.add(bankNameLabelPanel);
			fieldsPanel.add(bankNamePanel);
		}

		// The Bank Branch row appears only in bank-selection mode.
		if (controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection")) {
			bankBranchLabel.setText(translator.t("Bank Branch") + ": ");
			bankBranchLabelPanel = new JPanel();
			bankBranchPanel = new JPanel();
			bankBranchLabelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			bankBranchLabelPanel.add(bankBranchLabel);
			bankBranchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			bankBranchPanel.add(bankBranchField);

			maxLabelWidth = Math.max(textWidth(bankBranchLabel), maxLabelWidth);
			labelsPanel.add(bankBranchLabelPanel);
			fieldsPanel.add(bankBranchPanel);
		}

		// The beneficiary is a read-only JLabel that only loadDefaultBankAccountInstruction fills,
		// so the user cannot edit it.
		if (controlManager.getFunctionCtrl().getBoolean("isEnableDefaultBankInfoWithdrawal")) {
			beneficiaryLabel.setText(translator.t("Beneficiary Name") + ": ");
			beneficiaryLabelPanel = new JPanel();
			beneficiaryPanel = new JPanel();
			beneficiaryLabelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			beneficiaryLabelPanel.add(beneficiaryLabel);
			beneficiaryPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			beneficiaryPanel.add(beneficiaryField);

			maxLabelWidth = Math.max(textWidth(beneficiaryLabel), maxLabelWidth);
			labelsPanel.add(beneficiaryLabelPanel);
			fieldsPanel.add(beneficiaryPanel);
		}
		
		// The bank account number row is shown for any of the four withdrawal flags, including
		// SWIFT-only mode.
		if (controlManager.getFunctionCtrl().getBoolean("isEnableSWIFTWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableDefaultBankInfoWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankInfoOnlyWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection")) {
			bankAccountLabel.setText(translator.t("Bank Account No.") + ": ");
			bankAccountLabelPanel = new JPanel();
			bankAccountPanel = new JPanel();
			bankAccountLabelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			bankAccountLabelPanel.add(bankAccountLabel);
			bankAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			bankAccountPanel.add(bankAccountField);

			maxLabelWidth = Math.max(textWidth(bankAccountLabel),
					maxLabelWidth);
			labelsPanel.add(bankAccountLabelPanel);
			fieldsPanel.add(bankAccountPanel);
		}

		// The SWIFT code row appears for SWIFT withdrawal or default bank info, and so does the
		// SWIFT check in validateBankDetails.
		if (controlManager.getFunctionCtrl().getBoolean("isEnableSWIFTWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableDefaultBankInfoWithdrawal")) {
			swiftLabel.setText(translator.t("Bank Swift Code") + ": ");
			swiftLabelPanel = new JPanel();
			swiftPanel = new JPanel();
			swiftLabelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			swiftLabelPanel.add(swiftLabel);
			swiftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			swiftPanel.add(swiftField);
			
			maxLabelWidth = Math.max(textWidth(swiftLabel), maxLabelWidth);
			labelsPanel.add(swiftLabelPanel);
			fieldsPanel.add(swiftPanel);
		}
		
		// Pre-filling runs after all bank fields are built, so whatever it writes lands in
		// existing widgets even when a row is not displayed.
		if (controlManager.getFunctionCtrl().getBoolean("isEnableDefaultBankInfoWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection"))
			this.loadDefaultBankAccountInstruction();
		
		// The amount label receives the translated currency description, while the minimum label
		// receives currencyName of it; for example, a description of "GBP" gives "British Pounds".
		if (internalOnly) {
			amountLabel.setText(translator.t(
					transferAmountText, translator.t(controlManager
							.getBranchCurrency().getDescription()))
					+ ": ");
			minAmountLabel.setText(translator.t("Minimum Transfer Amount",
					currencyName(controlManager.getBranchCurrency()
							.getDescription())) + ": ");
		} else {
			amountLabel.setText(translator.t(
					withdrawalAmountText, translator.t(controlManager
							.getBranchCurrency().getDescription()))
					+ ": ");
			minAmountLabel.setText(translator.t("Minimum Withdrawal Amount",
					currencyName(controlManager.getBranchCurrency()
							.getDescription())) + ": ");
		}
		
		amountLabel.setFont(controlManager.getApplet().getCurrentFont());
		JPanel amountLabelPanel = new JPanel();
		JPanel amountPanel = new JPanel();
		amountLabelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		amountLabelPanel.add(amountLabel);
		amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		amountPanel.add(currSymbol);
		amountPanel.add(amountField);
		maxLabelWidth = Math.max(textWidth(amountLabel), maxLabelWidth);
		labelsPanel.add(amountLabelPanel);
		fieldsPanel.add(amountPanel);

		minAmountLabel.setFont(controlManager.getApplet().getCurrentFont());
		JPanel minAmountLabelPanel = new JPanel();
		JPanel minAmountPanel = new JPanel();
		minAmountLabelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		minAmountLabelPanel.add(minAmountLabel);
		minAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// The minimum is shown as a bare formatted number with no currency symbol, even though it
		// uses the currency-symbol font.
		JLabel minWithdrawalAmtSymbol = new JLabel(Helper.format(minAmount));
		minWithdrawalAmtSymbol.setFont(Helper.getCurrencySymbolFont(translator.getLangCode()));
		
		minAmountPanel.add(minWithdrawalAmtSymbol);
		maxLabelWidth = Math.max(textWidth(minAmountLabel), maxLabelWidth);
		labelsPanel.add(minAmountLabelPanel);
		fieldsPanel.add(minAmountPanel);

		// The flag defaults to false when absent; the link lookup is a server call made here while
		// the panel is being built.
		if (controlManager.getFunctionCtrl().getBoolean(
				"isEnableInternalTransfer", false)) {
			loadInternalTransferLinks();
			// A transfer row can be built only if all three parallel lists are non-empty;
			// otherwise no check boxes exist and isChbInternTransSelected stays false.
			if (linkedAccountTypes != null && linkedAccountTypes.size() > 0
					&& linkedClientCodes != null
					&& linkedClientCodes.size() > 0 && accountTypes != null
					&& accountTypes.size() > 0) {
				// A row with any null or empty value is skipped, so it gets no check box and
				// leaves a gap between list positions and check box positions.
				for (int i = 0; i < linkedAccountTypes.size(); i++) {
					String linkedAccountType = (String) linkedAccountTypes
							.get(i);
					String linkedClientCode = (String) linkedClientCodes.get(i);
					String accountType = (String) accountTypes.get(i);
					if (linkedAccountType == null
							|| linkedAccountType.equals("")
							|| linkedClientCode == null
							|| linkedClientCode.equals("") || accountType == null
							|| accountType.equals(""))
						continue;
					
					selfTransferPanel = new JPanel();
					selfTransferPanelLabel = new JPanel();
					// The box is first labelled with the bare template and then relabelled with
					// the translated linked account type put in as the argument.
					selfTransferCheckBox = new JCheckBox(translator.t(this.internalTransferText), false);
					selfTransferCheckBox.setText(translator.t(this.internalTransferText, translator.t(linkedAccountType)));
					// The listener goes through the static forwardActionPerformed to
					// updateInternalTransferSelection, which makes the boxes behave as a
					// single-choice group.
					selfTransferCheckBox.addActionListener(new ActionListener() {
						public final void actionPerformed(ActionEvent e) {
							forwardActionPerformed(PanelClientFundSet.this, e);
						}
					});
					selfTransferPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					selfTransferPanel.add(selfTransferCheckBox);
					
					// A blank label fills the label column so the check box row stays aligned with
					// the other rows.
					dummySelfTransferLabel = new JLabel(" ");
					selfTransferPanelLabel.setLayout(new FlowLayout(FlowLayout.RIGHT));
					selfTransferPanelLabel.add(dummySelfTransferLabel);
					
					// the check box is only shown when internal transfer is the only option or for the default applets
					if (internalOnly || !(controlManager.getApplet().isHorizon()
							|| controlManager.getApplet().isTradeSquare()
							|| controlManager.getApplet().isTKPB()
							|| controlManager.getApplet().isLEOSET()
							|| controlManager.getApplet().isTXSpeed()
							|| controlManager.getApplet().isEFX())) {
						maxLabelWidth = Math.max(textWidth(dummySelfTransferLabel), maxLabelWidth);
						labelsPanel.add(selfTransferPanelLabel);
						fieldsPanel.add(selfTransferPanel);
					}
					// The box is recorded even when it is not added to the form; a hidden box is
					// never ticked by the user, so it never switches the submit path.
					internalTransferCheckBoxes.add(selfTransferCheckBox);
				}
			}
		}

		// Example: if the widest label measures 120 px, each label panel is 130×25 and each field
		// panel is 170×25.
		Dimension labelPanelSize = new Dimension(maxLabelWidth + 10, 25);
		Dimension fieldPanelSize = new Dimension(170, 25);
		firstRowPanel.setPreferredSize(labelPanelSize);
		secondRowPanel.setPreferredSize(fieldPanelSize);
		if (bankNameLabelPanel != null)
			bankNameLabelPanel.setPreferredSize(labelPanelSize);
		if (bankNamePanel != null)
			bankNamePanel.setPreferredSize(fieldPanelSize);
		if (bankBranchLabelPanel != null)
			bankBranchLabelPanel.setPreferredSize(labelPanelSize);
		if (bankBranchPanel != null)
			bankBranchPanel.setPreferredSize(fieldPanelSize);
		if (beneficiaryLabelPanel != null)
			beneficiaryLabelPanel.setPreferredSize(labelPanelSize);
		if (beneficiaryPanel != null)
			beneficiaryPanel.setPreferredSize(fieldPanelSize);
		if (bankAccountLabelPanel != null)
			bankAccountLabelPanel.setPreferredSize(labelPanelSize);
		if (bankAccountPanel != null)
			bankAccountPanel.setPreferredSize(fieldPanelSize);
		if (swiftLabelPanel != null)
			swiftLabelPanel.setPreferredSize(labelPanelSize);
		if (swiftPanel != null)
			swiftPanel.setPreferredSize(fieldPanelSize);
		amountLabelPanel.setPreferredSize(labelPanelSize);
		amountPanel.setPreferredSize(fieldPanelSize);
		minAmountLabelPanel.setPreferredSize(labelPanelSize);
		minAmountPanel.setPreferredSize(fieldPanelSize);
		if (selfTransferPanelLabel != null)
			selfTransferPanelLabel.setPreferredSize(labelPanelSize);
		if (selfTransferPanel != null)
			selfTransferPanel.setPreferredSize(fieldPanelSize);

		// labelsPanel and fieldsPanel sit side by side, so row i of each column forms one visual
		// row.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.add(labelsPanel);
		contentPanel.add(fieldsPanel);
		this.add(contentPanel);
		errorLabel.setForeground(Color.red);
		this.add(errorLabel);
		this.add(buttonPanel);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(submitButton);
		submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSubmit_actionPerformed(e);
			}
		});
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		// Only keyReleased is used, so the field's text already contains the keystroke when
		// reformatting runs.
		amountField.addKeyListener(new KeyListener() {
			public final void keyPressed(KeyEvent arg0) {
			}

			public final void keyReleased(KeyEvent keyevent) {
				txtAmount_keyReleased(keyevent);
			}

			public final void keyTyped(KeyEvent arg0) {
			}
		});
		
		// Only the widgets are hidden; their row panels stay in the layout. Submit remains
		// disabled until updateInternalTransferSelection sees a ticked box.
		if (internalOnly) {
			bankNameLabel.setVisible(false);
			bankBranchLabel.setVisible(false);
			beneficiaryLabel.setVisible(false);
			swiftLabel.setVisible(false);
			bankAccountLabel.setVisible(false);
			bankNameField.setVisible(false);
			bankBranchField.setVisible(false);
			beneficiaryField.setVisible(false);
			swiftField.setVisible(false);
			bankAccountField.setVisible(false);
			submitButton.setEnabled(false);
		}
	}

	/**
	 * Returns the pixel width of the label's current text in its current font; it is used only to
	 * size the label column.
	 */
	private int textWidth(JLabel label) {
		FontMetrics fm = label.getFontMetrics(label.getFont());
		return fm.stringWidth(label.getText());
	}

	/**
	 * Any code other than EUR, GBP or JPY, including an unknown one, maps to "US Dollars"; a null
	 * argument throws on equals.
	 */
	private String currencyName(String currCode) {
		if (currCode.equals("EUR"))
			return "Euros";
		else if (currCode.equals("GBP"))
			return "British Pounds";
		else if (currCode.equals("JPY"))
			return "Japanese Yens";
		else
			return "US Dollars";
	}
	
	/**
	 * Checks run in this order: name, branch, SWIFT, account. The first missing value shows an
	 * error popup, focuses that field and returns false. The flag conditions match the ones that
	 * added each row in jbInit, so only displayed fields are required, and the beneficiary is
	 * never checked.
	 */
	private boolean validateBankDetails() {
		if ((controlManager.getFunctionCtrl().getBoolean("isEnableDefaultBankInfoWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankInfoOnlyWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection"))
				&& bankNameField.getText().length() <= 0) {
			MessagePopup mp = new MessagePopup(this.getParent(), translator.t("Error"),
					translator.t("Please provide the Bank Name."), -1, translator, null, 1);
			mp.show();
			bankNameField.requestFocus();
			return false;
		} 
		
		if (controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection")
				&& bankBranchField.getText().length() <= 0) {
			MessagePopup mp = new MessagePopup(this.getParent(), translator.t("Error"),
					translator.t("Please provide the Bank Branch."), -1, translator, null, 1);
			mp.show();
			bankBranchField.requestFocus();
			return false;
		}

		if ((controlManager.getFunctionCtrl().getBoolean(
				"isEnableSWIFTWithdrawal") || controlManager
				.getFunctionCtrl().getBoolean(
						"isEnableDefaultBankInfoWithdrawal"))
				&& swiftField.getText().length() <= 0) {
			MessagePopup mp = new MessagePopup(this.getParent(), translator.t("Error"),
					translator.t("Please provide the SWIFT Code."), -1, translator, null, 1);
			mp.show();
			swiftField.requestFocus();
			return false;
		} 
		
		if ((controlManager.getFunctionCtrl().getBoolean(
				"isEnableSWIFTWithdrawal") || controlManager
				.getFunctionCtrl().getBoolean(
						"isEnableDefaultBankInfoWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankInfoOnlyWithdrawal")
				|| controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection"))
				&& bankAccountField.getText().length() <= 0) {
			MessagePopup mp = new MessagePopup(this.getParent(), translator.t("Error"),
					translator.t("Please provide the Bank Account No."), -1, translator, null, 1);
			mp.show();
			bankAccountField.requestFocus();
			return false;
		} 

		return true;
	}
	
	/**
	 * The amount must pass UtilWorker.isValidNumber, parse with a default-locale DecimalFormat, be
	 * at least minAmount, have no more fraction digits than the currency's calcDecimal, and not
	 * exceed variationMargin. isInternal only chooses which minimum-amount message is shown. Every
	 * failure shows a popup and returns false.
	 */
	private boolean validateAmount(boolean isInternal) {
		String amountStr = amountField.getText();
		if (!UtilWorker.isValidNumber(amountStr)) {
			logger
					.log(
							Level.WARNING,
							"isWithdrawalAmountValid - Val_Invalid_Amount_Enter_Again");
			MessagePopup mp = new MessagePopup(this.getParent(), translator
					.t("Error"), translator
					.t("Val_Invalid_Amount_Enter_Again"),
					-1, translator, null, 1);
			mp.show();
			return false;
		}

		String parseStr;
		try {
			// Parsing removes grouping: "1,234.50" becomes the Number 1234.5, whose toString
			// "1234.5" feeds BigDecimal, so trailing fraction zeros do not count toward the scale.
			DecimalFormat df = new DecimalFormat();
			parseStr = df.parse(amountStr).toString();
		} catch (Exception e) {
			logger
					.log(
							Level.WARNING,
							"isWithdrawalAmountValid - Val_Invalid_Amount_Enter_Again");
			MessagePopup mp = new MessagePopup(this.getParent(), translator
					.t("Error"), translator
					.t("Val_Invalid_Amount_Enter_Again"),
					-1, translator, null, 1);
			mp.show();
			return false;
		}

		if (parseStr == null || parseStr.length() <= 0) {
			MessagePopup mp = new MessagePopup(this.getParent(), translator
					.t("Error"), translator
					.t("Val_Enter_Amount_For_Withdrawal"),
					-1, translator, null, 1);
			mp.show();
			return false;
		}

		try {
			BigDecimal amount = new BigDecimal(parseStr);

			if (amount.compareTo(minAmount) < 0) {
				String symbol = controlManager.getBranchCurrency().getSymbol();
				MessagePopup mp = new MessagePopup(this.getParent(), translator
						.t("Error"), translator.t(
						isInternal ? "Val_Internal_Transfer_Min"
								: "Val_Amount_Must_Greater_Min",
						symbol + Helper.format("", minAmount)),
						-1, translator, null, 1);
				mp.show();
				return false;
			}
			
			// Check decimal
			if (amount.scale() > controlManager.getBranchCurrency().getCalcDecimal()) {
				MessagePopup mp = new MessagePopup(this.getParent(), translator
						.t("Error"), translator
						.t("Invalid decimal number"), 
						-1, translator, null, 1);
				mp.show();
				return false;
			}
			
			// variationMargin is the value refresh last computed, or the constructor's value if no
			// PL change has arrived yet.
			if (amount.compareTo(variationMargin) > 0) {
				MessagePopup mp = new MessagePopup(this.getParent(), translator
						.t("Error"), translator
						.t("Val_Withdrawal_Greater_Than_VM"),
						-1, translator, null, 1);
				mp.show();
				return false;
			}
			return true;
		} catch (Exception e) {
			logger.log(Level.INFO, "catched exception", e);
			MessagePopup mp = new MessagePopup(this.getParent(), translator
					.t("Error"), translator
					.t("Val_Invalid_Amount_Enter_Again"),
					-1, translator, null, 1);
			mp.show();
			return false;
		}
	}

	/**
	 * A ticked transfer box or internal-only mode sends the request to internalTransfer; otherwise
	 * the amount is withdrawn to the bank.
	 */
	public void btnSubmit_actionPerformed(ActionEvent e) {
		if (isChbInternTransSelected() || internalOnly)
			internalTransfer();
		else
			submitWithdrawal();
	}
	
	/**
	 * Returns false when the list was never created, which happens when the internal transfer flag
	 * is off.
	 */
	public boolean isChbInternTransSelected() {
		if (internalTransferCheckBoxes == null)
			return false;
		
		for (int i = 0; i < internalTransferCheckBoxes.size(); i++) {
			if (((JCheckBox)internalTransferCheckBoxes.get(i)).isSelected())
				return true;
		}
		
		return false;
	}

	/**
	 * Validation comes first and puts focus back on the failing field. The amount is then parsed
	 * again the same way, confirmed in a popup, and sent through AccountWorker.withdraw; the
	 * translated status is shown in a final popup.
	 */
	private void submitWithdrawal() {
		AccountWorker accountWorker = new AccountWorker(controlManager);

		if (!validateAmount(false)) {
			amountField.requestFocus();
			return;
		}
		
		if (!validateBankDetails())
			return;

		try {
			DecimalFormat df = new DecimalFormat();

			BigDecimal amount = new BigDecimal(df.parse(amountField.getText())
					.toString());

			// Only the first true flag is used, in this priority: default bank info, bank info
			// only, SWIFT, bank selection. The result is caret-separated key=value pairs, for
			// example "SWIFTCode=X^SWIFTAcc=Y", and it stays null when no flag is set.
			String bankDetails = null;
			if (controlManager.getFunctionCtrl().getBoolean("isEnableDefaultBankInfoWithdrawal"))
				bankDetails = "BankName=".concat(bankNameField.getText())
					.concat("^Beneficiary=").concat(beneficiaryField.getText())
					.concat("^SWIFTCode=").concat(swiftField.getText())
					.concat("^SWIFTAcc=").concat(bankAccountField.getText());
			else if (controlManager.getFunctionCtrl().getBoolean("isEnableBankInfoOnlyWithdrawal"))
				bankDetails = "BankName=".concat(bankNameField.getText())
					.concat("^SWIFTCode=").concat(swiftField.getText())
					.concat("^SWIFTAcc=").concat(bankAccountField.getText());
			else if (controlManager.getFunctionCtrl().getBoolean("isEnableSWIFTWithdrawal"))
				bankDetails = "SWIFTCode=".concat(swiftField.getText())
				.concat("^SWIFTAcc=").concat(bankAccountField.getText());
			else if (controlManager.getFunctionCtrl().getBoolean("isEnableBankWithdrawalSelection"))
				bankDetails = "BankName=".concat(bankNameField.getText())
				.concat("^BankBranch=").concat(bankBranchField.getText())
				.concat("^BankAccount=").concat(bankAccountField.getText());

			// setScale without a rounding mode only raises the scale here, because validateAmount
			// already rejected any amount with more decimals than calcDecimal; for example, 10.5
			// with calcDecimal 2 displays as 10.50.
			MessagePopup mp = new MessagePopup(Helper.findParentFrame(this),
					translator.t("Margin Withdrawal"), "<"
							+ clientCode
							+ " "
							+ translator.t("Withdraw")
							+ " "
							+ controlManager.getBranchCurrency().getSymbol()
							+ Helper.format("", amount.setScale(controlManager
									.getBranchCurrency().getCalcDecimal()))
							+ ">  " + translator.t("Val_Confirm_withdrawal"),
					2, translator);
			mp.show();

			// Declining the confirmation leaves the dialog open with the entered values intact.
			if (!mp.isOK()) {
				return;
			}

			if (submitting) {
				Helper.disposeParentDialog(this);
				return;
			}

			submitting = true;
			int ret = accountWorker.withdraw(controlManager.getSessionID(),
					controlManager.isAgent(), clientCode, controlManager
							.getBranchCode(), amount, bankDetails);
			// Success is detected by comparing the status text with the translated "Success", so
			// both depend on the same translator.
			String msg = StatusMessageConst.getClientFundSetDesc(translator,
					ret);

			// On success the dialog is disposed and the PL listener removed, and the result popup
			// is still shown afterward, attached to the parent frame.
			if (msg.equals(translator.t("Success"))) {
				Helper.disposeParentDialog(this);
				this.finalize();
			} else {
				submitting = false;
			}
			mp = new MessagePopup(Helper.findParentFrame(this), translator
					.t("Margin Withdrawal"), StatusMessageConst
					.getClientFundSetDesc(translator, ret),
					-1, translator, null, 1);
			mp.show();
			
		} catch (FXConnectionException e1) {
			logger.log(Level.WARNING, "FXConnectionException in withdrawAmount",
					e1);
			Helper.disposeParentDialog(this);
			Helper.popupLostAppServerMessage(this, translator);
		} catch (Exception e1) {
			logger.log(Level.WARNING, "Exception in withdrawAmount", e1);
			e1.printStackTrace();
		} finally {
			submitting = false;
		}
	}
	
	/**
	 * Follows the same sequence as submitWithdrawal with the internal minimum message and no bank
	 * checks. It also needs a ticked box, and the confirmation text is built from the three lists
	 * at selectedTransferIndex.
	 */
	public void internalTransfer() {
		AccountWorker accountWorker = new AccountWorker(controlManager);

		if (!validateAmount(true)) {
			amountField.requestFocus();
			return;
		} else if (selectedTransferIndex == -1)
			return;

		try {
			DecimalFormat df = new DecimalFormat();

			BigDecimal amount = new BigDecimal(df.parse(amountField.getText())
					.toString());

			MessagePopup mp;
			// For the six applet types the account types are translated, and a translated "To" is
			// appended after the target only when the language code is "ja"; the other wording
			// uses the raw account type strings.
			if (controlManager.getApplet().isHorizon()
					|| controlManager.getApplet().isTradeSquare()
					|| controlManager.getApplet().isLEOSET()
					|| controlManager.getApplet().isTKPB()
					|| controlManager.getApplet().isTXSpeed()
					|| controlManager.getApplet().isEFX()) {
				mp = new MessagePopup(Helper.findParentFrame(this), translator
						.t(internalTransferText, translator
								.t((String) linkedAccountTypes
										.get(selectedTransferIndex))), clientCode
						+ "("
						+ translator.t((String) accountTypes
								.get(selectedTransferIndex)) + ") "
						+ translator.t("To_InternalTransfer") + " "
						+ (String) linkedClientCodes.get(selectedTransferIndex)
						+ "("
						+ translator
								.t((String) linkedAccountTypes
										.get(selectedTransferIndex)) + ")"
						+ (translator.getLangCode().equals("ja") ? translator.t("To") : "")
						+ controlManager.getBranchCurrency().getSymbol()
						+ Helper.format("", amount.setScale(controlManager
								.getBranchCurrency().getCalcDecimal()))
						+ "  " + translator.t("Confirm_InternalTransfer") + "?",
						2, translator);
			} else {
				mp = new MessagePopup(Helper.findParentFrame(this), translator
						.t(internalTransferText, translator
								.t((String) linkedAccountTypes
										.get(selectedTransferIndex))), "<"
						+ clientCode
						+ "("
						+ ((String) accountTypes.get(selectedTransferIndex))
						+ ") "
						+ translator.t("To")
						+ " "
						+ (String) linkedClientCodes
								.get(selectedTransferIndex)
						+ "("
						+ ((String) linkedAccountTypes
								.get(selectedTransferIndex)) + ")" + ">  "
						+ controlManager.getBranchCurrency().getSymbol()
						+ Helper.format("", amount.setScale(controlManager
								.getBranchCurrency().getCalcDecimal()))
						+ "  " + translator.t("Confirm") + "?",
						2, translator);
			}
			mp.show();

			if (!mp.isOK()) {
				return;
			}

			if (submitting) {
				Helper.disposeParentDialog(this);
				return;
			}

			submitting = true;
			// The server receives the linked account type at the selected position, not the linked
			// client code, together with this panel's client code.
			int ret = accountWorker
					.transfer(controlManager.getSessionID(), controlManager
							.isAgent(), clientCode, controlManager
							.getBranchCode(), (String) linkedAccountTypes
							.get(selectedTransferIndex), amount);

			String msg = StatusMessageConst
					.getClientFundSetDesc(translator, ret);
			if (msg.equals(translator.t("Success"))) {
				Helper.disposeParentDialog(this);
				this.finalize();
			} else {
				submitting = false;
			}
			mp = new MessagePopup(Helper.findParentFrame(this), translator
					.t(internalTransferText,
							translator.t((String) linkedAccountTypes
									.get(selectedTransferIndex))), StatusMessageConst
					.getClientFundSetDesc(translator, ret), 
							-1, translator, null, 1);
			mp.show();
		} catch (FXConnectionException e1) {
			logger.log(Level.WARNING, "FXConnectionException in internalTransfer",
					e1);
			Helper.disposeParentDialog(this);
			Helper.popupLostAppServerMessage(this, translator);
		} catch (Exception e1) {
			logger.log(Level.WARNING, "Exception in internalTransfer", e1);
			e1.printStackTrace();
		} finally {
			submitting = false;
		}
	}

	/**
	 * Closing the dialog also unregisters the PL listener through finalize.
	 */
	public void btnCancel_actionPerformed(ActionEvent e) {
		Helper.disposeParentDialog(this);
		this.finalize();
	}

	/**
	 * Regroups the integer part as the user types and moves the caret past any separator that was
	 * added or removed. noOfChar is the text length before the keystroke: one less than now after
	 * a digit, one more after Backspace or Delete. Any other key leaves the text alone.
	 */
	public void txtAmount_keyReleased(KeyEvent keyevent) {
		String orgAmt = amountField.getText();

		int noOfChar = 0;
		int plusMinusOne = 0;

		// ignore text that is not a number
		if (!UtilWorker.isValidNumber(orgAmt))
			return;

		if (keyevent.getKeyChar() >= '0' && keyevent.getKeyChar() <= '9') {
			// key in a number
			noOfChar = orgAmt.length() - 1;
		} else if (keyevent.getKeyCode() == KeyEvent.VK_BACK_SPACE
				|| keyevent.getKeyCode() == KeyEvent.VK_DELETE) {
			// delete a number
			noOfChar = orgAmt.length() + 1;
		} else {
			return;
		}

		try {
			int caretPos = amountField.getCaretPosition();
			int dotPos = -1;
			// The loop scans from right to left and overwrites dotPos at each '.', so it ends on
			// the leftmost point.
			for (int cnt = orgAmt.length(); cnt-- > 0; ) {
				if (orgAmt.substring(cnt, cnt + 1).equals(".")) {
					dotPos = cnt;
				}
			}

			String newAmt = orgAmt;
			// Reformatting happens only when the caret is in the integer part, because formatting
			// would drop fraction zeros the user is still typing; for example, "1.50" would become
			// "1.5".
			if (dotPos < 0 || caretPos <= dotPos) {
				DecimalFormat df = new DecimalFormat();
				Number n;
				df.setMaximumFractionDigits(8);
				n = df.parse(newAmt);
				newAmt = df.format(n);
				amountField.setText(newAmt);
			}

			// Example: typing 4 into "123" gives noOfChar 3 and reformatted "1,234" of length 5 =
			// noOfChar+2, so the caret moves from 4 to 5. Backspacing "1,234" to "1,23" gives
			// noOfChar 5 and "123" of length 3 = noOfChar-2, so the caret moves from 4 to 3.
			if (newAmt.length() == noOfChar + 1) {
				amountField.setCaretPosition(caretPos + plusMinusOne);
			} else if (newAmt.length() == noOfChar + 2) {
				amountField.setCaretPosition(caretPos + plusMinusOne + 1);
			} else if (newAmt.length() == noOfChar - 2) {
				amountField.setCaretPosition(caretPos + plusMinusOne - 1);
			} else {
				amountField.setCaretPosition(caretPos + plusMinusOne);
			}
		} catch (Exception e) {
			logger.info("Margin Out invalid integer");
		}
	}

	/**
	 * Called directly on success and cancel to remove the PL listener; a Throwable from
	 * super.finalize is logged and also skips the removal.
	 */
	@Override
	public void finalize() {
		try {
			super.finalize();
			controlManager.removePLListener(this);
		} catch (Throwable e2) {
			logger.log(Level.WARNING, "Err in finalize", e2);
		}
	}

	/**
	 * For an agent, the result holds only the orders whose client code matches, collected in
	 * reverse list order, and it stays empty with a warning if the client is not activated. For a
	 * non-agent, the list returned by getOutstandingOrderList is itself cast and returned.
	 */
	private ArrayList getOutstandingOrders(String clientCode) {

		ArrayList outstandingOrders = new ArrayList();
		List clientOutstandingOrders = null;

		if (controlManager.isAgent()) {
			if (controlManager.isActivatedClient(clientCode)) {
				clientOutstandingOrders = controlManager
						.getOutstandingOrderList();
				FXOrder order = null;
				for (int i = clientOutstandingOrders.size() - 1; i >= 0; i--) {
					order = (FXOrder) clientOutstandingOrders.get(i);
					if (order.getClientCode().equals(clientCode))
						outstandingOrders.add(order);
				}
			} else {
				logger
						.warning("retrieve non-acitivated client account in margin out");
			}
		} else {
			outstandingOrders = (ArrayList) controlManager
					.getOutstandingOrderList();
		}

		return outstandingOrders;
	}

	/**
	 * Recomputes necessary margin from the product parameters and this client's outstanding
	 * orders, builds the account summary with the client's total floating P&L, and keeps only its
	 * variation margin. On any exception the previous variationMargin stays in effect. The method
	 * is synchronized, so two refreshes never interleave.
	 */
	public synchronized void refresh() {
		try {
			FXClientAccount clientAccount = controlManager
					.getClientAccount(clientCode);
			BigDecimal necessaryMargin = FXCalcManager.getNecessaryMargin(
					clientCode, (ArrayList) controlManager.getProductParamList(),
					getOutstandingOrders(clientCode), controlManager
							.getBranchCurrency());
			FXClientAccountSummary clientAccountSummary = FXCalcManager
					.getClientAccountSummary(clientAccount, controlManager
							.getPLManager().getClientTotalFPL(clientCode),
							necessaryMargin);
			variationMargin = new BigDecimal(clientAccountSummary.getVariationMargin().toString());
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in refresh(List streamProductTradingList)", e);
		}
	}
	
	/**
	 * Ticking a box disables the bank widgets, switches the labels to transfer wording, unticks
	 * every other box and stores the ticked box's position, so at most one box stays selected.
	 * Unticking the last box disables Submit in internal-only mode, or otherwise restores the
	 * withdrawal widgets and wording.
	 */
	private void updateInternalTransferSelection(ActionEvent arg0) {
		if (isChbInternTransSelected()) {
			bankNameLabel.setEnabled(false);
			bankBranchLabel.setEnabled(false);
			beneficiaryLabel.setEnabled(false);
			swiftLabel.setEnabled(false);
			bankAccountLabel.setEnabled(false);
			
			bankNameField.setEnabled(false);
			bankBranchField.setEnabled(false);
			swiftField.setEnabled(false);
			bankAccountField.setEnabled(false);

			amountLabel.setText(translator.t(
					transferAmountText,
					translator.t(controlManager.getBranchCurrency()
							.getDescription()))
					+ ": ");
			minAmountLabel.setText(translator.t("Minimum Transfer Amount",
					currencyName(controlManager.getBranchCurrency()
							.getDescription())) + ": ");
			
			for (int i = 0; i < internalTransferCheckBoxes.size(); i++) {
				if (((JCheckBox)arg0.getSource()).equals((JCheckBox)internalTransferCheckBoxes.get(i))) {
					((JCheckBox)arg0.getSource()).setSelected(true);
					selectedTransferIndex = i;
				} else
					((JCheckBox)internalTransferCheckBoxes.get(i)).setSelected(false);
			}
			submitButton.setEnabled(true);
		} else {
			if (internalOnly) {
				submitButton.setEnabled(false);
			} else {
				bankNameLabel.setEnabled(true);
				bankBranchLabel.setEnabled(true);
				beneficiaryLabel.setEnabled(true);
				swiftLabel.setEnabled(true);
				bankAccountLabel.setEnabled(true);
	
				bankNameField.setEnabled(true);
				bankBranchField.setEnabled(true);
				swiftField.setEnabled(true);
				bankAccountField.setEnabled(true);
	
				amountLabel.setText(translator.t(
						withdrawalAmountText,
						translator.t(controlManager.getBranchCurrency()
								.getDescription()))
						+ ": ");
				minAmountLabel.setText(translator.t("Minimum Withdrawal Amount",
						currencyName(controlManager.getBranchCurrency()
								.getDescription()))
						+ ": ");
			}
		}
	}
	
	/**
	 * Clears all four lists before the lookup, so a failure partway through leaves only the rows
	 * read so far. When isForexBranchHide is true, rows whose linked type is "Forex" are dropped.
	 */
	private  void loadInternalTransferLinks() {
		AccountWorker accountWorker = new AccountWorker(controlManager);
		try {
			String linkedAccountType; String linkedClientCode; String accountType;
			internalTransferCheckBoxes = new ArrayList();
			linkedAccountTypes = new ArrayList();
			linkedClientCodes = new ArrayList();
			accountTypes = new ArrayList();

			FXResultSet rs = accountWorker.checkInternTransfer(controlManager
					.getSessionID(), clientCode, controlManager
					.getBranchCode());
			while (rs.next()) {
				linkedAccountType = rs.getString("sLinkedAccountType");
				linkedClientCode = rs.getString("sLinkedClientCode");
				accountType = rs.getString("sAccountType");
				
				if (controlManager.isForexBranchHide()
						&& linkedAccountType.equals("Forex"))
					continue;
				
				linkedAccountTypes.add(linkedAccountType);
				linkedClientCodes.add(linkedClientCode);
				accountTypes.add(accountType);
			}
		} catch (FXConnectionException e) {
			logger.log(Level.WARNING,
					"FXConnectionException in checkInternalLink", e);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in checkInternalLink", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Each PL change notification triggers a full margin recalculation for this client.
	 */
	public void onOrderPLChange() {
		refresh();
	}
	
	/**
	 * Applies only when the client record is an FXClientEx. Each column is read in its own try
	 * block, so a missing or null column leaves just that field unchanged. The beneficiary uses
	 * sBeneficiaryName when that column exists and is set, and otherwise first and last name
	 * joined by a space.
	 */
	private void loadDefaultBankAccountInstruction() {
		FXClient fxClient = controlManager.getClient(clientCode);
		if (fxClient instanceof FXClientEx) {
			FXClientEx fXClientEx = (FXClientEx)fxClient;
			try { if (!fXClientEx.getFXRowSet().isNull("sBankName"))
					bankNameField.setText(fXClientEx.getFXRowSet().getString("sBankName")); } 
			catch (FXFieldNotFoundException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBankName", ex); } 
			catch (ArrayIndexOutOfBoundsException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBankName", ex); }

			try { if (!fXClientEx.getFXRowSet().isNull("sBranchName"))
					bankBranchField.setText(fXClientEx.getFXRowSet().getString("sBranchName")); } 
			catch (FXFieldNotFoundException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBranchName", ex); }
			catch (ArrayIndexOutOfBoundsException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBranchName", ex); }

			try { if (fXClientEx.getFXRowSet().containsColumn("sBeneficiaryName")
						&& !fXClientEx.getFXRowSet().isNull("sBeneficiaryName"))
					beneficiaryField.setText(fXClientEx.getFXRowSet().getString("sBeneficiaryName")); 
				else if (!fXClientEx.getFXRowSet().isNull("sFirstName")
						&& !fXClientEx.getFXRowSet().isNull("sLastName"))
					beneficiaryField.setText(fXClientEx.getFXRowSet().getString("sFirstName") + " "
							+ fXClientEx.getFXRowSet().getString("sLastName")); }
			catch (FXFieldNotFoundException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sFirstName & sLastName", ex); }
			catch (ArrayIndexOutOfBoundsException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sFirstName & sLastName", ex); }

			try { if (!fXClientEx.getFXRowSet().isNull("sBankAccNum"))
					bankAccountField.setText(fXClientEx.getFXRowSet().getString("sBankAccNum")); } 
			catch (FXFieldNotFoundException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBankAccNum", ex); }
			catch (ArrayIndexOutOfBoundsException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBankAccNum", ex); }

			try {  if (!fXClientEx.getFXRowSet().isNull("sBankTransCode"))
					swiftField.setText(fXClientEx.getFXRowSet().getString("sBankTransCode")); }
			catch (FXFieldNotFoundException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBankTransCode", ex); }
			catch (ArrayIndexOutOfBoundsException ex) { logger.log(Level.WARNING, "PanelClienFundSet - FXFieldNotFoundException:sBankTransCode", ex); }
		}
	}

    /**
     * A static bridge that lets the anonymous check-box listeners reach the private
     * updateInternalTransferSelection on the given panel.
     */
    static final void forwardActionPerformed(PanelClientFundSet that, ActionEvent e) {
        that.updateInternalTransferSelection(e);
    }

}
