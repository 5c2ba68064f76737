/*
 * A request carrying only BaseRequest's shared device and app fields.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class AccountInfoRequest extends BaseRequest {
}
