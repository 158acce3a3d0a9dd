// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** Everything the stand-in backend remembers, in memory. Methods are synchronized on the instance. */
public class State {
    private static final Pattern HEX64 = Pattern.compile("[0-9a-fA-F]{64}");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class User {
        public final String uid;
        public final String pubKey;
        public final String shortNo;
        public String name = "";
        public String avatar = "";
        public String token;
        /** The PIN that paying calls send as chat_pwd; null until set by the setup call. */
        public String chatPwd;

        User(String uid, String pubKey, String shortNo) {
            this.uid = uid;
            this.pubKey = pubKey;
            this.shortNo = shortNo;
        }

        /** The user as login and GET current_user answer it. */
        public JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("uid", uid);
            o.put("token", token);
            o.put("name", name);
            o.put("short_no", shortNo);
            o.put("avatar", avatar);
            o.put("im_token", token);
            return o;
        }
    }

    public final ProhibitWords prohibitWords = ProhibitWords.load();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private int nextShortNo = 100001;

    public static boolean isPubKey(String hex) {
        return hex != null && HEX64.matcher(hex).matches();
    }

    public static String uidFor(String pubKeyHex) {
        return "u_" + pubKeyHex.toLowerCase().substring(0, 16);
    }

    public static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** Signs in by public key: creates the user on first sight and gives them a fresh token (the old one stops working). */
    public synchronized User login(String pubKeyHex) {
        if (!isPubKey(pubKeyHex)) throw ApiException.badRequest("pub_key must be 64 hex characters");
        String pub = pubKeyHex.toLowerCase();
        String uid = uidFor(pub);
        User u = usersByUid.get(uid);
        if (u == null) {
            u = new User(uid, pub, String.valueOf(nextShortNo++));
            usersByUid.put(uid, u);
        }
        if (u.token != null) usersByToken.remove(u.token);
        u.token = newToken();
        usersByToken.put(u.token, u);
        return u;
    }

    public synchronized User user(String uid) {
        return usersByUid.get(uid);
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersByUid.values());
    }

    public synchronized void setName(String uid, String name) {
        requireUser(uid).name = name;
    }

    /** Setup only (the start and the tests): no screen of the app sets a chat password. */
    public synchronized void setChatPassword(String uid, String pwd) {
        requireUser(uid).chatPwd = pwd;
    }

    /** The user's chat password, or null when none is set. */
    public synchronized String chatPassword(String uid) {
        return requireUser(uid).chatPwd;
    }

    private User requireUser(String uid) {
        User u = usersByUid.get(uid);
        if (u == null) throw ApiException.notFound("unknown uid " + uid);
        return u;
    }
}
