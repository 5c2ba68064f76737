/*
 * A payload holding payInfo as one string, null when absent.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class SubmitOrderResult extends BaseResult<SubmitOrderResult.Result> {

    public static class Result {
        private String payInfo;

        public String getPayInfo() {
            return payInfo;
        }
    }
}
