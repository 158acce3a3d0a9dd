// Stand-in for the app's IM server (what WKConnection connects to). Test and start only.
// TCP on localhost, one JSON object a line:
//   client: {"type":"connect","uid","token"}   server: {"type":"connack","status":0|1}
//   client: {"type":"ping"}                    server: {"type":"pong"}
//   client: {"type":"send","client_msg_no","channel_id","channel_type":1,"payload"}
//                                              server: {"type":"sendack","client_msg_no","message_id","message_seq","status"}
//   server: {"type":"recv","message_id","message_seq","client_msg_no","from_uid","channel_id","channel_type","timestamp","payload"}
//   client: {"type":"recvack","message_id"}
// A message for a personal channel goes to that user's connection; it is kept until the user
// acknowledges it, and sent again when the user connects.
package com.belrerel.stub.im;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

public class ImServer {
    private final BiPredicate<String, String> tokenCheck;
    private ServerSocket serverSocket;
    private int port;
    private final Set<Socket> sockets = new HashSet<>();
    private final Map<String, Conn> online = new HashMap<>();
    // 接收方 uid -> 未确认的 recv 包，按发送顺序
    private final Map<String, List<JSONObject>> pending = new HashMap<>();
    private final Map<String, Long> channelSeqs = new HashMap<>();
    private long nextMessageId = 1;
    private int pings;

    /** @param tokenCheck (uid, token) -> whether the token signs that user in */
    public ImServer(BiPredicate<String, String> tokenCheck) {
        this.tokenCheck = tokenCheck;
    }

    private static final class Conn {
        final Socket socket;
        final BufferedWriter writer;
        String uid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        void send(JSONObject packet) {
            try {
                synchronized (this) {
                    writer.write(packet.toJSONString());
                    writer.write('\n');
                    writer.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Starts listening; after {@link #stop()} it listens again on the same port. */
    public synchronized ImServer start() throws IOException {
        if (serverSocket != null) return this;
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = s;
        port = s.getLocalPort();
        Thread accept = new Thread(() -> accept(s), "im-stub-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    /** The server goes away: no listening, every connection closed. Undelivered messages are kept. */
    public synchronized void stop() {
        if (serverSocket == null) return;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        online.clear();
    }

    public synchronized String address() {
        return "127.0.0.1:" + port;
    }

    public synchronized boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    public synchronized int pings() {
        return pings;
    }

    private void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket socket = s.accept();
                synchronized (this) {
                    sockets.add(socket);
                }
                Thread t = new Thread(() -> serve(socket), "im-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Conn conn = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            conn = new Conn(socket);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) continue;
                handle(conn, JSONObject.parseObject(line));
                if (socket.isClosed()) break;
            }
        } catch (Exception ignored) {
        } finally {
            synchronized (this) {
                sockets.remove(socket);
                if (conn != null && conn.uid != null && online.get(conn.uid) == conn) online.remove(conn.uid);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void handle(Conn conn, JSONObject packet) {
        String type = packet.getString("type");
        if ("connect".equals(type)) {
            String uid = packet.getString("uid");
            String token = packet.getString("token");
            if (uid == null || token == null || !tokenCheck.test(uid, token)) {
                conn.send(new JSONObject().fluentPut("type", "connack").fluentPut("status", 1).fluentPut("reason", "bad token"));
                conn.close();
                return;
            }
            Conn old = online.put(uid, conn);
            if (old != null && old != conn) old.close();
            conn.uid = uid;
            conn.send(new JSONObject().fluentPut("type", "connack").fluentPut("status", 0));
            for (JSONObject recv : pending.getOrDefault(uid, List.of())) conn.send(recv);
            return;
        }
        if (conn.uid == null) {
            conn.close();
            return;
        }
        switch (type == null ? "" : type) {
            case "ping":
                pings++;
                conn.send(new JSONObject().fluentPut("type", "pong"));
                break;
            case "send":
                send(conn, packet);
                break;
            case "recvack":
                List<JSONObject> list = pending.get(conn.uid);
                if (list != null) list.removeIf(p -> p.getString("message_id").equals(packet.getString("message_id")));
                break;
            default:
                break;
        }
    }

    private void send(Conn from, JSONObject packet) {
        String to = packet.getString("channel_id");
        JSONObject ack = new JSONObject().fluentPut("type", "sendack").fluentPut("client_msg_no", packet.getString("client_msg_no"));
        JSONObject payload = packet.getJSONObject("payload");
        if (packet.getIntValue("channel_type") != 1 || to == null || to.isBlank() || payload == null) {
            from.send(ack.fluentPut("status", 1));
            return;
        }
        String key = from.uid.compareTo(to) < 0 ? from.uid + "|" + to : to + "|" + from.uid;
        long seq = channelSeqs.merge(key, 1L, Long::sum);
        String messageId = String.valueOf(nextMessageId++);
        from.send(ack.fluentPut("status", 0).fluentPut("message_id", messageId).fluentPut("message_seq", seq));
        JSONObject recv = new JSONObject(true)
                .fluentPut("type", "recv")
                .fluentPut("message_id", messageId)
                .fluentPut("message_seq", seq)
                .fluentPut("client_msg_no", packet.getString("client_msg_no"))
                .fluentPut("from_uid", from.uid)
                .fluentPut("channel_id", from.uid)
                .fluentPut("channel_type", 1)
                .fluentPut("timestamp", System.currentTimeMillis() / 1000)
                .fluentPut("payload", payload);
        pending.computeIfAbsent(to, k -> new ArrayList<>()).add(recv);
        Conn receiver = online.get(to);
        if (receiver != null) receiver.send(recv);
    }
}
