/*
 * Read-only order parsed from the page's JSON: there are getters only, so the parser fills the
 * fields straight from keys of the same names.
 */
package com.sydenex.hcqy.aligames.bean;

/**
 * The order that the page hands to payOrder() as JSON, with these names as its keys.
 */
public class OrderBean {

    private String callbackInfo;
    private String notifyUrl;
    /**
     * Kept as a String, so "6.00" passes on with its decimals. A missing key, such as "price"
     * given in place of "amount", leaves the field null rather than failing the parse.
     */
    private String amount;
    private String cpOrderId;
    private String accountId;
    private String signType;
    private String sign;

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSignType() {
        return signType;
    }

    public String getSign() {
        return sign;
    }
}
