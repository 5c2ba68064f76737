/*
 * Login payload with accountId and token, filled by Gson from keys of the same names; absent keys
 * stay null.
 */
package com.meldavan.zoulujibuqi.net.bean;

public class LoginResult extends BaseResult<LoginResult.Result> {

    public static class Result {
        private String accountId;
        private String token;

        public String getAccountId() {
            return accountId;
        }

        public String getToken() {
            return token;
        }
    }
}
