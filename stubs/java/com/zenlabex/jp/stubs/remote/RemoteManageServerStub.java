/*
 * Stand-in for the remote-manage server at https://appserver.example/RemoteManage/ that the remote
 * manager (sb/remote) talks to. It is a plain HTTP server on 127.0.0.1 (a free port) that tests
 * start and stop.
 *
 * What it does: AppManage/PushLogin (the push server's sign-in, SdeRemoteManager.login) reads the
 * form fields userId and pw and answers the JSON the app parses,
 * {"result":{"status":"0","sessionId":..,"secretKey":..}} for the one account it was given and
 * status "1" (refused) for any other. Every other path (GetVersion, GetFile: the version check,
 * activation and downloads) is always refused with HTTP 403: it holds no licence, key or file.
 *
 * install() is the host's part (tests), never app code: it sets a JVM-wide URLStreamHandlerFactory
 * once, so that https URLs to appserver.example are sent as plain http to the running stand-in;
 * other https URLs keep the JDK's own handler. No stand-in running means connection refused.
 */
package com.zenlabex.jp.stubs.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class RemoteManageServerStub implements AutoCloseable {
    public static final String HOST = "appserver.example";
    /** System property holding the running stand-in's port (JVM-wide, read on every connection). */
    private static final String PORT_PROPERTY = "stub.appserver.example.port";

    private final HttpServer server;
    private final String userId;
    private final String password;

    /** Starts the stand-in on 127.0.0.1 and points appserver.example at it. */
    public RemoteManageServerStub(String userId, String password) throws IOException {
        this.userId = userId;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        install();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 403;
        String body = "";
        if (exchange.getRequestURI().getPath().equals("/RemoteManage/AppManage/PushLogin")) {
            Map<String, String> form = new HashMap<>();
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : posted.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            boolean ok = userId.equals(form.get("userId")) && password.equals(form.get("pw"));
            status = 200;
            body = "{\"result\":{\"status\":\"" + (ok ? "0" : "1") + "\",\"sessionId\":\""
                    + (ok ? "session-1" : "") + "\",\"secretKey\":\"" + (ok ? "key-1" : "") + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Once per JVM: https://appserver.example/... goes to http://127.0.0.1:<port>/... */
    private static synchronized void install() throws IOException {
        if (System.getProperties().putIfAbsent(PORT_PROPERTY + ".installed", "true") != null) {
            return;
        }
        // A URL made before the factory keeps the JDK's https handler; URLs made from it inherit it
        final URL jdkHttps = new URL("https://" + HOST + "/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    return new URL(jdkHttps, url.toExternalForm()).openConnection();
                }
                String port = System.getProperty(PORT_PROPERTY, "1");
                // Plain http gives an HttpURLConnection with no TLS, so a cast to
                // HttpsURLConnection throws ClassCastException.
                return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
            }
        });
    }
}
