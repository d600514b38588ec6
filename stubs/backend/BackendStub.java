// Stand-in for the app's REST back end (permits, inspections, permit requests), for the tests and
// the start command. An HTTP server on 127.0.0.1 with its data in memory, seeded from
// stubs/backend-data.json at every start(); answers are computed from that data and the request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendStub {

    private static final String DATA_FILE = "stubs/backend-data.json";
    private static final DateTimeFormatter OPEN_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter MONTH_DAY_YEAR = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final String[] ROW_KEYS = {"RECORD_ID", "AGENCY_ID", "AGENCY_NAME", "ADDRESS", "DESCRIPTION", "STATUS",
            "PERMIT_NO", "PROJECT", "PERMIT_TYPE_FULL", "PERMIT_TYPE", "INSPECTION_GROUP", "OPEN_DATE"};
    private static final String[] ADDRESS_KEYS = {"L1_ADDRESS_NBR", "SOURCE_SEQ_NBR", "L1_HSE_NBR_START", "L1_STR_NAME",
            "L1_STR_SUFFIX", "L1_INSP_DISTRICT", "L1_SITUS_CITY", "L1_SITUS_ZIP", "L1_STR_SUFFIX_DIR", "L1_SITUS_NBRHD",
            "L1_SITUS_COUNTY", "L1_SITUS_STATE", "L1_PARCEL_NBR", "L1_OWNER_FULL_NAME", "SERV_PROV_CODE",
            "L1_UNIT_START", "L1_UNIT_END", "L1_UNIT_TYPE"};

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Object[]> oneTimeAnswers = new HashMap<>();
    private int nextInspection = 1, nextRecord = 1, nextItem = 1;

    /** An answer other than 200: HTTP status and JSON body. */
    private static class Fail extends Exception {
        final int status;
        final JSONObject body;

        Fail(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private BackendStub() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        LocalDate today = LocalDate.now();
        for (JSONObject r : list("records")) {
            r.put("OPEN_DATE", today.minusDays(r.getInt("openedDaysAgo")).atTime(9, 30).format(OPEN_DATE));
            complete(r);
        }
        for (JSONObject t : list("inspectionTypes")) {
            t.put("value", t.getString("text")).put("resultGroup", t.getString("group")).put("publicVisible", t.optString("publicVisible", "Y"))
                    .put("isAutoAssign", t.optString("isAutoAssign", "N")).put("isRequired", t.optString("isRequired", "N"));
        }
        for (JSONObject i : list("inspections")) {
            i.put("scheduleDate", i.has("inDays") ? today.plusDays(i.getInt("inDays")).toString() : "");
            if (!i.has("comments")) i.put("comments", new JSONArray());
            nextInspection = Math.max(nextInspection, i.getInt("id") + 1);
        }
        for (JSONObject a : list("addresses")) {
            for (String key : ADDRESS_KEYS) a.put(key, a.optString(key));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in with fresh data on a free loopback port. */
    public static BackendStub start() throws Exception {
        return new BackendStub();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String agencyUrl() {
        return url() + "agencies";
    }

    public String jurisdictionsUrl() {
        return url() + "jurisdictions";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the stored record (with its contacts, parcels, owners, custom forms and fees), or null. */
    public synchronized JSONObject record(String recordId) throws JSONException {
        JSONObject r = find("records", "RECORD_ID", recordId);
        return r == null ? null : new JSONObject(r.toString());
    }

    /** Every inspection of the record, in any state, as the back end sends them. */
    public synchronized JSONArray inspections(String recordId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject i : list("inspections")) {
            if (i.getString("record").equals(recordId)) out.put(inspection(i));
        }
        return out;
    }

    /** The environment the login that issued the token named, or null for an unknown token. */
    public synchronized String environment(String token) throws JSONException {
        return tokens.containsKey(token) ? tokens.get(token).getString("environment") : null;
    }

    /** Forgets every token issued, as when they expire: the next calls get 401 invalid_token. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** The next request whose path contains pathPart gets this status and raw body instead, once: a broken or failing answer. */
    public synchronized void answerNext(String pathPart, int status, String body) {
        oneTimeAnswers.put(pathPart, new Object[]{status, body});
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) {
        int status = 200;
        String type = "application/json", out;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object[] given = null;
            for (String part : oneTimeAnswers.keySet()) {
                if (path.contains(part)) {
                    given = oneTimeAnswers.remove(part);
                    break;
                }
            }
            if (given != null) {
                status = (Integer) given[0];
                out = (String) given[1];
            } else if (path.equals("jurisdictions")) {
                type = "text/html; charset=utf-8";
                out = jurisdictions();
            } else if (path.equals("agencies")) {
                JSONArray names = new JSONArray();
                for (JSONObject a : list("agencies")) if (a.getBoolean("pending")) names.put(a.getString("name"));
                out = names.toString();
            } else if (path.equals("oauth2/token")) {
                out = token(form(body)).toString();
            } else {
                JSONObject token = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                if (token == null) throw fail(401, "invalid_token", "The access token is missing, invalid or expired.");
                out = route(method, path, query(ex.getRequestURI().getRawQuery()), json(body), token).toString();
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body.toString();
        } catch (JSONException | RuntimeException e) {
            status = 400;
            out = "{\"status\":400,\"code\":\"bad_request\",\"message\":" + JSONObject.quote("Malformed request: " + e) + "}";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "{\"status\":500,\"code\":\"internal_error\",\"message\":" + JSONObject.quote(e.toString()) + "}";
        }
        try {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object route(String method, String path, Map<String, String> q, Object body, JSONObject token) throws Exception {
        String[] segments = path.split("/");
        String key = method + " " + path.replaceFirst("^v4/(records|inspections)/[^/]+/", "v4/$1/*/")
                .replaceFirst("^v4/search/records/.+", "v4/search/records/*")
                .replaceFirst("^v4/settings/fees/schedules/.+", "v4/settings/fees/schedules/*")
                .replaceFirst("^v4/settings/records/types/[^/]+/", "v4/settings/records/types/*/");
        JSONObject b = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        switch (key) {
            case "POST v4/search/records/*": return searchRecords(b, q);
            case "POST v4/search/inspections": return searchInspections(b.getJSONObject("filter"), token);
            case "POST v4/search/parcels": return ok("result", select("parcels", "parcelNumber", b.optString("parcelNumber")));
            case "POST v4/search/owners": return ok("result", select("owners", "parcelNumber", b.optString("parcelId")));
            case "GET v4/records/*/asis": return asis(record(segments[2], token));
            case "GET v4/records/*/addresses": return addresses(record(segments[2], token));
            case "GET v4/records/*/inspections": return ok("inspections", inspections(record(segments[2], token).getString("RECORD_ID")));
            case "GET v4/records/*/conditions": return conditions(record(segments[2], token));
            case "GET v4/records/*/inspectionTypes": return inspectionTypes(record(segments[2], token));
            case "GET v4/records/*/fees": return ok("result", record(segments[2], token).getJSONArray("fees"));
            case "POST v4/records/*/contacts":
            case "POST v4/records/*/parcels":
            case "POST v4/records/*/owners": return attach(record(segments[2], token), segments[3], (JSONArray) body);
            case "PUT v4/records/*/customForms": return updateCustomForms(record(segments[2], token), (JSONArray) body);
            case "POST v4/records/*/finalize": return finalizeRecord(record(segments[2], token));
            case "POST v4/records/initialize": return initialize(b, token);
            case "GET v4/inspections/availableDates": return availableDates(q, token);
            case "POST v4/inspections/schedule": return schedule(b, token);
            case "PUT v4/inspections/*/reschedule": return reschedule(segments[2], b, token);
            case "PUT v4/inspections/*/cancel": return cancel(segments[2], token);
            case "POST v4/scripts/addressesByAddress": return ok("result", new JSONObject().put("result", addressesByAddress(b)));
            case "POST v4/scripts/permitTypesByAddress": return ok("result", new JSONObject().put("address_types", permitTypesByAddress(b)));
            case "POST v4/scripts/associatedContacts": return ok("result", new JSONObject().put("contacts", citizen(b.optString("userid"), "contacts")));
            case "POST v4/scripts/associatedLicenses": return ok("result", new JSONObject().put("licenses", citizen(b.optString("userid"), "licenses")));
            case "POST v4/scripts/associatedOwners": return ok("result", new JSONObject().put("address_types", citizen(b.optString("userid"), "owners")));
            case "GET v4/settings/fees/schedules/*": return feeSchedule(path.substring("v4/settings/fees/schedules/".length()));
            case "GET v4/settings/records/types/*/customForms/meta": return customFormsMeta(segments[4]);
            default: throw fail(404, "not_found", "No such call: " + method + " /" + path);
        }
    }

    // ---- login ----

    private JSONObject token(Map<String, String> fields) throws Exception {
        JSONObject client = find("clients", "id", fields.get("client_id"));
        JSONObject user = find("users", "username", fields.get("username"));
        String agency = fields.get("agency_name");
        String problem = client == null || !client.getString("secret").equals(fields.get("client_secret")) ? "Invalid client id or secret."
                : !"password".equals(fields.get("grant_type")) ? "Unsupported grant type."
                : user == null || !user.getString("password").equals(fields.get("password")) || !user.getString("client").equals(client.getString("id"))
                ? "Invalid username or password."
                : !data.getString("portalAgency").equalsIgnoreCase(agency) && agency(agency) == null ? "Unknown agency " + agency + "."
                : null;
        if (problem != null) throw new Fail(400, new JSONObject().put("error", "invalid_grant").put("error_description", problem));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new JSONObject().put("agency", agency).put("user", user.getString("username")).put("scope", fields.get("scope"))
                .put("environment", fields.getOrDefault("environment", "")));
        // Tokens issued here never lapse on their own, although the reply reports an expires_in of
        // 86400 seconds; under OAuth 2.0, expires_in is the token's lifetime, but here only
        // expireTokens() forgets them, so the next calls get 401 invalid_token only after that.
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 86400).put("scope", fields.get("scope"));
    }

    // ---- permit search and inspections ----

    private JSONObject searchRecords(JSONObject b, Map<String, String> q) throws Exception {
        LocalDate from = b.has("OPENDATE_START") ? LocalDate.parse(b.getString("OPENDATE_START"), MONTH_DAY_YEAR) : LocalDate.MIN;
        LocalDate to = b.has("OPENDATE_END") ? LocalDate.parse(b.getString("OPENDATE_END"), MONTH_DAY_YEAR) : LocalDate.MAX;
        Set<String> excluded = new HashSet<>();
        for (Iterator<String> keys = b.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (k.startsWith("EXCLUDED_STATUS")) excluded.add(b.getString(k).toLowerCase());
        }
        String street = b.optString("B1_STR_NAME").trim().toUpperCase();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject r : list("records")) {
            if (r.getString("OPEN_DATE").isEmpty()) continue; // a permit request not yet submitted
            LocalDate opened = LocalDate.parse(r.getString("OPEN_DATE").substring(0, 10));
            if (opened.isBefore(from) || opened.isAfter(to) || excluded.contains(r.getString("STATUS").toLowerCase())) continue;
            if (!same(b, "MODULE", r.optString("MODULE")) || !same(b, "LIC_NUMBER", r.optString("LIC_NUMBER"))
                    || !same(b, "B1_HSE_NBR_START", r.optString("HSE_NBR"))
                    || !(r.optString("STR_NAME") + " " + r.optString("STR_SUFFIX")).toUpperCase().startsWith(street)
                    || !(same(b, "RECORD_ID", r.getString("PERMIT_NO")) || same(b, "RECORD_ID", r.getString("RECORD_ID")))) continue;
            hits.add(new JSONObject(r, ROW_KEYS));
        }
        int offset = Math.max(1, Integer.parseInt(q.getOrDefault("offset", "1")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        int start = Math.min(offset - 1, hits.size()), end = Math.min(offset - 1 + limit, hits.size());
        JSONObject page = new JSONObject().put("offset", offset).put("limit", limit).put("hasmore", end < hits.size());
        return ok("page", page, "result", new JSONArray(hits.subList(start, end)));
    }

    private JSONObject searchInspections(JSONObject filter, JSONObject token) throws Exception {
        JSONObject r = record(filter.has("recordID") ? filter.getString("recordID") : filter.getString("recordId"), token);
        JSONArray types = filter.optJSONArray("types");
        JSONArray out = new JSONArray();
        for (JSONObject i : list("inspections")) {
            if (!i.getString("record").equals(r.getString("RECORD_ID")) || !active(i)) continue;
            JSONObject o = inspection(i);
            if (types != null && !contains(types, o.getJSONObject("type").getString("id"))) continue;
            if (o.getString("scheduleDate").isEmpty()) o.remove("scheduleDate");
            out.put(o);
        }
        return ok("inspections", out);
    }

    private JSONObject asis(JSONObject r) throws JSONException {
        JSONArray items = new JSONArray();
        JSONObject asi = r.has("asi") ? r.getJSONObject("asi") : new JSONObject();
        for (Iterator<String> keys = asi.keys(); keys.hasNext(); ) {
            String k = keys.next();
            items.put(new JSONObject().put("id", k).put("value", asi.getString(k)));
        }
        JSONObject subGroup = new JSONObject().put("id", "PERMIT.cOPTIONS").put("items", items);
        return ok("ASIs", new JSONArray().put(new JSONObject().put("id", "PERMIT.cOPTIONS").put("subGroups", new JSONArray().put(subGroup))));
    }

    private JSONObject addresses(JSONObject r) throws JSONException {
        JSONObject a = new JSONObject().put("isPrimary", "TRUE").put("display", r.getString("ADDRESS"))
                .put("streetStart", r.optString("HSE_NBR")).put("streetName", r.optString("STR_NAME"));
        return ok("addresses", new JSONArray().put(a));
    }

    private JSONObject conditions(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(r.getJSONArray("conditions"))) {
            JSONObject o = new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("shortComments", c.optString("shortComments"));
            for (String k : new String[]{"activeStatus", "status", "severity", "type", "group"}) o.put(k, valueText(c.optString(k)));
            out.put(o);
        }
        return ok("result", out);
    }

    private JSONObject inspectionTypes(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : list("inspectionTypes")) {
            if (t.getString("group").equals(r.getString("INSPECTION_GROUP"))) out.put(t);
        }
        return ok("result", new JSONArray().put(new JSONObject().put("recordId", r.getString("RECORD_ID")).put("inspectionTypes", out)));
    }

    private JSONObject availableDates(Map<String, String> q, JSONObject token) throws Exception {
        JSONObject inspection = find("inspections", "id", q.get("recordId"));
        JSONObject r = record(inspection != null ? inspection.getString("record") : q.get("recordId"), token);
        type(r, q.getOrDefault("inspectionTypeId", ""));
        LocalDate day = LocalDate.parse(q.getOrDefault("startDate", LocalDate.now().toString()));
        if (day.isBefore(LocalDate.now())) day = LocalDate.now();
        JSONArray dates = new JSONArray();
        for (int count = Integer.parseInt(q.getOrDefault("datesCount", "10")); dates.length() < count; day = day.plusDays(1)) {
            if (workday(day)) dates.put(day.toString());
        }
        return ok("dates", dates);
    }

    private JSONObject schedule(JSONObject b, JSONObject token) throws Exception {
        JSONObject r = recordOf(b, token);
        JSONObject t = type(r, b.getJSONObject("type").getString("id"));
        JSONObject i = new JSONObject().put("id", String.valueOf(nextInspection++)).put("record", r.getString("RECORD_ID"))
                .put("type", t.getString("id")).put("status", "scheduled").put("comments", new JSONArray())
                .put("inspector", "Y".equals(b.optString("isAutoAssign")) ? agency(r.getString("AGENCY_ID")).optString("inspector") : "");
        setSchedule(i, b);
        data.getJSONArray("inspections").put(i);
        return ok("result", new JSONObject().put("id", i.getString("id")).put("recordId", recordId(r)));
    }

    private JSONObject reschedule(String id, JSONObject b, JSONObject token) throws Exception {
        JSONObject i = activeInspection(id, token);
        JSONObject r = recordOf(b, token);
        if (!r.getString("RECORD_ID").equals(i.getString("record")))
            throw fail(400, "bad_request", "Inspection " + id + " does not belong to record " + r.getString("PERMIT_NO") + ".");
        if (!type(r, b.getJSONObject("type").getString("id")).getString("id").equals(i.getString("type")))
            throw fail(400, "bad_request", "The inspection type does not match inspection " + id + ".");
        setSchedule(i, b);
        i.put("status", "scheduled");
        return ok("result", new JSONObject().put("id", id).put("recordId", recordId(r)));
    }

    private JSONObject cancel(String id, JSONObject token) throws Exception {
        activeInspection(id, token).put("status", "cancelled");
        return new JSONObject();
    }

    private void setSchedule(JSONObject i, JSONObject b) throws Exception {
        LocalDate date = LocalDate.parse(b.getString("scheduleDate"));
        if (date.isBefore(LocalDate.now()) || !workday(date)) throw fail(400, "bad_request", "No inspections on " + date + ".");
        JSONObject contact = b.optJSONObject("contact");
        i.put("scheduleDate", date.toString()).put("time", "PM".equals(b.optString("scheduleStartAMPM")) ? "13:00:00" : "08:00:00");
        if (contact != null) i.put("contact", contact.optString("firstName")).put("phone", contact.optString("phone1"));
        if (!b.optString("requestComment").isEmpty()) i.getJSONArray("comments").put(b.getString("requestComment"));
    }

    private JSONObject activeInspection(String id, JSONObject token) throws Exception {
        JSONObject i = find("inspections", "id", id);
        if (i == null) throw fail(404, "not_found", "Inspection " + id + " not found.");
        record(i.getString("record"), token);
        if (!active(i)) throw fail(400, "bad_request", "Inspection " + id + " is " + i.getString("status") + ".");
        return i;
    }

    private static boolean workday(LocalDate day) {
        return day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    private static boolean active(JSONObject i) {
        return i.optString("status").equals("scheduled") || i.optString("status").equals("pending");
    }

    /** An inspection as the back end sends it; its type id is the app's group-text-id key. */
    private JSONObject inspection(JSONObject i) throws JSONException {
        JSONObject r = find("records", "RECORD_ID", i.getString("record"));
        JSONObject t = find("inspectionTypes", "id", i.getString("type"));
        String status = i.getString("status"), text = t.getString("text"), time = i.optString("time");
        String shown = i.optString("result", status.substring(0, 1).toUpperCase() + status.substring(1));
        JSONObject type = new JSONObject().put("id", encode(t.getString("group")) + "-" + encode(text) + "-" + t.getString("id"))
                .put("value", t.getString("id")).put("text", text).put("display", text).put("group", t.getString("group"));
        JSONArray comments = new JSONArray();
        for (int k = 0; k < i.getJSONArray("comments").length(); k++) {
            comments.put(new JSONObject().put("content", i.getJSONArray("comments").getString(k)));
        }
        return new JSONObject().put("id", i.getString("id")).put("name", text).put("display", text).put("type", type)
                .put("status", new JSONObject().put("id", status.equals("pending") ? "pending-pending" : status)
                        .put("value", shown).put("text", shown).put("display", shown).put("type", status.toUpperCase()))
                .put("recordId", r.getString("RECORD_ID")).put("recordIdDisplay", r.getString("PERMIT_NO"))
                .put("address", r.getString("ADDRESS")).put("scheduleDate", i.getString("scheduleDate")).put("scheduleTime", time)
                .put("estimatedStartTime", time.isEmpty() ? "" : LocalTime.parse(time).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)))
                .put("inspector", new JSONObject().put("display", i.optString("inspector")))
                .put("contactFirstName", i.optString("contact")).put("contactPhoneNumber", i.optString("phone"))
                .put("publicVisible", t.getString("publicVisible")).put("priority", t.opt("priority")).put("comments", comments);
    }

    /** The app's id encoding of a type's group or text: each special character kind that occurs is replaced. */
    private static String encode(String text) {
        String[][] codes = {{".", ".0"}, {"-", ".1"}, {"%", ".2"}, {"/", ".3"}, {"\\\\", ".4"}, {":", ".5"}, {"*", ".6"},
                {"\\", ".7"}, {"<", ".8"}, {">", ".9"}, {"|", ".a"}, {"?", ".b"}, {" ", ".c"}, {"&", ".d"}, {"#", ".e"}};
        String out = text;
        for (String[] c : codes) if (text.contains(c[0])) out = out.replace(c[0], c[1]);
        return out;
    }

    /** The record named by a schedule body's recordId.id, which is AGENCY_ID-RECORD_ID. */
    private JSONObject recordOf(JSONObject b, JSONObject token) throws Exception {
        String id = b.getJSONObject("recordId").getString("id");
        for (JSONObject r : list("records")) {
            if ((r.getString("AGENCY_ID") + "-" + r.getString("RECORD_ID")).equalsIgnoreCase(id)) return record(r.getString("RECORD_ID"), token);
        }
        throw fail(404, "not_found", "Record " + id + " not found.");
    }

    /** A public inspection type of the record's group, from a numeric id or a group-text-id key. */
    private JSONObject type(JSONObject r, String id) throws Exception {
        JSONObject t = find("inspectionTypes", "id", id.substring(id.lastIndexOf('-') + 1));
        if (t == null || !t.getString("group").equals(r.getString("INSPECTION_GROUP")) || t.getString("publicVisible").equals("N"))
            throw fail(400, "bad_request", "Inspection type " + id + " is not available for record " + r.getString("PERMIT_NO") + ".");
        return t;
    }

    private static JSONObject recordId(JSONObject r) throws JSONException {
        return new JSONObject().put("id", r.getString("AGENCY_ID") + "-" + r.getString("RECORD_ID"))
                .put("customId", r.getString("PERMIT_NO")).put("serviceProviderCode", r.getString("AGENCY_ID"));
    }

    // ---- permit requests ----

    private JSONArray addressesByAddress(JSONObject b) throws JSONException {
        String name = b.optString("street_name").trim().toUpperCase();
        JSONArray out = new JSONArray();
        for (JSONObject a : list("addresses")) {
            if ((b.optString("street_number").isEmpty() || a.getString("L1_HSE_NBR_START").equals(b.getString("street_number").trim()))
                    && (a.getString("L1_STR_NAME") + " " + a.getString("L1_STR_SUFFIX")).toUpperCase().startsWith(name)
                    && (b.optString("city").trim().isEmpty() || a.getString("L1_SITUS_CITY").equalsIgnoreCase(b.getString("city").trim()))) {
                out.put(a);
            }
        }
        return out;
    }

    private JSONArray permitTypesByAddress(JSONObject b) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : list("addresses")) {
            if (!a.getString("L1_ADDRESS_NBR").equals(b.optString("refAddressId"))
                    || !(b.optString("source_seq_nbr").isEmpty() || a.getString("SOURCE_SEQ_NBR").equals(b.getString("source_seq_nbr")))) continue;
            for (JSONObject t : list("permitTypes")) {
                if (!t.getString("agency").equals(a.getString("SERV_PROV_CODE"))) continue;
                out.put(new JSONObject().put("L1_ADDRESS_NBR", a.getString("L1_ADDRESS_NBR")).put("SERVICE_NAME", t.getString("name"))
                        .put("R1_PER_GROUP", t.getString("group")).put("R1_PER_TYPE", t.getString("type"))
                        .put("R1_PER_SUB_TYPE", t.getString("subType")).put("R1_PER_CATEGORY", t.getString("category"))
                        .put("ID", typeId(t)).put("VALUE", typeValue(t)).put("AGENCY", t.getString("agency")));
            }
        }
        return out;
    }

    private static String typeId(JSONObject t) throws JSONException {
        return t.getString("group") + "-" + t.getString("type") + "-" + t.getString("subType") + "-" + t.getString("category");
    }

    private static String typeValue(JSONObject t) throws JSONException {
        return t.getString("group") + "/" + t.getString("type") + "/" + t.getString("subType") + "/" + t.getString("category");
    }

    /** The permit type of that id, spaces written as they are or as ".c" (as the app sends them). */
    private JSONObject permitType(String id) throws JSONException {
        for (JSONObject t : list("permitTypes")) if (typeId(t).replace(" ", ".c").equals(id.replace(" ", ".c"))) return t;
        return null;
    }

    private static JSONObject typeOf(JSONObject t) throws JSONException {
        return new JSONObject().put("id", typeId(t).replace(" ", ".c")).put("value", typeValue(t)).put("text", t.getString("name"))
                .put("group", t.getString("group")).put("type", t.getString("type")).put("subType", t.getString("subType"))
                .put("category", t.getString("category"));
    }

    private JSONArray citizen(String user, String kind) throws JSONException {
        JSONObject lists = data.getJSONObject("citizenContacts").optJSONObject(user);
        return lists == null ? new JSONArray() : lists.getJSONArray(kind);
    }

    private JSONObject customFormsMeta(String typeId) throws Exception {
        JSONObject t = permitType(typeId);
        if (t == null) throw fail(404, "not_found", "Record type " + typeId + " not found.");
        JSONArray out = new JSONArray();
        JSONArray forms = t.getJSONArray("forms");
        for (int k = 0; k < forms.length(); k++) out.put(find("customForms", "id", forms.getString(k)));
        return ok("result", out);
    }

    private JSONObject feeSchedule(String name) throws Exception {
        JSONObject s = data.getJSONObject("feeSchedules").optJSONObject(name);
        if (s == null) throw fail(404, "not_found", "Fee schedule " + name + " not found.");
        JSONArray out = new JSONArray();
        for (int k = 0; k < s.getJSONArray("items").length(); k++) {
            JSONObject f = s.getJSONArray("items").getJSONObject(k);
            out.put(new JSONObject().put("code", valueText(f.getString("code"))).put("description", valueText(f.getString("description")))
                    .put("unit", valueText(f.getString("unit"))).put("amount", f.get("amount")).put("version", s.getString("version")));
        }
        return ok("result", out);
    }

    private JSONObject initialize(JSONObject b, JSONObject token) throws Exception {
        String agency = token.getString("agency");
        JSONObject a = null, t = permitType(b.getJSONObject("type").optString("id"));
        String ref = b.getJSONArray("addresses").getJSONObject(0).optString("refAddressId");
        for (JSONObject x : list("addresses")) if (x.getString("L1_ADDRESS_NBR").equals(ref) && x.getString("SERV_PROV_CODE").equals(agency)) a = x;
        if (a == null) throw fail(400, "bad_request", "Address " + ref + " is not an address of " + agency + ".");
        if (t == null || !t.getString("agency").equals(agency)) throw fail(400, "bad_request", "Record type not offered by " + agency + ".");
        String id = String.format("TMP-%05d", nextRecord++);
        JSONObject r = new JSONObject().put("RECORD_ID", id).put("AGENCY_ID", agency).put("PERMIT_NO", id).put("STATUS", "Incomplete")
                .put("typeId", typeId(t)).put("DESCRIPTION", b.optString("description")).put("PROJECT", b.optString("name"))
                .put("HSE_NBR", a.getString("L1_HSE_NBR_START")).put("STR_NAME", a.getString("L1_STR_NAME"))
                .put("STR_SUFFIX", a.getString("L1_STR_SUFFIX")).put("CITY", a.getString("L1_SITUS_CITY"));
        data.getJSONArray("records").put(complete(r));
        return ok("result", result(r));
    }

    private JSONObject attach(JSONObject r, String kind, JSONArray items) throws JSONException {
        JSONArray out = new JSONArray();
        for (int k = 0; k < items.length(); k++) {
            JSONObject item = new JSONObject(items.getJSONObject(k).toString()).put("id", String.valueOf(nextItem++));
            r.getJSONArray(kind).put(item);
            out.put(new JSONObject().put("id", item.getString("id")).put("isSuccess", true));
        }
        return ok("result", out);
    }

    private JSONObject updateCustomForms(JSONObject r, JSONArray forms) throws Exception {
        JSONObject t = permitType(r.getString("typeId"));
        JSONArray out = new JSONArray();
        for (int k = 0; k < forms.length(); k++) {
            JSONObject form = forms.getJSONObject(k);
            String id = form.getString("id");
            if (!contains(t.getJSONArray("forms"), id))
                throw fail(400, "bad_request", "Custom form " + id + " does not belong to record " + r.getString("PERMIT_NO") + ".");
            JSONArray fields = new JSONArray();
            for (JSONObject f : list(find("customForms", "id", id).getJSONArray("fields"))) fields.put(f.getString("id"));
            for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
                String field = keys.next();
                if (!field.equals("id") && !contains(fields, field))
                    throw fail(400, "bad_request", "Custom form " + id + " has no field " + field + ".");
            }
            r.getJSONObject("customForms").put(id, form);
            out.put(new JSONObject().put("id", id).put("isSuccess", true));
        }
        return ok("result", out);
    }

    private JSONObject finalizeRecord(JSONObject r) throws Exception {
        if (!r.getString("STATUS").equals("Incomplete")) throw fail(400, "bad_request", "Record " + r.getString("PERMIT_NO") + " is already submitted.");
        JSONObject t = permitType(r.getString("typeId"));
        JSONObject schedule = data.getJSONObject("feeSchedules").getJSONObject(t.getString("schedule"));
        LocalDateTime now = LocalDateTime.now();
        r.put("STATUS", "Submitted").put("OPEN_DATE", now.format(OPEN_DATE))
                .put("PERMIT_NO", String.format("%s%ty-%s", t.getString("prefix"), now, r.getString("RECORD_ID").substring(4)));
        for (int k = 0; k < schedule.getJSONArray("items").length(); k++) {
            JSONObject f = schedule.getJSONArray("items").getJSONObject(k);
            r.getJSONArray("fees").put(new JSONObject().put("id", String.valueOf(nextItem++)).put("code", valueText(f.getString("code")))
                    .put("description", valueText(f.getString("description"))).put("unit", valueText(f.getString("unit")))
                    .put("quantity", f.get("quantity")).put("amount", f.get("amount"))
                    .put("schedule", t.getString("schedule")).put("version", schedule.getString("version")));
        }
        return ok("result", result(r));
    }

    private static JSONObject result(JSONObject r) throws JSONException {
        return new JSONObject().put("id", r.getString("RECORD_ID")).put("customId", r.getString("PERMIT_NO"))
                .put("type", r.getJSONObject("type")).put("status", valueText(r.getString("STATUS")));
    }

    private String jurisdictions() throws JSONException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Participating Jurisdictions</title></head>"
                + "<body><h1>Participating Jurisdictions</h1><ul>");
        for (JSONObject a : list("agencies")) html.append("<li>").append(a.getString("name")).append("</li>");
        return html.append("</ul></body></html>").toString();
    }

    // ---- data helpers ----

    /** The record, if the token belongs to its agency. */
    private JSONObject record(String id, JSONObject token) throws Exception {
        JSONObject r = find("records", "RECORD_ID", id);
        if (r == null) throw fail(404, "not_found", "Record " + id + " not found.");
        if (!r.getString("AGENCY_ID").equalsIgnoreCase(token.getString("agency")))
            throw fail(403, "no_permission", "Record " + id + " is not a record of agency " + token.getString("agency") + ".");
        return r;
    }

    private JSONObject agency(String id) throws JSONException {
        return find("agencies", "id", id);
    }

    /** Adds to a record what follows from its agency and permit type, missing row keys as "" and empty lists. */
    private JSONObject complete(JSONObject r) throws JSONException {
        JSONObject agency = agency(r.getString("AGENCY_ID")), t = permitType(r.getString("typeId"));
        r.put("type", typeOf(t)).put("MODULE", t.getString("group")).put("PERMIT_TYPE_FULL", typeValue(t))
                .put("PERMIT_TYPE", t.getString("name")).put("INSPECTION_GROUP", t.getString("inspectionGroup"));
        if (!r.has("customForms")) r.put("customForms", new JSONObject());
        r.put("AGENCY_NAME", agency.getString("name")).put("ADDRESS", r.getString("HSE_NBR") + " " + r.getString("STR_NAME")
                + " " + r.optString("STR_SUFFIX") + ", " + r.optString("CITY", agency.getString("city")) + ", OR");
        for (String key : ROW_KEYS) r.put(key, r.optString(key));
        for (String kind : new String[]{"conditions", "contacts", "parcels", "owners", "fees"}) {
            if (!r.has(kind)) r.put(kind, new JSONArray());
        }
        return r;
    }

    private List<JSONObject> list(String name) throws JSONException {
        return list(data.getJSONArray(name));
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int k = 0; k < a.length(); k++) out.add(a.getJSONObject(k));
        return out;
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject o : list(name)) if (o.optString(key).equalsIgnoreCase(value)) return o;
        return null;
    }

    private JSONArray select(String name, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(name)) if (o.optString(key).equals(value)) out.put(o);
        return out;
    }

    private static boolean contains(JSONArray a, String value) throws JSONException {
        for (int k = 0; k < a.length(); k++) if (a.getString(k).equals(value)) return true;
        return false;
    }

    /** A search key of the request: absent, empty, or equal to the value, ignoring case. */
    private static boolean same(JSONObject b, String key, String value) {
        return b.optString(key).trim().isEmpty() || b.optString(key).trim().equalsIgnoreCase(value);
    }

    private static JSONObject valueText(String s) throws JSONException {
        return new JSONObject().put("value", s).put("text", s);
    }

    private static JSONObject ok(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject().put("status", 200);
        for (int k = 0; k < keysAndValues.length; k += 2) o.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return o;
    }

    private static Fail fail(int status, String code, String message) throws JSONException {
        return new Fail(status, new JSONObject().put("status", status).put("code", code).put("message", message));
    }

    private static Object json(String body) throws Exception {
        String s = body.trim();
        try {
            return s.startsWith("[") ? new JSONArray(s) : s.startsWith("{") ? new JSONObject(s) : null;
        } catch (JSONException e) {
            throw fail(400, "bad_request", "The body is not valid JSON.");
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
        }
        return out;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }
}
