/*
 * Performs a visitor check-in for a remote by sending its ID and the photo string from its extras
 * through the injected check-in repository, then turns the server reply into a RemoteTriggerResult
 * tagged as a visitor check-in. Outcomes the server or the transport reports come back as a
 * successful Single whose result carries a message and an exception; only an unreadable reply body
 * fails the Single.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.CheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.DuplicateCheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository.ICheckinRepository;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class CheckinStrategy implements ITriggerStrategy{
    private static final String TAG = "CheckinStrategy";
    private ICheckinRepository mRepository;
    public CheckinStrategy(ICheckinRepository repository){
        this.mRepository = repository;
    }
    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        Log.d(TAG, "Remote Type: " +remote.getRemoteType());

        // The cast fails with ClassCastException if the PhotoData extra is present but not a
        // String; a missing key passes null to the repository.
        String photoData = (String)remote.getExtras().get("PhotoData");
        return this.mRepository.doCheckIn(remote.getRemoteID(), photoData)
                .flatMap(httpResponseResult -> Single.create((SingleEmitter<RemoteTriggerResult> emitter) -> {
                    RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote)
                                                    .setType(RemoteStrategy.RemoteType.VisitorCheckIn)
                                                    .build();
                    if(httpResponseResult.Error == null){
                        try{
                            int returnCode = httpResponseResult.JSONObjectResult.getInt("ReturnCode");
                            // Message is read before the switch, so even a 200 reply without a
                            // Message field ends in the catch below and errors the Single.
                            String message = httpResponseResult.JSONObjectResult.getString("Message");
                            switch (returnCode) {
                                // 200 leaves the result with no message or exception; 201 marks a
                                // repeat check-in; every other code is treated as a failed
                                // check-in carrying the server's message.
                                case 200:
                                    break;
                                case 201: {
                                    result.setMessage(message);
                                    result.setException(new DuplicateCheckinException(message));
                                    break;
                                }
                                default: {
                                    result.setMessage(message);
                                    result.setException(new CheckinException(message));
                                }
                            }
                            emitter.onSuccess(result);
                        }catch (Exception e){
                            emitter.onError(e);
                        }
                    }else{
                        // A transport error is not propagated as an error: the caller gets a
                        // result holding that exception and a fixed retry prompt.
                        result.setException(httpResponseResult.Error);
                        result.setMessage("Visitor Checkin Unsuccessful. Please Retry");
                        emitter.onSuccess(result);
                    }
                }));
    }
    @Override
    public String getTag() {
        return TAG;
    }
}
