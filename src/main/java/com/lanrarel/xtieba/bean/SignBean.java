/*
 * Read-only sign-in result: an error code and a user_info block whose cont_sign_num is a string,
 * so callers parse it before any arithmetic.
 */
package com.lanrarel.xtieba.bean;

/**
 * sign 的结果
 */
public class SignBean {
    private String error_code;
    private UserInfoBean user_info;

    public String getError_code() {
        return error_code;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public static class UserInfoBean {
        private String cont_sign_num;

        public String getCont_sign_num() {
            return cont_sign_num;
        }
    }
}
