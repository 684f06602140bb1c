/*
 * Integer codes for the two order sides: buy as 0 and sell as 1.
 */
package com.zalrilio.feapp.ui.util;

public class OrderConstant {
	

	public static final int ORDER_SIDE_BUY = 0;
	public static final int ORDER_SIDE_SELL = 1;

}
