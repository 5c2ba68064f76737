/*
 * Account details payload inside BaseResult's envelope. Gson fills the private fields by name; a
 * key missing from the answer leaves a string null and vipExpireDays at 0.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class AccountInfoResult extends BaseResult<AccountInfoResult.Result> {

    public static class Result {
        private String mobile;
        private String headImg;
        private int vipExpireDays;
        private String applyCancelTime;

        public String getMobile() {
            return mobile;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getVipExpireDays() {
            return vipExpireDays;
        }

        public String getApplyCancelTime() {
            return applyCancelTime;
        }
    }
}
