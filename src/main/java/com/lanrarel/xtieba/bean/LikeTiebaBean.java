/*
 * Read-only follow or unfollow result: an error code, plus an info block whose level id and level
 * name are both kept as strings.
 */
package com.lanrarel.xtieba.bean;

/**
 * likeTieba / unlikeTieba 的结果，关注成功时 info 带等级
 */
public class LikeTiebaBean {
    private String error_code;
    private InfoBean info;

    public String getError_code() {
        return error_code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String level_id;
        private String level_name;

        public String getLevel_id() {
            return level_id;
        }

        public String getLevel_name() {
            return level_name;
        }
    }
}
