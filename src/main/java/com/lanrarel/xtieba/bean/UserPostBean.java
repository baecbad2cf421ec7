/*
 * Carries the userPost result: an error code and message plus a list of posts, each with thread
 * id, title, content, forum name and reply count. All scalar fields are Strings with getters only
 * and no initializers, so a value never filled reads as null and counts need parsing by the
 * caller.
 */
package com.lanrarel.xtieba.bean;

import java.util.List;

/**
 * userPost 的结果：用户发的帖子
 */
public class UserPostBean extends BaseBean {
    private String error_code;
    private String error_msg;
    private List<PostListBean> post_list;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<PostListBean> getPost_list() {
        return post_list;
    }

    public static class PostListBean {
        private String thread_id;
        private String title;
        private String content;
        private String forum_name;
        private String reply_num;

        public String getThread_id() {
            return thread_id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getForum_name() {
            return forum_name;
        }

        public String getReply_num() {
            return reply_num;
        }
    }
}
