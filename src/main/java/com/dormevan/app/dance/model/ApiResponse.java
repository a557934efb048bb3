/*
 * Generic envelope that Gson fills from code, msg and data. Success is judged by the code alone.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 后端统一响应包装：{"code":200,"msg":"ok","data":…}。
 */
public class ApiResponse<T> {

    /** 业务码，200 为成功。 */
    public static final int CODE_OK = 200;

    /**
     * When code is missing from the JSON, it stays 0, so isSuccess returns false.
     */
    @SerializedName("code") private int code;
    @SerializedName("msg") private String msg;
    @SerializedName("data") private T data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public T getData() { return data; }

    public void setCode(int code) { this.code = code; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setData(T data) { this.data = data; }

    /** code 为 200 即成功；data 是否为空由调用方判断。 */
    public boolean isSuccess() { return code == CODE_OK; }
}
