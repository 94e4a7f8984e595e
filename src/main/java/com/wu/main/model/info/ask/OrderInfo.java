/*
 * Wraps an order created for payment: the transaction id and the raw payment parameter object. A
 * missing paymentParameter gives null, and a null orderInfo throws NullPointerException.
 */
package com.wu.main.model.info.ask;

import org.json.JSONObject;

public class OrderInfo {
    private String transactionId;
    private JSONObject paymentParameter;

    public OrderInfo(JSONObject orderInfo) {
        transactionId = orderInfo.optString("transactionId");
        paymentParameter = orderInfo.optJSONObject("paymentParameter");
    }

    public String getTransactionId() {
        return transactionId;
    }

    public JSONObject getPaymentParameter() {
        return paymentParameter;
    }

}
