/*
 * Plain holder handed to ICallback.onResult. It carries either an overall score with sub-scores
 * and a category, or a score with an error message.
 */
package com.fenrorex.evaluation.entity;

public class EvaluateResult {
    public float total_score;//总分
    public float pron;//音质分
    public float integrity;//完整度
    public float accuracy;//准确度
    public float fluency;//流畅度
    public String category;//评分类型

    public String details;//评分结果
    public String message;//异常信息

    /**
     * This constructor leaves details and message null.
     */
    public EvaluateResult(float score, float pron, float integrity, float accuracy, float fluency, String category) {
        this.total_score = score;
        this.pron = pron;
        this.integrity = integrity;
        this.accuracy = accuracy;
        this.fluency = fluency;
        this.category = category;
    }

    /**
     * This constructor sets only the score and message, so the four sub-scores stay 0 and category
     * and details stay null.
     */
    public EvaluateResult(float score, String msg){
        this.total_score = score;
        message = msg;
    }


    @Override
    public String toString() {
        return "EvaluateResult{" +
                "total_score=" + total_score +
                ", pron=" + pron +
                ", integrity=" + integrity +
                ", accuracy=" + accuracy +
                ", fluency=" + fluency +
                ", category='" + category + '\'' +
                ", details='" + details + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
