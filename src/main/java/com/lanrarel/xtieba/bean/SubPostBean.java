/*
 * Holds one page of a floor's nested replies: the floor itself in post, its replies in
 * subpost_list, plus forum, thread and paging data. Several nested types here are reused elsewhere
 * through subclassing: ThreadContentBean reuses ForumBean, and ContentBeanX and
 * ThreadContentBean's nested reply content reuse PostBean.ContentBean, so those types share their
 * fields. Setters exist only for page, a content text and the originPostView marker.
 */
package com.lanrarel.xtieba.bean;

import java.util.List;

/**
 * subFloor 的结果：一层楼(post)和它的楼中楼回复(subpost_list)
 */
public class SubPostBean extends BaseBean {
    private String error_code;
    private String error_msg;
    /**
     * Paging here uses string current_page and total_page, unlike the int fields of
     * ThreadContentBean.PageBean, so parse these before comparing.
     */
    private PageBean page;
    private ForumBean forum;
    private ThreadBean thread;
    private PostBean post;
    private List<SubpostListBean> subpost_list;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public ForumBean getForum() {
        return forum;
    }

    public ThreadBean getThread() {
        return thread;
    }

    public PostBean getPost() {
        return post;
    }

    public List<SubpostListBean> getSubpost_list() {
        return subpost_list;
    }

    public static class PageBean {
        private String current_page;
        private String total_page;

        public String getCurrent_page() {
            return current_page;
        }

        public String getTotal_page() {
            return total_page;
        }
    }

    public static class ForumBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class ThreadBean {
        /**
         * pids is a single string, not a list.
         */
        private String pids;

        public String getPids() {
            return pids;
        }
    }

    /**
     * The floor being replied to; its content list uses ContentBean, the same element type as the
     * replies below.
     */
    public static class PostBean {
        private String floor;
        private AuthorBean author;
        private List<ContentBean> content;

        public String getFloor() {
            return floor;
        }

        public AuthorBean getAuthor() {
            return author;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public static class AuthorBean {
            private String name_show;
            private String portrait;
            private String level_id;

            public String getName_show() {
                return name_show;
            }

            public String getPortrait() {
                return portrait;
            }

            public String getLevel_id() {
                return level_id;
            }
        }

        /**
         * One content piece with type, text, link, c and uid. Only text has a setter, so callers
         * can rewrite the shown text in place.
         */
        public static class ContentBean {
            private String type;
            private String text;
            private String link;
            private String c;
            private String uid;

            public String getType() {
                return type;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getLink() {
                return link;
            }

            public String getC() {
                return c;
            }

            public String getUid() {
                return uid;
            }
        }
    }

    public static class SubpostListBean {
        /**
         * time is a long, unlike the string fields of this bean.
         */
        private long time;
        private AuthorBeanXX author;
        private List<ContentBeanX> content;
        private String originPostView; //客户端标记："1" 表示列表顶部显示原楼的那一项

        public long getTime() {
            return time;
        }

        public AuthorBeanXX getAuthor() {
            return author;
        }

        public List<ContentBeanX> getContent() {
            return content;
        }

        public String getOriginPostView() {
            return originPostView;
        }

        public void setOriginPostView(String originPostView) {
            this.originPostView = originPostView;
        }

        /**
         * Reply authors carry only id and name_show, with no portrait or level, unlike the floor's
         * AuthorBean.
         */
        public static class AuthorBeanXX {
            private String id;
            private String name_show;

            public String getId() {
                return id;
            }

            public String getName_show() {
                return name_show;
            }
        }

        /**
         * Adds nothing, so reply content has the same fields and setText as the floor's content.
         */
        public static class ContentBeanX extends PostBean.ContentBean {}
    }
}
