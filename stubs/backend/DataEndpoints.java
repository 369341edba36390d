/*
 * Stand-in for the app's own server (part of BackendServer): the list endpoints the Realm loaders
 * and RealmHelper read ({BaseUrl}/data/*.ashx, /Data/ActivePINS.ashx, /Data/VisitorSchedulesEF.ashx,
 * /Transporters/GridList), answered from the seed tables named after the app's models.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DataEndpoints {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /** Query values that steer the list rather than name a column. */
    private static final Set<String> CONTROL = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    static {
        CONTROL.addAll(Arrays.asList("limit", "start", "jsonarray", "method", "fromLastEditDate", "search", "active", "UserTypeIDs"));
    }

    static void register(BackendServer server) {
        list(server, "UserContract", "/data/UserList.ashx");
        list(server, "CaseContract", "/Data/ActivePINS.ashx");
        list(server, "PrincipalContract", "/data/principals.ashx");
        list(server, "AssetContract", "/data/AssetsEF.ashx", "/data/assets.ashx");
        list(server, "ContactContract", "/data/ContactsEF.ashx");
        list(server, "CustomerContract", "/data/customers.ashx");
        list(server, "CustomerContactContract", "/data/customerscontacts.ashx");
        list(server, "AccessContracts", "/data/checkpoints.ashx");
        list(server, "FirearmContract", "/data/firearms.ashx");
        list(server, "FirearmStatusContract", "/data/firearmstates.ashx");
        list(server, "FingerPrintTemplateContract", "/data/FingerPrintTemplates.ashx");
        list(server, "LookupItemContract", "/data/LookupItems.ashx");
        list(server, "TombstoneContract", "/data/Tombstones.ashx");
        list(server, "TransporterContract", "/data/transporters.ashx", "/Transporters/GridList");
        list(server, "VehicleContract", "/data/vehicles.ashx");
        list(server, "VisitorRealmContract", "/data/visitors.ashx");
        list(server, "VisitorTypeContract", "/Data/VisitorTypes.ashx");
        list(server, "SecurityCheckVisitorContract", "/data/SecurityChecksVisitors.ashx");
        list(server, "RegularContract", "/Data/VisitorSchedulesEF.ashx");
        list(server, "AccessEventContract", "/data/AccessEvents.ashx");
    }

    private static void list(BackendServer server, String table, String... paths) {
        for (String path : paths) server.register(path, request -> answer(server.table(table), table, request));
    }

    /**
     * The rows matching the filters, oldest edit first, as a page (start, limit); headers
     * X-Total-Count (matching rows), X-Last-Edit-Date (newest among them), X-From-Last-Edit-Date
     * (the fromLastEditDate applied).
     */
    private static BackendServer.Response answer(JSONArray table, String name, BackendServer.Request request) throws Exception {
        Date from = request.query.containsKey("fromLastEditDate") ? parseDate(request.query.get("fromLastEditDate")) : null;
        Date now = new Date();
        // ActivePINS lists only active pins; VisitorSchedulesEF with active=true only schedules not yet ended
        boolean activeOnly = name.equals("CaseContract") || "true".equalsIgnoreCase(request.query.get("active"));
        List<String> userTypes = request.query.containsKey("UserTypeIDs") ? Arrays.asList(request.query.get("UserTypeIDs").split(",")) : null;
        String search = request.query.get("search");

        List<JSONObject> rows = new ArrayList<>();
        Date newest = null;
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            Date edited = row.has("LastEditDate") ? parseDate(row.getString("LastEditDate")) : null;
            if (from != null && (edited == null || !edited.after(from))) continue;
            if (activeOnly && row.has("EndDate") && parseDate(row.getString("EndDate")).before(now)) continue;
            if (userTypes != null && row.has("UserTypeID") && !userTypes.contains(row.getString("UserTypeID"))) continue;
            if (search != null && !matchesSearch(row, search)) continue;
            if (!matchesColumns(row, request)) continue;
            rows.add(row);
            if (edited != null && (newest == null || edited.after(newest))) newest = edited;
        }
        rows.sort((a, b) -> Long.compare(editTime(a), editTime(b)));

        int start = intParam(request, "start", 0);
        int limit = intParam(request, "limit", Integer.MAX_VALUE);
        JSONArray page = new JSONArray();
        for (int i = start; i < rows.size() && i - start < limit; i++) page.put(rows.get(i));

        BackendServer.Response response = BackendServer.Response.json(page);
        response.headers.put("X-Total-Count", Integer.toString(rows.size()));
        if (newest != null) response.headers.put("X-Last-Edit-Date", format(newest));
        if (from != null) response.headers.put("X-From-Last-Edit-Date", format(from));
        return response;
    }

    private static boolean matchesSearch(JSONObject row, String search) {
        for (String column : new String[]{"UserGuid", "UserName", "PersonIdentifier"}) {
            if (search.equalsIgnoreCase(row.optString(column, null))) return true;
        }
        return false;
    }

    /** Every other query value that names a column of the row must equal it (ignoring case). */
    private static boolean matchesColumns(JSONObject row, BackendServer.Request request) {
        for (String key : request.query.keySet()) {
            if (CONTROL.contains(key)) continue;
            for (java.util.Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                String column = columns.next();
                if (column.equalsIgnoreCase(key) && !row.optString(column).equalsIgnoreCase(request.query.get(key))) return false;
            }
        }
        return true;
    }

    private static long editTime(JSONObject row) {
        try {
            return row.has("LastEditDate") ? parseDate(row.getString("LastEditDate")).getTime() : 0;
        } catch (ParseException | org.json.JSONException e) {
            return 0;
        }
    }

    private static int intParam(BackendServer.Request request, String name, int fallback) {
        String value = request.query.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    /** "/Date(ms)/", or ISO 8601 with or without a zone (without: the default time zone). */
    static Date parseDate(String text) throws ParseException {
        Matcher m = NET_DATE.matcher(text);
        if (m.matches()) return new Date(Long.parseLong(m.group(1)));
        for (String format : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", DATE_FORMAT}) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException ignored) {
            }
        }
        throw new ParseException("Unparsable date: " + text, 0);
    }
}
