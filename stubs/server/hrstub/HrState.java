// Stand-in for the HR backend the app talks to, which can't be had (not app code): the in-memory
// state of the fake server, seeded from seed.json, and the rules it answers by.
package hrstub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

final class HrState {
    static final ZoneId BKK = ZoneId.of("Asia/Bangkok");
    static final List<String> KINDS = List.of("leave", "ot", "time_edit", "swap");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    final LocalDate today = LocalDate.now(BKK);
    final Map<Long, JSONObject> stores = new LinkedHashMap<>();
    final Map<Long, JSONObject> employees = new LinkedHashMap<>();
    final Map<String, JSONObject> pairingCodes = new LinkedHashMap<>();
    final Map<String, JSONObject> pairingTokens = new LinkedHashMap<>();
    final Map<String, JSONObject> activations = new LinkedHashMap<>(); // link tokens and invite codes
    final Map<String, JSONObject> devices = new LinkedHashMap<>();    // api_token -> device
    final List<JSONObject> requests = new ArrayList<>();
    final List<JSONObject> rows = new ArrayList<>();                  // today's team rows
    final Map<String, String> punchOutcome = new LinkedHashMap<>();   // client_uuid -> first status
    final boolean evaluated;
    final JSONObject release;
    final byte[] apk;

    HrState(Path seedFile) throws Exception {
        JSONObject seed = new JSONObject(Files.readString(seedFile, StandardCharsets.UTF_8));
        for (JSONObject s : list(seed.optJSONArray("stores"))) stores.put(s.getLong("id"), s);
        for (JSONObject e : list(seed.optJSONArray("employees"))) employees.put(e.getLong("id"), e);
        JSONObject gen = seed.optJSONObject("generated_staff");
        List<String> cycle = new ArrayList<>();
        if (gen != null) {
            for (int i = 0; i < gen.optInt("count"); i++) {
                long id = gen.optLong("first_id", 1001) + i;
                employees.put(id, new JSONObject().put("id", id).put("store_id", gen.getLong("store_id"))
                        .put("name", gen.optString("name_prefix", "Staff") + " " + String.format("%03d", i + 1))
                        .put("code", gen.optString("code_prefix", "G") + String.format("%04d", i + 1)).put("generated", true));
            }
            JSONArray c = gen.optJSONArray("status_cycle");
            for (int i = 0; c != null && i < c.length(); i++) cycle.add(c.getString(i));
        }
        for (JSONObject c : list(seed.optJSONArray("pairing_codes"))) pairingCodes.put(normCode(c.getString("code")), c);
        for (JSONObject t : list(seed.optJSONArray("pairing_tokens"))) pairingTokens.put(t.getString("token"), t);
        for (JSONObject a : list(seed.optJSONArray("activation_links"))) activations.put(a.getString("token"), a);
        for (JSONObject a : list(seed.optJSONArray("staff_invites"))) activations.put(a.getString("code"), a.put("invite", true));
        for (JSONObject d : list(seed.optJSONArray("devices"))) devices.put(d.getString("api_token"), d);
        for (JSONObject r : list(seed.optJSONArray("requests"))) {
            resolveDates(r);
            if (!r.has("status")) r.put("status", "pending");
            requests.add(r);
        }
        JSONObject team = seed.optJSONObject("team_today");
        evaluated = team == null || team.optBoolean("evaluated", true);
        Map<Long, JSONObject> given = new LinkedHashMap<>();
        if (team != null) for (JSONObject r : list(team.optJSONArray("rows"))) given.put(r.getLong("employee_id"), r);
        long storeOfTeam = gen != null ? gen.getLong("store_id") : stores.keySet().iterator().next();
        int n = 0;
        for (JSONObject e : employees.values()) {
            if (e.getLong("store_id") != storeOfTeam) continue;
            JSONObject g = given.get(e.getLong("id"));
            if (g != null) rows.add(row(e, g.getString("status"), g.optString("shift", null), g.optString("in", null), g.optString("out", null)));
            else if (e.optBoolean("generated") && !cycle.isEmpty()) rows.add(generatedRow(e, cycle.get(n % cycle.size()), n++));
        }
        release = seed.optJSONObject("release");
        apk = release == null ? new byte[0] : apkBytes(release);
    }

    // ---- lookups -------------------------------------------------------------------------------

    static String normCode(String code) { return code.replaceAll("[\\s-]", "").toUpperCase(Locale.US); }

    JSONObject store(long id) { return stores.get(id); }

    String storeName(long id) { JSONObject s = stores.get(id); return s == null ? null : s.optString("name"); }

    /** Employees of a store whose PIN is the given one. */
    List<JSONObject> byPin(long storeId, String pin) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : employees.values())
            if (e.optLong("store_id") == storeId && pin.equals(e.optString("pin", null))) out.add(e);
        return out;
    }

    JSONObject byCode(long storeId, String code) {
        for (JSONObject e : employees.values())
            if (e.optLong("store_id") == storeId && code.equalsIgnoreCase(e.optString("code"))) return e;
        return null;
    }

    List<String> approves(JSONObject emp) {
        List<String> out = new ArrayList<>();
        JSONArray a = emp.optJSONArray("approves");
        for (String k : KINDS) for (int i = 0; a != null && i < a.length(); i++) if (k.equals(a.optString(i))) out.add(k);
        return out;
    }

    /** The employee as /me, bind and activate give it. */
    JSONObject employeeJson(JSONObject e, String baseUrl) throws Exception {
        return new JSONObject().put("id", e.getLong("id")).put("name", e.getString("name")).put("code", e.optString("code"))
                .put("position", e.optString("position", null)).put("department", e.optString("department", null))
                .put("photo_url", e.has("photo_color") ? baseUrl + "/photos/" + e.getLong("id") + ".png" : JSONObject.NULL)
                .put("store_id", e.getLong("store_id")).put("store_name", storeName(e.getLong("store_id")));
    }

    // ---- approvals -----------------------------------------------------------------------------

    /** A request as the approvals list gives it: seed fields plus names and, for leave, the balance. */
    JSONObject item(JSONObject r) throws Exception {
        JSONObject o = new JSONObject(r.toString());
        JSONObject emp = employees.get(r.optLong("employee_id"));
        if (emp != null) o.put("employee_name", emp.getString("name")).put("employee_code", emp.optString("code"));
        JSONObject other = employees.get(r.optLong("counterpart_id"));
        if (other != null) o.put("counterpart_name", other.getString("name"));
        if ("leave".equals(r.optString("kind")) && emp != null) {
            JSONObject bal = emp.optJSONObject("leave_balance");
            if (bal != null && bal.has(r.optString("leave_type")))
                o.put("balance", new JSONObject().put("leave_type", r.optString("leave_type")).put("remaining", bal.getDouble(r.optString("leave_type"))));
        }
        return o;
    }

    long storeOf(JSONObject request) {
        JSONObject emp = employees.get(request.optLong("employee_id"));
        return emp == null ? -1 : emp.optLong("store_id");
    }

    JSONObject request(String kind, long id) {
        for (JSONObject r : requests) if (r.optLong("id") == id && kind.equals(r.optString("kind"))) return r;
        return null;
    }

    // ---- team today ----------------------------------------------------------------------------

    String at(LocalDate day, String hm) { return ZonedDateTime.of(day, LocalTime.parse(hm), BKK).format(ISO); }

    JSONObject row(JSONObject e, String status, String shift, String in, String out) throws Exception {
        JSONObject r = new JSONObject().put("employee_id", e.getLong("id")).put("name", e.getString("name"))
                .put("code", e.optString("code")).put("status", status);
        if (shift != null) {
            String[] se = shift.split("-");
            r.put("shift_start_at", at(today, se[0])).put("shift_end_at", at(today, se[1]));
        }
        if (in != null) r.put("first_in_at", at(today, in));
        if (out != null) r.put("last_out_at", at(today, out));
        return recompute(r);
    }

    JSONObject generatedRow(JSONObject e, String status, int i) throws Exception {
        String m = String.format("%02d", i % 9);
        return switch (status) {
            case "present" -> row(e, status, "09:00-18:00", "08:5" + (i % 10), "18:" + m);
            case "late" -> row(e, status, "09:00-18:00", "09:" + (10 + i % 40), null);
            case "open" -> row(e, status, "10:00-19:00", "09:5" + (i % 10), null);
            case "incomplete" -> row(e, status, "06:00-15:00", "06:" + m, null);
            case "absent", "not_in" -> row(e, status, "08:00-17:00", null, null);
            case "upcoming" -> row(e, status, "17:00-23:00", null, null);
            default -> row(e, status, null, null, null); // leave, day_off, holiday, no_shift
        };
    }

    /** late_minutes and worked_minutes follow from the shift and the punch times. */
    static JSONObject recompute(JSONObject r) throws Exception {
        Long start = epoch(r.optString("shift_start_at", null)), in = epoch(r.optString("first_in_at", null)), out = epoch(r.optString("last_out_at", null));
        r.put("late_minutes", start != null && in != null ? Math.max(0, (in - start) / 60000) : 0);
        r.put("worked_minutes", in != null && out != null ? Math.max(0, (out - in) / 60000) : 0);
        return r;
    }

    static Long epoch(String iso) { return iso == null ? null : OffsetDateTime.parse(iso).toInstant().toEpochMilli(); }

    /** Summary counts over every row of today. */
    JSONObject summary(List<JSONObject> rows) throws Exception {
        int in = 0, late = 0, absent = 0, leave = 0, open = 0, worked = 0;
        for (JSONObject r : rows) {
            String s = r.optString("status");
            if (r.has("first_in_at")) in++;
            if (r.has("first_in_at") && !r.has("last_out_at")) open++;
            if (s.equals("late")) late++;
            if (s.equals("absent") || s.equals("not_in")) absent++;
            if (s.equals("leave")) leave++;
            worked += r.optInt("worked_minutes");
        }
        return new JSONObject().put("date", today.toString()).put("employees", rows.size()).put("checked_in", in).put("late", late)
                .put("absent", absent).put("on_leave", leave).put("open_now", open).put("worked_minutes", worked).put("evaluated", evaluated);
    }

    /** An accepted punch of today moves its employee's row along. */
    void applyPunch(long employeeId, String direction, OffsetDateTime t) throws Exception {
        if (!t.atZoneSameInstant(BKK).toLocalDate().equals(today)) return;
        for (JSONObject r : rows) {
            if (r.getLong("employee_id") != employeeId) continue;
            String when = t.atZoneSameInstant(BKK).format(ISO);
            if (direction.equals("in") && !r.has("first_in_at")) {
                recompute(r.put("first_in_at", when));
                r.put("status", r.optInt("late_minutes") > 0 ? "late" : "open");
            } else if (direction.equals("out")) {
                recompute(r.put("last_out_at", when));
                if (!r.optString("status").equals("late")) r.put("status", r.has("first_in_at") ? "present" : "incomplete");
            }
        }
    }

    // ---- seed helpers ----------------------------------------------------------------------------

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    /** "@+N" is a date N days from today, "@-NTHH:mm" a Bangkok time on that day; applied recursively. */
    void resolveDates(JSONObject o) throws Exception {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = o.get(k);
            if (v instanceof JSONObject j) resolveDates(j);
            else if (v instanceof JSONArray a) { for (JSONObject j : list(a)) resolveDates(j); }
            else if (v instanceof String s && s.startsWith("@")) {
                String[] p = s.substring(1).split("T");
                LocalDate d = today.plusDays(Long.parseLong(p[0].replace("+", "")));
                o.put(k, p.length > 1 ? at(d, p[1]) : d.toString());
            }
        }
    }

    // ---- generated bytes -------------------------------------------------------------------------

    /** A solid-colour square PNG (RGB, 8 bit), written by hand. */
    static byte[] png(int rgb, int size) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        java.nio.ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Deterministic stand-in APK bytes: a text header, then bytes from a PRNG seeded by the version code. */
    static byte[] apkBytes(JSONObject rel) {
        byte[] b = new byte[Math.max(64, rel.optInt("apk_size", 4096))];
        new Random(rel.optInt("version_code")).nextBytes(b);
        byte[] head = ("HRSTUB-APK " + rel.optString("version") + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    static String sha256(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String nowIso() { return Instant.now().atZone(BKK).format(ISO); }
}
