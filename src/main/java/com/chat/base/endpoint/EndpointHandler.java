package com.chat.base.endpoint;

public interface EndpointHandler {
    Object invoke(Object object);
}
