/*
 * Bean for a request's coreType string, such as en.sent.score, which OpenApiHelperTest maps to a
 * category.
 */
package com.fenrorex.evaluation.entity;

public class OpenApiRequest {

    private String coreType;

    public String getCoreType() {
        return coreType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }
}
