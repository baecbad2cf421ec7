/*
 * Holds one page of a thread: thread and forum data, the floors in post_list, their authors in
 * user_list, and paging state. Floors carry only author_id. Name, portrait, level, is_bawu and
 * bawu_type sit in the user_list entry with that id, so showing a floor means matching the two
 * lists by id. PageBean here is the base that the thread-list and message-list pages extend.
 * Setters exist only for page, thread, content text and the noMoreView marker.
 */
package com.lanrarel.xtieba.bean;

import java.util.List;

/**
 * contentPage 的结果：帖子的楼层、作者和翻页信息
 */
public class ThreadContentBean extends BaseBean {
    private String error_code;
    private PageBean page;
    private ForumBean forum;
    private ThreadBean thread;
    private List<PostListBean> post_list;
    private List<UserListBean> user_list;

    public String getError_code() {
        return error_code;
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

    public void setThread(ThreadBean thread) {
        this.thread = thread;
    }

    public List<PostListBean> getPost_list() {
        return post_list;
    }

    public List<UserListBean> getUser_list() {
        return user_list;
    }

    /**
     * Base paging type with int current_page and has_more. MessageListBean and ThreadListPageBean
     * subclass it, so a change here changes paging for all three.
     */
    public static class PageBean {
        private int current_page;
        private int has_more;

        public int getCurrent_page() {
            return current_page;
        }

        public int getHas_more() {
            return has_more;
        }
    }

    /**
     * Adds nothing to SubPostBean.ForumBean, so the forum block here is only id and name.
     */
    public static class ForumBean extends SubPostBean.ForumBean {}

    public static class ThreadBean {
        private String id;
        private String title;
        private String pids;
        /**
         * collect_status is kept as a string flag, and the thread author carries only an id.
         */
        private String collect_status;
        private AuthorBean author;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPids() {
            return pids;
        }

        public String getCollect_status() {
            return collect_status;
        }

        public AuthorBean getAuthor() {
            return author;
        }

        public static class AuthorBean {
            private String id;

            public String getId() {
                return id;
            }
        }
    }

    public static class UserListBean {
        private String id;
        private String name_show;
        private String portrait;
        private String level_id;
        private String is_bawu;
        private String bawu_type;

        public String getId() {
            return id;
        }

        public String getName_show() {
            return name_show;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getLevel_id() {
            return level_id;
        }

        public String getIs_bawu() {
            return is_bawu;
        }

        public String getBawu_type() {
            return bawu_type;
        }
    }

    /**
     * One floor of post_list; its content is a list of ContentBeanX pieces, and its replies arrive
     * nested in sub_post_list.
     */
    public static class PostListBean {
        private String id;
        private String title;
        private String floor;
        /**
         * time is a long; the other scalar fields are strings.
         */
        private long time;
        private String author_id;
        private List<ContentBeanX> content;
        /**
         * The reply count is kept as a string, apart from the nested reply list itself.
         */
        private String sub_post_number;
        private SubPostListBeanX sub_post_list;
        private String noMoreView; //客户端标记："1" 表示列表底部"没有更多"那一项

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getFloor() {
            return floor;
        }

        public long getTime() {
            return time;
        }

        public String getAuthor_id() {
            return author_id;
        }

        public List<ContentBeanX> getContent() {
            return content;
        }

        public String getSub_post_number() {
            return sub_post_number;
        }

        public SubPostListBeanX getSub_post_list() {
            return sub_post_list;
        }

        public String getNoMoreView() {
            return noMoreView;
        }

        public void setNoMoreView(String noMoreView) {
            this.noMoreView = noMoreView;
        }

        /**
         * Content piece for floors. It is not a subclass of SubPostBean's ContentBean; it adds the
         * image fields bsize, big_cdn_src and origin_src and has no c field.
         */
        public static class ContentBeanX {
            private String type;
            private String text;
            private String link;
            private String uid;
            private String bsize;
            private String big_cdn_src;
            private String origin_src;

            public String getType() {
                return type;
            }

            public String getText() {
                return text;
            }

            /**
             * Only text is settable, so callers can replace the shown text in place.
             */
            public void setText(String text) {
                this.text = text;
            }

            public String getLink() {
                return link;
            }

            public String getUid() {
                return uid;
            }

            public String getBsize() {
                return bsize;
            }

            public String getBig_cdn_src() {
                return big_cdn_src;
            }

            public String getOrigin_src() {
                return origin_src;
            }
        }

        // 服务器的 "sub_post_list":[] 被回调改写成 {}，所以这里是一个包着列表的对象
        public static class SubPostListBeanX {
            /**
             * The replies themselves; the wrapper holds no other field.
             */
            private List<SubPostListBean> sub_post_list;

            public List<SubPostListBean> getSub_post_list() {
                return sub_post_list;
            }

            /**
             * A nested reply holds only author_id and content. Its content type subclasses
             * SubPostBean.PostBean.ContentBean, so it has c but none of the image fields.
             */
            public static class SubPostListBean {
                private String author_id;
                private List<ContentBean> content;

                public String getAuthor_id() {
                    return author_id;
                }

                public List<ContentBean> getContent() {
                    return content;
                }

                public static class ContentBean extends SubPostBean.PostBean.ContentBean {}
            }
        }
    }
}
