/*
 * Holds a reply made of an int error code, a message and one nested Result that describes a single
 * barrel. Each field has a plain setter that stores the value and a getter that returns it, with
 * no checks.
 */
package com.draletor.nexus.data.remote.pojo;

public class Barrel {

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
     * Result is a non-static inner class, so each instance keeps a reference to an enclosing
     * Barrel, and other classes can only create it as barrel.new Result(); making it static would
     * change that.
     */
    public class Result {

        private String barrelID;

        private String belongOilCompanyName;

        private String merchantName;

        private String oilType;

        /**
         * Stored as an int with no unit conversion or range check, and reads 0 until set.
         */
        private int currentOilWeight;

        public void setBarrelID(String barrelID) {
            this.barrelID = barrelID;
        }

        public String getBarrelID() {
            return this.barrelID;
        }

        public void setBelongOilCompanyName(String belongOilCompanyName) {
            this.belongOilCompanyName = belongOilCompanyName;
        }

        public String getBelongOilCompanyName() {
            return this.belongOilCompanyName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public String getMerchantName() {
            return this.merchantName;
        }

        public void setOilType(String oilType) {
            this.oilType = oilType;
        }

        public String getOilType() {
            return this.oilType;
        }

        public void setCurrentOilWeight(int currentOilWeight) {
            this.currentOilWeight = currentOilWeight;
        }

        public int getCurrentOilWeight() {
            return this.currentOilWeight;
        }

    }

}
