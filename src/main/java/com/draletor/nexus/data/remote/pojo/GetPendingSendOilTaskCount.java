package com.draletor.nexus.data.remote.pojo;

public class GetPendingSendOilTaskCount {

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

        private int count;

        public int getCount() {
            return this.count;
        }
    }
}
