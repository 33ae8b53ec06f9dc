/*
 * Mutable holder filled through setters. Every field starts as 0 or null until set, and body and
 * bytes are independent, so either may stay null.
 */
package com.brilavan.core.common.net;

/** What a request got back: status, message and the body as text or bytes. */
public class HttpResponse {
    private int code;
    private String message;
    private String body;
    private byte[] bytes;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        // The array is stored as given, not copied.
        this.bytes = bytes;
    }
}
