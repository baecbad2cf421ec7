/*
 * Read-only thread-creation result. Unlike AddReplyBean it has msg instead of pid, and its
 * InfoBean inherits vcode_pic_url and vcode_md5 from AddReplyBean.InfoBean.
 */
package com.lanrarel.xtieba.bean;

/**
 * addThread 的结果，需要验证码时 info 带验证码图片和md5
 */
public class NewThreadBean {
    private String error_code;
    private String error_msg;
    private String msg;
    private InfoBean info;

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean extends AddReplyBean.InfoBean {}
}
