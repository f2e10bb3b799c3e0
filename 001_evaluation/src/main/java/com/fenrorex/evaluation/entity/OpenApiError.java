/*
 * Plain bean for an error object with a numeric errId and a message, the shape OpenApiStubServer
 * sends on a failed sign-in; unset, errId stays 0 and error stays null.
 */
package com.fenrorex.evaluation.entity;

public class OpenApiError {

    private int errId;
    private String error;

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "OpenApiError{" +
                "errId=" + errId +
                ", error='" + error + '\'' +
                '}';
    }
}
