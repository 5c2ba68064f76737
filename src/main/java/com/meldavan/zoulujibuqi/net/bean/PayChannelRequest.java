/*
 * A request with no fields beyond BaseRequest's shared ones.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class PayChannelRequest extends BaseRequest {
}
