/*
 * Stand-in for the service's push/long-connection server (part of BackendStandIn): TCP 127.0.0.1:8992,
 * frames of 13-byte header (version, int32 LE totalLen = 13 + body, int32 LE session, server, sdp,
 * compress, serialize) + JSON body + "9527". /reg, /ping, /unreg are answered with funId 8; pushes go
 * to the connection registered for the user, or wait until the user registers again.
 */
package com.ralroren.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PushSocket {

    private final BackendStandIn b;
    private ServerSocket server;
    private final Map<String, Conn> byUid = new HashMap<>();
    private final Map<String, List<String>> pending = new HashMap<>();

    private final class Conn {
        final Socket s; final OutputStream out; String uid, deviceId;
        Conn(Socket s) throws IOException { this.s = s; out = s.getOutputStream(); }
        synchronized void write(String json, int sdp) throws IOException {
            byte[] body = json.replace("9527", "9\\u003527").getBytes(StandardCharsets.UTF_8);
            byte[] f = new byte[13 + body.length + 4];
            f[0] = 1;
            le(f, 1, 13 + body.length);
            le(f, 5, 1);
            f[9] = 1; f[10] = (byte) sdp; f[11] = 0; f[12] = 1;
            System.arraycopy(body, 0, f, 13, body.length);
            System.arraycopy("9527".getBytes(StandardCharsets.US_ASCII), 0, f, 13 + body.length, 4);
            out.write(f);
            out.flush();
        }
    }

    PushSocket(BackendStandIn b) { this.b = b; }

    void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server.setReuseAddress(true);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread r = new Thread(() -> read(s), "standin-socket-conn");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }, "standin-socket");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
        synchronized (this) {
            for (Conn c : byUid.values()) try { c.s.close(); } catch (IOException ignored) { }
            byUid.clear();
        }
    }

    /** 推送给用户：在线则立即发送，否则等其再次 /reg 时补发 */
    synchronized void send(String uid, JsonObject msg) {
        Conn c = byUid.get(uid);
        if (c != null) {
            try { c.write(msg.toString(), 1); return; } catch (IOException e) { byUid.remove(uid); }
        }
        pending.computeIfAbsent(uid, k -> new ArrayList<>()).add(msg.toString());
    }

    /** 该用户是否已有登记的长连接 */
    synchronized boolean online(String uid) { return byUid.containsKey(uid); }

    private void read(Socket s) {
        Conn c = null;
        try (Socket sock = s) {
            c = new Conn(sock);
            DataInputStream in = new DataInputStream(sock.getInputStream());
            while (true) {
                byte[] h = new byte[5];
                in.readFully(h);
                int total = (h[1] & 0xff) | (h[2] & 0xff) << 8 | (h[3] & 0xff) << 16 | (h[4] & 0xff) << 24;
                byte[] rest = new byte[total - 5 + 4];
                in.readFully(rest);
                String body = new String(rest, 8, total - 13, StandardCharsets.UTF_8);
                handle(c, new JsonParser().parse(body).getAsJsonObject());
            }
        } catch (Exception e) {
            // 连接关闭或帧错误：断开
        } finally {
            if (c != null) synchronized (this) { if (c.uid != null && byUid.get(c.uid) == c) byUid.remove(c.uid); }
        }
    }

    private void handle(Conn c, JsonObject m) throws IOException {
        String url = BackendStandIn.s(m, "url");
        JsonObject d = new JsonObject();
        try { d = new JsonParser().parse(BackendStandIn.s(m, "d")).getAsJsonObject(); } catch (RuntimeException ignored) { }
        String ok = "1";
        if (url.equals("/reg")) {
            String token = BackendStandIn.s(d, "token").isEmpty() ? BackendStandIn.s(m, "t") : BackendStandIn.s(d, "token");
            String uid;
            synchronized (b) { uid = b.tokens.get(token); }
            if (uid == null) ok = "0";
            else {
                List<String> queued;
                synchronized (this) {
                    Conn old = byUid.put(uid, c);
                    if (old != null && old != c) {
                        if (old.deviceId != null && !old.deviceId.equals(BackendStandIn.s(d, "deviceId")))
                            try { old.write("{\"funId\":7,\"d\":\"1\"}", 2); } catch (IOException ignored) { }
                        try { old.s.close(); } catch (IOException ignored) { }
                    }
                    c.uid = uid;
                    c.deviceId = BackendStandIn.s(d, "deviceId");
                    queued = pending.remove(uid);
                }
                c.write("{\"funId\":8,\"d\":\"1\"}", 2);
                if (queued != null) for (String q : queued) c.write(q, 1);
                return;
            }
        } else if (url.equals("/unreg")) {
            synchronized (this) { if (c.uid != null && byUid.get(c.uid) == c) byUid.remove(c.uid); }
            c.uid = null;
        }
        c.write("{\"funId\":8,\"d\":\"" + ok + "\"}", 2);
    }

    private static void le(byte[] f, int at, int v) {
        for (int i = 0; i < 4; i++) f[at + i] = (byte) (v >>> (8 * i));
    }
}
