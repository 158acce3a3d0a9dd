// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * The prohibited words. Every change (add or delete) takes the next version; a sync returns the words changed
 * after the version the app already has, deleted ones marked is_deleted = 1. Starting words: prohibit_words.json.
 */
public class ProhibitWords {
    private static final Path DATA = Path.of("stubs/server/com/belrerel/stub/server/prohibit_words.json");

    private final List<JSONObject> words = new ArrayList<>();
    private long version;
    private long nextId = 1;

    public static ProhibitWords load() {
        ProhibitWords p = new ProhibitWords();
        try {
            for (String w : JSON.parseArray(Files.readString(DATA, StandardCharsets.UTF_8), String.class)) p.add(w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    public synchronized long add(String content) {
        JSONObject w = new JSONObject(true);
        w.put("id", nextId++);
        w.put("content", content);
        w.put("is_deleted", 0);
        w.put("version", ++version);
        w.put("created_at", Instant.now().toString());
        words.add(w);
        return w.getLongValue("id");
    }

    public synchronized void delete(long id) {
        for (JSONObject w : words) {
            if (w.getLongValue("id") == id && w.getIntValue("is_deleted") == 0) {
                w.put("is_deleted", 1);
                w.put("version", ++version);
                return;
            }
        }
        throw ApiException.notFound("no word " + id);
    }

    /** Changes after {@code after}, oldest first. */
    public synchronized JSONArray since(long after) {
        JSONArray out = new JSONArray();
        words.stream().filter(w -> w.getLongValue("version") > after)
                .sorted((a, b) -> Long.compare(a.getLongValue("version"), b.getLongValue("version")))
                .forEach(w -> out.add(w.clone()));
        return out;
    }
}
