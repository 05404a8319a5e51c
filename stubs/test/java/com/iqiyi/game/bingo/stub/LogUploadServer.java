package com.iqiyi.game.bingo.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnorio.stub.GameInfoServers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the crash log upload server (LogUploadControl.UPLOAD_URL, log-tracker.example mapped
 * to 127.0.0.1 by the test hosts file; TLS on port 443 with GameInfoServers' certificate, which
 * {@link #clientContext()} trusts). POST /log/collect_log with a gzipped LogUploadInfo JSON:
 * answers {"code":"A00000"} when the log has a bug_type and a log_content, else an error code.
 * Keeps each accepted JSON. Also the crash ping-back collector (BingoPingBack's pingback.example,
 * GET /v5/bingo/crash on the same TLS port), which keeps each query it receives.
 */
public class LogUploadServer {
    public final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();
    public final List<Map<String, String>> pingBacks = new CopyOnWriteArrayList<Map<String, String>>();
    private final GameInfoServers tls = new GameInfoServers();
    private HttpsServer server;

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(clientContext()));
        server.createContext("/log/collect_log", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    String code = "E00001";
                    if ("POST".equals(ex.getRequestMethod())) {
                        InputStream in = ex.getRequestBody();
                        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                            in = new GZIPInputStream(in);
                        }
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                        JsonObject log = JsonParser.parseString(buf.toString("UTF-8").trim()).getAsJsonObject();
                        if (log.has("bug_type") && log.has("log_content")) {
                            received.add(log);
                            code = "A00000";
                        }
                    }
                    answer(ex, "{\"code\":\"" + code + "\"}");
                } catch (Exception e) {
                    answer(ex, "{\"code\":\"E00002\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
                }
            }
        });
        server.createContext("/v5/bingo/crash", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                pingBacks.add(GameInfoServers.query(ex));
                answer(ex, "");
            }
        });
        server.start();
    }

    public SSLContext clientContext() throws Exception {
        return tls.clientContext();
    }

    private static void answer(HttpExchange ex, String body) {
        try {
            byte[] bytes = body.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }
}
