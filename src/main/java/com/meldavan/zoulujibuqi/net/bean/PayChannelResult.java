/*
 * The payload is an array of pay channels, each a type and a desc string; result is null if the
 * answer has no array.
 */
package com.meldavan.zoulujibuqi.net.bean;

import java.util.List;

public class PayChannelResult extends BaseResult<List<PayChannelResult.Result>> {

    public static class Result {
        private String type;
        private String desc;

        public String getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }
    }
}
