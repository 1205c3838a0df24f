/*
 * Reply holding a pending count in result.count, plus errcode and errmsg from Message.
 */
package com.draletor.nexus.data.remote.pojo;

public class GetPendingSendOilTaskCount extends Message {

    private Result result;

    public Result getResult() {
        return this.result;
    }

    public class Result {

        private int count;

        public int getCount() {
            return this.count;
        }
    }
}
