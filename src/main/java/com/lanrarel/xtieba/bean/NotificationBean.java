/*
 * Wraps a single MessageBean holding the replyme and atme counts.
 */
package com.lanrarel.xtieba.bean;

/**
 * msg 的结果
 */
public class NotificationBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }
}
