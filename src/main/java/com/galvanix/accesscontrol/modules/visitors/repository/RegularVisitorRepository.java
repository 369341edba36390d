/*
 * Talks to the server about the member's regular visitors over Volley form posts, turned into
 * RxJava Completables. fetchRegulars replaces both local tables with the server's lists in a
 * single Realm transaction. addRegular only posts, so the local lists show a new regular after the
 * next fetch. Both calls pass every answer through error(), which turns transport failures, bodies
 * that are not JSON and ReturnCode values other than 200 into exceptions that carry the server's
 * message.
 */
package com.galvanix.accesscontrol.modules.visitors.repository;

import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.PossibleRegularContract;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;

/**
 * The member's regular visitors and possible regulars on the server. Answers arrive on the main
 * thread (Volley).
 */
public class RegularVisitorRepository {
    private static final String TAG = "RegularVisitorRepository";

    /**
     * Paths relative to the base URL that APIHelper.getBaseUrlWithPathString adds in front.
     */
    static final String REGULARS_PATH = "data/RegularVisitors.ashx";
    static final String ADD_REGULAR_PATH = "data/AddRegularVisitor.ashx";

    /**
     * Replaces the local regulars and possible regulars with the server's: JSON
     * {Regulars:[...], PossibleRegulars:[...]}. Completes on the main thread.
     */
    public Completable fetchRegulars() {
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(REGULARS_PATH), defaults())
                .flatMapCompletable(result -> {
                    // Checked before Realm is touched, so a failed call leaves the stored lists as
                    // they were.
                    Exception error = error(result);
                    if (error != null) return Completable.error(error);
                    // A short-lived instance is opened on the thread that delivers the answer and
                    // closed once the write is done.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        // Deleting and inserting in one transaction means readers never see an
                        // empty list. If the JSON insert throws, executeTransaction cancels the
                        // whole transaction, so the old rows stay, and the exception reaches the
                        // subscriber as an error.
                        realm.executeTransaction(r -> {
                            r.delete(RegularContract.class);
                            r.delete(PossibleRegularContract.class);
                            r.createOrUpdateAllFromJson(RegularContract.class, result.JSONObjectResult.optJSONArray("Regulars"));
                            r.createOrUpdateAllFromJson(PossibleRegularContract.class, result.JSONObjectResult.optJSONArray("PossibleRegulars"));
                        });
                    }
                    return Completable.complete();
                })
                // ends after the main looper has passed the change to the lists shown
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Adds a regular visitor of the given type (the prospective visitor type, or favourite) to the member. */
    public Completable addRegular(String name, String number, String regularType) {
        // The default parameters are used as the base, and the three form fields are added to
        // them.
        Map<String, String> params = defaults();
        params.put("VisitorName", name);
        params.put("VisitorNumber", number);
        params.put("RegularType", regularType);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(ADD_REGULAR_PATH), params)
                .flatMapCompletable(result -> {
                    Exception error = error(result);
                    // A success value is ignored, because only the error check matters for an add.
                    return error == null ? Completable.complete() : Completable.error(error);
                });
    }

    /**
     * APIHelper's default parameters are cast to a string map without any check.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> defaults() {
        return (Map<String, String>) APIHelper.getDefaultParameters();
    }

    /** The failure with the server's message, or null when the call worked (ReturnCode 200 or none). */
    private static Exception error(HttpResponseResult result) {
        String message = result.getMessage();
        // Only when there is a transport error and a body does the server's JSON Message replace
        // the transport text. For example, an error with the body {"Message":"Number exists"}
        // gives "Number exists".
        if (result.Error != null && result.StringResult != null) {
            try {
                message = new JSONObject(result.StringResult).optString("Message", message);
            } catch (JSONException ignored) {
                // not a JSON body: the transport error stays as it is
            }
        }
        // An empty message leaves the original error as it is. Otherwise the message wraps it,
        // keeping it as the cause.
        if (result.Error != null) return message.isEmpty() ? result.Error : new Exception(message, result.Error);
        // A call without a transport error but without a JSON object body also counts as a
        // failure.
        if (result.JSONObjectResult == null) return new Exception("Invalid answer");
        // A body without ReturnCode counts as success, and {"ReturnCode":500} fails with the
        // message.
        if (result.JSONObjectResult.has("ReturnCode") && result.getReturnCode() != 200) return new Exception(message);
        return null;
    }
}
