// Stand-in for the ad tracking and report servers (tracking links and the render report endpoint),
// which can't be had here: a local HTTP server on 127.0.0.1 that keeps every request it receives.
package com.valdanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executors;

public class LocalTrackServer {

    /** One request as received: method, path with query, body as text. */
    public static class Request {
        public final String method;
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private final HttpServer server;
    private final List<Request> received = new ArrayList<>();
    private final Deque<Integer> nextStatuses = new ArrayDeque<>();

    public LocalTrackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Full address of a path on this server, e.g. url("/imp?w=__WIDTH__"). */
    public String url(String pathAndQuery) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    /** The next requests are answered with these statuses, in order; afterwards 200 again. */
    public synchronized void answerNext(int... statuses) {
        for (int status : statuses) {
            nextStatuses.add(status);
        }
    }

    public synchronized List<Request> received() {
        return new ArrayList<>(received);
    }

    /** Waits until at least count requests were received or the time is up; returns them. */
    public synchronized List<Request> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
        }
        // kept once answered, so a waiting caller sees only requests that got their answer; answered
        // and kept under one lock, so a request sent after this answer is kept after this one
        synchronized (this) {
            Integer next = nextStatuses.poll();
            exchange.sendResponseHeaders(next == null ? HttpURLConnection.HTTP_OK : next, -1);
            exchange.close();
            received.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    body.toString(StandardCharsets.UTF_8.name())));
            notifyAll();
        }
    }
}
