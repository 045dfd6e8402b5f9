/*
 * Status envelope for the page, filled through setters only; its field names are the JSON keys the
 * page reads.
 */
package com.sydenex.hcqy.aligames.bean;

/**
 * The message that goes into the page's userInfo() function: code "200" with the login data, or
 * "507" with the failure reason.
 */
public class LoadingEventBean<T> {

    private String code;
    private String msg;
    /**
     * On failure the reason travels here as a String, not in msg, as the "507" case in
     * MainActivityTest shows.
     */
    private T data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
