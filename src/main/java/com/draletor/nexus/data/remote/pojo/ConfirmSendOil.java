package com.draletor.nexus.data.remote.pojo;

public class ConfirmSendOil {

    private int errcode;

    private String errmsg;

    public int getErrcode() {
        return this.errcode;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

}
