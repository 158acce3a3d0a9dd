// Part of the test stand-in for the app's backend: voice rooms (endpoints under /v1/voiceroom/).
// Every change that the room's clients must hear about goes into the room as a LiveKit data message
// through RoomHub, the in-process stand-in for the LiveKit server.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrerel.stub.livekit.RoomHub;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Rooms (public, or private with a password), members by role, mic requests and the host's actions. */
public final class VoiceRoomRoutes {
    static final int MEMBER_LIMIT = 50;
    static final int HOST = 1;
    static final int GUEST = 2;
    static final int AUDIENCE = 3;

    static final class Member {
        final String uid;
        int role;
        boolean mutedByHost;
        /** When the member asked for the mic; 0 when there is no request. */
        long requestedAt;

        Member(String uid, int role) {
            this.uid = uid;
            this.role = role;
        }

        boolean canPublish() {
            return role <= GUEST && !mutedByHost;
        }
    }

    static final class Room {
        final String roomNo;
        final String name;
        final int visibility;
        final String password;
        final String hostUid;
        final long createdAt = System.currentTimeMillis();
        int status = 1;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** Who gave the password (and the host): they may come back without it. */
        final Set<String> admitted = new HashSet<>();

        Room(String roomNo, String name, int visibility, String password, String hostUid) {
            this.roomNo = roomNo;
            this.name = name;
            this.visibility = visibility;
            this.password = password;
            this.hostUid = hostUid;
        }
    }

    private final State state;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private int nextRoomNo = 880001;

    private VoiceRoomRoutes(State state) {
        this.state = state;
    }

    public static void register(Router r, State state) {
        VoiceRoomRoutes v = new VoiceRoomRoutes(state);
        r.post("/v1/voiceroom/rooms", v::create);
        r.get("/v1/voiceroom/rooms", req -> v.list(req, false));
        r.get("/v1/voiceroom/my-rooms", req -> v.list(req, true));
        r.get("/v1/voiceroom/rooms/{room_no}", v::detail);
        r.post("/v1/voiceroom/join", v::join);
        r.post("/v1/voiceroom/rooms/{room_no}/leave", v::leave);
        r.get("/v1/voiceroom/rooms/{room_no}/members", v::members);
        r.post("/v1/voiceroom/rooms/{room_no}/mic/request", v::requestMic);
        r.post("/v1/voiceroom/rooms/{room_no}/mic/requests/{uid}/approve", req -> v.answerRequest(req, true));
        r.post("/v1/voiceroom/rooms/{room_no}/mic/requests/{uid}/reject", req -> v.answerRequest(req, false));
        r.post("/v1/voiceroom/rooms/{room_no}/members/{uid}/kick", v::kick);
        r.post("/v1/voiceroom/rooms/{room_no}/members/{uid}/mute", v::mute);
    }

    private synchronized Object create(Request req) {
        State.User u = req.user();
        JSONObject body = req.json();
        String name = body.getString("name") == null ? "" : body.getString("name").trim();
        int visibility = body.getIntValue("visibility");
        String password = body.getString("password") == null ? "" : body.getString("password");
        String confirm = body.getString("confirm_password") == null ? "" : body.getString("confirm_password");
        if (name.isEmpty()) throw ApiException.badRequest("请输入房间名称");
        if (name.length() > 20) throw ApiException.badRequest("房间名称不能超过20个字符");
        if (visibility != 1 && visibility != 2) throw ApiException.badRequest("visibility must be 1 or 2");
        if (visibility == 1) password = "";
        else if (!password.equals(confirm)) throw ApiException.badRequest("两次输入的密码不一致");
        if (password.length() > 20) throw ApiException.badRequest("密码不能超过20个字符");
        Room room = new Room(String.valueOf(nextRoomNo++), name, visibility, password, u.uid);
        room.members.put(u.uid, new Member(u.uid, HOST));
        room.admitted.add(u.uid);
        rooms.put(room.roomNo, room);
        return joinResult(room, room.members.get(u.uid));
    }

    private synchronized Object list(Request req, boolean mine) {
        State.User u = req.user();
        int page = Math.max(1, req.queryInt("page_index", 1));
        int size = Math.max(1, req.queryInt("page_size", 20));
        List<Room> open = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.status == 1 && (!mine || room.members.containsKey(u.uid))) open.add(0, room);
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(open.size(), page * size); i++) list.add(item(open.get(i)));
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        out.put("total", open.size());
        return out;
    }

    private synchronized Object detail(Request req) {
        req.user();
        Room room = room(req);
        JSONObject o = new JSONObject(true);
        o.put("room_no", room.roomNo);
        o.put("name", room.name);
        o.put("status", room.status);
        o.put("member_count", room.members.size());
        o.put("member_limit", MEMBER_LIMIT);
        o.put("duration_seconds", duration(room));
        return o;
    }

    private synchronized Object join(Request req) {
        State.User u = req.user();
        JSONObject body = req.json();
        Room room = rooms.get(String.valueOf(body.getString("room_no")).trim());
        if (room == null) throw ApiException.notFound("房间不存在");
        if (room.status != 1) throw ApiException.badRequest("房间已结束");
        Member me = room.members.get(u.uid);
        if (me == null) {
            if (room.members.size() >= MEMBER_LIMIT) throw new ApiException(403, "房间人数已满");
            String password = body.getString("password") == null ? "" : body.getString("password");
            if (!room.password.isEmpty() && !room.admitted.contains(u.uid) && !room.password.equals(password)) {
                throw new ApiException(403, "房间密码错误");
            }
            me = new Member(u.uid, AUDIENCE);
            room.members.put(u.uid, me);
            room.admitted.add(u.uid);
        }
        return joinResult(room, me);
    }

    private synchronized Object leave(Request req) {
        State.User u = req.user();
        Room room = openRoom(req);
        if (room.members.remove(u.uid) == null) throw ApiException.badRequest("你不在该房间");
        if (u.uid.equals(room.hostUid)) {
            // The room ends with its host.
            room.status = 2;
            room.members.clear();
            send(room, "room_closed", u.uid);
            RoomHub.closeRoom(room.roomNo);
        }
        return Response.ok();
    }

    private synchronized Object members(Request req) {
        State.User u = req.user();
        Room room = openRoom(req);
        member(room, u.uid, "你不在该房间");
        JSONArray guests = new JSONArray();
        JSONArray requests = new JSONArray();
        JSONArray others = new JSONArray();
        for (Member m : room.members.values()) {
            JSONObject o = memberJson(room, m);
            if (m.role == HOST) guests.add(0, o);
            else if (m.role == GUEST) guests.add(o);
            else if (m.requestedAt > 0) requests.add(o);
            else others.add(o);
        }
        JSONObject counts = new JSONObject(true);
        counts.put("all", room.members.size());
        counts.put("requests", requests.size());
        counts.put("others", others.size());
        JSONObject out = new JSONObject(true);
        out.put("counts", counts);
        out.put("guests", guests);
        out.put("requests", requests);
        out.put("others", others);
        return out;
    }

    private synchronized Object requestMic(Request req) {
        State.User u = req.user();
        Room room = openRoom(req);
        Member me = member(room, u.uid, "你不在该房间");
        if (me.role != AUDIENCE) throw ApiException.badRequest("你已经在麦上");
        if (me.requestedAt == 0) me.requestedAt = System.currentTimeMillis();
        send(room, "mic_request", u.uid);
        return Response.ok();
    }

    private synchronized Object answerRequest(Request req, boolean approve) {
        Room room = hostRoom(req);
        Member target = member(room, req.param("uid"), "该用户不在房间");
        if (target.requestedAt == 0) throw ApiException.notFound("没有该上麦申请");
        target.requestedAt = 0;
        if (approve) {
            target.role = GUEST;
            target.mutedByHost = false;
            RoomHub.setCanPublish(room.roomNo, target.uid, true);
        }
        send(room, approve ? "mic_approved" : "mic_rejected", target.uid);
        return Response.ok();
    }

    private synchronized Object kick(Request req) {
        Room room = hostRoom(req);
        Member target = member(room, req.param("uid"), "该用户不在房间");
        if (target.role == HOST) throw ApiException.badRequest("不能移出房主");
        room.members.remove(target.uid);
        room.admitted.remove(target.uid);
        send(room, "kicked", target.uid);
        RoomHub.removeParticipant(room.roomNo, target.uid);
        return Response.ok();
    }

    private synchronized Object mute(Request req) {
        Room room = hostRoom(req);
        Member target = member(room, req.param("uid"), "该用户不在房间");
        if (target.role == HOST) throw ApiException.badRequest("不能对房主禁言");
        Boolean muted = req.json().getBoolean("muted");
        if (muted == null) throw ApiException.badRequest("muted is missing");
        target.mutedByHost = muted;
        RoomHub.setCanPublish(room.roomNo, target.uid, target.canPublish());
        send(room, muted ? "muted" : "unmuted", target.uid);
        return Response.ok();
    }

    private Room room(Request req) {
        Room room = rooms.get(req.param("room_no"));
        if (room == null) throw ApiException.notFound("房间不存在");
        return room;
    }

    private Room openRoom(Request req) {
        Room room = room(req);
        if (room.status != 1) throw ApiException.badRequest("房间已结束");
        return room;
    }

    private Room hostRoom(Request req) {
        State.User u = req.user();
        Room room = openRoom(req);
        if (!u.uid.equals(room.hostUid)) throw new ApiException(403, "只有房主可以操作");
        return room;
    }

    private static Member member(Room room, String uid, String missing) {
        Member m = room.members.get(uid);
        if (m == null) throw ApiException.notFound(missing);
        return m;
    }

    private static long duration(Room room) {
        return (System.currentTimeMillis() - room.createdAt) / 1000;
    }

    private static void send(Room room, String name, String uid) {
        JSONObject payload = new JSONObject(true);
        payload.put("type", "vr." + name);
        payload.put("uid", uid);
        RoomHub.sendData(room.roomNo, "vr." + name, payload.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject item(Room room) {
        JSONArray avatars = new JSONArray();
        for (Member m : room.members.values()) {
            State.User user = state.user(m.uid);
            if (avatars.size() < 4 && user != null && !user.avatar.isEmpty()) avatars.add(user.avatar);
        }
        JSONObject o = new JSONObject(true);
        o.put("room_no", room.roomNo);
        o.put("name", room.name);
        o.put("member_count", room.members.size());
        o.put("member_limit", MEMBER_LIMIT);
        o.put("avatars", avatars);
        o.put("created_at", Instant.ofEpochMilli(room.createdAt).toString());
        o.put("duration_seconds", duration(room));
        o.put("has_password", !room.password.isEmpty());
        o.put("visibility", room.visibility);
        o.put("status", room.status);
        return o;
    }

    private JSONObject joinResult(Room room, Member me) {
        JSONObject o = new JSONObject(true);
        o.put("room", item(room));
        o.put("my_role", me.role);
        o.put("can_publish", me.canPublish());
        o.put("token", RoomHub.issueToken(room.roomNo, me.uid, me.canPublish()));
        o.put("livekit_url", RoomHub.URL);
        o.put("identity", me.uid);
        return o;
    }

    private JSONObject memberJson(Room room, Member m) {
        State.User user = state.user(m.uid);
        JSONObject o = new JSONObject(true);
        o.put("uid", m.uid);
        o.put("name", user == null || user.name.isEmpty() ? m.uid : user.name);
        o.put("avatar", user == null ? "" : user.avatar);
        o.put("role", m.role);
        o.put("muted_by_host", m.mutedByHost);
        o.put("mic_on", RoomHub.isMicOn(room.roomNo, m.uid));
        o.put("can_publish", m.canPublish());
        o.put("wait_seconds", m.requestedAt == 0 ? 0 : (System.currentTimeMillis() - m.requestedAt) / 1000);
        return o;
    }
}
