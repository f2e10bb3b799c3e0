/*
 * Data holder for one scored sentence segment: its index, segment positions, text, total score,
 * time length, word count and its list of Word entries.
 */
package com.fenrorex.evaluation.entity;

import java.util.ArrayList;

public class Sentence {
    //一对中括号为一个文本分片，如{"index":0,"word_count":5,"words":[{}]}
    public int index;//第几个索引从0开始
    public int beg_pos;//结果分片索引
    public int end_pos;
    public String content;//音译结果
    public float total_score;//总分
    /**
     * toString includes this list through ArrayList.toString. Word defines no toString, so each
     * entry prints as a default object string.
     */
    public ArrayList<Word> words;
    public int time_len;
    public int word_count;

    @Override
    public String toString() {
        return "Sentence{" +
                "beg_pos=" + beg_pos +
                ", end_pos=" + end_pos +
                ", content='" + content + '\'' +
                ", total_score=" + total_score +
                ", time_len=" + time_len +
                ", index=" + index +
                ", word_count=" + word_count +
                ", words=" + words +
                '}';
    }
}
