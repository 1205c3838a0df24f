/*
 * Holds a reply made of a long error code, a message and a list of Result records for oil send
 * tasks. Each record has gather center and gatherer details, oil count and weight, send and finish
 * timestamps, state, remarks and task type. Accessors only store and return fields, so unset
 * numeric fields read 0 and unset strings read null. Its Result fields match
 * GetMySendOilRecord.Result one for one, yet the two nested classes are separate types, so
 * converting between them means copying each field.
 */
package com.draletor.nexus.data.remote.pojo;

import java.util.List;

public class GetSendOilTaskRecord {

    private long errcode;

    /**
     * Kept and returned by reference, and null until set, so a reply with an empty list and one
     * whose list was never set look different to callers.
     */
    private List<Result> result;

    private String errmsg;

    public void setErrcode(long errcode) {
        this.errcode = errcode;
    }

    public long getErrcode() {
        return this.errcode;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public List<Result> getResult() {
        return this.result;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getErrmsg() {
        return this.errmsg;
    }


    /**
     * Non-static inner class: each record is tied to an enclosing GetSendOilTaskRecord and is
     * built as reply.new Result() from other classes.
     */
    public class Result {

        private long taskID;

        private long gatherCenterID;

        private String gatherCenterName;

        private long sendOilCount;

        private long sendOilWeight;

        private long gatherID;

        private String gatherName;

        private String gatherPhone;

        /**
         * The sendTimestamp and finishTimestamp fields are longs that read 0 until set, and
         * nothing here orders them or checks that finish follows send.
         */
        private long sendTimestamp;

        private long state;

        private long finishTimestamp;

        private String remarks;

        /**
         * The taskType and state fields are bare longs with no constants or checks in this class.
         */
        private long taskType;

        public void setTaskID(long taskID) {
            this.taskID = taskID;
        }

        public long getTaskID() {
            return this.taskID;
        }

        public void setGatherCenterID(long gatherCenterID) {
            this.gatherCenterID = gatherCenterID;
        }

        public long getGatherCenterID() {
            return this.gatherCenterID;
        }

        public void setGatherCenterName(String gatherCenterName) {
            this.gatherCenterName = gatherCenterName;
        }

        public String getGatherCenterName() {
            return this.gatherCenterName;
        }

        public void setSendOilCount(long sendOilCount) {
            this.sendOilCount = sendOilCount;
        }

        public long getSendOilCount() {
            return this.sendOilCount;
        }

        public void setSendOilWeight(long sendOilWeight) {
            this.sendOilWeight = sendOilWeight;
        }

        public long getSendOilWeight() {
            return this.sendOilWeight;
        }

        public void setGatherID(long gatherID) {
            this.gatherID = gatherID;
        }

        public long getGatherID() {
            return this.gatherID;
        }

        public void setGatherName(String gatherName) {
            this.gatherName = gatherName;
        }

        public String getGatherName() {
            return this.gatherName;
        }

        public void setGatherPhone(String gatherPhone) {
            this.gatherPhone = gatherPhone;
        }

        public String getGatherPhone() {
            return this.gatherPhone;
        }

        public void setSendTimestamp(long sendTimestamp) {
            this.sendTimestamp = sendTimestamp;
        }

        public long getSendTimestamp() {
            return this.sendTimestamp;
        }

        public void setState(long state) {
            this.state = state;
        }

        public long getState() {
            return this.state;
        }

        public void setFinishTimestamp(long finishTimestamp) {
            this.finishTimestamp = finishTimestamp;
        }

        public long getFinishTimestamp() {
            return this.finishTimestamp;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getRemarks() {
            return this.remarks;
        }

        public void setTaskType(long taskType) {
            this.taskType = taskType;
        }

        public long getTaskType() {
            return this.taskType;
        }

    }

}
