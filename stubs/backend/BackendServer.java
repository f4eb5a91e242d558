/*
 * Answers each form POST under BASE_URL's path by the last segment of its path. readForm turns the
 * URL-encoded body into a map, and answer builds a {code, des, result} map from it. The handler
 * writes that map as UTF-8 JSON with status 200, or an empty body with status 404 when answer
 * returns null for an unknown api. A RuntimeException while parsing, such as a missing userid or
 * timestamp, becomes code -3. Tokens are checked against the digest of the user id (0 before
 * registering) and the timestamp. Ids and advice live in static fields, lost when the process
 * ends.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.cysatra.soundmaker.application.AppConstants;
import com.cysatra.soundmaker.utils.TokenUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own backend, which can't be had here: a plain Java program on the JDK's
 * HttpServer, listening where the app's AppConstants.BASE_URL points. It keeps its users and their
 * advice in memory while it runs. Replies are {"code": …, "des": …, "result": …}.
 */
public class BackendServer {

    /**
     * The lowest app version code that may be used; -Dbackend.minVersion=N sets it.
     */
    public static int minVersion = Integer.getInteger("backend.minVersion", 1);

    private static final long TOKEN_SECONDS = 24 * 3600;

    private static int lastUserId;

    private static int lastRecId;

    private static final Map<Integer, List<Map<String, Object>>> advice = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in listening at " + AppConstants.BASE_URL);
    }

    /**
     * Starts listening; requests are answered one at a time on the server's thread.
     */
    public static HttpServer start() throws IOException {
        URI address = URI.create(AppConstants.BASE_URL);
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, Object> reply;
                try {
                    reply = answer(path.substring(path.lastIndexOf('/') + 1), readForm(exchange));
                } catch (RuntimeException e) {
                    reply = reply(-3, "请求参数有误", null);
                }
                byte[] body = reply == null ? new byte[0] : JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private static Map<String, Object> answer(String api, Map<String, String> params) {
        switch (api) {
            case "SDRegister.ashx":
                if (!tokenValid(params, 0)) {
                    return reply(-1, "令牌无效", null);
                }
                return reply(1, "", Collections.singletonMap("UserID", ++lastUserId));
            case "SDGetAliToken.ashx": {
                Map<String, Object> token = new LinkedHashMap<>();
                token.put("AliToken", UUID.randomUUID().toString().replace("-", ""));
                token.put("ExpireTime", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
                return reply(1, "", token);
            }
            case "SDAuse.ashx":
                return reply(Integer.parseInt(params.get("versioncode")) >= minVersion ? 1 : 0, "", null);
            case "SDAddUserAdvice.ashx": {
                int userId = Integer.parseInt(params.get("userid"));
                if (!tokenValid(params, userId)) {
                    return reply(-1, "令牌无效", null);
                }
                String content = decode(params.get("content"));
                if (content.trim().isEmpty()) {
                    return reply(-2, "请填写反馈内容", null);
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("RecID", ++lastRecId);
                entry.put("ClientID", userId);
                entry.put("ClientName", "用户" + userId);
                entry.put("Content", content);
                entry.put("Phone", decode(params.get("phone")));
                entry.put("PostTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                entry.put("ReplyContent", "");
                entry.put("ReplyColor", "#FF6A00");
                advice.computeIfAbsent(userId, k -> new ArrayList<>()).add(entry);
                return reply(1, "感谢您的反馈，我们会尽快处理", null);
            }
            case "SDGetMyAdvice.ashx": {
                List<Map<String, Object>> entries = advice.getOrDefault(Integer.parseInt(params.get("userid")),
                        Collections.<Map<String, Object>>emptyList());
                return reply(entries.isEmpty() ? 0 : 1, "", entries);
            }
            default:
                return null;
        }
    }

    /**
     * The app signs a request with the digest of the user id and the timestamp it sends.
     */
    private static boolean tokenValid(Map<String, String> params, int userId) {
        return TokenUtils.generateToken(userId, Long.parseLong(params.get("timestamp"))).equals(params.get("token"));
    }

    /**
     * Reverses the app's TextEncoder: Base64 of the UTF-8 bytes.
     */
    private static String decode(String text) {
        return text == null ? "" : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Map<String, Object> reply(int code, String des, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("des", des);
        reply.put("result", result);
        return reply;
    }
}
