/*
 * Stand-in for the app's REST/WCF server (SOAS_HOST/..., Scenic_host/...svc/...) and its SOAP
 * species service (mapscope_webservice/webServices/service), which cannot be had. A small working
 * server on 127.0.0.1: state in memory, seeded from stubserver/seed.json, every reply computed from
 * the request and that state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** "METHOD path" of every endpoint; paths match case-insensitively, as WCF's do. */
    private static final List<String> ROUTES = Arrays.asList(
            "GET soas_host/userservice/loginauth",
            "POST scenic_host/keepwatchapp.svc/beginwatch",
            "POST scenic_host/keepwatchapp.svc/endwatch",
            "POST scenic_host/keepwatchapp.svc/addwatchtrack",
            "POST scenic_host/keepwatchapp.svc/addwatchtracks",
            "GET scenic_host/keepwatchapp.svc/getwatchtasklist",
            "POST scenic_host/keepwatchapp.svc/completewatchpoint",
            "GET scenic_host/keepwatchapp.svc/getevents",
            "GET scenic_host/keepwatchapp.svc/getevent",
            "POST scenic_host/keepwatchapp.svc/reportevent",
            "POST scenic_host/keepwatchapp.svc/reportresult",
            "GET scenic_host/keepwatchapp.svc/getconfiglist",
            "GET scenic_host/keepwatchapp.svc/getconfig",
            "GET scenic_host/contingencyconfig.svc/rest/getunexecutetaskbyuserid",
            "GET scenic_host/contingencyconfig.svc/rest/getexecutedtaskbyuserid",
            "POST scenic_host/contingencyconfig.svc/rest/taskfeedback",
            "POST scenic_host/keepwatchconfig.svc/rest/insertpointforrest",
            "POST scenic_host/transferservice.svc/uploadfile",
            "GET scenic_host/transferservice.svc/getresources",
            "POST mapscope_webservice/webservices/service");
    private static final String TYPE_LIST = "SRLS_SYS_KEEPWATCH_EVENTTYPE";
    private static final String LEVEL_LIST = "SRLS_SYS_KEEPWATCH_EVENT_LEVEL";
    private static final String[] STATUS_NAMES = {"", "未处理", "待处置", "已处置", "已完成"};
    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String XML = "text/xml; charset=utf-8";

    private static final Type LIST = new TypeToken<List<JsonObject>>() { }.getType();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final List<JsonObject> users, tasks, events, etasks, files, species;
    private final List<JsonObject> watches = new ArrayList<JsonObject>();
    private final List<JsonObject> tracks = new ArrayList<JsonObject>();
    private final List<JsonObject> points = new ArrayList<JsonObject>();
    private final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
    private final JsonObject config, configLists;
    private final byte[] png;
    private long nextId = 6001;

    private StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IOException("stubserver/seed.json is not on the classpath");
        }
        JsonObject seed;
        try {
            seed = JsonParser.parseString(seedDates(new String(readAll(in), StandardCharsets.UTF_8))).getAsJsonObject();
        } finally {
            in.close();
        }
        users = gson.fromJson(seed.get("users"), LIST);
        tasks = gson.fromJson(seed.get("patrolTasks"), LIST);
        events = gson.fromJson(seed.get("events"), LIST);
        etasks = gson.fromJson(seed.get("emergencyTasks"), LIST);
        files = gson.fromJson(seed.get("files"), LIST);
        species = gson.fromJson(seed.get("species"), LIST);
        config = seed.getAsJsonObject("config");
        configLists = seed.getAsJsonObject("configLists");
        png = Base64.getDecoder().decode(str(seed, "png"));
        for (JsonObject ev : events) {
            set(ev, "EventTypeName", configName(TYPE_LIST, str(ev, "EventType")),
                    "EventLevelName", configName(LEVEL_LIST, str(ev, "EventLevel")),
                    "EventStatusName", STATUS_NAMES[Integer.parseInt(str(ev, "EventStatus"))]);
        }
        for (JsonObject f : files) {
            addFile(f, png);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for the app's server setting (CommonFunc.SetServer). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Copies of what the app sent that no GET path lists: "watches", "tracks" or "points". */
    public synchronized List<JsonObject> received(String kind) {
        List<JsonObject> src = "watches".equals(kind) ? watches : "tracks".equals(kind) ? tracks : points;
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : src) {
            out.add(o.deepCopy());
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8010);
        System.out.println("stub server listening on " + s.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            String route = null;
            for (String r : ROUTES) {
                route = r.endsWith(" " + path.toLowerCase(Locale.ROOT)) ? r : route;
            }
            if (path.startsWith("files/") && method.equals("GET")) {
                sendFile(ex, path.substring("files/".length()));
            } else if (route == null) {
                send(ex, 404, JSON, gson.toJson(one("errMsg", "no such path: " + path)));
            } else if (!route.startsWith(method + " ")) {
                send(ex, 405, JSON, gson.toJson(one("errMsg", "use " + route.split(" ")[0])));
            } else if (route.endsWith("/service")) {
                String xml = soap(new String(body, StandardCharsets.UTF_8));
                send(ex, xml.contains("<soap:Fault>") ? 500 : 200, XML, xml);
            } else {
                JsonObject b = null;
                if (method.equals("POST") && !route.endsWith("/uploadfile")) {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (!e.isJsonObject()) {
                        throw new JsonParseException("the body must be a JSON object");
                    }
                    b = e.getAsJsonObject();
                }
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String reply;
                synchronized (this) {
                    reply = gson.toJson(rest(route.substring(route.lastIndexOf('/') + 1), q, b, body));
                }
                send(ex, 200, JSON, reply);
            }
        } catch (JsonParseException e) {
            send(ex, 400, JSON, gson.toJson(one("errMsg", "bad JSON: " + e.getMessage())));
        } catch (Exception e) {
            send(ex, 500, JSON, gson.toJson(one("errMsg", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Serves uploaded and seeded attachments (att/...) and species pictures (species/...). */
    private void sendFile(HttpExchange ex, String rel) throws IOException {
        byte[] bytes = null;
        synchronized (this) {
            for (JsonObject f : files) {
                bytes = str(f, "URL").equals(rel) ? blobs.get(str(f, "ID")) : bytes;
            }
            for (JsonObject sp : species) {
                for (JsonElement p : sp.getAsJsonArray("pictures")) {
                    bytes = rel.equals("species/" + p.getAsString()) ? png : bytes;
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, JSON, gson.toJson(one("errMsg", "no such file: " + rel)));
            return;
        }
        String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        send(ex, 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
                : ext.equals("mp4") ? "video/mp4" : "application/octet-stream", bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query parameters, names lower-cased, values url-decoded. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            q.put(k.toLowerCase(Locale.ROOT), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    // ---- REST endpoints (called under the lock) ----

    private JsonElement rest(String name, Map<String, String> q, JsonObject b, byte[] body) {
        String userId = q.containsKey("userid") ? q.get("userid") : str(b, "userId");
        switch (name) {
        case "loginauth": {
            JsonObject user = find(users, "LoginName", q.get("loginname"));
            if (user == null || !str(user, "LoginPwd").equals(q.get("loginpwd"))) {
                JsonObject err = one("code", user == null ? 2001 : 2002);
                err.addProperty("errMsg", user == null ? "用户名不存在" : "密码错误");
                return err;
            }
            return user;
        }
        case "beginwatch": {
            if (userId.isEmpty()) {
                return one("BeginWatchResult", "0");
            }
            JsonObject w = set(new JsonObject(), "ID", newId(), "UserId", userId, "BeginTime", dt(b));
            watches.add(w);
            return one("BeginWatchResult", str(w, "ID"));
        }
        case "endwatch": {
            JsonObject w = find(watches, "ID", str(b, "watchId"));
            if (w == null || w.has("EndTime")) {
                return one("EndWatchResult", 0);
            }
            w.addProperty("EndTime", dt(b));
            return one("EndWatchResult", 1);
        }
        case "addwatchtrack":
            return one("AddWatchTrackResult", addTrack(userId, b) ? 1 : 0);
        case "addwatchtracks": {
            int n = 0;
            for (JsonElement t : b.has("tracks") && b.get("tracks").isJsonArray() ? b.getAsJsonArray("tracks") : new JsonArray()) {
                n += t.isJsonObject() && addTrack(userId, t.getAsJsonObject()) ? 1 : 0;
            }
            return one("AddWatchTrackResult", n);
        }
        case "getwatchtasklist":
            return one("GetWatchTaskListResult", filter(tasks, "UserId", userId));
        case "completewatchpoint": {
            JsonObject wp = b.has("watchPoint") && b.get("watchPoint").isJsonObject() ? b.getAsJsonObject("watchPoint") : null;
            JsonObject task = wp == null ? null : find(tasks, "ID", str(wp, "pointStatusId"));
            if (task == null) {
                return one("CompleteWatchPointResult", 0);
            }
            set(task, "WatchedTimes", String.valueOf(toInt(str(task, "WatchedTimes"), 0) + 1),
                    "LastWatchDatetime", dt(wp), "ModifyTime", now());
            return one("CompleteWatchPointResult", 1);
        }
        case "getevents": {
            String status = q.containsKey("status") ? q.get("status") : "";
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject ev : newestFirst(filter(events, "UserId", userId), "CreateTime", "ID")) {
                if (status.isEmpty() || status.equals(str(ev, "EventStatus"))) {
                    out.add(ev);
                }
            }
            JsonArray arr = new JsonArray();
            for (JsonObject ev : page(out, q)) {
                arr.add(withFiles(ev));
            }
            return one("GetEventsResult", arr);
        }
        case "getevent": {
            JsonObject ev = find(events, "ID", q.get("eventid"));
            return one("GetEventResult", ev == null ? null : withFiles(ev));
        }
        case "reportevent":
            return one("ReportEventResult", reportEvent(userId, b));
        case "reportresult": {
            JsonObject ev = find(events, "ID", str(b, "eventId"));
            if (ev == null || !"2".equals(str(ev, "EventStatus")) || str(b, "dealResult").isEmpty()) {
                return one("ReportResultResult", "0");
            }
            JsonObject user = find(users, "UserId", userId);
            String who = user == null ? userId : str(user, "LoginName");
            set(ev, "DealResult", str(b, "dealResult"), "DealUser", who, "DealTime", dt(b), "EventStatus", "3",
                    "EventStatusName", STATUS_NAMES[3], "Modifier", who, "ModifyTime", now());
            return one("ReportResultResult", "1");
        }
        case "getconfiglist": {
            JsonElement l = configLists.get(String.valueOf(q.get("key")));
            return one("GetConfigListResult", l == null ? new JsonArray() : l);
        }
        case "getconfig": {
            String key = String.valueOf(q.get("key"));
            return one("GetConfigResult", key.equals("TransferService_WebSite") ? baseUrl() + "files/" : str(config, key));
        }
        case "getunexecutetaskbyuserid":
        case "getexecutedtaskbyuserid": {
            boolean done = name.equals("getexecutedtaskbyuserid");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject t : filter(etasks, "UserId", userId)) {
                if (t.has("TaskEndTime") == done) {
                    out.add(t);
                }
            }
            return one(done ? "GetExecutedTaskByUserIdResult" : "GetUnExecuteTaskByUserIdResult",
                    page(newestFirst(out, done ? "TaskEndTime" : "TaskCreateTime", "TaskId"), q));
        }
        case "taskfeedback": {
            JsonObject t = find(etasks, "TaskId", str(b, "taskId"));
            if (t == null || t.has("TaskEndTime")) {
                return one("TaskFeedbackResult", "0");
            }
            String status = str(b, "taskStatus");
            set(t, "TaskFeedback", str(b, "feedbackContent"), "TaskStatus", status.isEmpty() ? "1" : status,
                    "TaskEndTime", dt(b), "ModifyTime", now());
            return one("TaskFeedbackResult", str(t, "TaskId"));
        }
        case "insertpointforrest": {
            JsonObject m = b.has("model") && b.get("model").isJsonObject() ? b.getAsJsonObject("model") : null;
            if (m == null || !isNumber(str(m, "PositionX")) || !isNumber(str(m, "PositionY"))) {
                return one("InsertPointForRestResult", "-1");
            }
            points.add(set(m.deepCopy(), "ID", newId(), "CreateTime", now()));
            return one("InsertPointForRestResult", str(points.get(points.size() - 1), "ID"));
        }
        case "uploadfile":
            return one("UploadFileResult", upload(q.get("fileinfo"), body));
        case "getresources":
            return one("GetResourcesResult", filter(files, "AssociationID", q.get("associationid")));
        default:
            throw new IllegalStateException("no handler for " + name);
        }
    }

    /** Stores one fix {x, y[, speed, angle], dt} for the user (under the user's open watch). */
    private boolean addTrack(String userId, JsonObject t) {
        if (!isNumber(str(t, "x")) || !isNumber(str(t, "y"))) {
            return false;
        }
        JsonObject p = set(new JsonObject(), "UserId", userId, "x", str(t, "x"), "y", str(t, "y"),
                "speed", str(t, "speed"), "angle", str(t, "angle"), "dt", dt(t));
        for (JsonObject w : filter(watches, "UserId", userId)) {
            if (!w.has("EndTime")) {
                p.addProperty("WatchId", str(w, "ID"));
            }
        }
        tracks.add(p);
        return true;
    }

    private String reportEvent(String userId, JsonObject b) {
        String type = str(b, "eventType"), level = str(b, "eventLevel");
        if (type.isEmpty() || str(b, "description").isEmpty()) {
            return "0";
        }
        JsonObject user = find(users, "UserId", userId);
        String id = newId(), who = user == null ? userId : str(user, "LoginName");
        events.add(set(new JsonObject(), "ID", id, "EventId", "SJ" + id, "UserId", userId, "UserName", who,
                "Creater", who, "Modifier", who, "EventType", configCode(TYPE_LIST, type),
                "EventTypeName", configName(TYPE_LIST, type), "EventLevel", configCode(LEVEL_LIST, level),
                "EventLevelName", configName(LEVEL_LIST, level), "EventStatus", "1", "EventStatusName", STATUS_NAMES[1],
                "Description", str(b, "description"), "PositionX", str(b, "x"), "PositionY", str(b, "y"),
                "IsStartPlan", "0", "DealInstructions", "", "DealResult", "", "DealUser", "",
                "EventTime", dt(b), "CreateTime", now(), "ModifyTime", now()));
        return id;
    }

    /** Stores the body under the fileInfo JSON; false for an empty body or no AssociationID. */
    private boolean upload(String fileInfo, byte[] body) {
        JsonObject info;
        try {
            info = JsonParser.parseString(String.valueOf(fileInfo)).getAsJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
        if (body.length == 0 || str(info, "AssociationID").isEmpty()) {
            return false;
        }
        String id = newId(), name = str(info, "Name"), ext = str(info, "FileType");
        ext = ext.isEmpty() && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ext;
        JsonObject f = set(new JsonObject(), "ID", id, "FileType", ext, "CreateTime", now());
        for (String k : new String[] {"AssociationID", "Name", "OwnerModule", "IsDefault", "TextIntroduction", "Creater"}) {
            f.addProperty(k, str(info, k));
        }
        f.addProperty("Level", toInt(str(info, "Level"), 2));
        addFile(f, body);
        files.add(f);
        return true;
    }

    /** Keeps a file's bytes; its URL is relative to the TransferService_WebSite base. */
    private void addFile(JsonObject f, byte[] bytes) {
        f.addProperty("URL", "att/" + str(f, "ID") + str(f, "FileType").replaceAll("[^.A-Za-z0-9]", ""));
        f.addProperty("FileSize", bytes.length);
        for (String k : new String[] {"Width", "Height", "Pixel"}) {
            f.addProperty(k, 0);
        }
        f.addProperty("Validity", 1);
        blobs.put(str(f, "ID"), bytes);
    }

    private JsonObject withFiles(JsonObject ev) {
        JsonObject c = ev.deepCopy();
        c.add("Files", gson.toJsonTree(filter(files, "AssociationID", str(ev, "ID"))));
        return c;
    }

    /** The config list entry whose Key, Key suffix ("EventType_<code>") or Value is v, or null. */
    private JsonObject configEntry(String list, String v) {
        for (JsonElement e : configLists.getAsJsonArray(list)) {
            String key = str(e.getAsJsonObject(), "Key");
            if (!v.isEmpty() && (key.equals(v) || key.endsWith("_" + v) || str(e.getAsJsonObject(), "Value").equals(v))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String configCode(String list, String v) {
        JsonObject o = configEntry(list, v);
        return o == null ? v : str(o, "Key").substring(str(o, "Key").lastIndexOf('_') + 1);
    }

    private String configName(String list, String v) {
        JsonObject o = configEntry(list, v);
        return o == null ? v : str(o, "Value");
    }

    // ---- SOAP species service ----

    private String soap(String xml) {
        Matcher op = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?(\\w+)([^>]*)>").matcher(xml);
        if (!op.find() || !op.group(1).matches("GetAnimals|GetPlants|GetFungi")) {
            return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown operation</faultstring></soap:Fault>");
        }
        Matcher ns = Pattern.compile("xmlns(?::[\\w.-]+)?=\"([^\"]*)\"").matcher(op.group(2));
        JsonObject res;
        try {
            JsonObject req = JsonParser.parseString(param(xml, "RequestData")).getAsJsonObject().getAsJsonObject("ReqObject");
            synchronized (this) {
                res = species(req.getAsJsonObject("query"));
            }
        } catch (RuntimeException e) {
            res = set(one("resultFlag", 0), "messageInfo", "请求数据格式错误", "errMsg", String.valueOf(e));
        }
        String name = op.group(1);
        return envelope("<ns:" + name + "Response xmlns:ns=\"" + (ns.find() ? ns.group(1) : "http://stub.service/")
                + "\"><return>" + gson.toJson(one("ResObject", res)).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;") + "</return></ns:" + name + "Response>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    /** Text of the request element {@code name}, entities or CDATA undone; "" when absent. */
    private static String param(String xml, String name) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + ">",
                Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return "";
        }
        if (m.group(1).contains("<![CDATA[")) {
            return m.group(1).replaceAll("(?s)<!\\[CDATA\\[(.*?)]]>", "$1");
        }
        Matcher e = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|lt|gt|quot|apos|amp);").matcher(m.group(1));
        StringBuffer sb = new StringBuffer();
        while (e.find()) {
            String g = e.group(1);
            int c = g.startsWith("#x") ? Integer.parseInt(g.substring(2), 16)
                    : g.startsWith("#") ? Integer.parseInt(g.substring(1))
                    : "<>\"'&".charAt(Arrays.asList("lt", "gt", "quot", "apos", "amp").indexOf(g));
            e.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(c))));
        }
        e.appendTail(sb);
        return sb.toString();
    }

    /** The ResObject for a detail query (entityID) or a list query (entityTag, geometry filter). */
    private JsonObject species(JsonObject query) {
        String tag = str(query, "entityTag");
        JsonObject res = set(one("resultFlag", 1), "messageInfo", "");
        if (query.has("entityID")) {
            for (JsonObject sp : species) {
                if (str(sp, "fid").equals(str(query, "entityID")) && (tag.isEmpty() || tag.equals(str(sp, "ftag")))) {
                    res.add("content", pairs(sp, "fid", "fname", "faliasname", "flatinname", "ftype", "fclasses",
                            "forder", "ffamily", "fgenus", "fprotectlevel", "fimageid"));
                    return res;
                }
            }
            res.addProperty("resultFlag", 0);
            return set(res, "messageInfo", "未找到该资源", "errMsg", "没有编号为 " + str(query, "entityID") + " 的资源");
        }
        double lon = 0, lat = 0, km = Double.MAX_VALUE;
        boolean near = false;
        JsonObject filter = query.has("filter") ? query.getAsJsonObject("filter") : new JsonObject();
        for (JsonElement e : filter.has("filters") ? filter.getAsJsonArray("filters") : new JsonArray()) {
            String[] v = str(e.getAsJsonObject(), "value").split(",");
            if ("geometry".equals(str(e.getAsJsonObject(), "type")) && v.length >= 2) {
                lon = Double.parseDouble(v[0].trim());
                lat = Double.parseDouble(v[1].trim());
                String buffer = str(e.getAsJsonObject(), "buffer");
                km = isNumber(buffer) ? Double.parseDouble(buffer) : km;
                near = true;
            }
        }
        final Map<JsonObject, Double> dist = new HashMap<JsonObject, Double>();
        for (JsonObject sp : species) {
            double d = near ? distanceKm(lon, lat, sp.get("lon").getAsDouble(), sp.get("lat").getAsDouble()) : 0;
            if ((tag.isEmpty() || tag.equals(str(sp, "ftag"))) && d <= km) {
                dist.put(sp, d);
            }
        }
        List<JsonObject> found = new ArrayList<JsonObject>(dist.keySet());
        found.sort(Comparator.comparingDouble(dist::get));
        JsonArray content = new JsonArray();
        for (JsonObject sp : found) {
            content.add(pairs(sp, "fid", "ftag", "fname", "ftype", "fclasses", "forder", "ffamily", "fimageid"));
        }
        res.add("content", content);
        return res;
    }

    /** A record as [{"name":..,"value":..}]; fimageid's value is [{"value":"<picture URL>"}]. */
    private JsonArray pairs(JsonObject sp, String... names) {
        JsonArray arr = new JsonArray();
        for (String n : names) {
            JsonObject p = one("name", n);
            if (n.equals("fimageid")) {
                JsonArray pics = new JsonArray();
                for (JsonElement pic : sp.getAsJsonArray("pictures")) {
                    pics.add(one("value", baseUrl() + "files/species/" + pic.getAsString()));
                }
                p.add("value", pics);
            } else {
                p.addProperty("value", str(sp, n));
            }
            arr.add(p);
        }
        return arr;
    }

    private static double distanceKm(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- small helpers ----

    private JsonObject one(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        return o;
    }

    /** Sets string members given as name, value, name, value, ...; returns o. */
    private static JsonObject set(JsonObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A member as text: strings as they are, numbers as written, "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        List<JsonObject> l = filter(items, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<JsonObject> filter(List<JsonObject> items, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : items) {
            if (value != null && !value.isEmpty() && str(o, key).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items, String dateKey, String idKey) {
        List<JsonObject> out = new ArrayList<JsonObject>(items);
        out.sort(Comparator.comparingLong((JsonObject o) -> millis(str(o, dateKey)))
                .thenComparingLong(o -> toInt(str(o, idKey), 0)).reversed());
        return out;
    }

    /** One page (pageIndex from 1) when pageSize is given, else everything. */
    private static List<JsonObject> page(List<JsonObject> items, Map<String, String> q) {
        int size = toInt(q.get("pagesize"), 0);
        if (size <= 0) {
            return items;
        }
        int from = Math.min(items.size(), (Math.max(1, toInt(q.get("pageindex"), 1)) - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isNumber(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return "/Date(" + System.currentTimeMillis() + "+0800)/";
    }

    /** The request's dt when it is a "/Date(<ms>+0800)/" value, else now. */
    private static String dt(JsonObject o) {
        String v = str(o, "dt");
        return NET_DATE.matcher(v).matches() ? v : now();
    }

    private static long millis(String netDate) {
        Matcher m = NET_DATE.matcher(netDate);
        return m.matches() ? Long.parseLong(m.group(1)) : 0;
    }

    /** The seed text with every "yyyy-MM-dd HH:mm:ss" (UTC+8) string as "/Date(<ms>+0800)/". */
    private static String seedDates(String text) throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Matcher m = Pattern.compile("\"(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)\"").matcher(text);
        StringBuffer sb = new StringBuffer();
        try {
            while (m.find()) {
                m.appendReplacement(sb, "\"/Date(" + f.parse(m.group(1)).getTime() + "+0800)/\"");
            }
        } catch (ParseException e) {
            throw new IOException(e);
        }
        return m.appendTail(sb).toString();
    }
}
