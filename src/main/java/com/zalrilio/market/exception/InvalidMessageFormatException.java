/*
 * Checked exception for a badly formed message that carries an error type, a remark and a message;
 * the message also becomes the Exception detail text.
 */
package com.zalrilio.market.exception;

public class InvalidMessageFormatException extends Exception {
    private String errType;
    private String remark;
    private String msg;

    public InvalidMessageFormatException(String errType, String remark,  String msg) {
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
