/*
 * Keeps a floating profit-and-loss figure for each outstanding order, and a running total for each
 * client, up to date as quotes stream in. The constructor registers the manager as a quote-stream
 * listener, so stream start, resume and price-change callbacks all lead into recalculateOrderPL.
 * That method walks each updated product against each outstanding order and gathers the order's
 * bid/ask and exchange rates. It recomputes the order's PL through updateFloatingPL, then rebuilds
 * the totals of the clients whose orders changed and notifies the registered listeners. Per-order
 * details are cached by order ID in floatingPLDetails, and per-client sums are kept in
 * clientTotalFPL.
 */
package com.zalrilio.feapp;

import com.zalrilio.feapp.ui.Account.PanelAccountSummary;
import com.zalrilio.feapp.ui.MarketOrder.PanelOutstandingOrder;
import com.zalrilio.feapp.ui.MarketOrder.PanelPortfolioSummary;
import com.zalrilio.feapp.util.FastArrayList;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.CloseExRate;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.OrderFloatingPLDetail;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamListener;
import com.zalrilio.quote.StreamProductTrading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IFXOrderPLManager implements StreamListener {
	private Logger logger = Logger.getLogger("IFXOrderPLManager");
	private ControlManager controlManager;
	/**
	 * Registered OrderPLListener objects; every add, remove and notify synchronizes on this list.
	 */
	private FastArrayList listeners;
	private HashMap floatingPLDetails; //orderID - OrderFloatingPLDetails
	private HashMap clientTotalFPL; //clientcode - total client FPL
	
	/**
	 * True while recalculateOrderPL runs; a call that arrives meanwhile returns at once without
	 * recalculating, and the finally block clears the flag.
	 */
	private boolean recalculating = false;
	
	public IFXOrderPLManager(ControlManager controlManager) {
		this.controlManager = controlManager;
		listeners = new FastArrayList();
		
		floatingPLDetails = new HashMap();
		clientTotalFPL = new HashMap();
		// Seeds a zero total for each activated client, so the later add() in recalculateOrderPL
		// finds a BigDecimal to add to.
		resetClientTotalFloatingPLMap(null);
		
		controlManager.getQSManager().addListener(this);
	}

	public void onStreamStartReply(boolean success) {
		// Null arguments make recalculateOrderPL refresh every streamed product and treat every
		// activated client as changed.
		recalculateOrderPL(null, null);
	}

	public void onHeartBeat() {
	}

	public void onQuoteDataChange(Map fullPriceUpdate, ArrayList productTradingList, ArrayList pendingPriceUpdate) {
		recalculateOrderPL(fullPriceUpdate, productTradingList);
	}
	
	/**
	 * Recomputes PL only when the bid differs from the stored market price, or a supplied exchange
	 * rate differs from the stored one, and returns true only then. For example, a stored bid of
	 * 1.2500 and a new bid of 1.25 compare equal by compareTo, so with no rates it returns false
	 * and does no work.
	 */
	private boolean updateFloatingPL(FXOrder order, OrderFloatingPLDetail details, 
			BigDecimal bid, BigDecimal ask, BigDecimal exchangeRate1, BigDecimal exchangeRate2) 
			throws Exception {
		boolean plDiff = false;
		if (details.getMarketPrice() == null
				|| details.getMarketPrice().compareTo(bid) != 0
				|| (exchangeRate1 != null && details.getExchangeRate1().compareTo(exchangeRate1) != 0) 
				|| (exchangeRate2 != null && (details.getExchangeRate2() == null || details.getExchangeRate2().compareTo(exchangeRate2) != 0))) {
			//recalculate pl
			FXClientProductParamEx clientProductParam = controlManager.getProductParam(order.getClientCode(), order.getMarketCode());
			// The product parameter's contract size is the default; an nUnitContractSize column on
			// the order's row set overrides it, and a read failure is logged and the default kept.
			int unitContractSize = clientProductParam.getContractSize();
			if(order!=null && order instanceof FXOrderEx) {
				FXRowSet orderRowSet = ((FXOrderEx) order).getFXRowSet();
				if(orderRowSet.containsColumn("nUnitContractSize")) {
					try {
						unitContractSize = orderRowSet.getInt("nUnitContractSize");
					} catch (FXFieldNotFoundException e) {
						logger.log(Level.WARNING, "calculateOrderPL - fail to get nUnitContractSize from FXOrder",e);
					}
				}
			}
			details.setFloatingPL(FXCalcManager.getFloatingPL(order.getMarketCode(), 
					order.getOutstandingSize(), order.getSide(), order.getPrice(), bid, ask,
					controlManager.getProductParam(order.getClientCode(), order.getMarketCode()),
					controlManager.getBranchSetting(), 
					controlManager.getBranchCurrency(), 
					controlManager.getQSManager().getStreamProductTradingList(), 
					controlManager.getBranchCurrency().getCalcDecimal(), 
					exchangeRate1,
					exchangeRate2,
					unitContractSize));
			// Storing these inputs lets the next call with unchanged prices skip recalculation;
			// the stored market price is the bid.
			details.setMarketPrice(bid);
			details.setExchangeRate1(exchangeRate1);
			details.setExchangeRate2(exchangeRate2);
			// Caches the detail so that one newly made by createDetail is reused on later passes.
			floatingPLDetails.put(order.getID(), details);
			plDiff = true;
		}
		
		return plDiff;
	}

	public void onQuoteServerLost() {		
	}

	public void onQuoteServerResumeSuccess() {
		recalculateOrderPL(null, null);
	}

	public void onInvalidChange(String productCode) {
	}
	
	public boolean addOrderPLListener(OrderPLListener listener) {
		boolean success;
		synchronized(listeners) {
			success = listeners.addSet(listener);
		}
		
		return success;
	}
	
	public boolean removeOrderPLListener(OrderPLListener listener) {
		boolean success;
		synchronized(listeners) {
			success = listeners.remove(listener);
		}
		
		return success;		
	}
	
	/**
	 * Outside agent mode every listener is told. In agent mode an account summary is told only if
	 * its selected client is among the changed codes, outstanding-order and portfolio panels are
	 * always told, and other listeners are skipped.
	 */
	private void notifyListeners(FastArrayList plChangeClientCodeList) {
		synchronized(listeners) {
			for(int a=0; a<listeners.size(); a++) {
				Object listener = listeners.get(a);
				if (!controlManager.isAgent()) {
					((OrderPLListener) listener).onOrderPLChange();
				} else if (listener instanceof PanelAccountSummary) {
					if (plChangeClientCodeList.contains( ((PanelAccountSummary) listener).getSelectedClient())) {
						((OrderPLListener) listeners.get(a)).onOrderPLChange();
					}
				} else if (listener instanceof PanelOutstandingOrder || listener instanceof PanelPortfolioSummary) {
					((OrderPLListener) listeners.get(a)).onOrderPLChange();
				}
			}
		}
	}

	public void recalculateOrderPL(Map fullPriceUpdate, ArrayList productTradingList) {
		if (recalculating) return;

		recalculating = true;
		try {
			ArrayList orderList = (ArrayList) UtilWorker.extractOrder(controlManager.getOutstandingOrderList(), true, false);
			FastArrayList plChangeClientCodeList = new FastArrayList(); //to store list of client code where order has floating PL changes
			boolean plChange = false;
			boolean updateAll = false;

			//if not specified, apply on all products
			if (fullPriceUpdate == null && productTradingList == null) {
				// With no product filter, every activated client counts as changed, so all totals
				// get rebuilt.
				updateAll = true;
				for(int a=0; a<controlManager.getActivatedClientList().size(); a++) {
					String tmpClientCode = ((FXClient) controlManager.getActivatedClientList().get(a)).getClientCode();
					plChangeClientCodeList.add(tmpClientCode);
				}
			}

			if (productTradingList==null) {
				if (fullPriceUpdate == null) {
					fullPriceUpdate = controlManager.getQSManager().getFullQuotePriceUpdateMap();
				}
				// Falls back to the full quote map and a copy of the streamed product list, so the
				// loop iterates over a snapshot.
				productTradingList = new ArrayList(controlManager.getQSManager().getStreamProductTradingList());
			}
			
			for (int b = 0; b < productTradingList.size(); b++) {
				Object obj = productTradingList.get(b);
				
				//specific product trading?
				QuotePriceUpdate currPrice = null;
				// Entries may be raw price updates or product-trading records carrying a current
				// price.
				if (obj instanceof QuotePriceUpdate) {
					currPrice = (QuotePriceUpdate)obj;
				} else if (obj instanceof StreamProductTrading) {
					StreamProductTrading pt = (StreamProductTrading)obj;
					currPrice = pt.getCurrPrice();
				}
				
				for (int i=0; i<orderList.size(); i++) {
					FXOrder order = (FXOrder) orderList.get(i);
					OrderFloatingPLDetail details = (OrderFloatingPLDetail) floatingPLDetails.get(order.getID());
					if (details == null) {
						details = createDetail(order);
					}
					
					//check whether the order effected by price UPDATE!!!					
					if (details == null || !(order.getMarketCode() == currPrice.getMarketCode() 
							|| details.getExchangeRateProduct1() == currPrice.getMarketCode() || details.getExchangeRateProduct2() == currPrice.getMarketCode())) {
						// Skips orders that neither trade this product nor use it as one of their
						// exchange-rate products.
						continue;
					}
					
					// An order on the updated product uses that price; otherwise its own price is
					// looked up in the full quote map by its currency pair's QS description.
					QuotePriceUpdate pd = (order.getMarketCode() == currPrice.getMarketCode()) ? currPrice : (QuotePriceUpdate)fullPriceUpdate.get(controlManager.getFXCurrencyPair(order.getMarketCode()).getQSDescription());
					
					BigDecimal exchangeRate1 = null;
					BigDecimal exchangeRate2 = null;
					// -1 means the order needs no exchange-rate product in that slot.
					if (details.getExchangeRateProduct1() != -1 || details.getExchangeRateProduct2() != -1) {
						CloseExRate ticketExRate = ControlManager.getCloseExRate(order.getMarketCode());
						if (details.getExchangeRateProduct1() != -1) {
							if (controlManager.getBranchSetting().isRealtimeExchangeRate()) {									
								// In real-time mode the live bid of the rate product is used when
								// the order's quote indicator is "A" or no closing rate exists for
								// its market; otherwise the ticket's closing rate is used. Outside
								// real-time mode the previous closing price is used.
								if (pd.getIndicator().equals("A") || ticketExRate==null) {
									//use online exchange rate value
									QuotePriceUpdate pd1 = (details.getExchangeRateProduct1() == currPrice.getMarketCode()) ? currPrice : (QuotePriceUpdate)fullPriceUpdate.get(controlManager.getFXCurrencyPair(details.getExchangeRateProduct1()).getQSDescription());
									exchangeRate1 = new BigDecimal(pd1.getBid());
								} else {
									exchangeRate1 = ticketExRate.getExchangeRate();
								}
							} else {
								exchangeRate1 = controlManager.getPrevClosingPrice(details.getExchangeRateProduct1());
							}
						}
						
						if (details.getExchangeRateProduct2() != -1) {
							if (controlManager.getBranchSetting().isRealtimeExchangeRate()) {
								if (pd.getIndicator().equals("A") || ticketExRate==null) {
									//use online exchange rate value
									QuotePriceUpdate pd2 = (details.getExchangeRateProduct2() == currPrice.getMarketCode()) ? currPrice : (QuotePriceUpdate)fullPriceUpdate.get(controlManager.getFXCurrencyPair(details.getExchangeRateProduct2()).getQSDescription());
									exchangeRate2 = new BigDecimal(pd2.getBid());
								} else {
									exchangeRate2 = ticketExRate.getExchangeRate2();
								}
							} else {
								exchangeRate2 = controlManager.getPrevClosingPrice(details.getExchangeRateProduct2());
							}
						}

					}
					try {									
						boolean newPL = updateFloatingPL(order, details, new BigDecimal(pd.getBid()), new BigDecimal(pd.getAsk()),
								exchangeRate1, 
								exchangeRate2);
						if (newPL) plChangeClientCodeList.addSet(order.getClientCode());
						// Once any order has changed, plChange stays true for the rest of the
						// pass.
						plChange = (plChange)?plChange:newPL;
					} catch (Exception ex) {
						logger.log(Level.WARNING, "recalculateOrderPL - Failed to calculate floating PL, market code: " + order.getMarketCode()
								+ " exchange rate1 " + details.getExchangeRateProduct1() + " (" + ((details.getExchangeRateProduct1()==-1)?"null":exchangeRate1) + ")"
								+ " exchange rate2 " + details.getExchangeRateProduct2() + " (" + ((details.getExchangeRateProduct2()==-1)?"null":exchangeRate2) + ")", ex);
						// A failed calculation still counts as a change, so totals are rebuilt and
						// listeners are told.
						plChange = true;
					}
				}
			}
			
			//update client total fpl
			if (!updateAll && !plChange) return;
			synchronized (clientTotalFPL) {
				// Only changed clients are zeroed and re-summed from their orders; other clients
				// keep their previous totals. For example, a client with order PLs of 10 and -4
				// ends with a total of 6.
				resetClientTotalFloatingPLMap(plChangeClientCodeList); //set changed client code by order to zero
				
				FXOrder order;
				OrderFloatingPLDetail orderPLDetail;
				for (int a=0; a<orderList.size(); a++) {
					order = (FXOrder)orderList.get(a);
					if (!plChangeClientCodeList.contains(order.getClientCode())) continue;
					orderPLDetail = (OrderFloatingPLDetail) floatingPLDetails.get(order.getID());
					if (orderPLDetail == null) {
						logger.log(Level.WARNING, "Failed to get floating PL of " + order.getID() + " " + order.getMarketCode());
						continue;
					}
					// Relies on the zero that the reset above puts in for this client.
					clientTotalFPL.put(order.getClientCode(), ((BigDecimal)clientTotalFPL.get(order.getClientCode())).add(orderPLDetail.getFloatingPL()));
				}	
		
				notifyListeners(plChangeClientCodeList);
			}
			
		} catch (Exception e) {
			logger.log(Level.WARNING, "recalculateOrderPL - Error in recalculate FPL", e);
		} finally {	
			recalculating = false;
		}
	}
	
	/**
	 * In real-time mode, each related rate market code at index a becomes exchange-rate product
	 * a+1, skipping -1 entries; for example {-1, 57} sets only product 2 to 57.
	 */
	private OrderFloatingPLDetail createDetail(FXOrder order) throws Exception {
		OrderFloatingPLDetail plDetail = new OrderFloatingPLDetail();
		plDetail.setOrderID(order.getID());
		if (controlManager.getBranchSetting().isRealtimeExchangeRate()) {
			int[] exchangeRateMarketCode = FXCalcManager.getRelatedExchangeRateMarketCode(
					controlManager.getProductParam(order.getClientCode(), order.getMarketCode()), controlManager.getBranchCurrency(), order.getMarketCode());
			if (exchangeRateMarketCode != null) {
				for (int a=0; a < exchangeRateMarketCode.length; a++) {
					if (exchangeRateMarketCode[a] != -1) {
						plDetail.setExchangeRateProduct(a+1, exchangeRateMarketCode[a]);
					}
				}
			}
		}
		
		return plDetail;
	}
	
	public void resetClientTotalFloatingPLMap(FastArrayList plChangeClientCodeList) {
		// A null list zeroes every activated client and empties the per-order detail cache; a
		// non-null list zeroes only the listed clients.
		if (plChangeClientCodeList == null) {
			for (int a=0; a<controlManager.getActivatedClientList().size(); a++) {
				String clientCode = ((FXClient) controlManager.getActivatedClientList().get(a)).getClientCode();
				clientTotalFPL.put(clientCode, BigDecimal.ZERO);
				floatingPLDetails.clear();
			}
		} else {
			for (int b=0; b<plChangeClientCodeList.size(); b++) {
				clientTotalFPL.put((String)plChangeClientCodeList.get(b), BigDecimal.ZERO);
			}
		}
	}
	
	/**
	 * Returns null when no detail has yet been computed for the order.
	 */
	public BigDecimal getFloatingPL(long orderID) {
		BigDecimal pl = null;
		OrderFloatingPLDetail orderPLDetail = (OrderFloatingPLDetail) floatingPLDetails.get(orderID);
		if (orderPLDetail != null) {
			pl = orderPLDetail.getFloatingPL();
		}
		return pl;
	}
	
	public void clearAllFloatingPL() {
		// Unsubscribes first, so quote events no longer trigger recalculation once the state is
		// dropped.
		controlManager.getQSManager().removeListener(this);
		floatingPLDetails.clear();
		clientTotalFPL.clear();
	}
	
	public BigDecimal getClientTotalFPL(String clientCode) {
		// Null for a client that has no seeded total.
		synchronized (clientTotalFPL) {			
			return (BigDecimal)clientTotalFPL.get(clientCode);
		}
	}
	
}
