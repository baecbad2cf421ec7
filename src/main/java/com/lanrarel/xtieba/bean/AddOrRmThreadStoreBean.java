/*
 * Read-only holder of one error_code string; it has no setters.
 */
package com.lanrarel.xtieba.bean;

/**
 * addStore / rmStore 的结果
 */
public class AddOrRmThreadStoreBean {
    private String error_code;

    public String getError_code() {
        return error_code;
    }
}
