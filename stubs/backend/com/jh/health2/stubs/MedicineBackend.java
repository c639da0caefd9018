/*
 * handle strips the /medicine-base/ prefix and answers login/get-token from the phone query
 * parameter. For other paths it finds the user whose token matches the authorization header, or
 * answers 401, and route gives 404 for a path it does not know. Uploads keep the multipart part
 * named file under the deviceId query parameter, and notify-device-info bodies are kept in
 * deviceInfo. Tests read and seed these fields and the users' arrays directly.
 */
package com.jh.health2.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the medicine backend, which can't be had here: a small HTTP server on 127.0.0.1
 * with in-memory state that a run seeds. It serves the paths ConfigUtil names under baseUrl(), the
 * base the ConfigUtil.HTTP_URL_PROPERTY setting points the app at. Every answer is JSON with "res"
 * (0 on success); every path but login/get-token needs the header "authorization: Bearer <token>".
 */
public class MedicineBackend {

    public static class User {
        public final String phone;
        public final String token = UUID.randomUUID().toString();
        public volatile String cid;
        /** Today's drug tasks, in the shape DrugTipBean reads. */
        public final JsonArray tasks = new JsonArray();
        /** The band reminders: id, title, content, startTime, endTime (seconds), btShow, clickIntent. */
        public volatile JsonArray tips = new JsonArray();

        User(String phone) {
            this.phone = phone;
        }
    }

    /** One uploaded file. */
    public static class Upload {
        public final String fileName;
        public final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** Uploaded files by deviceId. */
    public final Map<String, List<Upload>> uploads = new ConcurrentHashMap<>();
    /** Bodies posted to notify-device-info, in order. */
    public final List<JsonObject> deviceInfo = new CopyOnWriteArrayList<>();

    private MedicineBackend(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    public static MedicineBackend start() throws IOException {
        return new MedicineBackend(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/medicine-base/";
    }

    public void stop() {
        server.stop(0);
    }

    public User addUser(String phone) {
        User user = new User(phone);
        users.put(phone, user);
        return user;
    }

    public User user(String phone) {
        return users.get(phone);
    }

    /** A drug task: userMedicine holds drugName, drugAttribution, onceDosage and the other names. */
    public JsonObject addTask(String phone, String id, String medicationsTiming, int checkFlag, String userMedicine) {
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("medicationsTiming", medicationsTiming);
        task.addProperty("checkFlag", checkFlag);
        task.add("userMedicine", JsonParser.parseString(userMedicine));
        users.get(phone).tasks.add(task);
        return task;
    }

    public List<Upload> uploads(String deviceId) {
        return uploads.getOrDefault(deviceId, new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/medicine-base/", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonObject answer;
        int status = 200;
        if (path.equals("login/get-token")) {
            User user = users.get(String.valueOf(query.get("phone")));
            if (user == null) {
                answer = result(1, "unknown phone");
            } else {
                JsonObject token = new JsonObject();
                token.addProperty("token", user.token);
                answer = ok(token);
            }
        } else {
            User user = byToken(exchange.getRequestHeaders().getFirst("authorization"));
            if (user == null) {
                status = 401;
                answer = result(401, "invalid token");
            } else {
                answer = route(path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body, user);
                if (answer == null) {
                    status = 404;
                    answer = result(404, "no such path: " + path);
                }
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject route(String path, Map<String, String> query, String contentType, byte[] body, User user) {
        switch (path) {
            case "login/save-cid":
                user.cid = json(body).get("cid").getAsString();
                return result(0, "ok");
            case "medicine-task/today-check-list":
                return ok(user.tasks.deepCopy());
            case "medicine-task/to-control":
                JsonObject check = json(body);
                for (JsonElement task : user.tasks) {
                    if (task.getAsJsonObject().get("id").getAsString().equals(check.get("id").getAsString())) {
                        task.getAsJsonObject().addProperty("checkFlag", check.get("checkFlag").getAsInt());
                        return result(0, "ok");
                    }
                }
                return result(1, "no such task");
            case "huawei-record-upload":
                Upload upload = filePart(contentType, body);
                if (upload == null) {
                    return result(1, "no file");
                }
                uploads.computeIfAbsent(String.valueOf(query.get("deviceId")), id -> new CopyOnWriteArrayList<>()).add(upload);
                return result(0, "ok");
            case "medicine-task/get_tip_msg":
                return ok(user.tips.deepCopy());
            case "notify-device-info":
                deviceInfo.add(json(body));
                return result(0, "ok");
            default:
                return null;
        }
    }

    private User byToken(String authorization) {
        for (User user : users.values()) {
            if (("Bearer " + user.token).equals(authorization)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject result(int res, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("res", res);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = result(0, "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The part named "file" of a multipart/form-data body. */
    private static Upload filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) {
                break;
            }
            String part = new String(body, start + boundary.length, next - start - boundary.length, StandardCharsets.ISO_8859_1);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"file\"")) {
                String headers = part.substring(0, headersEnd);
                String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                int from = start + boundary.length + headersEnd + 4;
                return new Upload(fileName, Arrays.copyOfRange(body, from, next - 2));
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
