/*
 * Request body holding just a mobile number, set through its single setter.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class VericodeRequest extends BaseRequest {
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
