/*
 * Bean for a nested fluency object such as {"overall":40}; unset, overall stays 0.
 */
package com.fenrorex.evaluation.entity;

public class OpenApiFluency {

    private int overall;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }
}
