/*
 * Holds a reply made of an int error code, a message and one Result describing a gather center.
 * Both the outer class and Result implement Serializable, so the whole reply can go through Java
 * object serialization. Accessors store and return fields directly with no checks, and unset
 * fields read as 0, 0L or null.
 */
package com.draletor.nexus.data.remote.pojo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure; adding,
 * removing or retyping a field changes that value, and objects serialized before the change then
 * fail to deserialize.
 */
public class GatherCenterInfo implements Serializable {

    private int errcode;

    private Result result;

    private String errmsg;

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getErrcode() {
        return this.errcode;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return this.result;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getErrmsg() {
        return this.errmsg;
    }


    /**
     * Because Result is a non-static inner class, serializing it also writes its enclosing
     * GatherCenterInfo, which works only because the outer class is Serializable too.
     */
    public class Result implements Serializable {

        private int gatherCenterID;

        /**
         * The nextNexus accessors sit above the field they use, which Java allows since a method
         * may refer to a field declared later in the class.
         */
        public int getNextNexus() {
            return nextNexus;
        }

        public void setNextNexus(int nextNexus) {
            this.nextNexus = nextNexus;
        }

        private int nextNexus;

        private String gatherCenterAccount;

        /**
         * Kept as a plain String and, like every other field here, included when this object is
         * serialized because it is not marked transient.
         */
        private String gatherCenterPwd;

        private String gatherCenterName;

        private String gatherCenterAddr;

        private String gatherCenterPhone;

        private int gatherCenterNeedSendNumber;

        private int gatherCenterTotalWeight;

        private int areaId;

        private String areaName;

        /**
         * Held as a long, so values beyond the int range fit; nothing in this class fixes its unit
         * or epoch.
         */
        private long createTimestamp;

        public void setGatherCenterID(int gatherCenterID) {
            this.gatherCenterID = gatherCenterID;
        }

        public int getGatherCenterID() {
            return this.gatherCenterID;
        }

        public void setGatherCenterAccount(String gatherCenterAccount) {
            this.gatherCenterAccount = gatherCenterAccount;
        }

        public String getGatherCenterAccount() {
            return this.gatherCenterAccount;
        }

        public void setGatherCenterPwd(String gatherCenterPwd) {
            this.gatherCenterPwd = gatherCenterPwd;
        }

        public String getGatherCenterPwd() {
            return this.gatherCenterPwd;
        }

        public void setGatherCenterName(String gatherCenterName) {
            this.gatherCenterName = gatherCenterName;
        }

        public String getGatherCenterName() {
            return this.gatherCenterName;
        }

        public void setGatherCenterAddr(String gatherCenterAddr) {
            this.gatherCenterAddr = gatherCenterAddr;
        }

        public String getGatherCenterAddr() {
            return this.gatherCenterAddr;
        }

        public void setGatherCenterPhone(String gatherCenterPhone) {
            this.gatherCenterPhone = gatherCenterPhone;
        }

        public String getGatherCenterPhone() {
            return this.gatherCenterPhone;
        }

        public void setGatherCenterNeedSendNumber(int gatherCenterNeedSendNumber) {
            this.gatherCenterNeedSendNumber = gatherCenterNeedSendNumber;
        }

        public int getGatherCenterNeedSendNumber() {
            return this.gatherCenterNeedSendNumber;
        }

        public void setGatherCenterTotalWeight(int gatherCenterTotalWeight) {
            this.gatherCenterTotalWeight = gatherCenterTotalWeight;
        }

        public int getGatherCenterTotalWeight() {
            return this.gatherCenterTotalWeight;
        }

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public int getAreaId() {
            return this.areaId;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getAreaName() {
            return this.areaName;
        }

        public void setCreateTimestamp(long createTimestamp) {
            this.createTimestamp = createTimestamp;
        }

        public long getCreateTimestamp() {
            return this.createTimestamp;
        }

    }

}
