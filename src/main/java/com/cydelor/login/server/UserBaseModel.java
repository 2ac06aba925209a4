package com.cydelor.login.server;

/** The login server's answer: {code, message, data}; code 200 is success. */
public class UserBaseModel<T> {
    public int code;
    public String message;
    public T data;
}
