/*
 * Sends one delivery, collection, service or purpose-of-visit booking as a form POST and returns
 * the helper's Single for the HTTP answer.
 */
package com.galvanix.accesscontrol.modules.booking.channels.deliveries;

import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import io.reactivex.Single;

/**
 * Books a delivery, collection, service or purpose-of-visit visit. The answer's JSON holds
 * ReturnCode (200 = ok), Message (the PIN message) and OperationIdentity (the case that extra
 * photos are added to).
 */
public class DeliveriesCollectionsRepository {

    public static Single<HttpResponseResult> BookDeliveryOrCollection(String memberNumber, String description, String refCode,
                                                                      String nameOrCompany, String reference, Date start, Date end,
                                                                      String base64Image, String customerId, String managerContactGuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberNumber", memberNumber);
        params.put("Description", description);
        params.put("RefCode", refCode);
        params.put("NameOrCompany", nameOrCompany);
        params.put("Reference", reference);
        // Uses RequestBooking's date format, while the end below uses its own pattern.
        params.put("StartDate", RequestBooking.formatDate(start));
        // The form picks days: the booking lasts to the end of its end day.
        params.put("EndDate", new SimpleDateFormat("yyyy-MM-dd'T'23:59:59", Locale.ENGLISH).format(end));
        // A null customer ID is sent as an empty value rather than left out.
        params.put("CustomerID", customerId == null ? "" : customerId);
        // The photo and manager fields are left out entirely when they are null or empty.
        if (!StringHelper.isNullOrEmpty(base64Image))
            params.put("PhotoData", base64Image);
        if (!StringHelper.isNullOrEmpty(managerContactGuid))
            params.put("ManagerContactGuid", managerContactGuid);
        // The path is joined to the configured base URL.
        return HttpClientHelper.volleyPOSTFormDataWithObservable(
                APIHelper.getBaseUrlWithPathString("/Bookings/DeliveryOrCollection"), params);
    }
}
