/*
 * Wraps the upload result's info object, which holds the picture id and its width and height, all
 * as Strings; unlike the other result beans here, it does not extend BaseBean.
 */
package com.lanrarel.xtieba.bean;

/**
 * upload 的结果：图片id和尺寸
 */
public class UploadPicBean {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String pic_id;
        private String width;
        private String height;

        public String getPic_id() {
            return pic_id;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}
