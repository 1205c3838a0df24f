/*
 * Unchecked exception for a failed server response, which can carry a numeric error code.
 */
package com.draletor.nexus.data.runtime;

public class ServerResponseErrorException extends RuntimeException {
    /**
     * Only the (message, code) constructor sets this; the other constructors leave it at 0.
     */
    private int errorCode;

    public ServerResponseErrorException() {
    }


    public ServerResponseErrorException(String detailMessage) {
        super(detailMessage);
    }


    public ServerResponseErrorException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }


    public ServerResponseErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


    public ServerResponseErrorException(Throwable throwable) {
        super(throwable);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
