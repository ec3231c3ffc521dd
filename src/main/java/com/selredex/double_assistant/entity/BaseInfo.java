/*
 * Serializable generic wrapper pairing a ret status, an error code and a message with a payload of
 * type T.
 */
package com.selredex.double_assistant.entity;

import java.io.Serializable;

public class BaseInfo <T> implements Serializable{
    private static final long serialVersionUID = -8483507976950007719L;
    public static final int RET_SUCCESS = 0;
    public static final int RET_FAILED = -1;
    public String errorCode;
    public int ret;
    public String msg;
    public T data;
}
