/*
 * Cancellation payload of three strings, read by Gson by field name; each is null when the answer
 * omits it.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class CancelAccountResult extends BaseResult<CancelAccountResult.Result> {

    public static class Result {
        private String applyTime;
        private String finishTime;
        private String mobile;

        public String getApplyTime() {
            return applyTime;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
