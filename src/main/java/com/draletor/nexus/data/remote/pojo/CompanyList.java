/*
 * Holds a reply made of an int error code, a message and a list of company entries in Result, each
 * set and read through plain accessors with no validation. Until setResult is called the list is
 * null rather than empty, so callers that iterate getResult need a null check. Every entry field
 * except the id is a String that reads null when never set.
 */
package com.draletor.nexus.data.remote.pojo;

import java.util.List;

public class CompanyList {

    private int errcode;

    /**
     * The setter keeps the caller's list reference and the getter returns that same reference, so
     * adding to or clearing the returned list changes this object and the caller's original list
     * alike.
     */
    private List<Result> result;

    private String errmsg;

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getErrcode() {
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
     * Non-static inner class: every entry holds a reference to its enclosing CompanyList, and
     * other classes build one with list.new Result().
     */
    public class Result {

        private String oilCompanyLogo;

        private String oilCompanyName;

        /**
         * The only numeric field of an entry; it reads 0 when never set, which cannot be told
         * apart from a stored 0.
         */
        private int oilCompanyID;

        private String oilCompanyContact;

        private String oilCompanyAddr;

        private String oilCompanyEmail;

        private String oilCompanyAccount;

        private String oilCompanyPhone;

        public void setOilCompanyLogo(String oilCompanyLogo) {
            this.oilCompanyLogo = oilCompanyLogo;
        }

        public String getOilCompanyLogo() {
            return this.oilCompanyLogo;
        }

        public void setOilCompanyName(String oilCompanyName) {
            this.oilCompanyName = oilCompanyName;
        }

        public String getOilCompanyName() {
            return this.oilCompanyName;
        }

        public void setOilCompanyID(int oilCompanyID) {
            this.oilCompanyID = oilCompanyID;
        }

        public int getOilCompanyID() {
            return this.oilCompanyID;
        }

        public void setOilCompanyContact(String oilCompanyContact) {
            this.oilCompanyContact = oilCompanyContact;
        }

        public String getOilCompanyContact() {
            return this.oilCompanyContact;
        }

        public void setOilCompanyAddr(String oilCompanyAddr) {
            this.oilCompanyAddr = oilCompanyAddr;
        }

        public String getOilCompanyAddr() {
            return this.oilCompanyAddr;
        }

        public void setOilCompanyEmail(String oilCompanyEmail) {
            this.oilCompanyEmail = oilCompanyEmail;
        }

        public String getOilCompanyEmail() {
            return this.oilCompanyEmail;
        }

        public void setOilCompanyAccount(String oilCompanyAccount) {
            this.oilCompanyAccount = oilCompanyAccount;
        }

        public String getOilCompanyAccount() {
            return this.oilCompanyAccount;
        }

        public void setOilCompanyPhone(String oilCompanyPhone) {
            this.oilCompanyPhone = oilCompanyPhone;
        }

        public String getOilCompanyPhone() {
            return this.oilCompanyPhone;
        }

    }

}
