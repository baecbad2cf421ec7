/*
 * Plain holder for one piece of thread content: its text, a type, and a link or user id, plus
 * either a sub-post list or a size string, depending on which constructor built it.
 */
package com.lanrarel.xtieba.bean;

public class MyThreadContentBean {
    public String info;
    public String type;
    public String link_or_uid;
    public String bsize;
    private MyThreadContentBean.SubPostList subPostList;

    public MyThreadContentBean(String info, String type, String link_or_uid, SubPostList subPostList) {
        this.info = info;
        this.type = type;
        this.link_or_uid = link_or_uid;
        this.subPostList = subPostList;
    }

    /**
     * This constructor leaves subPostList null, and the other leaves bsize null.
     */
    public MyThreadContentBean(String info, String type, String link_or_uid, String bsize) {
        this.info = info;
        this.type = type;
        this.link_or_uid = link_or_uid;
        this.bsize = bsize;
    }

    class SubPostList {

    }
}
