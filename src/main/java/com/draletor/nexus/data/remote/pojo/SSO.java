/*
 * Reply whose result is a single string, plus errcode and errmsg.
 */
package com.draletor.nexus.data.remote.pojo;

public class SSO extends Message {

    private String result;

    public String getResult() {
        return this.result;
    }

}
