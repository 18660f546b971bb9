// Stand-in for the HR backend the app talks to, which can't be had (not app code): a small fake
// HTTP server (JDK HttpServer + org.json) that answers the app's calls from the in-memory state
// in HrState, seeded from seed.json, and records what it received for tests.
package hrstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class HrStubServer {
    private static final Pattern DECIDE = Pattern.compile("/api/hr/approvals/([a-z_]+)/(\\d+)/decide");
    private static final Pattern INVITE = Pattern.compile("/api/staff/invites/([^/]+)");
    private static final Pattern PHOTO = Pattern.compile("/photos/(\\d+)\\.png");
    private static final Pattern DOWNLOAD = Pattern.compile("/downloads/([^/]+)");
    private static final Map<String, String> ROUTES = Map.ofEntries(
            Map.entry("/api/pairing/resolve", "POST"), Map.entry("/api/devices/claim", "POST"),
            Map.entry("/api/devices/activate", "POST"), Map.entry("/api/app-releases/latest", "GET"),
            Map.entry("/api/hr/me", "GET"), Map.entry("/api/hr/device/bind-employee", "POST"),
            Map.entry("/api/hr/device/unbind-employee", "POST"), Map.entry("/api/hr/approvals", "GET"),
            Map.entry("/api/hr/team/today", "GET"), Map.entry("/api/hr/punch/batch", "POST"));
    private static final Set<String> DIRECTIONS = Set.of("in", "out", "break_start", "break_end");

    private final HrState state;
    private final List<String> requests = new ArrayList<>();
    private final JSONArray punches = new JSONArray();
    private HttpServer server;

    private record Reply(int code, String type, byte[] body) {}

    /** An early answer thrown from deep inside a handler. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final Reply reply;
        Fail(int code, JSONObject body) { super(null, null, false, false); reply = json(code, body); }
    }

    public HrStubServer() { this(Path.of("stubs/server/hrstub/seed.json")); }

    public HrStubServer(Path seedFile) {
        try { state = new HrState(seedFile); } catch (Exception e) { throw new IllegalStateException("cannot load seed " + seedFile, e); }
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and starts answering. */
    public HrStubServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { if (server != null) server.stop(0); }

    /** Every request received, as "METHOD path?query body". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Every punch object received through /api/hr/punch/batch, as sent. */
    public synchronized JSONArray punchesReceived() {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < punches.length(); i++) copy.put(punches.opt(i));
        return copy;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HrStubServer s = args.length > 1 ? new HrStubServer(Path.of(args[1])) : new HrStubServer();
        s.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("HR stub server listening at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), rawQuery = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        synchronized (this) {
            requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery) + (body.isEmpty() ? "" : " " + body));
            try {
                reply = route(method, path, query(rawQuery), body, ex.getRequestHeaders().getFirst("Authorization"));
            } catch (Fail f) {
                reply = f.reply;
            } catch (Exception e) {
                reply = json(500, err("server_error", e.toString()));
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("X-Server-Time", String.valueOf(System.currentTimeMillis()));
        boolean head = method.equals("HEAD");
        ex.sendResponseHeaders(reply.code, head ? -1 : reply.body.length);
        if (!head) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return q;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Reply json(int code, JSONObject body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject err(String error, String message) {
        JSONObject o = new JSONObject();
        try { o.put("error", error); if (message != null) o.put("message", message); } catch (Exception ignored) { }
        return o;
    }

    private static Fail fail(int code, String error) { return new Fail(code, err(error, null)); }

    private static Fail fail(int code, String error, String message) { return new Fail(code, err(error, message)); }

    /** 422 invalid_request with one field error, the shape ApiGateway reads ("errors": {field: [text]}). */
    private static Fail invalid(String field, String text) throws Exception {
        return new Fail(422, err("invalid_request", null).put("errors", new JSONObject().put(field, new JSONArray().put(text))));
    }

    private static JSONObject body(String body) throws Exception {
        try { return new JSONObject(body); } catch (Exception e) { throw fail(400, "invalid_json"); }
    }

    private static JSONObject ok() throws Exception { return new JSONObject().put("ok", true); }

    private Reply route(String method, String path, Map<String, String> q, String raw, String auth) throws Exception {
        Matcher m;
        boolean get = method.equals("GET") || method.equals("HEAD");
        if (get && (m = PHOTO.matcher(path)).matches()) return photo(Long.parseLong(m.group(1)));
        if (get && (m = DOWNLOAD.matcher(path)).matches()) return download(m.group(1));
        if (get && (m = INVITE.matcher(path)).matches()) return json(200, invite(m.group(1)));
        Matcher decide = DECIDE.matcher(path);
        String allowed = decide.matches() ? "POST" : ROUTES.get(path);
        if (allowed == null) return json(404, err("no_route", null));
        if (!allowed.equals(method.equals("HEAD") ? "GET" : method)) return json(405, err("method_not_allowed", null));
        switch (path) {
            case "/api/pairing/resolve": return json(200, resolve(body(raw)));
            case "/api/devices/claim": return json(200, claim(body(raw)));
            case "/api/devices/activate": return json(200, activate(body(raw)));
            case "/api/app-releases/latest": return json(200, release(q));
            default: break;
        }
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        JSONObject dev = token == null ? null : state.devices.get(token);
        if (dev == null) return json(401, err("unauthenticated", null));
        switch (path) {
            case "/api/hr/me": return json(200, new JSONObject().put("employee", state.employeeJson(bound(dev), baseUrl())));
            case "/api/hr/device/bind-employee": return json(200, bind(dev, body(raw)));
            case "/api/hr/device/unbind-employee": dev.remove("employee_id"); return json(200, ok());
            case "/api/hr/approvals": return json(200, approvals(dev, q));
            case "/api/hr/team/today": return json(200, teamToday(dev, q));
            case "/api/hr/punch/batch": return json(200, punchBatch(dev, body(raw)));
            default: return json(200, decide(dev, decide.group(1), Long.parseLong(decide.group(2)), body(raw)));
        }
    }

    // ---- unauthenticated: pairing, activation, invites, releases, files ----------------------------

    private JSONObject resolve(JSONObject b) throws Exception {
        String code = b.optString("code").trim();
        if (code.isEmpty()) throw invalid("code", "ต้องระบุรหัสจับคู่");
        JSONObject c = state.pairingCodes.get(HrState.normCode(code));
        if (c == null) throw fail(404, "invalid_code");
        if (c.optBoolean("used")) throw fail(410, "code_used");
        c.put("used", true);
        JSONObject t = state.pairingTokens.get(c.getString("pairing_token"));
        return new JSONObject().put("server_url", baseUrl()).put("token", c.getString("pairing_token"))
                .put("store_id", t == null ? null : t.opt("store_id"));
    }

    private JSONObject claim(JSONObject b) throws Exception {
        for (String f : List.of("pairing_token", "platform", "app_key")) if (b.optString(f).isBlank()) throw invalid(f, f + " is required");
        JSONObject t = state.pairingTokens.get(HrState.normCode(b.getString("pairing_token")));
        if (t == null) throw fail(404, "invalid_token");
        if (t.optBoolean("used")) throw fail(410, "token_used");
        if (!t.getString("app_key").equals(b.getString("app_key"))) throw fail(422, "wrong_app", "รหัสนี้ออกให้แอป " + t.getString("app_key"));
        t.put("used", true);
        JSONObject dev = newDevice(b.optString("device_uuid"), t.getLong("store_id"), t.getString("app_key"), b.optString("name"));
        return deviceAnswer(dev);
    }

    private JSONObject activate(JSONObject b) throws Exception {
        String token = b.optString("token").trim();
        if (token.isEmpty()) throw new Fail(422, err("invalid_request", "ไม่มีรหัสเปิดใช้งาน — สแกน QR หรือเปิดลิงก์จาก HR อีกครั้ง"));
        JSONObject a = state.activations.get(token);
        JSONObject emp = a == null ? null : state.employees.get(a.optLong("employee_id"));
        if (emp == null) throw fail(404, "not_found", "ไม่พบรหัสเปิดใช้งานนี้ — ขอ QR หรือลิงก์ใหม่จาก HR");
        if (a.optBoolean("used")) throw fail(410, "token_used", "รหัสนี้ถูกใช้ไปแล้ว — ขอ QR หรือลิงก์ใหม่จาก HR");
        if (a.has("app_key") && !a.getString("app_key").equals(b.optString("app_key")))
            throw fail(422, "wrong_app", "รหัสนี้ออกให้แอป " + a.getString("app_key"));
        a.put("used", true);
        JSONObject dev = newDevice(b.optString("device_uuid"), emp.getLong("store_id"), b.optString("app_key"), b.optString("device_name"));
        dev.put("employee_id", emp.getLong("id"));
        return deviceAnswer(dev).put("employee", state.employeeJson(emp, baseUrl()));
    }

    private JSONObject newDevice(String uuid, long storeId, String appKey, String name) throws Exception {
        String apiToken = "hrs_" + UUID.randomUUID().toString().replace("-", "");
        JSONObject dev = new JSONObject().put("api_token", apiToken).put("store_id", storeId).put("app_key", appKey).put("name", name)
                .put("device_uuid", uuid == null || uuid.isBlank() || uuid.equals("null") ? UUID.randomUUID().toString() : uuid.trim());
        state.devices.put(apiToken, dev);
        return dev;
    }

    private JSONObject deviceAnswer(JSONObject dev) throws Exception {
        return new JSONObject().put("api_token", dev.getString("api_token")).put("server_url", baseUrl())
                .put("device_uuid", dev.getString("device_uuid")).put("store_id", dev.getLong("store_id"))
                .put("store_name", state.storeName(dev.getLong("store_id")));
    }

    private JSONObject invite(String code) throws Exception {
        JSONObject a = state.activations.get(code);
        JSONObject emp = a == null || !a.optBoolean("invite") || a.optBoolean("used") ? null : state.employees.get(a.optLong("employee_id"));
        if (emp == null) throw fail(404, "not_found", "ไม่พบลิงก์เชิญนี้ หรือถูกใช้ไปแล้ว — ขอลิงก์ใหม่จาก HR");
        return new JSONObject().put("employee", new JSONObject().put("name", emp.getString("name")).put("code", emp.optString("code")))
                .put("store_id", emp.getLong("store_id")).put("store_name", state.storeName(emp.getLong("store_id")));
    }

    private JSONObject release(Map<String, String> q) throws Exception {
        String appKey = q.getOrDefault("app_key", "");
        if (appKey.isBlank()) throw invalid("app_key", "app_key is required");
        int current;
        try { current = Integer.parseInt(q.getOrDefault("current_version_code", "0")); } catch (NumberFormatException e) {
            throw invalid("current_version_code", "must be an integer");
        }
        JSONObject r = state.release;
        if (r == null || !r.optString("app_key").equals(appKey) || !r.optString("platform").equals(q.getOrDefault("platform", r.optString("platform")))
                || !r.optString("channel").equals(q.getOrDefault("channel", r.optString("channel"))))
            return new JSONObject().put("ok", false).put("error", "no_release");
        JSONObject out = ok().put("version", r.getString("version")).put("version_code", r.getInt("version_code"));
        if (current >= r.getInt("version_code")) return out.put("up_to_date", true);
        return out.put("download_url", baseUrl() + "/downloads/" + apkName()).put("sha256", HrState.sha256(state.apk))
                .put("size", state.apk.length).put("architecture", "universal")
                .put("mandatory", r.optBoolean("mandatory")).put("release_notes", r.optString("release_notes"));
    }

    private String apkName() { return "hr-supervisor-" + state.release.optString("version") + ".apk"; }

    private Reply download(String file) {
        if (state.release == null || !file.equals(apkName())) return json(404, err("not_found", null));
        return new Reply(200, "application/vnd.android.package-archive", state.apk);
    }

    private Reply photo(long id) throws Exception {
        JSONObject e = state.employees.get(id);
        if (e == null || !e.has("photo_color")) return json(404, err("not_found", null));
        return new Reply(200, "image/png", HrState.png(Integer.parseInt(e.getString("photo_color").replace("#", ""), 16), 96));
    }

    // ---- authenticated: binding, approvals, team, punches --------------------------------------------

    /** The employee the device is bound to (in its own store), else 404 not_bound. */
    private JSONObject bound(JSONObject dev) throws Exception {
        JSONObject e = state.employees.get(dev.optLong("employee_id"));
        if (e == null || e.getLong("store_id") != dev.optLong("store_id")) throw fail(404, "not_bound");
        return e;
    }

    private JSONObject bind(JSONObject dev, JSONObject b) throws Exception {
        if (state.employees.containsKey(dev.optLong("employee_id"))) throw fail(409, "already_bound");
        if ("hr_kiosk".equals(dev.optString("app_key"))) throw fail(422, "kiosk_cannot_bind");
        String pin = b.optString("pin").trim();
        List<JSONObject> hits = pin.matches("\\d{4,8}") ? state.byPin(dev.optLong("store_id"), pin) : List.of();
        if (hits.isEmpty()) throw fail(422, "invalid_pin");
        if (hits.size() > 1) throw fail(422, "pin_ambiguous");
        dev.put("employee_id", hits.get(0).getLong("id"));
        return new JSONObject().put("employee", state.employeeJson(hits.get(0), baseUrl()));
    }

    /** The bound supervisor's approvable kinds; none gives 403 forbidden. */
    private List<String> approver(JSONObject dev) throws Exception {
        List<String> kinds = state.approves(bound(dev));
        if (kinds.isEmpty()) throw fail(403, "forbidden");
        return kinds;
    }

    private JSONObject approvals(JSONObject dev, Map<String, String> q) throws Exception {
        List<String> allowed = approver(dev);
        String type = q.get("type"), status = q.getOrDefault("status", "pending");
        if (type != null && !HrState.KINDS.contains(type)) throw invalid("type", "ไม่รู้จักประเภท " + type);
        if (!List.of("pending", "approved", "rejected", "all").contains(status)) throw invalid("status", "ไม่รู้จักสถานะ " + status);
        List<JSONObject> hits = new ArrayList<>();
        JSONObject counts = new JSONObject();
        for (String k : HrState.KINDS) counts.put(k, 0);
        int total = 0;
        for (JSONObject r : state.requests) {
            String kind = r.optString("kind");
            if (state.storeOf(r) != dev.optLong("store_id") || !allowed.contains(kind)) continue;
            if (r.optString("status").equals("pending")) { counts.put(kind, counts.getInt(kind) + 1); total++; }
            if ((type == null || type.equals(kind)) && (status.equals("all") || status.equals(r.optString("status")))) hits.add(r);
        }
        hits.sort((x, y) -> x.optString("submitted_at").compareTo(y.optString("submitted_at")));
        JSONArray data = new JSONArray();
        for (JSONObject r : hits) data.put(state.item(r));
        return new JSONObject().put("data", data).put("counts", counts.put("total", total)).put("total", data.length())
                .put("allowed", new JSONArray(allowed));
    }

    private JSONObject decide(JSONObject dev, String kind, long id, JSONObject b) throws Exception {
        JSONObject me = bound(dev);
        List<String> allowed = approver(dev);
        JSONObject r = state.request(kind, id);
        if (r == null || state.storeOf(r) != dev.optLong("store_id")) throw fail(404, "not_found");
        if (!allowed.contains(kind)) throw fail(403, "forbidden");
        if (!r.optString("status").equals("pending")) throw fail(409, "already_decided");
        String action = b.optString("action");
        if (!action.equals("approve") && !action.equals("reject")) throw invalid("action", "action ต้องเป็น approve หรือ reject");
        String note = b.isNull("note") ? "" : b.optString("note").trim();
        if (action.equals("reject") && note.isEmpty()) throw fail(422, "note_required");
        JSONObject out = ok().put("id", id).put("kind", kind);
        if (action.equals("approve") && kind.equals("ot")) {
            int minutes = b.optInt("approved_minutes", 0);
            if (minutes <= 0) throw invalid("approved_minutes", "ต้องระบุจำนวนนาทีที่อนุมัติมากกว่า 0");
            if (minutes > r.optInt("requested_minutes")) throw invalid("approved_minutes", "อนุมัติได้ไม่เกิน " + r.optInt("requested_minutes") + " นาทีที่ขอ");
            r.put("approved_minutes", minutes);
            out.put("approved_minutes", minutes);
        }
        if (action.equals("approve") && kind.equals("leave")) {
            JSONObject bal = state.employees.get(r.optLong("employee_id")).optJSONObject("leave_balance");
            String lt = r.optString("leave_type");
            if (bal != null && bal.has(lt)) {
                double left = bal.getDouble(lt) - r.optDouble("total_days", 0);
                if (left < 0) throw fail(422, "insufficient_balance");
                bal.put(lt, left);
                out.put("balance", new JSONObject().put("leave_type", lt).put("remaining", left));
            }
        }
        String status = action.equals("approve") ? "approved" : "rejected";
        r.put("status", status).put("decided_at", HrState.nowIso()).put("decided_by", me.getLong("id")).put("decision_note", note);
        return out.put("status", status).put("decided_at", r.getString("decided_at"))
                .put("decided_by", new JSONObject().put("id", me.getLong("id")).put("name", me.getString("name")));
    }

    private JSONObject teamToday(JSONObject dev, Map<String, String> q) throws Exception {
        if (!bound(dev).optBoolean("team_view")) throw fail(403, "forbidden");
        int limit = intParam(q, "limit", 60), offset = intParam(q, "offset", 0);
        if (limit < 1 || limit > 200) throw invalid("limit", "limit ต้องอยู่ระหว่าง 1–200");
        if (offset < 0) throw invalid("offset", "offset ต้องไม่ติดลบ");
        if (!List.of("th", "en").contains(q.getOrDefault("lang", "th"))) throw invalid("lang", "lang ต้องเป็น th หรือ en");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : state.rows)
            if (state.employees.get(r.getLong("employee_id")).getLong("store_id") == dev.optLong("store_id")) mine.add(r);
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) page.put(mine.get(i));
        boolean more = offset + page.length() < mine.size();
        return state.summary(mine).put("store_id", dev.optLong("store_id")).put("store_name", state.storeName(dev.optLong("store_id")))
                .put("rows", page).put("total", mine.size()).put("limit", limit).put("offset", offset).put("has_more", more)
                .put("next_offset", more ? offset + page.length() : JSONObject.NULL);
    }

    private static int intParam(Map<String, String> q, String name, int dflt) throws Exception {
        try { return q.containsKey(name) ? Integer.parseInt(q.get(name)) : dflt; } catch (NumberFormatException e) { throw invalid(name, name + " ต้องเป็นตัวเลข"); }
    }

    private JSONObject punchBatch(JSONObject dev, JSONObject b) throws Exception {
        JSONArray list = b.optJSONArray("punches");
        if (list == null || list.length() == 0) throw invalid("punches", "ต้องมี punches อย่างน้อย 1 รายการ");
        if (list.length() > 50) throw invalid("punches", "ส่งได้ครั้งละไม่เกิน 50 รายการ");
        JSONArray results = new JSONArray();
        int accepted = 0, duplicates = 0, rejected = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            if (p == null) continue;
            punches.put(new JSONObject(p.toString()));
            String uuid = p.optString("client_uuid").trim();
            JSONObject row = new JSONObject().put("client_uuid", uuid);
            Verdict v = uuid.isEmpty() ? new Verdict("invalid_request", "ไม่มี client_uuid", 0)
                    : state.punchOutcome.containsKey(uuid) ? null : judge(dev, p);
            if (v == null) {
                row.put("status", "duplicate");
                duplicates++;
            } else if (v.reason != null) {
                row.put("status", "rejected").put("reason", v.reason).put("message", v.message);
                rejected++;
            } else {
                row.put("status", "accepted").put("employee_id", v.employeeId);
                accepted++;
            }
            if (!uuid.isEmpty()) state.punchOutcome.putIfAbsent(uuid, row.getString("status"));
            results.put(row);
        }
        return ok().put("results", results).put("accepted", accepted).put("duplicates", duplicates).put("rejected", rejected);
    }

    /** A punch's fate: a reason (and message) when rejected, else the employee it was credited to. */
    private record Verdict(String reason, String message, long employeeId) {}

    private static Verdict no(String reason, String message) { return new Verdict(reason, message, 0); }

    /** Rejects by rule, else applies the punch to today's rows and accepts it. */
    private Verdict judge(JSONObject dev, JSONObject p) throws Exception {
        long store = dev.optLong("store_id");
        JSONObject emp;
        if (p.optLong("employee_id", 0) > 0) {
            emp = state.employees.get(p.optLong("employee_id"));
            if (emp == null || emp.getLong("store_id") != store) return no("employee_not_found", "ไม่พบพนักงาน #" + p.optLong("employee_id") + " ในสาขานี้");
        } else if (!p.optString("pin").isBlank()) {
            List<JSONObject> hits = state.byPin(store, p.optString("pin").trim());
            if (hits.isEmpty()) return no("invalid_pin", "PIN ไม่ตรงกับพนักงานในสาขานี้");
            if (hits.size() > 1) return no("pin_ambiguous", "PIN ซ้ำกันหลายคน");
            emp = hits.get(0);
        } else if (!p.optString("employee_code").isBlank()) {
            emp = state.byCode(store, p.optString("employee_code").trim());
            if (emp == null) return no("employee_not_found", "ไม่พบรหัสพนักงาน " + p.optString("employee_code"));
        } else {
            emp = state.employees.get(dev.optLong("employee_id"));
            if (emp == null || emp.getLong("store_id") != store) return no("employee_not_resolved", "ไม่รู้ว่าเป็นการตอกของใคร");
        }
        String dir = p.optString("direction");
        if (!DIRECTIONS.contains(dir)) return no("invalid_direction", "direction ต้องเป็น in, out, break_start หรือ break_end");
        OffsetDateTime at = punchTime(p);
        if (at == null) return no("invalid_timestamp", "อ่านเวลาตอกบัตรไม่ได้");
        Instant now = Instant.now();
        if (at.toInstant().isAfter(now.plus(Duration.ofMinutes(5)))) return no("future_timestamp", "เวลาตอกบัตรอยู่ในอนาคต");
        if (at.toInstant().isBefore(now.minus(Duration.ofDays(7)))) return no("too_old", "ตอกบัตรเก่ากว่า 7 วัน ส่งย้อนหลังไม่ได้");
        state.applyPunch(emp.getLong("id"), dir, at);
        return new Verdict(null, null, emp.getLong("id"));
    }

    /** punched_at (or at / client_time): ISO-8601 with offset, or epoch milliseconds. */
    private static OffsetDateTime punchTime(JSONObject p) {
        for (String k : List.of("punched_at", "at", "client_time")) {
            Object v = p.opt(k);
            try {
                if (v instanceof Number n) return Instant.ofEpochMilli(n.longValue()).atOffset(ZoneOffset.UTC);
                if (v instanceof String s && !s.isBlank()) return OffsetDateTime.parse(s.trim());
            } catch (Exception e) { return null; }
        }
        return null;
    }
}
