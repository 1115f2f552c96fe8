// Stand-in for the app's own API server, which can't be had here: a small HTTP server on this
// machine that serves the apiRest paths from a JSON data file (stubs/apistub/data.json) of plans,
// users with their recorded plan, IPTV channels with their streams, and the UPI details. Every
// answer is computed from that data and the request. Payments it is told of are recorded and
// answered unpaid (code 402); only a test's own call to acceptPayments(true) makes it accept them.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiStubServer {

    private final JsonObject data;
    private final List<Map<String, String>> payments = new ArrayList<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private volatile boolean acceptPayments;

    public ApiStubServer(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, JsonObject.class);
        }
    }

    /** Starts on a free loopback port and returns the API's base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: from now on, payments are accepted and give the user the paid plan. */
    public void acceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    public synchronized List<Map<String, String>> recordedPayments() {
        return new ArrayList<>(payments);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        JsonElement body;
        int status = 200;
        String[] parts = path.split("/");
        if (path.equals("plans")) {
            body = data.get("plans");
        } else if (path.equals("upi")) {
            body = upi();
        } else if (path.equals("check")) {
            body = check(user(params.get("user")));
        } else if (path.equals("iptv/channels")) {
            body = channels(authorised(params));
        } else if (parts.length == 4 && path.startsWith("iptv/channels/") && parts[3].equals("streams")) {
            body = streams(authorised(params), parts[2]);
        } else if (path.equals("subscription/paypal") || path.equals("subscription/payg")) {
            body = payment(path, params);
        } else {
            body = reply(404, "Not found");
        }
        // Refusals and errors carry their code as the HTTP status too. An unpaid payment is an
        // ordinary answer (HTTP 200 with code 402): the app reads the code of a successful reply.
        if (body.isJsonObject() && body.getAsJsonObject().has("code")) {
            int code = body.getAsJsonObject().get("code").getAsInt();
            status = code == 402 ? 200 : code;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject upi() {
        JsonObject upi = data.getAsJsonObject("upi");
        JsonArray response = new JsonArray();
        for (String key : new String[]{"upi_id", "video_link"}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("link", upi.get(key).getAsString());
            response.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("response", response);
        return body;
    }

    private synchronized JsonObject check(JsonObject user) {
        if (user == null) return reply(404, "Unknown user");
        JsonObject plan = find(data.getAsJsonArray("plans"), user.get("plan_id").getAsInt());
        JsonObject body = reply(200, "ok");
        JsonArray values = new JsonArray();
        addValue(values, "subscribed", plan != null ? "TRUE" : "FALSE");
        if (plan != null) {
            addValue(values, "plan_id", plan.get("id").getAsString());
            addValue(values, "plan_name", plan.get("title").getAsString());
            addValue(values, "plan_price", plan.get("price").getAsString());
            addValue(values, "plan_duration", plan.get("duration").getAsString());
            long exp = System.currentTimeMillis() / 1000L + plan.get("duration").getAsLong() * 86400L;
            String claims = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(("{\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8));
            addValue(values, "subscription_ticket", claims + ".stub");
        }
        body.add("values", values);
        return body;
    }

    private JsonObject channels(JsonObject user) {
        if (user == null) return reply(401, "Unknown user or key");
        JsonObject iptv = data.getAsJsonObject("iptv");
        JsonObject body = access(user, iptv.get("required_plan_id").getAsInt(), 200);
        body.addProperty("menu_visibility", iptv.get("menu_visibility").getAsString());
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject().deepCopy();
            channel.addProperty("streams_count", channel.remove("streams").getAsJsonArray().size());
            items.add(channel);
        }
        body.add("items", items);
        return body;
    }

    private JsonObject streams(JsonObject user, String channelId) {
        if (user == null) return reply(401, "Unknown user or key");
        JsonObject channel = find(data.getAsJsonArray("channels"), parseInt(channelId));
        if (channel == null) return reply(404, "Channel not found");
        JsonObject body = access(user, data.getAsJsonObject("iptv").get("required_plan_id").getAsInt(), 403);
        if (body.get("access_allowed").getAsBoolean()) {
            body.add("items", channel.get("streams"));
        }
        return body;
    }

    /**
     * The user may watch on the required plan or on one that costs at least as much. A refusal
     * names the required plan and answers with refusedCode.
     */
    private synchronized JsonObject access(JsonObject user, int requiredPlanId, int refusedCode) {
        JsonArray plans = data.getAsJsonArray("plans");
        JsonObject required = find(plans, requiredPlanId);
        JsonObject own = find(plans, user.get("plan_id").getAsInt());
        boolean allowed = required == null || (own != null
                && own.get("price").getAsDouble() >= required.get("price").getAsDouble());
        JsonObject body = reply(allowed ? 200 : refusedCode, allowed ? "ok" : "Plan required");
        body.addProperty("access_allowed", allowed);
        if (!allowed) {
            String name = required.get("title").getAsString();
            body.addProperty("access_message", name + " plan required to watch IPTV channels.");
            body.addProperty("required_pack_id", requiredPlanId);
            body.addProperty("required_pack_name", name);
            body.addProperty("required_pack_price", required.get("price").getAsString());
        }
        return body;
    }

    private synchronized JsonObject payment(String path, Map<String, String> params) {
        Map<String, String> payment = new HashMap<>(params);
        payment.put("path", path);
        payments.add(payment);
        JsonObject user = user(params.get("user"));
        JsonObject plan = find(data.getAsJsonArray("plans"), parseInt(params.get("plan")));
        if (user == null || plan == null) return reply(404, "Unknown user or plan");
        if (!acceptPayments) return reply(402, "Payment recorded; it is not confirmed yet.");
        user.addProperty("plan_id", plan.get("id").getAsInt());
        return reply(200, "Payment accepted: " + plan.get("title").getAsString() + " is active.");
    }

    private synchronized JsonObject user(String id) {
        return find(data.getAsJsonArray("users"), parseInt(id));
    }

    private JsonObject authorised(Map<String, String> params) {
        JsonObject user = user(params.get("user"));
        return user != null && user.get("token").getAsString().equals(params.get("key")) ? user : null;
    }

    private static JsonObject find(JsonArray array, int id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject reply(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }

    private static void addValue(JsonArray values, String name, String value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("name", name);
        entry.addProperty("value", value);
        values.add(entry);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
