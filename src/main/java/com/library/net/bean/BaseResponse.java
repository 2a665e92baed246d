package com.library.net.bean;

/**
 * The envelope of every API answer. code 200 means success; msg is the server's message (for
 * file/upload it carries the uploaded file's URL); newUser is set by the login endpoints when the
 * login created the account.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;
    private boolean newUser;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isNewUser() {
        return newUser;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", msg='" + msg + "', data=" + data + ", newUser=" + newUser + '}';
    }
}
