package com.draletor.nexus.data.remote.pojo;

public class ConfirmSendCompanyTaskByID {

    private int errcode;

    private Object result;

    private String errmsg;

    public int getErrcode() {
        return this.errcode;
    }

    public Object getResult() {
        return this.result;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

}
