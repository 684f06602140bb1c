/*
 * Carries everything a printable account statement needs: header text, the outstanding,
 * liquidation and EFP tables, a summary list, the ControlManager, and optional option tables with
 * flags for which order sections to show. It is built once through a constructor and then only
 * read, since it has no setters.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.util.TableModel2DArray;

import java.util.ArrayList;

/**
 * Getters return the stored references as they are, so callers share the same table models and
 * list with whoever built the statement.
 */
public class PrintableStatement {
	
	private String title;
	private String tradeDate;
	private String clientCode;
	private String branchCompanyName;
	private String branchPhone;
	
	private TableModel2DArray outstandingTableModel;
	private TableModel2DArray liquidationTableModel;
	private TableModel2DArray efpTableModel;
	/**
	 * Raw ArrayList; its element type is not fixed here.
	 */
	private ArrayList summaryList;
	private ControlManager controlMgr;
	private TableModel2DArray optionOutstandingTableModel;
	private TableModel2DArray optionLiquidationTableModel;
	private boolean showFXOrder;
	private boolean showOptionOrder;
	
	/**
	 * The shorter form sets the option tables to null, showFXOrder to true and showOptionOrder to
	 * false, so readers of the option getters must handle null.
	 */
	public PrintableStatement(String title, String tradeDate, String clientCode, String branchCompanyName, String branchPhone, TableModel2DArray outstandingTableModel, TableModel2DArray liquidationTableModel, TableModel2DArray efpTableModel, ArrayList summaryList, ControlManager controlMgr){
		this.title=title;
		this.tradeDate=tradeDate;
		this.clientCode=clientCode;
		this.branchCompanyName=branchCompanyName;
		this.branchPhone=branchPhone;
		this.outstandingTableModel=outstandingTableModel;
		this.liquidationTableModel=liquidationTableModel;
		this.efpTableModel=efpTableModel;
		this.summaryList=summaryList;		
		this.controlMgr = controlMgr;
		this.optionOutstandingTableModel = null;
		this.optionLiquidationTableModel = null;
		this.showFXOrder = true;
		this.showOptionOrder = false;
	}
	
	/**
	 * Full form; every field is taken from the arguments unchanged, including the two flags.
	 */
	public PrintableStatement(String title, String tradeDate, String clientCode, String branchCompanyName, String branchPhone, TableModel2DArray outstandingTableModel, TableModel2DArray liquidationTableModel, TableModel2DArray efpTableModel, ArrayList summaryList, ControlManager controlMgr, TableModel2DArray optionOutstandingTableModel, TableModel2DArray optionLiquidationTableModel, boolean showFXOrder, boolean showOptionOrder){
		this.title=title;
		this.tradeDate=tradeDate;
		this.clientCode=clientCode;
		this.branchCompanyName=branchCompanyName;
		this.branchPhone=branchPhone;
		this.outstandingTableModel=outstandingTableModel;
		this.liquidationTableModel=liquidationTableModel;
		this.efpTableModel=efpTableModel;
		this.summaryList=summaryList;		
		this.controlMgr = controlMgr;
		this.optionOutstandingTableModel = optionOutstandingTableModel;
		this.optionLiquidationTableModel = optionLiquidationTableModel;
		this.showFXOrder = showFXOrder;
		this.showOptionOrder = showOptionOrder;
	}

	public String getTitle() {
		return title;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public String getClientCode() {
		return clientCode;
	}
	public TableModel2DArray getOutstandingTableModel() {
		return outstandingTableModel;
	}
	public TableModel2DArray getLiquidationTableModel() {
		return liquidationTableModel;
	}
	public TableModel2DArray getEFPTableModel() {
		return efpTableModel;
	}
	public String getBranchCompanyName() {
		return branchCompanyName;
	}
	public String getBranchPhone() {
		return branchPhone;
	}
	
	public ArrayList getSummaryList() {
		return summaryList;
	}

	public ControlManager getControlMgr() {
		return controlMgr;
	}

	public TableModel2DArray getOptionOutstandingTableModel() {
		return optionOutstandingTableModel;
	}

	public TableModel2DArray getOptionLiquidationTableModel() {
		return optionLiquidationTableModel;
	}

	/**
	 * True when built with the short constructor.
	 */
	public boolean isShowFXOrder() {
		return showFXOrder;
	}

	/**
	 * False when built with the short constructor.
	 */
	public boolean isShowOptionOrder() {
		return showOptionOrder;
	}

}
