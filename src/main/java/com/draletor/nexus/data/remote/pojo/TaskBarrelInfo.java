/*
 * Holds a response envelope of an int code, a message and a list of barrel records. Each record
 * has a barrel id, an owning company name, a merchant name, an oil type number and a current
 * weight. Each record also carries an added flag, stored alongside the other fields and read and
 * written through isAdded and setAdded.
 */
package com.draletor.nexus.data.remote.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskBarrelInfo{
    public void setErrcode(int errcode){
        this.errcode=errcode;
    }
    public int getErrcode(){
        return this.errcode;
    }
    public void setResult(ArrayList<Result> result){
        this.result=result;
    }
    public ArrayList<Result> getResult(){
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
     * Declared as ArrayList rather than List, so setResult only accepts that concrete class; it is
     * null until set.
     */
    private ArrayList<Result> result;
    private String errmsg;

    public class Result implements Serializable{
        public void setBarrelID(String barrelID){
            this.barrelID=barrelID;
        }
        public String getBarrelID(){
            return this.barrelID;
        }
        public void setBelongOilCompanyName(String belongOilCompanyName){
            this.belongOilCompanyName=belongOilCompanyName;
        }
        public String getBelongOilCompanyName(){
            return this.belongOilCompanyName;
        }
        public void setMerchantName(String merchantName){
            this.merchantName=merchantName;
        }
        public String getMerchantName(){
            return this.merchantName;
        }
        public void setOilType(int oilType){
            this.oilType=oilType;
        }
        public int getOilType(){
            return this.oilType;
        }
        public void setCurrentOilWeight(int currentOilWeight){
            this.currentOilWeight=currentOilWeight;
        }
        public int getCurrentOilWeight(){
            return this.currentOilWeight;
        }

        /**
         * Uses the is prefix because the field is a primitive boolean; it reads false until
         * setAdded(true) is called.
         */
        public boolean isAdded() {
            return added;
        }

        public void setAdded(boolean added) {
            this.added = added;
        }

        /**
         * Defaults to false on every new record.
         */
        private boolean added;


        private String barrelID;
        private String belongOilCompanyName;
        private String merchantName;
        /**
         * oilType is a plain int code with no mapping defined in this class.
         */
        private int oilType;
        private int currentOilWeight;
    }
}
