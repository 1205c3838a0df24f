/*
 * Holds a reply made of a long error code, a message and a list of Result records, each describing
 * a task that sends oil from a gather center to an oil company. A record carries ids and names for
 * both sides, counts and weights, several timestamps, driver details, test figures, a receipt
 * link, a state and free text. Every accessor stores or returns its field directly, so no field
 * depends on another. Nothing here derives pricingWeight from weighedWeight, waterPct or acidPct;
 * each holds only what was set.
 */
package com.draletor.nexus.data.remote.pojo;

import java.util.List;

public class GetSendCompanyTask {

    private long errcode;

    /**
     * Null until setResult is called, and returned as the same list object rather than a copy.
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
     * Non-static inner class: each task keeps a reference to the enclosing GetSendCompanyTask, and
     * other classes create it as reply.new Result().
     */
    public class Result {

        private long taskID;

        private long gatherCenterID;

        private String gatherCenterName;

        /**
         * The oilCompanyID is a long here but an int in CompanyList.Result. Comparing the two with
         * == widens the int automatically, but storing this value in the int field needs a cast
         * that can drop high bits.
         */
        private long oilCompanyID;

        private String oilCompanyName;

        private long sendOilCount;

        private long sendOilWeight;

        /**
         * Four timestamp fields here use TimeStamp with a capital S, while the records in
         * GetMySendOilRecord and GetSendOilTaskRecord use Timestamp. Renaming either spelling
         * changes the accessor names. All four read 0 until set.
         */
        private long createTimeStamp;

        private long updateTimeStamp;

        private long confirmTimeStamp;

        private String driverName;

        private String driverPhone;

        private long emptyBarrelCount;

        /**
         * The weighedWeight, waterPct, acidPct and pricingWeight fields are independent longs;
         * none is computed from the others here, and none can hold a fractional value.
         */
        private long weighedWeight;

        private long waterPct;

        private long acidPct;

        private long pricingWeight;

        /**
         * Stored as an unchecked String that is null until set.
         */
        private String receiptUrl;

        private long estimateArriveTimeStamp;

        /**
         * The currentState field is a bare long with no constants or range check in this class.
         */
        private long currentState;

        private String remarks;

        /**
         * Free text like remarks, and both are null when absent.
         */
        private String appealContent;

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

        public void setOilCompanyID(long oilCompanyID) {
            this.oilCompanyID = oilCompanyID;
        }

        public long getOilCompanyID() {
            return this.oilCompanyID;
        }

        public void setOilCompanyName(String oilCompanyName) {
            this.oilCompanyName = oilCompanyName;
        }

        public String getOilCompanyName() {
            return this.oilCompanyName;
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

        public void setCreateTimeStamp(long createTimeStamp) {
            this.createTimeStamp = createTimeStamp;
        }

        public long getCreateTimeStamp() {
            return this.createTimeStamp;
        }

        public void setUpdateTimeStamp(long updateTimeStamp) {
            this.updateTimeStamp = updateTimeStamp;
        }

        public long getUpdateTimeStamp() {
            return this.updateTimeStamp;
        }

        public void setConfirmTimeStamp(long confirmTimeStamp) {
            this.confirmTimeStamp = confirmTimeStamp;
        }

        public long getConfirmTimeStamp() {
            return this.confirmTimeStamp;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getDriverName() {
            return this.driverName;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public String getDriverPhone() {
            return this.driverPhone;
        }

        public void setEmptyBarrelCount(long emptyBarrelCount) {
            this.emptyBarrelCount = emptyBarrelCount;
        }

        public long getEmptyBarrelCount() {
            return this.emptyBarrelCount;
        }

        public void setWeighedWeight(long weighedWeight) {
            this.weighedWeight = weighedWeight;
        }

        public long getWeighedWeight() {
            return this.weighedWeight;
        }

        public void setWaterPct(long waterPct) {
            this.waterPct = waterPct;
        }

        public long getWaterPct() {
            return this.waterPct;
        }

        public void setAcidPct(long acidPct) {
            this.acidPct = acidPct;
        }

        public long getAcidPct() {
            return this.acidPct;
        }

        public void setPricingWeight(long pricingWeight) {
            this.pricingWeight = pricingWeight;
        }

        public long getPricingWeight() {
            return this.pricingWeight;
        }

        public void setReceiptUrl(String receiptUrl) {
            this.receiptUrl = receiptUrl;
        }

        public String getReceiptUrl() {
            return this.receiptUrl;
        }

        public void setEstimateArriveTimeStamp(long estimateArriveTimeStamp) {
            this.estimateArriveTimeStamp = estimateArriveTimeStamp;
        }

        public long getEstimateArriveTimeStamp() {
            return this.estimateArriveTimeStamp;
        }

        public void setCurrentState(long currentState) {
            this.currentState = currentState;
        }

        public long getCurrentState() {
            return this.currentState;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getRemarks() {
            return this.remarks;
        }

        public void setAppealContent(String appealContent) {
            this.appealContent = appealContent;
        }

        public String getAppealContent() {
            return this.appealContent;
        }

    }

}
