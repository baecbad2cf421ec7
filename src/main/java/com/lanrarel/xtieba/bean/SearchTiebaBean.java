/*
 * Read-only search result: an error code and the matching forum names as a plain string list.
 */
package com.lanrarel.xtieba.bean;

import java.util.List;

/**
 * searchTieba 的结果：匹配的吧名
 */
public class SearchTiebaBean extends BaseBean {
    private String error_code;
    private List<String> fname;

    public String getError_code() {
        return error_code;
    }

    public List<String> getFname() {
        return fname;
    }
}
