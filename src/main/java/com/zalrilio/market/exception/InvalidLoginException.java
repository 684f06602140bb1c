/*
 * Checked exception for a failed login that carries an error type, a remark and a message; the
 * message is also handed to Exception as its detail text.
 */
package com.zalrilio.market.exception;

public class InvalidLoginException extends Exception {
    private String errType;
    private String remark;
    private String msg;
    public InvalidLoginException(String errType, String remark,  String msg) {
        super(msg);
        this.errType = errType;
        this.remark = remark;
        this.msg = msg;
    }

    /** Getters */

    public String getErrType() { return errType; }
    public String getRemark() { return remark; }
    public String getMsg() { return msg; }

}
