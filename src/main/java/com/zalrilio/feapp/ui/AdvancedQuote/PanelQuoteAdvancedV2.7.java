package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PanelQuoteAdvancedV2 extends JPanel implements StreamProductTradingListener, IFXPanelEx
{
	private Logger logger = Logger.getLogger("PaneQuoteAdvanced");
	
	private ControlManager controlManager;
	
	private String description;
	
	private RS rs;
	
	/**
	 * Current selected market code.
	 */
	private int marketCode = -1;
	
	/**
	 * Client code (for use in agent mode).
	 */
	private String clientCode="", auxiliaryCode="";
	
	private boolean stateFlag;
	
	private QuoteAdvancedPrice quotePrice;
	
	private long quoteServerId;
	
	private boolean pendingFlag = false;
	
	private String messageText = "";
	
	private HashMap productParamMap = new HashMap();
	
	private int replyStatus=3;
	
	/**
	 * User preference for whether to show the confirm button.
	 */
	private int confirmMode = 1;
	
	private Font normalFont,boldFont,largeFont,smallFont;
	
	/**
	 * Model of the client combo box.
	 */
	private ComboBoxModelList clientListModel;
	private JComboBox cboClient;
	
	/**
	 * Model of the product combo box.
	 */
	private ComboBoxModelList productListModel;
	
	private ComboBoxModelList viewQuoteListModel;
	private JComboBox cboProduct;
	private JPanel panelQuote;
	private JLabel infoLabel;
	
	private JButton sellButton, buyButton, dealButton;
	
	JLabel downArrowLabel = new JLabel(QuoteHelper.getImageIcon(
					      getClass(),
					      "com/zalrilio/feapp/images/quote/Down12.gif"));
	JLabel upArrowLabel = new JLabel(QuoteHelper.getImageIcon(
					      getClass(),
					      "com/zalrilio/feapp/images/quote/Up12.gif"));
	JLabel blankLabel = new JLabel(QuoteHelper.getImageIcon(
					      getClass(),
					      "com/zalrilio/feapp/images/quote/Transparent12.gif"));
	JLabel spacerLabel = new JLabel(QuoteHelper.getImageIcon(
					      getClass(),
					      "com/zalrilio/feapp/images/quote/Transparent12.gif"));
	
	private JLabel lotSizeLabel;
	private LotSpinField lotSpinField;
	
	private JCheckBoxMenuItem floatMenuItem;
	private JPopupMenu popupMenu;
	
	private boolean productsAvailable=false, clientsAvailable=false;
	private String savedClientCode="";
	
	private boolean quoteOnlyMode = false;
	
	private HashMap attrMap = null;
	
	private int _m_bBidKSign = 0;
	private int _m_bAskKSign = 0;

	private boolean bidTradable = false;
	private boolean askTradable = false;
	private boolean bidActive = false;
	private boolean askActive = false;
	private BigDecimal bidPrice;
	private boolean priceChanged;
	
	private BigDecimal askPrice;
	private int lotSize;
	
	private boolean firstUpdate = true;
	
	/**
	 * Restores the panel's saved user settings.
	 */
	public void initLayout(UserConfigHandler aUsrProfile, String profileName)
	{
		if(aUsrProfile == null)
			return;
		
		// Starts from market 0 so that a missing or unparsable profile value still leaves a usable
		// market code.
		marketCode = 0;
		String aMarketCode = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CURRENCY", profileName);
		try
		{
			marketCode = Integer.parseInt(aUsrProfile.getProperty(aMarketCode, "0"));
		}
		catch(Exception e)
		{
			this.marketCode = 0;
			this.logger.log(Level.WARNING, "Err in initLayout - get marketcode - set to 0", e);
		}

		aMarketCode = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_LOT_SIZE", profileName);
		int aLotSize = 0;
		try
		{
			// An empty preference means lot size 0. V9 and the V9 white label always default to 1.
			// A value stored in the profile still overrides this default.
			String defaultValue = controlManager.getPreferences().getOrderSizeOE();
			if(defaultValue.equals(""))
				defaultValue = "0";
			if(controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel())
				if(!defaultValue.equals("1"))
					defaultValue = "1";
			
			aLotSize = Integer.parseInt(aUsrProfile.getProperty(aMarketCode, defaultValue));
		}
		catch (Exception e)
		{
			aLotSize = 0;
			this.logger.log(Level.WARNING, "Err in initLayout - get lotSize - set to 0", e);
		}
		finally
		{
			// Runs even when parsing failed, so the spin field shows 0 rather than a previous
			// value.
			if (lotSpinField != null)
				lotSpinField.setValue(aLotSize);
		}

		Font aDefFont = controlManager.getPreferences().getFontAQ();
		String aFontValue = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_FONT", profileName), "");

		String aCurLang = rs.getLangCode();
		Font aUserFnt = PanelConst.getFont(aCurLang, 0, 28);
		
		String aTestStr1 = rs.tLang(aCurLang, 
				"The quick brown fox jumps over the lazy dog. 1234567890");
		String aTestStr2 = rs.t("Bid") + rs.t("Ask") + rs.t("High Bid") + 
		rs.t("Low Bid") + rs.t("Lot Size") + rs.t("Chart") + 
		rs.t("Quote Reference") + rs.t("Advanced Quote") +
		rs.t("Config") + rs.t("Font") + rs.t("Float Window") + rs.t("N/A");

		String aTestStr = aTestStr1 + aTestStr2;
		
		int aUpTo = -1;
		try
		{
			// The test text mixes a sample sentence in the current language with the panel's own
			// translated labels, so a font is accepted only if it can render what this panel
			// actually shows.
			aUpTo = aDefFont.canDisplayUpTo(aTestStr);
		}
		catch(Exception e)
		{
		}
		
		boolean aDisplay = false;
		// canDisplayUpTo returns -1 when every character can be shown. A failed check leaves -1,
		// so a font whose test threw is also treated as able to display everything.
		if((aUpTo == -1) || (aUpTo == aTestStr.length()))
		{
			aDisplay = true;
		}
		
		if(aFontValue.length() > 0)	
		{
			try
			{
				// The saved font is stored as "name,style,size", for example "Dialog,1,14" for
				// bold 14 pt. A missing part or a non-numeric part throws, and the catch below
				// then leaves the current font unchanged.
				String[] aParts = aFontValue.split(",");
				String aFontName = aParts[0];
				int aFontStyle = Integer.parseInt(aParts[1]);
				int aFontSize = Integer.parseInt(aParts[2]);
				Font aFont = new Font(aFontName, aFontStyle, aFontSize);
				
				aUpTo = -1;
				try
				{
					aUpTo = aFont.canDisplayUpTo(aTestStr);
				}
				catch(Exception e)
				{
				}
				
				if((aUpTo == -1) || (aUpTo == aTestStr.length()))
				{
					setPanelFont(aFont);
				}
				else
				{
					// The saved font cannot render the test text. Quote-only mode always uses the
					// language font; otherwise the default font is kept if it passed the check.
					if (quoteOnlyMode)
						setPanelFont(aUserFnt);
					else
					setPanelFont(aDisplay?aDefFont:aUserFnt);
				}
			}
			catch(Exception e)
			{
				this.logger.log(Level.WARNING, "Err in initLayout - get font", e);
			}
		}
		else
		{
			try
			{
				if (quoteOnlyMode)
				setPanelFont(aUserFnt);
				else
				setPanelFont(aDisplay?aDefFont:aUserFnt);
			}
			catch(Exception e)
			{
				this.logger.log(Level.WARNING, "Err in initLayout - get font", e);
			}
		}
		
		savedClientCode = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CLIENT", profileName), "");
		clientCode = savedClientCode;
		
		boolean aFound = false;
		List aCur = clientListModel.getList();
		if(aCur.size() > 0)
		{
			clientsAvailable = true;
			if(clientCode.length() > 0)
			{
				// Searches from the end of the list. If the saved client is not in the list, the
				// code falls back to the first entry below.
				int aIdx = aCur.size();
				while(aIdx-->0)
				{
					Object o = aCur.get(aIdx);
					if(o != null && o.toString().equals(clientCode))
					{
						aFound = true;
						cboClient.setSelectedItem(o);
						break;
					}
				}
				if(!aFound)
				{
					clientCode = "";
				}
			}

			if(clientCode.length() <= 0)
			{
				// Reached when no client was saved or the saved one is gone. The first list entry
				// becomes the current client.
				clientCode = (String)clientListModel.getList().get(0).toString();
				cboClient.setSelectedIndex(0);
			}
		}
		else
		{
			clientsAvailable = false;
		}
				
		aFound = false;
		List aLstProd = productListModel.getList();
		if( (aLstProd!=null) && (controlManager.getProductParamList() != null) )
		{
			if( (aLstProd.size() == 0) || (controlManager.getProductParamList().size() == 0) )
			{
				productsAvailable = false;
			}
			else
			{
				productsAvailable = true;
				boolean aCondition = false;
				
				// Only the first parameter entry for the current market is checked. Visibility 1
				// or 3 lets the saved market be reselected. Any other value, or a failed read (0),
				// sends the code to the first-product fallback.
				for(int i = 0; i < controlManager.getProductParamList().size(); i++)
				{
					FXClientProductParamEx aParamEx = (FXClientProductParamEx)controlManager.getProductParamList().get(i);
					//check nVisibility
					if (aParamEx.getMarketCode() == this.marketCode)
					{
						int aVisible=0;
						try
						{
							aVisible = aParamEx.getFXRowSet().getInt("nVisibility");
						}
						catch(Throwable t)
						{
							this.logger.log(Level.WARNING, "Err in initLayout - set marketCode - check visibility", t);
						}
						if ( (aVisible == 1) || (aVisible == 3) )
						{
							aCondition = true;
						}
						break;
					}
				}
				
					if (aCondition)
					{
						int n = aLstProd.size();
						while(n-->0)
						{
							String aStr = (String)aLstProd.get(n);
							// Every product in the list must have an entry in productParamMap. A
							// missing entry makes getMarketCode throw out of initLayout.
							int aCurMarketCode = ((FXClientProductParamEx)productParamMap.get(aStr)).getMarketCode();
							if(aStr !=null && 
									aCurMarketCode == this.marketCode)
							{
								aFound = true;
								cboProduct.setSelectedIndex(n);
								break;
							}
						}
					}
					if(!aFound && productListModel.getList().size() > 0)
					{
						// The saved market is not selectable, so the market code switches to the
						// first product's market to keep it consistent with the combo selection.
						this.marketCode = ((FXClientProductParamEx)productParamMap.get(productListModel.getList().get(0))).getMarketCode();
						cboProduct.setSelectedIndex(0);
					}
			}
		}
		else
		{
			productsAvailable = false;
		}

		aFontValue = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "SHOW_CONFIRM_BUTTON", profileName),
				String.valueOf(controlManager.getPreferences().getConfirmAQ()));
		// Both settings are parsed without a guard. A non-numeric stored value makes parseInt
		// throw out of initLayout.
		confirmMode = Integer.parseInt(aFontValue);
		
		aFontValue = aUsrProfile.getProperty(UserConfigHandler.getKey("PANEL_SETTING", "REPLY_DISPRESS_STATUS", profileName),
				String.valueOf(controlManager.getPreferences().getReplyAQ()));
		replyStatus = Integer.parseInt(aFontValue);
		
		// Passing null rebuilds the description from the market, client and lot size, then
		// retitles the frames.
		setDescription(null);
	}
	
	public void setDescription(String description)
	{
		// Formats: quote-only " <pair>", agent " <client> <pair>@<lot>", and otherwise "
		// <pair>@<lot>". For example, " EUR/USD@1". Any failure, such as an unknown market, falls
		// back to the translated "Advanced Quote".
		if(description == null)
		{
			String aLotSize = "";
			try
			{
				FXCurrencyPair aCcy = controlManager.getFXCurrencyPair(marketCode);

				aLotSize = lotSpinField.getValue();
				if(quoteOnlyMode)
					description = " " + aCcy.getDescription();
				else
				if(controlManager.isAgent())
					description = " " + (String)clientCode + " " + aCcy.getDescription() + "@" + aLotSize;
				else
				description = " " + aCcy.getDescription() + "@" + aLotSize;
			}
			catch (Exception e)
			{
				description = rs.t("Advanced Quote");
			}
		}
		this.description = description;

		this.setTitle();
		// The go-to menu lists panels by description, so it must be rebuilt after every change.
		this.controlManager.getApplet().getMenu().refreshGoToMenu();
	}
	
	/**
	 * Get panel description.
	 */
	public String getDescription()
	{
		return this.description;
	}
	
	/**
	 * Sets the description as title of every frame showing this kind of panel
	 * with the same description.
	 */
	public void setTitle()
	{
		// Every frame holding a panel of this class with an equal description is retitled, both
		// internal and detached ones, not only this panel's own frame.
		List aList = this.controlManager.getApplet().getInternalFrameManager().getWorkerList();
		InternalFrameWorker aWorker;
		JInternalFrame jif;
		JFrame jf;
		IFXPanel aPanel;

		for(int i = 0; i < aList.size(); i++)
		{
			aWorker = (InternalFrameWorker)aList.get(i);
			aPanel = (IFXPanel)aWorker.getPanelMain();

			if(aPanel instanceof PanelQuoteAdvancedV2 && 
					this.description.equals(aPanel.getDescription()) )
			{
				jif = aWorker.getInternalFrame();
				if(jif != null)
					jif.setTitle(this.description);
				jf = aWorker.getFrame();
				if(jf != null)
					jf.setTitle(this.description);
			}
		}
	}
	
	/**
	 * Menu items "Config" and "Font".
	 */
	public ArrayList getSettingConfigList()
	{
		// Quote-only mode offers no Config or Font items. Callers receive null, not an empty list.
		if(quoteOnlyMode)
			return null;
		else
		{
		ArrayList list = new ArrayList();
		
		JMenuItem mnuItemConfig = new JMenuItem(this.rs.t("Config"));
		mnuItemConfig.addActionListener(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					mnuItemConfig_actionPerformed(e);
				}
			});
		
		JMenuItem mnuItemFont = new JMenuItem(this.rs.t("Font"));
		mnuItemFont.addActionListener(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					mnuItemFontChooser_actionPerformed(e);
				}
			});

		list.add(mnuItemConfig);
		list.add(mnuItemFont);
		return list;
	}
	}
	
	public void onDesktopFront(Object aeEvent)
	{
	}
	
	public void onOrderListChange()
	{
		try
		{
			refresh((List)null);
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Err in onOrderListChange - refresh", e);
			return;
		}
	}
	
	public void onAuthReply(List authReply)
	{
		try
		{
			refresh(authReply);
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Err in onAuthReply - refresh", e);
			return;
		}
	}
	
	public void onQuoteDataChange(List updateList)
	{
		try
		{
			refresh(updateList);
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Err in onQuoteDataChange - refresh", e);
			return;
		}
	}
	
	public void onQuoteServerLost()
	{
		// Clears the price and server id. The -1 id marks that no quote server is connected until
		// a resume refreshes the panel.
		quotePrice = null;
		quoteServerId = -1;
	}
	
	public void onQuoteServerResumeSuccess()
	{
		refresh(controlManager.getQSManager().getStreamProductTradingList());
	}
	
		public void onClientProductParamList()
	{
		if (controlManager.isAgent())
		{
			// Repopulates the client list before deciding what to select.
			cboClient_popupMenuWillBecomeVisible(null);
			
			List aCopy = clientListModel.getList();
			if(aCopy.size() > 0)
			{
				//refresh cboClient and select default client
				if(clientsAvailable == false)
				{
					clientCode = savedClientCode;
					
					boolean aFound = false;
					clientsAvailable = true;
					if(clientCode.length() > 0)
					{
						int size = aCopy.size();
						while(size-- > 0)
						{
							Object o = aCopy.get(size);
							if(o != null && o.toString().equals(clientCode))
							{
								aFound = true;
								cboClient.setSelectedItem(o);
								break;
							}
						}
						if(!aFound)
						{
							clientCode = "";
						}
					}
					
					if(clientCode.length() <= 0)
					{
						clientCode = (String)clientListModel.getList().get(0).toString();
						cboClient.setSelectedIndex(0);
					}
				}
			}
			else
			{
				// With no clients, a single empty entry is installed so that index 0 stays valid
				// and clientCode stays empty.
				clientCode = "";
				ArrayList list = new ArrayList();
				list.add(clientCode);
				clientListModel.setData(list);
				cboClient.setSelectedIndex(0);
			}
		}
		
		// Tradability is always re-evaluated after the parameters change, whether or not the user
		// is an agent.
		boolean activateUI = checkTradability();
		
		changeUI(activateUI);
	}
	
	final class ClientOrderInfo
	{
		/**
		 * An amount of -1 means no amount has been set yet.
		 */
		private BigDecimal amount = new BigDecimal(-1);
		private int coeff = -1;
		
		public ClientOrderInfo(int coeff)
		{
			this.coeff = coeff;
		}
		
		public final void setAmount(BigDecimal amount)
		{
			this.amount = amount;
		}
		
		public final BigDecimal getAmount()
		{
			return amount;
		}
		
		public final int getCoeff()
		{
			return coeff;
		}
	}
	
	/**
	 * Dialog showing a processing message.
	 */
	final class IFXDialogMarketOpenAsyn extends JDialog
	{
		private Container parentContainer;
		private boolean sell;
		
		private JPanel contentPanel;
		private JLabel messageLabel;
		
		public IFXDialogMarketOpenAsyn(Frame owner, String title, boolean modal, Container parentContainer, boolean sell)
		{
			super(owner, title, modal);
			
			this.parentContainer = parentContainer;
			this.sell = sell;
			this.contentPanel = new JPanel();
			this.contentPanel.setBorder(BorderFactory.createEmptyBorder(30, 90, 30, 90));
			
			// The empty border keeps the processing message padded, 30 px above and below and 90
			// px at the sides.
			this.messageLabel = new JLabel(PanelQuoteAdvancedV2.this.rs.t("Processing, please wait"));
			
			this.contentPanel.add(this.messageLabel, "Center");
			
			this.getContentPane().add(this.contentPanel);
		}
		
		/**
		 * Ignores window events so the dialog cannot be closed by the user.
		 */
		@Override
		protected final void processWindowEvent(WindowEvent e)
		{
		}
	}
}
