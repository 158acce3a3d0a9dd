// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

/** A refused request: answered with HTTP {@code httpCode} and body {"msg": msg, "status": status}. */
public class ApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int httpCode;
    public final int status;

    public ApiException(int httpCode, int status, String msg) {
        super(msg);
        this.httpCode = httpCode;
        this.status = status;
    }

    public ApiException(int httpCode, String msg) {
        this(httpCode, httpCode, msg);
    }

    public static ApiException badRequest(String msg) {
        return new ApiException(400, msg);
    }

    public static ApiException unauthorized(String msg) {
        return new ApiException(401, msg);
    }

    public static ApiException notFound(String msg) {
        return new ApiException(404, msg);
    }
}
