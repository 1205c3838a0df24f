/*
 * Reply holding an access token in result.access_token, plus errcode and errmsg.
 */
package com.draletor.nexus.data.remote.pojo;

public class Login extends Message {

    private Result result;

    public Result getResult() {
        return this.result;
    }

    public class Result {

        private String access_token;

        public String getAccess_token() {
            return this.access_token;
        }
    }
}
