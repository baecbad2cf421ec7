/*
 * Holds one page of a forum's thread list: the forum header with its follow and sign-in state, the
 * threads, and paging state. Gson fills the private fields by name, so field names follow the
 * answer's keys, except abstractX, whose key is a Java keyword. Setters on the forum's follow,
 * level and sign-in fields let callers update the header in place; page, forum and the
 * tiebaInfoView marker can also be replaced.
 */
package com.lanrarel.xtieba.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * threadPage 的结果：吧的信息、帖子列表和翻页信息
 */
public class ThreadListPageBean extends BaseBean {
    private String error_code;
    private PageBean page;
    private ForumBean forum;
    private List<ThreadListBean> thread_list;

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

    public void setForum(ForumBean forum) {
        this.forum = forum;
    }

    public List<ThreadListBean> getThread_list() {
        return thread_list;
    }

    /**
     * Adds nothing. Thread-list paging reads current_page and has_more as ints, so a missing value
     * comes out as 0 under Gson.
     */
    public static class PageBean extends ThreadContentBean.PageBean {}

    public static class ForumBean {
        private String id;
        private String name;
        private String avatar;
        /**
         * Member and post counts are ints, unlike the other forum fields, and read 0 when the
         * answer omits them.
         */
        private int member_num;
        private int post_num;
        /**
         * is_like, level_id and level_name have setters, so a follow or unfollow can be shown
         * without reloading the page.
         */
        private String is_like;
        private String level_id;
        private String level_name;
        /**
         * Sign-in state sits two levels down, in sign_in_info.user_info; either level is null when
         * its key is absent.
         */
        private SignInInfoBean sign_in_info;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getMember_num() {
            return member_num;
        }

        public int getPost_num() {
            return post_num;
        }

        public String getIs_like() {
            return is_like;
        }

        public void setIs_like(String is_like) {
            this.is_like = is_like;
        }

        public String getLevel_id() {
            return level_id;
        }

        public void setLevel_id(String level_id) {
            this.level_id = level_id;
        }

        public String getLevel_name() {
            return level_name;
        }

        public void setLevel_name(String level_name) {
            this.level_name = level_name;
        }

        public SignInInfoBean getSign_in_info() {
            return sign_in_info;
        }

        public static class SignInInfoBean {
            private UserInfoBean user_info;

            public UserInfoBean getUser_info() {
                return user_info;
            }

            public static class UserInfoBean {
                /**
                 * is_sign_in and cont_sign_num are strings with setters, so a sign-in can update
                 * them in place.
                 */
                private String is_sign_in;
                private String cont_sign_num;

                public String getIs_sign_in() {
                    return is_sign_in;
                }

                public void setIs_sign_in(String is_sign_in) {
                    this.is_sign_in = is_sign_in;
                }

                public String getCont_sign_num() {
                    return cont_sign_num;
                }

                public void setCont_sign_num(String cont_sign_num) {
                    this.cont_sign_num = cont_sign_num;
                }
            }
        }
    }

    public static class ThreadListBean {
        /**
         * Each thread carries both id and tid as separate strings.
         */
        private String id;
        private String tid;
        private String title;
        private String reply_num;
        /**
         * last_time_int is a long; the other thread fields are strings, lists or the author
         * object.
         */
        private long last_time_int;
        private String is_top;
        private String is_good;
        private AuthorBean author;
        /**
         * abstract is a reserved word in Java, so the field is named abstractX and the annotation
         * maps it back to the answer's 'abstract' key.
         */
        @SerializedName("abstract")
        private List<AbstractBean> abstractX;
        /**
         * Media entries hold only a type and a src_pic, both strings.
         */
        private List<MediaBean> media;
        private String tiebaInfoView; //客户端标记："1" 表示列表顶部吧信息那一项

        public String getId() {
            return id;
        }

        public String getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public String getReply_num() {
            return reply_num;
        }

        public long getLast_time_int() {
            return last_time_int;
        }

        public String getIs_top() {
            return is_top;
        }

        public String getIs_good() {
            return is_good;
        }

        public AuthorBean getAuthor() {
            return author;
        }

        public List<AbstractBean> getAbstractX() {
            return abstractX;
        }

        public List<MediaBean> getMedia() {
            return media;
        }

        public String getTiebaInfoView() {
            return tiebaInfoView;
        }

        public void setTiebaInfoView(String tiebaInfoView) {
            this.tiebaInfoView = tiebaInfoView;
        }

        /**
         * Thread authors carry only name_show and portrait, with no id.
         */
        public static class AuthorBean {
            private String name_show;
            private String portrait;

            public String getName_show() {
                return name_show;
            }

            public String getPortrait() {
                return portrait;
            }
        }

        public static class AbstractBean {
            private String text;

            public String getText() {
                return text;
            }
        }

        public static class MediaBean {
            private String type;
            private String src_pic;

            public String getType() {
                return type;
            }

            public String getSrc_pic() {
                return src_pic;
            }
        }
    }
}
