package com.draletor.nexus.data.remote.pojo;

public class Login {

    private int errcode;

    private Result result;

    private String errmsg;

    public int getErrcode() {
        return this.errcode;
    }

    public Result getResult() {
        return this.result;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

    public class Result {

        private String access_token;

        public String getAccess_token() {
            return this.access_token;
        }
    }
}
