/*
 * Bean for one scoring result, with a getter and setter per field; WebSocketResult holds it as its
 * result. The scores are ints here, whereas EvaluateResult uses floats, so copying them across
 * widens each value without loss.
 */
package com.fenrorex.evaluation.entity;

public class OpenApiResult {

    private int rank;
    private String res;
    private String systime;
    private String delaytime;
    private int overall;
    private int pron;
    private int integrity;
    private int accuracy;
    /**
     * Typed Object, unlike the int scores, so whatever value fills it is kept as it is; a reader
     * must check its runtime type before using it.
     */
    private Object fluency;


    /**
     * Also typed Object, so nested detail data of any shape can be held without a fixed class;
     * toString prints it through the object's own toString.
     */
    private Object details;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public int getPron() {
        return pron;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    public String getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(String delaytime) {
        this.delaytime = delaytime;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public Object getFluency() {
        return fluency;
    }

    public void setFluency(Object fluency) {
        this.fluency = fluency;
    }

    public Object getDetails() {
        return details;
    }

    public void setDetails(Object details) {
        this.details = details;
    }

    /**
     * toString prints rank after the score fields rather than in declaration order, and it leaves
     * out no field.
     */
    @Override
    public String toString() {
        return "OpenApiResult{" +
                "overall=" + overall +
                ", pron=" + pron +
                ", integrity=" + integrity +
                ", accuracy=" + accuracy +
                ", fluency=" + fluency +
                ", rank=" + rank +
                ", res='" + res + '\'' +
                ", systime='" + systime + '\'' +
                ", delaytime='" + delaytime + '\'' +
                ", details=" + details +
                '}';
    }
}
