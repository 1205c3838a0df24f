package com.draletor.nexus.data.remote.pojo;

public class GetArea {

    private int errcode;

    private String result;

    private String errmsg;

    public int getErrcode() {
        return this.errcode;
    }

    public String getResult() {
        return this.result;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

}
