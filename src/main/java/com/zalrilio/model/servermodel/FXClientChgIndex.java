/*
 * Copies only the branch code, client code, nChg* values and dtChgTimestamp of an existing
 * FXClient into a new object; every other inherited field keeps its default.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXClient;

@SuppressWarnings("ProtectedField")
public class FXClientChgIndex extends FXClient {  
    public FXClientChgIndex(FXClient client) {
        this.nBranchCode = client.getBranchCode();
        this.sClientCode = client.getClientCode();
        this.nChgDiscount = client.getChgDiscount();
        this.nChgAccount = client.getChgAccount();
        this.nChgProductParam = client.getChgProductParam();
        this.nChgOrder = client.getChgOrder();
        this.nChgOrderSettle = client.getChgOrderSettle();
        this.nChgLimitOpen = client.getChgLimitOpen();
        this.nChgLimitSettle = client.getChgLimitSettle();
        this.dtChgTimestamp = client.getChgTimestamp();
    }
}
