/*
 * Holds a response envelope with a long code, a message and one task record. The record covers a
 * centre, a send count and weight, a gatherer's id, name and phone, send and finish times, a
 * state, remarks and a task type. Unlike PendingTaskList, every numeric field and every setter
 * here uses long, so values pass through unchanged in both directions. result is null until
 * setResult is called.
 */
package com.draletor.nexus.data.remote.pojo;

public class SendOil{
    public void setErrcode(long errcode){
        this.errcode=errcode;
    }
    public long getErrcode(){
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

    /**
     * Primitive long, so an unset code reads 0 and cannot be told apart from an explicit 0.
     */
    private long errcode;
    private Result result;
    private String errmsg;

    /**
     * Non-static inner class, so an instance is created through an enclosing SendOil, as in
     * sendOil.new Result().
     */
    public class Result{
        public void setTaskID(long taskID){
            this.taskID=taskID;
        }
        public long getTaskID(){
            return this.taskID;
        }
        public void setGatherCenterID(long gatherCenterID){
            this.gatherCenterID=gatherCenterID;
        }
        public long getGatherCenterID(){
            return this.gatherCenterID;
        }
        public void setGatherCenterName(String gatherCenterName){
            this.gatherCenterName=gatherCenterName;
        }
        public String getGatherCenterName(){
            return this.gatherCenterName;
        }
        public void setSendOilCount(long sendOilCount){
            this.sendOilCount=sendOilCount;
        }
        public long getSendOilCount(){
            return this.sendOilCount;
        }
        public void setSendOilWeight(long sendOilWeight){
            this.sendOilWeight=sendOilWeight;
        }
        public long getSendOilWeight(){
            return this.sendOilWeight;
        }
        public void setGatherID(long gatherID){
            this.gatherID=gatherID;
        }
        public long getGatherID(){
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
        public void setSendTimestamp(long sendTimestamp){
            this.sendTimestamp=sendTimestamp;
        }
        public long getSendTimestamp(){
            return this.sendTimestamp;
        }
        /**
         * state and taskType are bare longs whose values carry no meaning defined in this class.
         */
        public void setState(long state){
            this.state=state;
        }
        public long getState(){
            return this.state;
        }
        public void setFinishTimestamp(long finishTimestamp){
            this.finishTimestamp=finishTimestamp;
        }
        public long getFinishTimestamp(){
            return this.finishTimestamp;
        }
        public void setRemarks(String remarks){
            this.remarks=remarks;
        }
        public String getRemarks(){
            return this.remarks;
        }
        public void setTaskType(long taskType){
            this.taskType=taskType;
        }
        public long getTaskType(){
            return this.taskType;
        }

        /**
         * All numeric fields are primitives, so any left unset read as 0, while the String fields
         * read as null.
         */
        private long taskID;
        private long gatherCenterID;
        private String gatherCenterName;
        private long sendOilCount;
        private long sendOilWeight;
        private long gatherID;
        private String gatherName;
        private String gatherPhone;
        private long sendTimestamp;
        private long state;
        private long finishTimestamp;
        /**
         * remarks and taskType exist here but not on the record in PendingTaskList, so the two
         * record types are not interchangeable.
         */
        private String remarks;
        private long taskType;
    }
}
