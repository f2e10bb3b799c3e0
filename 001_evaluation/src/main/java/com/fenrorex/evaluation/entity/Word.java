/*
 * Data holder for one scored word: indices, segment positions, score, original text, recognised
 * IPA, the dp_message status code and its Syll list.
 */
package com.fenrorex.evaluation.entity;

import java.util.ArrayList;

public class Word {
    //一对中括号为一个文本分片,如[{}]
    public int index;//词索引
    public int global_index;//全局词索引
    public int beg_pos;//子结果分片索引
    public int end_pos;
    public float total_score;//总分
    public ArrayList<Syll> sylls;
    public String content;//原文
    public String symbol;//识别出来的语音结果IPA
    //如果为0代表错误词，1代表正确词，2代表未成词,3代表中断,4代表未读
    public int dp_message;
    public int time_len;
}
