/*
 * Carries a payload of any type T beside its timeStamp. Both fields start null, are kept exactly
 * as set, and are never parsed.
 */
package com.study.privatestudy.db.entity;

/** A server answer: data and the server's timeStamp (a number as text). */
public class ResponseData<T> {
    private T data;
    private String timeStamp;

    public T getData() { return data; }
    public void setData(T v) { data = v; }
    public String getTimeStamp() { return timeStamp; }
    public void setTimeStamp(String v) { timeStamp = v; }
}
