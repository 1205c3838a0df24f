package com.draletor.nexus.data.remote.pojo;

public class ConfirmSendCompanyTaskByID {

    private int errcode;

    private String errmsg;

    public int getErrcode() {
        return this.errcode;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

}
