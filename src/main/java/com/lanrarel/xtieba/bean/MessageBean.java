package com.lanrarel.xtieba.bean;

/**
 * 未读消息数，msg 和 replyme / atme 结果里的 message
 */
public class MessageBean {
    private int replyme;
    private int atme;

    public int getReplyme() {
        return replyme;
    }

    public int getAtme() {
        return atme;
    }
}
