/*
 * A BaseResult whose payload type is String, adding no members of its own.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class TokenResult extends BaseResult<String> {
}
