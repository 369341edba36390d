/*
 * Stand-in for the app's own server (part of BackendServer): the booking endpoints. A booking
 * request creates a PIN for each visitor and answers the message to share; a member whose
 * membership has expired (Members.MembershipExpiry in the past) is refused with ReturnCode 403 and
 * the expired-user text. Also the member's active PINs, cancelling a PIN, the delivery/collection
 * booking (a case with a PIN) and the photos added to a case.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

class BookingEndpoints {
    static final String EXPIRED_MESSAGE = "Your membership has expired. Please contact the estate office to renew it.";
    private static final Random RANDOM = new Random();

    static void register(BackendServer server) {
        server.register("/Bookings/ActivePins", request -> {
            BackendServer.Response refused = refuse(server, request.get("MemberNumber"));
            if (refused != null) return refused;
            List<String> types = request.get("BookingTypes").isEmpty() ? null : Arrays.asList(request.get("BookingTypes").split(","));
            JSONArray pins = new JSONArray();
            JSONArray table = server.table("BookingPin");
            Date now = new Date();
            for (int i = 0; i < table.length(); i++) {
                JSONObject pin = table.getJSONObject(i);
                if (!pin.optString("MemberNumber").equalsIgnoreCase(request.get("MemberNumber")) || pin.optBoolean("Cancelled")) continue;
                if (types != null && !types.contains(pin.optString("BookingType"))) continue;
                if (DataEndpoints.parseDate(pin.getString("BookingEndDateTime")).before(now)) continue;
                pins.put(pin);
            }
            return BackendServer.Response.json(new JSONObject().put("ReturnCode", 200).put("Pins", pins));
        });

        server.register("/Bookings/RequestBooking", request -> {
            BackendServer.Response refused = refuse(server, request.get("MemberNumber"));
            if (refused != null) return refused;
            JSONArray contacts = new JSONArray(request.get("Contacts").isEmpty() ? "[]" : request.get("Contacts"));
            if (contacts.length() == 0) return BackendServer.Response.result(400, "No visitor given");
            StringBuilder message = new StringBuilder(contacts.length() > 1 ? "Group booking from " + shown(request.get("StartDate")) + ":" : "");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.getJSONObject(i);
                JSONObject pin = addPin(server, request, contact.optString("Name"), contact.optString("Number"));
                if (contacts.length() == 1)
                    message.append("Hi ").append(contact.optString("Name")).append(", you are invited. Your PIN is ")
                            .append(pin.getString("PIN")).append(", valid from ").append(shown(request.get("StartDate")))
                            .append(" to ").append(shown(request.get("EndDate"))).append('.');
                else
                    message.append('\n').append(contact.optString("Name")).append(": ").append(pin.getString("PIN"));
            }
            return BackendServer.Response.result(200, message.toString());
        });

        server.register("/Bookings/CancelPin", request -> {
            JSONArray table = server.table("BookingPin");
            for (int i = 0; i < table.length(); i++) {
                JSONObject pin = table.getJSONObject(i);
                if (pin.optString("BookingGuid").equals(request.get("BookingGuid"))
                        && pin.optString("MemberNumber").equalsIgnoreCase(request.get("MemberNumber"))) {
                    pin.put("Cancelled", true);
                    return BackendServer.Response.result(200, "PIN cancelled");
                }
            }
            return BackendServer.Response.result(404, "PIN not found");
        });

        server.register("/Bookings/DeliveryOrCollection", request -> {
            BackendServer.Response refused = refuse(server, request.get("MemberNumber"));
            if (refused != null) return refused;
            String operationIdentity = UUID.randomUUID().toString();
            JSONObject bookingCase = new JSONObject().put("OperationIdentity", operationIdentity);
            for (String field : new String[]{"MemberNumber", "Description", "RefCode", "NameOrCompany", "Reference",
                    "StartDate", "EndDate", "CustomerID", "ManagerContactGuid", "PhotoData"})
                bookingCase.put(field, request.get(field));
            server.table("Cases").put(bookingCase);
            request.params.put("BookingType", "DeliveryOrCollection");
            request.params.put("PurposeOfVisit", request.get("RefCode"));
            JSONObject pin = addPin(server, request, request.get("NameOrCompany"), "");
            JSONObject answer = new JSONObject().put("ReturnCode", 200).put("OperationIdentity", operationIdentity)
                    .put("Message", "Your booking for " + request.get("NameOrCompany") + " on " + shown(request.get("StartDate"))
                            + " is confirmed. PIN: " + pin.getString("PIN"));
            return BackendServer.Response.json(answer);
        });

        server.register("/Cases/AddAssetContract/*", request -> {
            JSONArray cases = server.table("Cases");
            for (int i = 0; i < cases.length(); i++) {
                if (cases.getJSONObject(i).optString("OperationIdentity").equals(request.rest)) {
                    server.table("CaseAssets").put(new JSONObject().put("OperationIdentity", request.rest)
                            .put("AssetGuid", request.get("AssetGuid")).put("Active", request.get("Active"))
                            .put("PhotoData", request.get("PhotoData")));
                    return BackendServer.Response.result(200, "Asset added");
                }
            }
            return BackendServer.Response.result(404, "Case not found");
        });
    }

    /** The answer refusing the member, or null when the member may book. */
    private static BackendServer.Response refuse(BackendServer server, String memberNumber) throws Exception {
        JSONArray members = server.table("Members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.optString("MemberNumber").equalsIgnoreCase(memberNumber)) {
                if (member.has("MembershipExpiry") && DataEndpoints.parseDate(member.getString("MembershipExpiry")).before(new Date()))
                    return BackendServer.Response.result(403, EXPIRED_MESSAGE);
                return null;
            }
        }
        return BackendServer.Response.result(404, "Member " + memberNumber + " not found");
    }

    private static JSONObject addPin(BackendServer server, BackendServer.Request request, String name, String number) throws Exception {
        JSONObject pin = new JSONObject()
                .put("BookingGuid", UUID.randomUUID().toString())
                .put("PIN", String.valueOf(10000 + RANDOM.nextInt(90000)))
                .put("MemberNumber", request.get("MemberNumber"))
                .put("VisitorName", name)
                .put("VisitorNumber", number)
                .put("BookingType", request.get("BookingType"))
                .put("PurposeOfVisit", request.get("PurposeOfVisit"))
                .put("CustomerID", request.get("CustomerID"))
                .put("VisitorType", request.get("VisitorType"))
                .put("Adults", request.get("Adults"))
                .put("Minors", request.get("Minors"))
                .put("MultiEntry", request.get("MultiEntry"))
                .put("BookingDateTime", request.get("StartDate"))
                .put("BookingEndDateTime", request.get("EndDate"))
                .put("Cancelled", false);
        server.table("BookingPin").put(pin);
        return pin;
    }

    /** "2026-12-15T08:00:00" shown as "2026-12-15 08:00". */
    private static String shown(String date) {
        return date.length() >= 16 ? date.substring(0, 16).replace('T', ' ') : date;
    }
}
