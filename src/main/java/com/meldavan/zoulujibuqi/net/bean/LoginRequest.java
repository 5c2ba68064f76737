/*
 * A login request adding mobile and verifyCode to BaseRequest's shared fields, sent under those
 * names.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class LoginRequest extends BaseRequest {
    private String mobile;
    private String verifyCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
