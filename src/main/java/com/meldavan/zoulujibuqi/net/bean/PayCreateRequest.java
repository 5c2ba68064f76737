/*
 * A request adding productId to BaseRequest's shared fields.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class PayCreateRequest extends BaseRequest {
    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
