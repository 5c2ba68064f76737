/*
 * A request carrying only BaseRequest's shared fields, with no extra keys.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class AppBaseRequest extends BaseRequest {
}
