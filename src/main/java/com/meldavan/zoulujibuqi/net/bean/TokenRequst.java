/*
 * Request body carrying a token and a mobile number, both set only through the setters shown here.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class TokenRequst extends BaseRequest {
    private String token;
    private String mobile;

    public void setToken(String token) {
        this.token = token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
