/*
 * Wraps a single result holding one long task id, alongside an int code and a message String.
 * result stays null until it is set, and Result is non-static, so it needs an enclosing
 * SendCompanyTask to be built.
 */
package com.draletor.nexus.data.remote.pojo;

public class SendCompanyTask{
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

    public class Result{
        public void setTaskID(long taskID){
            this.taskID=taskID;
        }
        public long getTaskID(){
            return this.taskID;
        }

        /**
         * Reads 0 when never set.
         */
        private long taskID;
    }
}
