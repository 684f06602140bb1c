/*
 * Shows one option order in a Swing panel: its order number, market bid/ask, strike, premium and
 * payout, a 0–200 bar derived from the live quote, and a countdown to expiry. An init overload
 * binds the panel to an order, either passed in or looked up by order number among the outstanding
 * orders. It then builds the components, starts a LifeCounter thread that redraws the countdown
 * each second, and registers the panel as a quote and order-list listener. Quote callbacks move
 * the bar and recolour the price; order-list and product-parameter callbacks rebuild the panel
 * when status, price or premium changes, and close the hosting internal frame once the order is no
 * longer listed. The order field and the components built by buildLayout are shared by the Swing
 * callbacks and the counter thread.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * advanced view of option single
 */
public class PanelOptionAdvancedView extends JPanel implements StreamListener,
		IFXPanelEx {
	/**
	 * Set by each init; the other methods reach quotes, order lists, product parameters, branch
	 * currency and the hosting frame through it.
	 */
	private ControlManager controlManager;
	/**
	 * Null until an init overload binds an order; onQuoteDataChange returns at once while it is
	 * null. Replaced whenever an order-list or product-parameter callback brings a changed copy.
	 */
	private FXOrderEx order;
	private RS strings;
	private String description;

	private static Logger log = Logger.getLogger("Advanced Option View"); //$NON-NLS-1$

	/**
	 * Reference time for the stale check in onQuoteDataChange; starts at zero.
	 */
	private long lastUpdateTime = 0L;
	/**
	 * Read from nOptiontype in buildLayout; with value 1 the buy side shows the bid and the other
	 * side the ask, any other value the reverse.
	 */
	private int optionType = -1;
	/**
	 * 3000 ms; a quote whose timestamp is within this of lastUpdateTime updates the price label
	 * but returns before the bar is recalculated.
	 */
	private int staleThreshold = 3 * 1000;

	/**
	 * Range 0..200, recreated on every buildLayout; 100 means the market price sits exactly on the
	 * near or far level used by onQuoteDataChange.
	 */
	private BoundedRangeModel rangeModel;
	private IFXOptionEnergyBar energyBar;

	/**
	 * Created in buildLayout and rewritten by each matching quote; updateMarketColor sets its
	 * colour.
	 */
	private JLabel marketPriceLabel;
	/**
	 * Written once a second by LifeCounter while the option status is 2.
	 */
	private JLabel expiryLabel;

	private JPanel detailPanelOne;
	private JPanel detailPanelTwo;
	private JPanel detailPanelThree;

	private JPanel marketPanel;
	private JPanel strikePanel;
	private JPanel premiumPanel;
	private JPanel payoutPanel;
	private JPanel expiryPanel;

	/**
	 * Starts true so the data rows are visible on first build; buildLayout reapplies it, so a
	 * rebuild keeps the current mode.
	 */
	private boolean detailMode = true;
	/**
	 * Recreated by each init because a Thread can be started only once; buildLayout hands it the
	 * expiry time.
	 */
	private LifeCounter lifeCounter;

	public PanelOptionAdvancedView(RS strings) {
		this.strings = strings;
	}

	/**
	 * Rebuilds the child components from the current order; removeAll comes first so a rebuild
	 * triggered by an order-list or product-parameter change replaces the old rows instead of
	 * appending new ones.
	 */
	private void buildLayout() {
		this.removeAll();

		FXRowSet dataRowSet = order.getFXRowSet();
		try {
			Dimension labelDim = new Dimension(100, 15);
			Dimension dataDim = new Dimension(100, 15);

			JLabel label = new JLabel(strings.t("Order No."));
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setPreferredSize(labelDim);

			// Falls back to 0 when the row set has no nOrder column.
			JLabel data = new JLabel(
					dataRowSet.containsColumn("nOrder") ? String
							.valueOf(dataRowSet.getInt("nOrder")) : "0");
			data.setPreferredSize(new Dimension(70, 15));
			data.setAlignmentX(LEFT_ALIGNMENT);

			IFXJButton detailButton = new IFXJButton(
					Helper.getImageIcon(
							this.getClass(),
							"com/zalrilio/feapp/images/general/DetailVertical16.gif")); //$NON-NLS-1$
			detailButton.setToolTipText(strings.t("To Detail Mode"));
			// The detail toggle is created and wired to toggleDetailMode but left hidden.
			detailButton.setVisible(false);

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			panel.add(label);
			panel.add(Box.createHorizontalStrut(5));
			panel.add(data);
			panel.add(Box.createHorizontalStrut(5));
			panel.add(detailButton);

			// Product parameters for this client and market supply the decimal count used for the
			// strike price below.
			FXClientProductParamEx clientProdParam = controlManager
					.getProductParam(
							dataRowSet.getString("sClientCode"), dataRowSet.getInt("nMarketCode")); //$NON-NLS-1$

			label = new JLabel(strings.t("Market Bid/Ask")); //$NON-NLS-1$
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setPreferredSize(labelDim);

			marketPriceLabel = new JLabel();
			marketPriceLabel.setPreferredSize(dataDim);
			marketPriceLabel.setAlignmentX(LEFT_ALIGNMENT);

			marketPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			marketPanel.add(label);
			marketPanel.add(Box.createHorizontalStrut(5));
			marketPanel.add(marketPriceLabel);

			marketPanel.setVisible(detailMode);

			label = new JLabel(strings.t("Strike Price")); //$NON-NLS-1$
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setPreferredSize(labelDim);

			// setScale without a rounding mode throws ArithmeticException if the price carries
			// more decimals than the product allows; it only pads zeros or drops trailing zeros.
			data = new JLabel(order.getPrice().setScale(
					clientProdParam.getDecimal()).toString());
			data.setPreferredSize(dataDim);
			data.setAlignmentX(LEFT_ALIGNMENT);

			strikePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			strikePanel.add(label);
			strikePanel.add(Box.createHorizontalStrut(5));
			strikePanel.add(data);

			strikePanel.setVisible(detailMode);

			label = new JLabel(strings.t("Premium")); //$NON-NLS-1$
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setPreferredSize(labelDim);

			// A missing numPremium column shows zero premium and therefore zero payout.
			BigDecimal premium = dataRowSet.containsColumn("numPremium") ? dataRowSet.getBigDecimal("numPremium") : BigDecimal.ZERO; //$NON-NLS-1$
			// Same exact-scale rule as the strike, using the branch currency's calculation
			// decimals.
			premium = premium.setScale(controlManager.getBranchCurrency()
					.getCalcDecimal());
			data = new JLabel(controlManager.getBranchCurrency().getSymbol()
					+ Helper.formatPrice(premium,
							controlManager.getBranchCurrency().getCalcDecimal(),
							true));
			data.setAlignmentX(LEFT_ALIGNMENT);
			data.setPreferredSize(dataDim);

			premiumPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			premiumPanel.add(label);
			premiumPanel.add(Box.createHorizontalStrut(5));
			premiumPanel.add(data);

			premiumPanel.setVisible(detailMode);

			label = new JLabel(strings.t("Payout Amount")); //$NON-NLS-1$
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setPreferredSize(labelDim);

			BigDecimal payoutRate = dataRowSet.containsColumn("numPayoutRate") ? dataRowSet
					.getBigDecimal("numPayoutRate") : BigDecimal.ZERO; //$NON-NLS-1$
			// Payout is rate times premium, e.g. rate 1.85 and premium 100.00 give 185.0000, shown
			// as 185.00 with two calculation decimals.
			BigDecimal payoutAmt = payoutRate.multiply(premium).setScale(
					controlManager.getBranchCurrency().getCalcDecimal());
			data = new JLabel(controlManager.getBranchCurrency().getSymbol()
					+ Helper.formatPrice(payoutAmt,
							controlManager.getBranchCurrency().getCalcDecimal(),
							true));
			data.setAlignmentX(LEFT_ALIGNMENT);
			data.setPreferredSize(dataDim);

			payoutPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			payoutPanel.add(label);
			payoutPanel.add(Box.createHorizontalStrut(5));
			payoutPanel.add(data);

			payoutPanel.setVisible(detailMode);

			label = new JLabel(strings.t("Time Till Expiry") + ":"); //$NON-NLS-1$
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setPreferredSize(new Dimension(200, 15));

			expiryLabel = new JLabel();
			expiryLabel.setFont(new Font(expiryLabel.getFont().getFontName(),
					Font.BOLD, expiryLabel.getFont().getSize() + 10));
			expiryLabel.setHorizontalAlignment(JLabel.CENTER);
			expiryLabel.setPreferredSize(new Dimension(200, 20));

			// The expiry date goes into a calendar on the server time zone; the counter compares
			// its millis with controlManager's current server time.
			Calendar expiryCal = Calendar.getInstance();
			expiryCal.setTimeZone(controlManager.getServerTimeZone());
			expiryCal.setTime(order.getFXRowSet().getDate("dtOptionExpiry"));//$NON-NLS-1$
			lifeCounter.setTargetTime(expiryCal);

			expiryPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			expiryPanel.setPreferredSize(new Dimension(200, 35));
			expiryPanel.add(label);
			expiryPanel.add(expiryLabel);

			// Value 0, extent 0, min 0, max 200; DefaultBoundedRangeModel clamps later setValue
			// calls into 0..200, so the bar saturates at either end.
			rangeModel = new DefaultBoundedRangeModel(0, 0, 0, 200);
			energyBar = new IFXOptionEnergyBar(rangeModel, strings);
			energyBar.setOptionType(dataRowSet.getInt("nOptiontype")); //$NON-NLS-1$
			// Kept in a field because onQuoteDataChange uses it to pick bid or ask.
			optionType = dataRowSet.getInt("nOptiontype"); //$NON-NLS-1$

			// The panel name is the localized buy/sell option label derived from the order side
			// and option type.
			this.setName(strings.t(UtilWorker.getOptionBuySellName(
					order.getSide(), optionType)));
			energyBar.setPreferredSize(new Dimension(200, 50));
			energyBar.setBorderPainted(true);
			energyBar.setStringPainted(true);
			energyBar.setOrderStatus(dataRowSet.getInt("nOptionStatusType")); //$NON-NLS-1$

			JPanel energyPanel = new JPanel();
			energyPanel.setPreferredSize(new Dimension(200, 55));
			energyPanel.add(energyBar);

			detailButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					toggleDetailMode(e);
				}
			});

			// Components flow in this order, and their fixed preferred widths decide where the row
			// wraps.
			this.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
			this.add(panel);
			this.add(marketPanel);
			this.add(strikePanel);
			this.add(premiumPanel);
			this.add(payoutPanel);
			this.add(energyPanel);
			this.add(expiryPanel);

			// All-null arguments make onQuoteDataChange scan the full quote map, so the new price
			// label and bar show a value before the next stream update.
			onQuoteDataChange(null, null, null);
		} catch (FXFieldNotFoundException fex) {
			// Components are added to the panel only near the end, so a missing field before that
			// point leaves it empty after removeAll; the error is only logged.
			log.log(Level.WARNING,
					"Required Field Not Found in jbInit()", fex); //$NON-NLS-1$
		} catch (ArrayIndexOutOfBoundsException fex) {
			log.log(Level.WARNING,
					"Required Field Not Found in jbInit()", fex); //$NON-NLS-1$
		}
	}

	/**
	 * Stream start, heartbeat, server loss or resume and invalid-change callbacks need nothing
	 * from this view.
	 */
	public void onStreamStartReply(boolean result) {
	}

	public void onHeartBeat() {
	}

	/**
	 * Takes the first quote whose market code matches the order, shows its bid or ask, and turns
	 * the distance between that price and the order's near or far level into a 0..200 bar value.
	 */
	@SuppressWarnings("unchecked") //$NON-NLS-1$
	public void onQuoteDataChange(Map matchMap, ArrayList quoteList,
			ArrayList spotBoardPriceUpdateList) {
		if (order == null)
			return;

		// All three null is the self-refresh call made from buildLayout: every quote in the full
		// price map is scanned instead of a stream delta.
		if (matchMap == null && quoteList == null
				&& spotBoardPriceUpdateList == null) {
			matchMap = controlManager.getQSManager()
					.getFullQuotePriceUpdateMap();
			quoteList = new ArrayList();
			for (Iterator it = matchMap.values().iterator(); it.hasNext();)
				quoteList.add(it.next());
		}

		// Quotes for other markets are skipped; the break after the first match means later quotes
		// in the same batch are ignored.
		for (int i = 0; i < quoteList.size(); i++) {
			try {
				QuotePriceUpdate qPriceUpdate = (QuotePriceUpdate) quoteList
						.get(i);
				if (qPriceUpdate.getMarketCode() != order.getMarketCode())
					continue;

				// Side 0 reads the bid for optionType 1 and the ask otherwise.
				if (order.getSide() == 0) {
					BigDecimal newMarketPrice = new BigDecimal(
							optionType == 1 ? qPriceUpdate
									.getBid() : qPriceUpdate.getAsk());
					marketPriceLabel
							.setText(optionType == 1 ? qPriceUpdate
									.getBid() : qPriceUpdate.getAsk());

					// A return, not a continue: a fresh quote leaves bar and colour unchanged and
					// the rest of the list is not examined.
					if (qPriceUpdate.getTimestamp() - lastUpdateTime <= staleThreshold) { // less
						// than
						// stale
						// checking
						// time
						// currently
						// not
						// do
						// anything
						return;
					}

					// near and far sit the strike level below and above the spot price stored on
					// the order, e.g. spot 1.2000 and level 0.0050 give near 1.1950 and far
					// 1.2050.
					BigDecimal strike = order.getFXRowSet().getBigDecimal(
							"numStrikeLevel"); //$NON-NLS-1$
					BigDecimal near = order.getFXRowSet().getBigDecimal(
							"numSpotPrice").subtract(strike); //$NON-NLS-1$
					BigDecimal far = order.getFXRowSet().getBigDecimal(
							"numSpotPrice").add(strike); //$NON-NLS-1$

					BigDecimal diff = null;
					FXRowSet rowSet = order.getFXRowSet();

					// Option type 0 measures how far the market is below far, other types how far
					// it is above near; with market 1.1980 that is 0.0070 or 0.0030.
					if (rowSet.getInt("nOptionType") == 0) { //$NON-NLS-1$
						diff = far.subtract(newMarketPrice);
					} else {
						diff = newMarketPrice.subtract(near);
					}

					// value is diff*200/(level*2), i.e. diff*100/level truncated toward zero:
					// 0.0070 gives 140 and 0.0030 gives 60. A zero level skips the division and
					// maps a positive, negative or zero diff to 200, 0 or 100.
					int value = 0;
					// if strike price level is zero
					if (strike.signum() == 0) {
						// moneyness based on sign of diff
						value = diff.signum() > 0 ? 200 : diff.signum() < 0 ? 0
								: 100;
					} else {
						value = diff.multiply(new BigDecimal(200))
								.divide(strike.multiply(new BigDecimal(2)), 0,
										BigDecimal.ROUND_DOWN).intValue();
					}
					rangeModel.setValue(value);
					updateMarketColor(value);
				} else {
					// The other side reads the ask for optionType 1 and the bid otherwise; the
					// label is set before the stale check, so it shows every matching quote.
					marketPriceLabel
							.setText(optionType == 1 ? qPriceUpdate
									.getAsk() : qPriceUpdate.getBid());

					if (qPriceUpdate.getTimestamp() - lastUpdateTime <= staleThreshold) // less
						// than
						// stale
						// checking
						// time
						return;

					BigDecimal newMarketPrice = new BigDecimal(
							optionType == 1 ? qPriceUpdate
									.getAsk() : qPriceUpdate.getBid());

					// Negating the level and swapping add and subtract still gives near = spot -
					// level and far = spot + level, and dividing by the negated level flips the
					// sign back, so the value equals the side 0 formula. With a zero level the
					// sign-based branch sees the reversed diff, so 200 and 0 swap relative to side
					// 0.
					BigDecimal strike = order.getFXRowSet().getBigDecimal(
							"numStrikeLevel").negate(); //$NON-NLS-1$
					BigDecimal near = order.getFXRowSet().getBigDecimal(
							"numSpotPrice").add(strike); //$NON-NLS-1$
					BigDecimal far = order.getFXRowSet().getBigDecimal(
							"numSpotPrice").subtract(strike); //$NON-NLS-1$

					BigDecimal diff = null;

					FXRowSet rowSet = order.getFXRowSet();
					if (rowSet.getInt("nOptionType") == 0) { //$NON-NLS-1$
						diff = newMarketPrice.subtract(far);
					} else {
						diff = near.subtract(newMarketPrice);
					}

					int value = 0;
					// if strike price level is zero
					if (strike.signum() == 0) {
						// moneyness based on sign of diff
						value = diff.signum() > 0 ? 200 : diff.signum() < 0 ? 0
								: 100;
					} else {
						value = diff.multiply(new BigDecimal(200))
								.divide(strike.multiply(new BigDecimal(2)), 0,
										BigDecimal.ROUND_DOWN).intValue();
					}
					rangeModel.setValue(value);
					updateMarketColor(value);
				}
				break;
			} catch (FXFieldNotFoundException fex) {
				// A missing field is logged and scanning moves on to the next quote.
				log.log(Level.WARNING,
						"Required Field Not Found in onQuoteDataChange()", fex); //$NON-NLS-1$
				continue;
			} catch (ArrayIndexOutOfBoundsException fex) {
				log.log(Level.WARNING,
						"Required Field Not Found in onQuoteDataChange()", fex); //$NON-NLS-1$
				continue;
			}
		}
	}

	public void onQuoteServerLost() {
	}

	public void onQuoteServerResumeSuccess() {
	}

	public void onInvalidChange(String reason) {
	}

	/**
	 * Delegates to Object.finalize and logs anything it throws; close and the cleanup fallbacks
	 * call it directly.
	 */
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {
			log.log(Level.WARNING, "Err in finalize", t); //$NON-NLS-1$
		}
	}

	/**
	 * Binds the view to a known order; with a null order it returns after creating the counter, so
	 * no thread runs and no listener is registered. The layout is built before the counter starts
	 * and before listeners are added, since both read components and the expiry time that
	 * buildLayout creates.
	 */
	public void init(ControlManager controlManager, FXOrder order) {
		this.controlManager = controlManager;
		lifeCounter = new LifeCounter();
		lifeCounter.reset(false);
		if (order == null)
			return;

		this.order = (FXOrderEx) order;
		buildLayout();
		lifeCounter.start();

		controlManager.getQSManager().addListener(this);
		controlManager.addOrderListListener(this);
	}

	/**
	 * Same as passing a null order: only controlManager and an unstarted counter are set up.
	 */
	public void init(ControlManager controlManager) {
		init(controlManager, null);
	}

	/**
	 * Looks the order up by order number among the outstanding orders and closes the hosting frame
	 * when none is usable.
	 */
	public void init(ControlManager controlManager, int orderNo) {
		this.controlManager = controlManager;
		lifeCounter = new LifeCounter();
		lifeCounter.reset(false);

		boolean found = false;
		for (int i = 0; i < controlManager.getOutstandingOrderList().size(); i++) {
			if (((FXOrder) controlManager.getOutstandingOrderList().get(i)).getOrder() != orderNo)
				continue;

			try {
				order = (FXOrderEx) controlManager.getOutstandingOrderList()
						.get(i);
				buildLayout();
				energyBar
						.setOrderStatus(((FXOrderEx) controlManager
								.getOutstandingOrderList().get(i)).getFXRowSet()
								.getInt("nOptionStatusType")); //$NON-NLS-1$
				// found is set only after buildLayout and the status update succeed, so a missing
				// field also leads to the close path below.
				found = true;
			} catch (FXFieldNotFoundException fex) {
				// The fallback status comes from the order object itself when its row set lacks
				// nOptionStatusType.
				energyBar
						.setOrderStatus(((FXOrderEx) controlManager
								.getOutstandingOrderList().get(i))
								.getOrderStatusType());
				log.log(Level.WARNING,
						"Required Field Not Found in init()", fex); //$NON-NLS-1$
			} catch (ArrayIndexOutOfBoundsException fex) {
				energyBar
						.setOrderStatus(((FXOrderEx) controlManager
								.getOutstandingOrderList().get(i))
								.getOrderStatusType());
			}
			break;
		}

		// Closing goes through the internal frame worker for this panel; if that throws, the same
		// cleanup as close() runs here directly.
		if (!found) {
			try {
				controlManager.getApplet().getInternalFrameManager()
						.getInternalFrameWorker(this).close();
			} catch (Throwable t) {
				// just in case
				lifeCounter.reset(true);
				controlManager.removeOrderListListener(this);
				controlManager.getQSManager().removeListener(this);
				controlManager.getApplet().getShowingAdvancedOptionList()
						.remove(new Long(this.order.getID()));
				finalize();
			}
		}

		// Listeners and the counter are set up whether or not the order was found; after the
		// fallback cleanup the stop flag is already true, so the started thread leaves its loop at
		// once.
		controlManager.getQSManager().addListener(this);
		controlManager.addOrderListListener(this);
		lifeCounter.start();
	}

	/**
	 * reset(true) sets the stop flag and moves the target to now, so a counter sleeping in its
	 * one-second wait may run one more tick before it stops. The order's ID is then removed from
	 * the applet's list of showing advanced views.
	 */
	public void close() throws Throwable {
		// just in case
		lifeCounter.reset(true);
		controlManager.removeOrderListListener(this);
		controlManager.getQSManager().removeListener(this);
		controlManager.getApplet().getShowingAdvancedOptionList()
				.remove(new Long(this.order.getID()));
		finalize();
	}

	/**
	 * Matches by ID, not order number. A changed nOptionStatusType replaces the order, rebuilds
	 * and pushes the new status to the bar; otherwise the view is rebuilt only when hasChanged
	 * sees a different price or premium.
	 */
	public void onOrderListChange() {
		boolean found = false;
		for (int i = 0; i < controlManager.getOutstandingOrderList().size(); i++) {
			if (((FXOrder) controlManager.getOutstandingOrderList().get(i)).getID() != order
					.getID())
				continue;

			try {
				// found is set before any field is read, so a missing field keeps the panel open
				// and only applies the fallback status.
				found = true;
				FXOrderEx newOrder = (FXOrderEx) controlManager
						.getOutstandingOrderList().get(i);
				if (order.getFXRowSet().getInt("nOptionStatusType") != newOrder //$NON-NLS-1$
						.getFXRowSet().getInt("nOptionStatusType")) { //$NON-NLS-1$
					order = newOrder;
					buildLayout();
					energyBar.setOrderStatus(newOrder.getFXRowSet()
							.getInt("nOptionStatusType")); //$NON-NLS-1$
				} else { // to check wether we need to refresh the view
					if (hasChanged(newOrder)) {
						order = newOrder;
						buildLayout();
					}
				}
			} catch (FXFieldNotFoundException fex) {
				energyBar
						.setOrderStatus(((FXOrderEx) controlManager
								.getOutstandingOrderList().get(i))
								.getOrderStatusType());
				log.log(Level.WARNING,
						"Required Field Not Found in onOrderListChange()", fex); //$NON-NLS-1$
			} catch (ArrayIndexOutOfBoundsException fex) {
				energyBar
						.setOrderStatus(((FXOrderEx) controlManager
								.getOutstandingOrderList().get(i))
								.getOrderStatusType());
				log.log(Level.WARNING,
						"Required Field Not Found in onOrderListChange()", fex); //$NON-NLS-1$
			}
			break;
		}

		// No matching ID means the order has left the outstanding list, so the hosting frame is
		// closed.
		if (!found) {
			try {
				controlManager.getApplet().getInternalFrameManager()
						.getInternalFrameWorker(this).close();
			} catch (Throwable t) {
				// just in case
				lifeCounter.reset(true);
				controlManager.removeOrderListListener(this);
				controlManager.getQSManager().removeListener(this);
				controlManager.getApplet().getShowingAdvancedOptionList()
						.remove(new Long(this.order.getID()));
				finalize();
			}
		}
	}

	public String getPanelName() {
		return "Advanced Option View";
	}

	/**
	 * Layout persistence is empty for this view, and getSettingConfigList returns a new empty list
	 * on each call.
	 */
	public void saveLayout(String layoutName, UserConfigHandler configHandler)
			throws Exception {
	}

	public void initLayout(UserConfigHandler configHandler, String layoutName) {
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList getSettingConfigList() {
		return new ArrayList();
	}

	public void onDesktopFront(Object task) {
	}

	/**
	 * Same matching and rebuild rules as onOrderListChange; a rebuild re-reads product parameters,
	 * so a new decimal count shows only when status, price or premium also differs.
	 */
	public void onClientProductParamList() {
		boolean found = false;
		for (int i = 0; i < controlManager.getOutstandingOrderList().size(); i++) {
			if (((FXOrder) controlManager.getOutstandingOrderList().get(i)).getID() != order
					.getID()) // this not our's
				continue;

			try {
				found = true;
				if (order.getFXRowSet().getInt("nOptionStatusType") != ((FXOrderEx) controlManager //$NON-NLS-1$
						.getOutstandingOrderList().get(i)).getFXRowSet()
						.getInt("nOptionStatusType")) { //$NON-NLS-1$
					order = (FXOrderEx) controlManager
							.getOutstandingOrderList().get(i);
					buildLayout();
					energyBar
							.setOrderStatus(((FXOrderEx) controlManager
									.getOutstandingOrderList().get(i))
									.getFXRowSet().getInt(
											"nOptionStatusType"));
				} else { // to check wether we need to refresh the view
					if (hasChanged((FXOrderEx) controlManager
							.getOutstandingOrderList().get(i))) {
						order = (FXOrderEx) controlManager
								.getOutstandingOrderList().get(i);
						buildLayout();
					}
				}
			} catch (FXFieldNotFoundException fex) {
				energyBar
						.setOrderStatus(((FXOrderEx) controlManager
								.getOutstandingOrderList().get(i))
								.getOrderStatusType());
				log.log(Level.WARNING,
						"Required Field Not Found in onClientProductParamList()", fex); //$NON-NLS-1$
			} catch (ArrayIndexOutOfBoundsException fex) {
				energyBar
						.setOrderStatus(((FXOrderEx) controlManager
								.getOutstandingOrderList().get(i))
								.getOrderStatusType());
				log.log(Level.WARNING,
						"Required Field Not Found in onClientProductParamList()", fex); //$NON-NLS-1$
			}
			break;
		}

		if (!found) {
			try {
				controlManager.getApplet().getInternalFrameManager()
						.getInternalFrameWorker(this).close();
			} catch (Throwable t) {
				// just in case
				lifeCounter.reset(true);
				controlManager.removeOrderListListener(this);
				controlManager.getQSManager().removeListener(this);
				controlManager.getApplet().getShowingAdvancedOptionList()
						.remove(new Long(this.order.getID()));
				finalize();
			}
		}
	}

	/**
	 * Requires an order to have been bound by init.
	 */
	public long getShowingOrderID() {
		return order.getID();
	}

	/**
	 * Flips detailMode; the button then offers the opposite mode, and the frame registered as
	 * Advanced Option View is resized to 210 for detail or 120 for simple.
	 */
	private void toggleDetailMode(ActionEvent ae) {
		detailMode = !detailMode;

		if (detailMode) {
			((IFXJButton) ae.getSource()).setToolTipText(strings
					.t("To Simple Mode")); //$NON-NLS-1$
			((IFXJButton) ae.getSource())
					.setIcon(Helper
							.getImageIcon(
									this.getClass(),
									"com/zalrilio/feapp/images/general/SimpleVertical16.gif")); //$NON-NLS-1$

			// The worker is looked up by the same string that getPanelName returns.
			InternalFrameWorker worker = controlManager.getApplet()
					.getInternalFrameManager()
					.getInternalFrameWorker("Advanced Option View");
			worker.getFrameLayout().setHeight(210);
		} else {
			((IFXJButton) ae.getSource()).setToolTipText(strings
					.t("To Detail Mode")); //$NON-NLS-1$
			((IFXJButton) ae.getSource())
					.setIcon(Helper
							.getImageIcon(
									this.getClass(),
									"com/zalrilio/feapp/images/general/DetailVertical16.gif")); //$NON-NLS-1$

			InternalFrameWorker worker = controlManager.getApplet()
					.getInternalFrameManager()
					.getInternalFrameWorker("Advanced Option View");
			worker.getFrameLayout().setHeight(120);
		}

		detailPanelOne.setVisible(detailMode);
		detailPanelTwo.setVisible(detailMode);
		detailPanelThree.setVisible(detailMode);

		strikePanel.setVisible(detailMode);
		premiumPanel.setVisible(detailMode);
		payoutPanel.setVisible(detailMode);
	}

	/**
	 * Compares strike price and numPremium with compareTo, so a scale difference alone, as 1.50
	 * against 1.5, is not a change. A missing numPremium on either order throws to the caller,
	 * whose catch applies the fallback status.
	 */
	private boolean hasChanged(FXOrderEx newOrder)
			throws FXFieldNotFoundException, ArrayIndexOutOfBoundsException {
		boolean hasChanged = false;

		// check is strike price and premium price changed
		if (order.getPrice().compareTo(newOrder.getPrice()) != 0
				|| order.getFXRowSet().getBigDecimal("numPremium").compareTo(
						newOrder.getFXRowSet().getBigDecimal("numPremium")) != 0)
			hasChanged = true;

		return hasChanged;
	}

	/**
	 * Black at exactly 100 or when the option status is not 2; otherwise green above 100 and red
	 * below, e.g. 140 with status 2 gives dark green. A missing status field also gives black.
	 */
	private void updateMarketColor(int value) {
		try {
			if (value == 100
					|| order.getFXRowSet().getInt("nOptionStatusType") != 2) {
				marketPriceLabel.setForeground(Color.BLACK);
				return;
			}

			if (value > 100) {
				marketPriceLabel.setForeground(Color.GREEN.darker());
			} else if (value < 100) {
				marketPriceLabel.setForeground(Color.RED.darker());
			}
		} catch (FXFieldNotFoundException fex) {
			marketPriceLabel.setForeground(Color.BLACK);
		} catch (ArrayIndexOutOfBoundsException fex) {
			marketPriceLabel.setForeground(Color.BLACK);
		}
	}

	/**
	 * Background countdown thread that reads the enclosing view's order, expiryPanel, expiryLabel
	 * and controlManager, so buildLayout must have run before start.
	 */
	private final class LifeCounter extends Thread {
		/**
		 * Checked at the top of each loop; set true by reset(true) from close and the cleanup
		 * paths.
		 */
		private boolean stopLife = false;
		private Calendar targetTime;
		private NumberFormat formatter;

		/**
		 * Besides the stop flag, resets the target to now and creates a fresh formatter that pads
		 * integers to two digits, so 5 prints as 05.
		 */
		public final void reset(boolean stopLife) {
			this.stopLife = stopLife;
			this.targetTime = Calendar.getInstance();
			this.formatter = NumberFormat.getInstance();
			formatter.setMinimumIntegerDigits(2);
		}

		public final void setTargetTime(Calendar targetTime) {
			this.targetTime = targetTime;
		}

		/**
		 * Loops while not stopped and the status is 2: shows the expiry panel, writes the
		 * remaining time and sleeps one second. Any other status hides the panel and ends the
		 * thread.
		 */
		@Override
		public final void run() {
			while (!stopLife) {
				try {
					if (order.getFXRowSet().getInt("nOptionStatusType") == 2) { //$NON-NLS-1$
						expiryPanel.setVisible(true);

						// Whole seconds from server time to the target; e.g. 90061 s gives days 1,
						// seconds 1, minutes 1 and hours 1 + 24 = 25, shown as 25hr(s) 01:01.
						long diffSeconds = (targetTime.getTimeInMillis() - controlManager
								.getCurrentServerTime()) / 1000;
						long days = diffSeconds / (60 * 60 * 24);
						long remainingSeconds = diffSeconds % 60;
						long remainingMinutes = (diffSeconds / 60) % 60;
						// Adding days*24 makes this the total hours, so it can exceed 23 and days
						// never appear separately.
						long remainingHours = (diffSeconds / (60 * 60)) % 24
								+ (days * 24);

						StringBuffer buffer = new StringBuffer();
						buffer.append(formatter.format(remainingHours)).append(
								"hr(s) "); //$NON-NLS-1$
						buffer.append(formatter.format(remainingMinutes))
								.append(":"); //$NON-NLS-1$
						buffer.append(formatter.format(remainingSeconds));

						expiryLabel.setText(buffer.toString());
						sleep(1000);
					} else {// out of the timer level
						expiryPanel.setVisible(false);
						break;
					}
				} catch (NullPointerException e) {
					// Errors in a tick are logged and the loop goes on; only the stop flag or a
					// status other than 2 ends it.
					log.log(Level.WARNING,
							"NullPointerException in RefreshServerTimeWorker"); //$NON-NLS-1$
				} catch (Throwable t) {
					log.log(Level.WARNING,
							"Err in RefreshServerTimeWorker" + t); //$NON-NLS-1$
				}
			}
		}
	}
}
