/*
 * Bean for one scored unit in a sentence detail: its raw text, overall, stress and tone scores,
 * and a match type. Every field is reached only through a plain getter and setter.
 */
package com.fenrorex.evaluation.entity.chivox;

/**
 * Field names are all lowercase, unlike the camelCase ResponseSentenceDetail. If a mapper binds
 * these fields by name, renaming one changes the key it reads.
 */
public class RequestChiVoxSentenceDetail {
    //内容
    private String rawchar;
    //得分
    private int score;
    //重音得分
    private int stressscore;
    //声调得分
    private int tonescore;
    //0=全词匹配,1=部分匹配,2=列表可跳过词汇
    private int type;

    public String getRawchar() {
        return rawchar;
    }

    public void setRawchar(String rawchar) {
        this.rawchar = rawchar;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStressscore() {
        return stressscore;
    }

    public void setStressscore(int stressscore) {
        this.stressscore = stressscore;
    }

    public int getTonescore() {
        return tonescore;
    }

    public void setTonescore(int tonescore) {
        this.tonescore = tonescore;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The toString tag is SentenceDetailBody rather than the class name, so log lines show
        // that label.
        return "SentenceDetailBody{" +
                "rawchar='" + rawchar + '\'' +
                ", score=" + score +
                ", stressscore=" + stressscore +
                ", tonescore=" + tonescore +
                ", type=" + type +
                '}';
    }
}
