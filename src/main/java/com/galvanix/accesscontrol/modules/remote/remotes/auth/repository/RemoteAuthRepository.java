/*
 * Posts a passwordless session approval to the server and maps the JSON reply onto a
 * RemoteTriggerResult. The private request method builds the URL and parameters; the public method
 * reads ReturnCode and Message and sets the result's response code, message and exception from
 * them. Known server codes, JSON parsing failures and transport errors are delivered as a
 * successful Single whose result carries an exception.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth.repository;

import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.InternalServerException;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnknownServerException;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;

public class RemoteAuthRepository implements IAuthRepository {
    private static final String TAG = RemoteAuthRepository.class.getSimpleName();
    public RemoteAuthRepository(){

    }
    private Single<HttpResponseResult> _requestSessionBasedAuthentication(Remote remote){
        // MessageFormat substitutes the base URL for {0} with nothing in between, so the base URL
        // must end in a slash for the path to join correctly.
        final String sessionUrl = MessageFormat.format("{0}Account/PulsePasswordless?",AppData.getInstance().getBaseUrl());
        // The remote's extras map is posted as the request parameters, with the remote ID sent as
        // the session ID and the member number added under their own keys.
        final Map<String,Object> params = remote.getExtras();
        params.put("PasswordlessSessionId",remote.getRemoteID());
        params.put("membershipNumber",AppData.getInstance().getMemberNumber());
        return HttpClientHelper.volleyPOSTWithObservable(sessionUrl,params,HttpClientHelper.DEFAULT_TIMEOUT_MS);
    }
    @Override public Single<RemoteTriggerResult> requestSessionBasedAuthentication(Remote remote) {
        return _requestSessionBasedAuthentication(remote).flatMap(httpResponseResult -> Single.create((SingleEmitter<RemoteTriggerResult> emitter) -> {
            RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote).build();
            if(httpResponseResult.Error == null) {
                try {
                    int returnCode = httpResponseResult.JSONObjectResult.getInt("ReturnCode");
                    String message = httpResponseResult.JSONObjectResult.getString("Message");
                    // 200 gives response code 200 and "User Authenticated"; 500 wraps the server
                    // message in a plain Exception; 706 with a message gives a
                    // ServerMessageException, but with an empty one falls back to
                    // UnknownServerException and leaves the response code unset; any other code is
                    // unknown.
                    if (returnCode == 200) {
                        result.setResponseCode(200);
                        result.setMessage("User Authenticated");
                    } else if (returnCode == 500) {
                        result.setResponseCode(500);
                        result.setException(new Exception(message));
                    } else if (returnCode == 706){
                        if(!StringHelper.isNullOrEmpty(message)){
                            result.setResponseCode(706);
                            result.setException(new ServerMessageException(message));
                        }else{
                            result.setException(new UnknownServerException());
                        }
                    }else{
                        result.setException(new UnknownServerException());
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e + "");
                    result.setException(new InternalServerException("InternalServerException"));
                }
            }else{
                Log.d(TAG, httpResponseResult.Error + "");
                result.setException(httpResponseResult.Error);
            }
            // Reached on every path above, so callers must inspect the result's exception rather
            // than rely on onError for these failures.
            emitter.onSuccess(result);
        }));
    }
}
