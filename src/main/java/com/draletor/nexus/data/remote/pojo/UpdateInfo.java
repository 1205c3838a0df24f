/*
 * Holds a response envelope of an int code, a message and one result with a latest-version String,
 * a download-path String and an int forceUpgrade value. All members are plain accessors. result is
 * null until it is set, and Result is non-static, so building it needs an enclosing UpdateInfo.
 */
package com.draletor.nexus.data.remote.pojo;

public class UpdateInfo{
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
        public void setLatestVersion(String latestVersion){
            this.latestVersion=latestVersion;
        }
        public String getLatestVersion(){
            return this.latestVersion;
        }
        public void setDownloadPath(String downloadPath){
            this.downloadPath=downloadPath;
        }
        public String getDownloadPath(){
            return this.downloadPath;
        }
        public void setForceUpgrade(int forceUpgrade){
            this.forceUpgrade=forceUpgrade;
        }
        public int getForceUpgrade(){
            return this.forceUpgrade;
        }

        private String latestVersion;
        private String downloadPath;
        /**
         * An int rather than a boolean, so callers decide which values count as forcing; it reads
         * 0 when unset.
         */
        private int forceUpgrade;
    }
}
