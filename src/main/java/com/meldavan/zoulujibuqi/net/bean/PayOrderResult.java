/*
 * A payload with one resultCode string, null when absent.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class PayOrderResult extends BaseResult<PayOrderResult.Result> {

    public static class Result {
        private String resultCode;

        public String getResultCode() {
            return resultCode;
        }
    }
}
