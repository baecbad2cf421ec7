/*
 * Carries the friendProfile result as one user object holding display name, portrait, sex,
 * background picture, forum age and the counts of liked forums, posts, friends and fans.
 */
package com.lanrarel.xtieba.bean;

/**
 * friendProfile 的结果
 */
public class UserProfileBean extends BaseBean {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String name_show;
        private String portraith;
        private String sex;
        private String bg_pic;
        private String tb_age;
        /**
         * Counts like this one are Strings, as is every field here; parse them before comparing or
         * adding, and expect null when the value was never filled.
         */
        private String like_forum_num;
        private String post_num;
        private String friend_num;
        private String fans_num;

        public String getName_show() {
            return name_show;
        }

        public String getPortraith() {
            return portraith;
        }

        public String getSex() {
            return sex;
        }

        public String getBg_pic() {
            return bg_pic;
        }

        public String getTb_age() {
            return tb_age;
        }

        public String getLike_forum_num() {
            return like_forum_num;
        }

        public String getPost_num() {
            return post_num;
        }

        public String getFriend_num() {
            return friend_num;
        }

        public String getFans_num() {
            return fans_num;
        }
    }
}
