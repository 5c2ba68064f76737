package com.meldavan.zoulujibuqi.net.bean;

import com.google.gson.Gson;

/**
 * The envelope every answer shares: success, or errorCode and errorMsg; result holds the payload.
 */
public class BaseResult<T> {
    private boolean success;
    private String errorCode;
    private String errorMsg;
    private T result;

    public boolean getSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
