/*
 * The payload is parsed as Object, so Gson yields an untyped value.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class AddFeedbackResult extends BaseResult<Object> {
}
