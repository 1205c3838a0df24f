/*
 * Carries a response envelope of an int code, a message and a list of task records. Each record
 * holds a task id, a centre's id and name, a send count and weight, a gatherer's id, name and
 * phone, send and finish times, and a state number. Members are plain getters and setters over
 * primitives and Strings, so numeric fields default to 0 rather than null, and the result list
 * stays null until it is set.
 */
package com.draletor.nexus.data.remote.pojo;

import java.io.Serializable;
import java.util.List;

public class PendingTaskList{
    public void setErrcode(int errcode){
        this.errcode=errcode;
    }
    public int getErrcode(){
        return this.errcode;
    }
    public void setResult(List<Result> result){
        this.result=result;
    }
    public List<Result> getResult(){
        return this.result;
    }
    public void setErrmsg(String errmsg){
        this.errmsg=errmsg;
    }
    public String getErrmsg(){
        return this.errmsg;
    }

    private int errcode;
    /**
     * No initial value, so getResult returns null until setResult is called.
     */
    private List<Result> result;
    private String errmsg;

    /**
     * Non-static, so a new instance needs an enclosing PendingTaskList.
     */
    public class Result implements Serializable{
        /**
         * Takes an int while the field and getter are long, so ids set this way widen without loss
         * but can only cover the int range.
         */
        public void setTaskID(int taskID){
            this.taskID=taskID;
        }
        public long getTaskID(){
            return this.taskID;
        }
        public void setGatherCenterID(int gatherCenterID){
            this.gatherCenterID=gatherCenterID;
        }
        public int getGatherCenterID(){
            return this.gatherCenterID;
        }
        public void setGatherCenterName(String gatherCenterName){
            this.gatherCenterName=gatherCenterName;
        }
        public String getGatherCenterName(){
            return this.gatherCenterName;
        }
        public void setSendOilCount(int sendOilCount){
            this.sendOilCount=sendOilCount;
        }
        public int getSendOilCount(){
            return this.sendOilCount;
        }
        public void setSendOilWeight(int sendOilWeight){
            this.sendOilWeight=sendOilWeight;
        }
        public int getSendOilWeight(){
            return this.sendOilWeight;
        }
        public void setGatherID(int gatherID){
            this.gatherID=gatherID;
        }
        public int getGatherID(){
            return this.gatherID;
        }
        public void setGatherName(String gatherName){
            this.gatherName=gatherName;
        }
        public String getGatherName(){
            return this.gatherName;
        }
        public void setGatherPhone(String gatherPhone){
            this.gatherPhone=gatherPhone;
        }
        public String getGatherPhone(){
            return this.gatherPhone;
        }
        /**
         * Uses the same int-in, long-out split as setTaskID, and setFinishTimestamp below follows
         * it too.
         */
        public void setSendTimestamp(int sendTimestamp){
            this.sendTimestamp=sendTimestamp;
        }
        public long getSendTimestamp(){
            return this.sendTimestamp;
        }
        public void setState(int state){
            this.state=state;
        }
        public int getState(){
            return this.state;
        }
        public void setFinishTimestamp(int finishTimestamp){
            this.finishTimestamp=finishTimestamp;
        }
        public long getFinishTimestamp(){
            return this.finishTimestamp;
        }

        /**
         * Primitive fields read 0 when never set, so 0 cannot be told apart from a missing value.
         */
        private long taskID;
        private int gatherCenterID;
        private String gatherCenterName;
        private int sendOilCount;
        private int sendOilWeight;
        private int gatherID;
        private String gatherName;
        private String gatherPhone;
        private long sendTimestamp;
        private int state;
        private long finishTimestamp;
    }
}
