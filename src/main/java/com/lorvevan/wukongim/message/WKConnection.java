/*
 * Keeps one process-wide TCP link to the IM server, one UTF-8 JSON object per line. A single
 * daemon executor runs reconnect() and every send, so they keep call order, while each connection
 * gets its own reader thread that passes lines to handle(). A connack with status 0 sets connected
 * and starts the heartbeat, and recv is passed on and acknowledged at once. The socket field marks
 * the current link, so a reader of a replaced socket stops and never closes its successor.
 */
package com.lorvevan.wukongim.message;

import android.os.SystemClock;

import com.lorvevan.wukongim.WKIM;
import com.lorvevan.wukongim.WKIMApplication;
import com.lorvevan.wukongim.entity.WKMsg;
import com.lorvevan.wukongim.message.timer.HeartbeatManager;
import com.lorvevan.wukongim.protocol.WKBaseMsg;
import com.lorvevan.wukongim.protocol.WKSendMsg;
import com.lorvevan.wukongim.utils.WKLoggerUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与 IM 服务器的长连接（TCP，每行一个 json 包）。
 * 连接后先发 connect 包（uid、token），收到成功的 connack 后开始心跳。
 */
public class WKConnection {
    private static final String TAG = "WKConnection";
    private static final int CONNECT_TIMEOUT_MS = 10_000;

    // 连接、写入都在这个线程上执行，不阻塞主线程
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "wk-connection");
        thread.setDaemon(true);
        return thread;
    });
    private final HeartbeatManager heartbeatManager = new HeartbeatManager();
    private String address = "";
    private String uid = "";
    private String token = "";
    /**
     * Null when no link is current; readers compare their own socket with this field to know
     * whether they still own the connection.
     */
    private volatile Socket socket;
    private volatile BufferedWriter writer;
    private volatile boolean connected;
    // 两个时间都取自 SystemClock.elapsedRealtime()，不受改系统时间影响
    private volatile long lastMsgTime;
    private volatile long lastPingSentTime;

    private WKConnection() {
    }

    private static class Holder {
        private static final WKConnection INSTANCE = new WKConnection();
    }

    public static WKConnection getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 用当前登录用户连接到 address（host:port）；已用同一用户连着同一地址时不重复连接。
     */
    public synchronized void connection(String address) {
        String uid = WKIMApplication.getInstance().getUid();
        String token = WKIMApplication.getInstance().getToken();
        // Skips only when a socket exists and address, uid and token are all unchanged; a failed
        // or closed link leaves socket null, so the same call connects again.
        if (socket != null && address.equals(this.address) && uid.equals(this.uid) && token.equals(this.token)) {
            return;
        }
        // Heartbeat stays off until the next connack with status 0 restarts it.
        heartbeatManager.stopHeartbeat();
        this.address = address;
        this.uid = uid;
        this.token = token;
        lastMsgTime = 0;
        lastPingSentTime = 0;
        executor.execute(this::reconnect);
    }

    /**
     * 断开当前连接并重新连接
     */
    public void forcedReconnection() {
        executor.execute(this::reconnect);
    }

    public boolean isConnected() {
        return connected;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public long getLastPingSentTime() {
        return lastPingSentTime;
    }

    public void recordPingSentTime() {
        lastPingSentTime = SystemClock.elapsedRealtime();
    }

    public void sendMessage(WKBaseMsg msg) {
        // Queued behind any pending reconnect on the one executor thread, so sends leave in call
        // order.
        executor.execute(() -> {
            try {
                write(msg.encode());
            } catch (Exception e) {
                WKLoggerUtils.getInstance().w(TAG, "发送失败: " + e);
                // Only a WKSendMsg marks its message failed; a failed ping or other packet is just
                // logged.
                if (msg instanceof WKSendMsg) {
                    WKIM.getInstance().getMsgManager().updateStatus(((WKSendMsg) msg).msg.clientMsgNO, WKMsg.STATUS_FAIL);
                }
            }
        });
    }

    private void write(JSONObject packet) throws IOException {
        // Reads writer once so a close() on another thread can't null it between the check and the
        // write; the lock keeps the reader thread's recvack lines from interleaving with executor
        // sends.
        BufferedWriter w = writer;
        if (w == null) throw new IOException("未连接");
        synchronized (this) {
            w.write(packet.toString());
            w.write('\n');
            w.flush();
        }
    }

    private void reconnect() {
        close();
        // An address like "host:5100" splits into host and port; with no colon or a non-numeric
        // port, the lines inside the try throw and end in the catch.
        String[] hostPort = address.split(":");
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), CONNECT_TIMEOUT_MS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            socket = s;
            writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            write(new JSONObject().put("type", "connect").put("uid", uid).put("token", token));
            Thread thread = new Thread(() -> read(s, reader), "wk-reader");
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            WKLoggerUtils.getInstance().w(TAG, "连接失败 " + address + ": " + e);
            close();
        }
    }

    private void read(Socket s, BufferedReader reader) {
        try {
            String line;
            // Ends at end of stream or once socket is replaced or cleared; a line already read
            // from a replaced socket is dropped.
            while ((line = reader.readLine()) != null && s == socket) {
                // Any line counts as activity, even one that then fails to parse and ends the
                // loop.
                lastMsgTime = SystemClock.elapsedRealtime();
                handle(new JSONObject(line));
            }
        } catch (Exception e) {
            WKLoggerUtils.getInstance().w(TAG, "连接断开: " + e);
        }
        // 断开后由心跳发现 pong 超时再重连
        executor.execute(() -> {
            // Queued on the executor so it runs after any pending reconnect; the check leaves a
            // newer link open when this reader's socket was replaced.
            if (s == socket) close();
        });
    }

    private void handle(JSONObject packet) {
        switch (packet.optString("type")) {
            case "connack":
                // optInt yields 0 for a missing status, so such a connack counts as accepted.
                if (packet.optInt("status") == 0) {
                    connected = true;
                    heartbeatManager.startHeartbeat();
                } else {
                    WKLoggerUtils.getInstance().e(TAG, "连接被拒绝: " + packet.optString("reason"));
                    executor.execute(this::close);
                }
                break;
            case "pong":
                heartbeatManager.resetMissedPongCount();
                break;
            case "sendack":
                WKIM.getInstance().getMsgManager().onSendAck(packet);
                break;
            case "recv":
                WKIM.getInstance().getMsgManager().onReceive(packet);
                try {
                    write(new JSONObject().put("type", "recvack").put("message_id", packet.optString("message_id")));
                } catch (Exception e) {
                    WKLoggerUtils.getInstance().w(TAG, "recvack 发送失败: " + e);
                }
                break;
            default:
                break;
        }
    }

    private void close() {
        // Clears the fields before closing so other threads see the disconnect at once; a repeated
        // call finds socket null.
        connected = false;
        Socket s = socket;
        socket = null;
        writer = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
