/*
 * A request adding orderId and payChannel to the shared fields; unset ones are left out of the
 * JSON.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class SubmitOrderRequest extends BaseRequest {
    private String orderId;
    private String payChannel;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
