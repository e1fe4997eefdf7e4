package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the conference server, which cannot be had here. Plain HTTP on 127.0.0.1 serving
 * the calls of the app's Api.Common (index.php?controller=api&...) from a JSON data file, plus the
 * files that the data names (menu image, pages, PDF documents) from the data file's folder. A call's
 * parameters come from the address and from a form body. Every call is recorded; the set* calls
 * are also printed, one line each.
 * Run: java standin.ConferenceServer PORT DATA_FILE (port 0 picks a free one).
 */
public final class ConferenceServer {

    private final HttpServer mServer;
    private final JsonObject mData;
    private final File mFolder;
    private final List<String> mRecorded = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> mFailing = ConcurrentHashMap.newKeySet();

    public ConferenceServer(int port, File dataFile) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        mFolder = dataFile.getAbsoluteFile().getParentFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        ConferenceServer server = new ConferenceServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Conference stand-in listening on " + server.getUrl());
    }

    /** The base URL, ending with a slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** One line per API call that arrived: the call and its parameters; set* calls add their answer. */
    public List<String> getRecorded() {
        return new ArrayList<>(mRecorded);
    }

    /** From now on the named calls (as getDoc) answer 500, as when the server fails; with no names, all work again. */
    public void fail(String... names) {
        mFailing.clear();
        Collections.addAll(mFailing, names);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/index.php") && "api".equals(query.get("controller"))) {
                JsonElement answer = api(query, form, base);
                if (answer == null) send(exchange, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(mFolder, path.substring(1)).getCanonicalFile();
                if (!file.getPath().startsWith(mFolder.getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The call is the parameter after controller=api, as in index.php?controller=api&getMenu=1; a
     * form body's parameters are recorded apart from the address's.
     */
    private JsonElement api(Map<String, String> q, Map<String, String> form, String base) {
        List<String> keys = new ArrayList<>(q.keySet());
        String call = keys.size() > 1 ? keys.get(1) : "";
        Map<String, String> params = new LinkedHashMap<>(q);
        params.remove("controller");
        params.remove(call);
        String line = call + " " + params + (form.isEmpty() ? "" : " body " + form);
        q.putAll(form);
        if (mFailing.contains(call)) {
            mRecorded.add(line + " -> 500");
            throw new IllegalStateException(call + " fails");
        }
        JsonElement answer = null;
        Boolean ok = null;
        switch (call) {
            case "getAppUser": answer = getAppUser(q.get("username"), q.get("password")); break;
            case "getMenu": answer = getMenu(base); break;
            case "getSimpo": answer = getDates(); break;
            case "getSimpoDate": answer = wrap("SYMPO", symposiaOf(q.get("dataman"))); break;
            case "getPres": answer = wrap("PRES", presentationsOf(integer(q.get("sympoId")))); break;
            case "getMessages": answer = wrap("MESSAGES", messagesAfter(integer(q.get("lastid")))); break;
            case "getVotingApi": answer = getVoting(integer(q.get("sympoId"))); break;
            case "getSpeakerSearch": answer = speakerRows(); break;
            case "getDoc": answer = getDocuments(base); break;
            case "setRating": {
                int rating = integer(q.get("rating"));
                ok = presentation(integer(q.get("presid"))) != null && rating >= 1 && rating <= 5;
                break;
            }
            case "setRatingComment":
                ok = presentation(integer(q.get("presid"))) != null && !isEmpty(q.get("comment"));
                break;
            case "setQa":
                ok = symposium(integer(q.get("sympoId"))) != null && !isEmpty(q.get("message"));
                break;
            case "setVoting": {
                JsonObject vote = vote(integer(q.get("sympoId")));
                ok = vote != null && vote.get("roomid").getAsInt() == integer(q.get("roomId")) && !isEmpty(q.get("vote"))
                        && find(vote.getAsJsonArray("answers"), "idrisposta", integer(q.get("answerId"))) != null;
                break;
            }
            default: return null;
        }
        if (ok != null) {
            line += " -> " + (ok ? "ok" : "error");
            System.out.println("[stand-in] " + line);
            answer = new JsonObject();
            ((JsonObject) answer).addProperty("status", ok ? "ok" : "error");
        }
        mRecorded.add(line);
        return answer;
    }

    private JsonObject getAppUser(String username, String password) {
        JsonArray users = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (string(user, "username").equals(username) && string(user, "password").equals(password)) {
                JsonObject copy = user.deepCopy();
                copy.remove("password");
                users.add(copy);
            }
        }
        return wrap("APPUSER", users);
    }

    private JsonObject getMenu(String base) {
        JsonObject menu = mData.getAsJsonObject("menu");
        JsonArray items = new JsonArray();
        for (JsonElement e : menu.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (!isEmpty(string(item, "link"))) item.addProperty("link", base + string(item, "link"));
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("IMGMENU", base + string(menu, "image"));
        answer.add("MENU", items);
        return answer;
    }

    private JsonObject getDates() {
        TreeSet<String> dates = new TreeSet<>();
        for (JsonElement e : mData.getAsJsonArray("symposia")) dates.add(string(e.getAsJsonObject(), "symposiumDate"));
        JsonArray array = new JsonArray();
        for (String date : dates) {
            JsonObject o = new JsonObject();
            o.addProperty("symposiumDate", date);
            array.add(o);
        }
        return wrap("DATE_SYMPO", array);
    }

    private JsonArray symposiaOf(String date) {
        JsonArray result = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("symposia")) {
            if (string(e.getAsJsonObject(), "symposiumDate").equals(date)) result.add(e);
        }
        return result;
    }

    /** Presentations carry their symposium's date, times, name and room. */
    private JsonArray presentationsOf(int symposiumId) {
        JsonArray result = new JsonArray();
        JsonObject symposium = symposium(symposiumId);
        for (JsonElement e : mData.getAsJsonArray("presentations")) {
            JsonObject p = e.getAsJsonObject();
            if (symposium != null && p.get("symposiumID").getAsInt() == symposiumId) {
                JsonObject copy = p.deepCopy();
                for (String key : new String[]{"symName", "symposiumDate", "symposiumStartTime", "symposiumEndTime", "roomName"}) {
                    copy.add(key, symposium.get(key));
                }
                result.add(copy);
            }
        }
        return result;
    }

    private JsonArray messagesAfter(int lastId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("messageID").getAsInt() > lastId) result.add(e);
        }
        return result;
    }

    /** The vote of the symposium (if it has a room), then its questions, then its answers, as typed entries. */
    private JsonObject getVoting(int symposiumId) {
        JsonArray data = new JsonArray();
        JsonObject vote = vote(symposiumId);
        JsonObject symposium = symposium(symposiumId);
        if (vote != null && symposium != null) {
            JsonObject attributes = new JsonObject();
            for (String key : new String[]{"symposiumID", "symName", "symposiumDate", "symposiumStartTime", "symposiumEndTime",
                    "voting", "votingStatus", "qa", "qaStatus"}) {
                attributes.add(key, symposium.get(key));
            }
            attributes.add("roomid", vote.get("roomid"));
            attributes.add("roomDescr", vote.get("roomDescr"));
            if (vote.has("roomid")) data.add(typed("vote", attributes));
            for (JsonElement q : vote.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject().deepCopy();
                question.addProperty("idsimposio", symposiumId);
                data.add(typed("question", question));
            }
            for (JsonElement a : vote.getAsJsonArray("answers")) data.add(typed("answers", a.getAsJsonObject()));
        }
        return wrap("data", data);
    }

    /** One row per presentation of a speaker, with its symposium's date and room. */
    private JsonArray speakerRows() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("presentations")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject symposium = symposium(p.get("symposiumID").getAsInt());
            if (!p.has("speakerId") || symposium == null) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"speakerId", "speakerName", "speakerSurname", "presStartTime", "presEndTime", "presTitle"}) {
                row.add(key, p.get(key));
            }
            row.add("roomId", symposium.get("roomId"));
            row.add("roomDescr", symposium.get("roomName"));
            row.add("presData", symposium.get("symposiumDate"));
            rows.add(row);
        }
        return rows;
    }

    private JsonObject getDocuments(String base) {
        JsonArray documents = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("documents")) {
            JsonObject document = e.getAsJsonObject().deepCopy();
            document.addProperty("document_path_name", base + string(document, "document_path_name"));
            documents.add(document);
        }
        return wrap("DOCUMENTS", documents);
    }

    private JsonObject symposium(int id) {
        return find(mData.getAsJsonArray("symposia"), "symposiumID", id);
    }

    private JsonObject presentation(int id) {
        return find(mData.getAsJsonArray("presentations"), "presentationId", id);
    }

    private JsonObject vote(int symposiumId) {
        return find(mData.getAsJsonArray("votes"), "symposiumID", symposiumId);
    }

    private static JsonObject find(JsonArray array, String key, int id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject typed(String type, JsonObject attributes) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("attributes", attributes);
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int integer(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String contentType(String name) {
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
