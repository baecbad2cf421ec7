/*
 * Read-only list of forums, one LikeForumBean per entry, each holding its id, name, level, sign
 * flag and avatar as strings.
 */
package com.lanrarel.xtieba.bean;

import java.util.List;

/**
 * forumrecommend 的结果：关注的吧
 */
public class LikeTiebaListBean extends BaseBean {
    private List<LikeForumBean> like_forum;

    public List<LikeForumBean> getLike_forum() {
        return like_forum;
    }

    public static class LikeForumBean {
        private String forum_id;
        private String forum_name;
        private String level_id;
        /**
         * The sign flag is a string, not a boolean, so callers compare it as text.
         */
        private String is_sign;
        private String avatar;

        public String getForum_id() {
            return forum_id;
        }

        public String getForum_name() {
            return forum_name;
        }

        public String getLevel_id() {
            return level_id;
        }

        public String getIs_sign() {
            return is_sign;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
