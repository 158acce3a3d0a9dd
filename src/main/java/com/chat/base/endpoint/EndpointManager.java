package com.chat.base.endpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块间通信：各模块按 sid 注册方法，按 sid 调用一个，或按分类调用一组。
 */
public class EndpointManager {
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    private EndpointManager() {
    }

    private static class Holder {
        private static final EndpointManager INSTANCE = new EndpointManager();
    }

    public static EndpointManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Endpoint {
        final String category;
        final int sort;
        final EndpointHandler handler;

        Endpoint(String category, int sort, EndpointHandler handler) {
            this.category = category;
            this.sort = sort;
            this.handler = handler;
        }
    }

    public synchronized void setMethod(String sid, EndpointHandler handler) {
        setMethod(sid, "", 0, handler);
    }

    public synchronized void setMethod(String sid, String category, int sort, EndpointHandler handler) {
        endpoints.put(sid, new Endpoint(category, sort, handler));
    }

    public synchronized void remove(String sid) {
        endpoints.remove(sid);
    }

    public Object invoke(String sid, Object param) {
        Endpoint endpoint;
        synchronized (this) {
            endpoint = endpoints.get(sid);
        }
        return endpoint == null ? null : endpoint.handler.invoke(param);
    }

    /**
     * Calls every method of the category, by sort (highest first), and returns their non-null results.
     */
    public List<Object> invokes(String category, Object param) {
        List<Endpoint> list = new ArrayList<>();
        synchronized (this) {
            for (Endpoint e : endpoints.values()) {
                if (category.equals(e.category)) list.add(e);
            }
        }
        list.sort((a, b) -> Integer.compare(b.sort, a.sort));
        List<Object> results = new ArrayList<>();
        for (Endpoint e : list) {
            Object result = e.handler.invoke(param);
            if (result != null) results.add(result);
        }
        return results;
    }
}
