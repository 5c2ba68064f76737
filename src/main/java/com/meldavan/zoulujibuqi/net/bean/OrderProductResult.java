/*
 * The payload is a JSON array of products, each with an id and a discountPrice that is 0 when
 * missing.
 */
package com.meldavan.zoulujibuqi.net.bean;

import java.util.List;

public class OrderProductResult extends BaseResult<List<OrderProductResult.Result>> {

    public static class Result {
        private String productId;
        private double discountPrice;

        public String getProductId() {
            return productId;
        }

        public double getDiscountPrice() {
            return discountPrice;
        }
    }
}
