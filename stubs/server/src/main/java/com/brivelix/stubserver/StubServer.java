package com.brivelix.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands for the app's backend, which can't be had here: central API, tenant gateways (/gw/{tenantId}), IoT
 * telemetry, tracker and file uploads, all served from one local port on in-memory state seeded from
 * stubserver-seed.json. Requests are handled one at a time, so the state needs no locks.
 */
public final class StubServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final TrackerApi tracker;
    private final IotApi iot;

    private StubServer(HttpServer server, ExecutorService executor, State state, TrackerApi tracker, IotApi iot) {
        this.server = server;
        this.executor = executor;
        this.state = state;
        this.tracker = tracker;
        this.iot = iot;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        State state = new State(base);
        Http.Router router = new Http.Router();
        new AuthApi(state).register(router);
        new UserApi(state).register(router);
        new ConfigApi(state).register(router);
        new ContentApi(state).register(router);
        IotApi iot = new IotApi(state);
        iot.register(router);
        TrackerApi tracker = new TrackerApi(state);
        tracker.register(router);
        new FilesApi(state).register(router);
        server.createContext("/", router::dispatch);
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return new StubServer(server, executor, state, tracker, iot);
    }

    /** http://127.0.0.1:PORT: the central API, IoT, tracker and OSS host; tenant gateways are BASE/gw/{tenantId}. */
    public String baseUrl() {
        return state.base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** WeChat's sign-in (the WeChat stand-in asks it): an auth code for this WeChat account (open id), good once. */
    public String wechatCode(String openId) {
        return onServer(() -> state.issueWechatCode(openId));
    }

    // ---- test hooks (Java only, not served over HTTP) ----

    /** The SMS code last issued to this mobile and not used yet, or null. */
    public String lastSmsCode(String mobile) {
        return onServer(() -> state.lastSms(mobile));
    }

    /** Makes every access token issued so far expired (refreshToo: refresh tokens as well). */
    public void expireTokens(boolean refreshToo) {
        onServer(() -> {
            state.expireTokens(refreshToo);
            return null;
        });
    }

    /** Drops every issued IoT telemetry key: the next telemetry report signed with an old key gets 1300001000. */
    public void revokeIotKeys() {
        onServer(() -> {
            iot.keys.clear();
            return null;
        });
    }

    /** Tracker events accepted so far, each {event_name, timestamp, event_kv_json, appKey, deviceId}. */
    public List<JsonObject> trackerEvents() {
        return onServer(() -> List.copyOf(tracker.events));
    }

    /** Bytes stored by an upload under this OSS object key, or null. */
    public byte[] uploaded(String objectKey) {
        return onServer(() -> state.objects.get(objectKey));
    }

    /** Rows of a state table (e.g. "feedback", "history", "bookings", "bindings", "measurements"), as copies. */
    public List<JsonObject> rows(String table) {
        return onServer(() -> state.table(table).stream().map(JsonObject::deepCopy).toList());
    }

    private <T> T onServer(java.util.concurrent.Callable<T> job) {
        try {
            return executor.submit(job).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Start command: java -cp ... com.brivelix.stubserver.StubServer [port] (default 8765). */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub server at " + s.baseUrl());
    }
}
