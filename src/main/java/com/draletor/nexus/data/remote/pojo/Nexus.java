/*
 * Holds a reply made of an int error code, a message and one Result. The Result carries a server
 * status, a latest version number, a download path, an int upgrade flag and a nested Data object.
 * All three classes implement Serializable, so the reply can go through Java serialization as a
 * whole, and each accessor stores or returns its field with no checks.
 */
package com.draletor.nexus.data.remote.pojo;

import java.io.Serializable;

public class Nexus implements Serializable {

    private int errcode;
    private Result result;
    private String errmsg;

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getErrcode() {
        return errcode;
    }

    public Result getResult() {
        return result;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public class Result implements Serializable {

        private String serverStatus;
        private int latestVersion;
        private String apkDownloadPath;
        /**
         * An int rather than a boolean, and this class does not define which values mean what.
         */
        private int isForceUpgrade;
        private Data data;

        public void setServerStatus(String serverStatus) {
            this.serverStatus = serverStatus;
        }

        public void setLatestVersion(int latestVersion) {
            this.latestVersion = latestVersion;
        }

        public void setApkDownloadPath(String apkDownloadPath) {
            this.apkDownloadPath = apkDownloadPath;
        }

        public void setIsForceUpgrade(int isForceUpgrade) {
            this.isForceUpgrade = isForceUpgrade;
        }

        public void setData(Data data) {
            this.data = data;
        }

        public String getServerStatus() {
            return serverStatus;
        }

        public int getLatestVersion() {
            return latestVersion;
        }

        public String getApkDownloadPath() {
            return apkDownloadPath;
        }

        public int getIsForceUpgrade() {
            return isForceUpgrade;
        }

        public Data getData() {
            return data;
        }
    }

    /**
     * Declares no fields, so a Data instance carries no values of its own beyond its link to the
     * enclosing Nexus, which is written along with it when serialized.
     */
    public class Data implements Serializable {

    }

}
