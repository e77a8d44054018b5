/*
 * Stand-in for the app's server, which cannot be had: a small HTTP server on 127.0.0.1 that keeps
 * its state in memory and answers the paths that com.app.net.RequestManager sends.
 */
package com.app.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务器替身：start() 在 127.0.0.1 的空闲端口启动，main 在给定端口启动。
 * 每个业务区域一个 PathHandler，都登记在 HANDLERS 里。
 */
public class BackendServer {
    /** 各区域的路径处理；新的区域在这里加一行 */
    private static final List<PathHandler> HANDLERS = Arrays.<PathHandler>asList(
            new RegisterHandler(),
            new ScoreHandler(),
            new SpaceHandler(),
            new ChatHandler(),
            new QuizHandler(),
            new RowsHandler());

    private final HttpServer httpServer;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ServerState state;
    private final Dispatcher dispatcher;

    private BackendServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = new ServerState("http://127.0.0.1:" + httpServer.getAddress().getPort());
        dispatcher = new Dispatcher(state);
        for (PathHandler handler : HANDLERS) {
            handler.register(dispatcher);
        }
        httpServer.createContext("/", dispatcher);
        httpServer.setExecutor(executor);
        httpServer.start();
    }

    /** 在空闲端口启动 */
    public static BackendServer start() throws IOException {
        return new BackendServer(0);
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public ServerState getState() {
        return state;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    /** 用法：BackendServer [端口]，默认 8765 */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new BackendServer(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port);
    }
}
