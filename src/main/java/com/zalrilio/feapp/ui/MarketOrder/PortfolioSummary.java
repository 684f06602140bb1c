package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.model.FXOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class defined each "unit" (aka line item) in the portfolio table. Therefore,
 * it is corresponding to a row in the portfolio table, each will have some product code,
 * derivative, and Buy/Sell. Each "line" will have an average price, total size, etc.
 *
 */
public class  PortfolioSummary {    
    private Logger logger = Logger.getLogger("PortfolioSummary"); 
	private String clientCode;
    private int marketCode;
    private boolean buy;
    private ArrayList orders = new ArrayList();;  // Contains a list of FXOrder orders of this product
    private boolean changed = false;	          // Record changed flag
    
    public PortfolioSummary(String clientCode, int marketCode, boolean buy){
        this.clientCode = clientCode;
        this.marketCode = marketCode;
        this.buy = buy;    		
    }
    
    /*
     * Client Code of this portfolio summary unit
     */
    public String getClientCode(){
    	return clientCode;
    }
    
    /*
     * Product Code of this portfolio summary unit
     */
    public int getMarketCode(){    	
        return marketCode;
    }
    
    /*
     * Long/Short of this portfolio summary unit
     */
    public boolean isBuy(){    	
        return buy; 
    }
    
    /*
     * Add new order to the summary list
     */
    public void appendOrder(FXOrder fxOrder){    
    	// Orders are matched with FXOrder.equals, so adding the same order twice leaves the list
    	// unchanged and its size is not counted twice in the totals.
    	if (!orders.contains(fxOrder)) orders.add(fxOrder);
    }
    
    /*
     * Get the total lot size of all summarised order record
     */
    public BigDecimal getTotalLotSize(){
        BigDecimal total = BigDecimal.ZERO;                
        // The loop runs from the last index down to zero; the sum does not depend on order, so
        // this only avoids calling size() on each pass. An empty list gives ZERO.
        for (int i = orders.size(); i-->0;){
            total = ((FXOrder) orders.get(i)).getOutstandingSize().add(total);
        }        
        return total;
    }
    
    /*
     * Set Record Changed Flag
     */
    public void setChanged(boolean which){
    	changed = which;
    }
    
    public boolean isChanged(){
    	return changed;
    }
    
    /*
     * Get Average Price of All order record summarised in this object
     */
    public BigDecimal getAveragePrice(){
        /* The average price equation is very straight forward.
         * Price[avg] = summation of [price(i) * Qty(i)] / Summation [Qty(i)]
         */
    	BigDecimal total = new BigDecimal("0.00");
    	BigDecimal totalQty = new BigDecimal("0.00");
    	BigDecimal d;
    	BigDecimal pz;
    	FXOrder o;
    	// An order that throws is logged and left out of both sums, so the average covers only the
    	// orders that could be read.
    	for (int i = orders.size(); i-->0;){
    		try{ 
    			o = (FXOrder)orders.get(i);
    			// The size is rebuilt from its string form, so pz has the same value and scale as
    			// getOutstandingSize().
    			pz = new BigDecimal(String.valueOf(o.getOutstandingSize()));
    			total = ((o.getPrice()).multiply(pz)).add(total);
    			totalQty = totalQty.add(pz);
    		} catch (Exception e){
    			logger.log(Level.WARNING, "Err in getAveragePrice - calculate total", e); 
    		}
    	}
    	try{
    		// The result has scale 4, rounded half up. For example, sizes 1 and 3 at prices 1.2000
    		// and 1.4000 give 5.4 / 4 = 1.3500. When there are no orders, totalQty is zero, the
    		// divide throws, and the method returns 0.00.
    		d = total.divide(totalQty, 4);
    		return d;
    	} catch (Exception e){
    		logger.log(Level.WARNING, "Err in getAveragePrice - calculate average using total", e);
    		d = new BigDecimal("0.00");
    		return d;
    	}
    }
    
    /*
     * Floating P/L Price
     */
    public BigDecimal getFloatingPL(ControlManager cm){
    	BigDecimal total = new BigDecimal("0.00");
    	BigDecimal floatingPL;
    	for (int i = orders.size(); i-->0;){
    		try{
    			// A single order with no floating P/L makes the whole result null, whatever has
    			// been added so far. An order that throws is logged and skipped.
    			if ((floatingPL = cm.getOrderFloatingPL(((FXOrder) orders.get(i)).getID())) != null){
    				total = total.add(floatingPL); 
    			}
    			else return null;
    		} catch (Exception e){
    			logger.log(Level.WARNING, "Err in getFloatingPL - calculate floating P/L of product with nMarketCode=" + marketCode, e);
    		}
    	}
    	// The scale is the branch currency's calculation decimals, rounded half up.
    	return total.setScale(cm.getBranchCurrency().getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
    }
    
    /*
     * Get the array list of orders in this porfolio summary
     */
    public ArrayList getOrderList(){
    	// This is the live list, so a caller that changes it also changes every total worked out
    	// here.
    	return this.orders;
    }
    
    /*
     * Definition of System equality of PortfolioSummary (i.e. System considers 2 PortfolioSummary Object equal if all
     * 3 identifiers(a. client code b. product c. long/short) are the same and uniquely identify each row.
     */
    public boolean equals(Object o){
    	if(this == o){
    		return true;
    	}
    	if (!(o instanceof PortfolioSummary)){
    		return false;
    	}
    	else{    		
    		// Only these three fields take part, to match hashCode. A null clientCode on this
    		// object throws here.
    		if(((PortfolioSummary)o).clientCode.equals(this.clientCode) && ((PortfolioSummary)o).marketCode == this.marketCode && ((PortfolioSummary)o).buy == this.buy){
    			return true;
    		}
    		else{
    			return false;
    		}
    	}
    }
    
    /*
     * String of the 3 identifiers: clientCode:marketCode:buy
     */
    public String toString(){
    	String s = this.clientCode + ":" + this.marketCode + ":" + this.buy;
    	return s;
    }
    
    /*
     * Override the hashCode to base only on the toString() 
     */
    public int hashCode(){
    	// The hash uses the same three fields as equals, so equal summaries always hash alike.
    	return this.toString().hashCode();
    }
    
}
