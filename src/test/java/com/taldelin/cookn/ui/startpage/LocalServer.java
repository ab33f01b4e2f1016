/*
 * Runs a throwaway HTTP server on a free loopback port for tests, answering each request from the
 * pages map by path and recording the last User-Agent it saw. Tests fill pages, build addresses
 * with url or localhostUrl, and close the server through try-with-resources.
 */
package com.taldelin.cookn.ui.startpage;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the pages put in {@link #pages}, by path, on 127.0.0.1; any other path answers 404.
 */
public class LocalServer implements AutoCloseable {

    public final Map<String, String> pages = new ConcurrentHashMap<>();

    /**
     * Volatile because the server thread writes it while the test thread reads it; a request that
     * gets 404 also updates it.
     */
    public volatile String lastUserAgent;

    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            // Only the path is used, so "/feed.json?x=1" finds the "/feed.json" page.
            String page = pages.get(exchange.getRequestURI().getPath());
            if (page == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, which exceeds the character count for
                // non-ASCII text.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The same page through the name localhost. */
    public String localhostUrl(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public static String closedPortUrl(String path) throws IOException {
        // The socket closes before the URL is returned, so nothing listens on that port and a
        // connection is refused, unless another process takes the port first.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }
    }

    public static FeedListProvider.FeedListEntry entry(String feedUrl, String faviconUrl) {
        return new FeedListProvider.FeedListEntry() {
            @Override
            public String getFeedUrl() {
                return feedUrl;
            }

            @Override
            public String getFaviconUrl() {
                return faviconUrl;
            }
        };
    }

    @Override
    public void close() {
        // Zero means stop without waiting for exchanges still running.
        server.stop(0);
    }
}
