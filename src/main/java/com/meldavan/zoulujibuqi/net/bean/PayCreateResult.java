/*
 * A result whose payload is one plain string.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class PayCreateResult extends BaseResult<String> {
}
