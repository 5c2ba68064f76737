/*
 * A request adding orderId to BaseRequest's shared fields.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class PayOrderRequest extends BaseRequest {
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
