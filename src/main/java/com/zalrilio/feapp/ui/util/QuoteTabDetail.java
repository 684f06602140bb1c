package com.zalrilio.feapp.ui.util;

import java.util.ArrayList;

/**
 * Holds one quote tab's type, its tab index and two product lists; -1 means the code or index has
 * not been set.
 */
public class QuoteTabDetail {
	
	private String quoteTypeName;
	private int quoteTypeCode;
	private int tabPaneIndex;
	private ArrayList preferenceProducts;
	private ArrayList allProducts;
	
	public QuoteTabDetail() 
	{
		quoteTypeCode = -1;
		tabPaneIndex = -1;
		preferenceProducts = new ArrayList(); 
		allProducts = new ArrayList();
	}

    /**
     * @return Returns the quoteTypeName.
     */
    public String getQuoteTypeName() {
        return quoteTypeName;
    }
    /**
     * @return Returns the quoteTypeCode.
     */
    public int getQuoteTypeCode() {
        return quoteTypeCode;
    }
    /**
     * @return Returns the tabPaneIndex.
     */
    public int getTabPaneIndex() {
        return tabPaneIndex;
    }
    /**
     * @return Returns the preferenceProducts.
     */
    public ArrayList getPreferenceProductList() {
        // Returns the live list, so changes made by the caller affect this object.
        return preferenceProducts;
    }
	
    /**
     * @return Returns the allProducts.
     */
    public ArrayList getAllProductList() {
        return allProducts;
    }
    /**
     * @param quoteTypeName The quoteTypeName to set.
     */
    public void setQuoteTypeName(String quoteTypeName) {
        this.quoteTypeName = quoteTypeName;
    }
    /**
     * @param quoteTypeCode The quoteTypeCode to set.
     */
    public void setQuoteTypeCode(int quoteTypeCode) {
        this.quoteTypeCode = quoteTypeCode;
    }
    /**
     * @param tabPaneIndex The tabPaneIndex to set.
     */
    public void setTabPaneIndex(int tabPaneIndex) {
        this.tabPaneIndex = tabPaneIndex;
    }
    /**
     * @param product The product to add to the preference products.
     */
    public void addPreferneceProduct(String product) {
        preferenceProducts.add(product);
    }
    
    /** 
     * @param currPref The list to copy into the preference products.
     */
    public void setPreferenceProductList(ArrayList currPref) {
        // Copies the argument, so later changes to currPref are not reflected here; a null list
        // throws.
        preferenceProducts = new ArrayList(currPref);
    }
    
    /**
     * @param product The product to add to all products.
     */
    public void addAllCurrList(String product) {
        allProducts.add(product);
    }
    
    
    /**
     * @param currProList The products to add to all products.
     */
    public void addAllCurrList(ArrayList currProList) {
    	allProducts.addAll(currProList);
    }

    /** 
     * @param allcurr The list to copy into all products.
     */
    public void setAllProductList(ArrayList allcurr) {
        // Copies the argument, like setPreferenceProductList.
        allProducts = new ArrayList(allcurr);
    }
    
    /**
     * Add array list into target arraylist
     * 
     * @param arList1
     * @param arList2
     */
    public void addList(ArrayList arList1,ArrayList arList2){
        for(int i=0;i<arList1.size();i++)
            arList2.add(arList1.get(i));
    }
    
}
