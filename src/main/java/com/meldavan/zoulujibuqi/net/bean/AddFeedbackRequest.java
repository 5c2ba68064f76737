/*
 * A feedback request that sends type and content beside BaseRequest's shared fields; either is
 * left out when unset.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class AddFeedbackRequest extends BaseRequest {
    private String type;
    private String content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
