/*
 * Callback for a request: either the parsed result, or an error code with a message.
 */
package com.chat.base.net;

public interface IRequestResultListener<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}
