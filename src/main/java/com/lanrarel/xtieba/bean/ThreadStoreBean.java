/*
 * Carries the threadStore result: an error code and message plus a list of stored threads, each
 * with thread id, marked post id, title, forum name and reply count. Every scalar field is a
 * String with a getter only and no initializer, so callers parse numbers such as the reply count
 * themselves, and a value never filled reads as null.
 */
package com.lanrarel.xtieba.bean;

import java.util.List;

/**
 * threadStore 的结果：收藏的帖子
 */
public class ThreadStoreBean extends BaseBean {
    private String error_code;
    private String error_msg;
    private List<StoreThreadBean> store_thread;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<StoreThreadBean> getStore_thread() {
        return store_thread;
    }

    public static class StoreThreadBean {
        private String thread_id;
        private String mark_pid;
        private String title;
        private String forum_name;
        private String reply_num;

        public String getThread_id() {
            return thread_id;
        }

        public String getMark_pid() {
            return mark_pid;
        }

        public String getTitle() {
            return title;
        }

        public String getForum_name() {
            return forum_name;
        }

        public String getReply_num() {
            return reply_num;
        }
    }
}
