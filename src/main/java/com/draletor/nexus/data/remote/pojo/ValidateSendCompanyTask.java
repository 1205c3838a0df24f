/*
 * Holds a response envelope of an int code, a message and one result that carries only an int send
 * weight and an int send count, exposed through plain accessors.
 */
package com.draletor.nexus.data.remote.pojo;

public class ValidateSendCompanyTask{
    public void setErrcode(int errcode){
        this.errcode=errcode;
    }
    public int getErrcode(){
        return this.errcode;
    }
    public void setResult(Result result){
        this.result=result;
    }
    public Result getResult(){
        return this.result;
    }
    public void setErrmsg(String errmsg){
        this.errmsg=errmsg;
    }
    public String getErrmsg(){
        return this.errmsg;
    }

    private int errcode;
    private Result result;
    private String errmsg;

    /**
     * Non-static, so it is built through an enclosing ValidateSendCompanyTask; both fields read 0
     * until set, and the order in which they are set does not matter.
     */
    public class Result{
        public void setSendOilWeight(int sendOilWeight){
            this.sendOilWeight=sendOilWeight;
        }
        public int getSendOilWeight(){
            return this.sendOilWeight;
        }
        public void setSendOilCount(int sendOilCount){
            this.sendOilCount=sendOilCount;
        }
        public int getSendOilCount(){
            return this.sendOilCount;
        }

        private int sendOilWeight;
        private int sendOilCount;
    }
}
