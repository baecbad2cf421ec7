/*
 * Holds one page of the reply list or the @ list, along with paging state and unread counts. Reply
 * and @ entries have nearly the same shape; only the reply entry carries quote_pid, and both share
 * one replier type through subclassing. Page and message can be replaced through setters, while
 * the lists are read-only.
 */
package com.lanrarel.xtieba.bean;

import java.util.List;

/**
 * replyme / atme 的结果：回复我的(reply_list)或@我的(at_list)
 */
public class MessageListBean extends BaseBean {
    /**
     * PageBean inherits int current_page and has_more from ThreadContentBean.PageBean, so paging
     * here reads the same way as in a thread.
     */
    private PageBean page;
    /**
     * Unread replyme and atme counts, the same type NotificationBean carries.
     */
    private MessageBean message;
    /**
     * Per the class comment, an answer fills one of these two lists; read the list that matches
     * the call that produced this object.
     */
    private List<ReplyListBean> reply_list;
    private List<AtListBean> at_list;

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public List<ReplyListBean> getReply_list() {
        return reply_list;
    }

    public List<AtListBean> getAt_list() {
        return at_list;
    }

    /**
     * Adds nothing, so callers use the same current_page and has_more getters as on other pages.
     */
    public static class PageBean extends ThreadContentBean.PageBean {}

    public static class ReplyListBean {
        private String is_floor;
        private String title;
        private String content;
        private String quote_content;
        private String thread_id;
        private String post_id;
        /**
         * Only the reply entry carries quote_pid; AtListBean has no such field.
         */
        private String quote_pid;
        private long time;
        private ReplyerBean replyer;

        public String getIs_floor() {
            return is_floor;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getQuote_content() {
            return quote_content;
        }

        public String getThread_id() {
            return thread_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public String getQuote_pid() {
            return quote_pid;
        }

        public long getTime() {
            return time;
        }

        public ReplyerBean getReplyer() {
            return replyer;
        }

        public static class ReplyerBean {
            private String id;
            private String name;
            private String portrait;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPortrait() {
                return portrait;
            }
        }
    }

    /**
     * Same fields as ReplyListBean minus quote_pid. It is a separate class, not a subclass, so
     * code handling both lists must deal with each type.
     */
    public static class AtListBean {
        private String is_floor;
        private String title;
        private String content;
        private String quote_content;
        private String thread_id;
        private String post_id;
        private long time;
        private ReplyerBean replyer;

        public String getIs_floor() {
            return is_floor;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getQuote_content() {
            return quote_content;
        }

        public String getThread_id() {
            return thread_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public long getTime() {
            return time;
        }

        public ReplyerBean getReplyer() {
            return replyer;
        }

        /**
         * Adds nothing to ReplyListBean.ReplyerBean, so the replier's id, name and portrait read
         * the same in both lists.
         */
        public static class ReplyerBean extends ReplyListBean.ReplyerBean {}
    }
}
