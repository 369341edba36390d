/*
 * Built with the remote and type through Builder. A trigger strategy then sets the message and, on
 * failure, the exception on that same object before emitting it. getResult is derived only from
 * the exception, so RESULT_FAILED and a message can appear together, and a message alone never
 * marks a failure.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

/**
 * What a trigger gave: OK when no exception was set, otherwise the exception and the message to
 * show.
 */
public class RemoteTriggerResult {
    public enum Result {
        RESULT_OK,
        RESULT_FAILED
    }

    private final Remote mRemote;
    private RemoteStrategy.RemoteType mType;
    private String mMessage;
    private Throwable mException;
    private int mResponseCode;

    /**
     * Private so that results come only from Builder.
     */
    private RemoteTriggerResult(Remote remote, RemoteStrategy.RemoteType type) {
        mRemote = remote;
        mType = type;
    }

    public RemoteStrategy.RemoteType getType() {
        return mType;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setException(Throwable exception) {
        mException = exception;
    }

    public Throwable getException() {
        return mException;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public Result getResult() {
        return mException == null ? Result.RESULT_OK : Result.RESULT_FAILED;
    }

    public static class Builder {
        private final Remote mRemote;
        /**
         * Stays null if setType is never called.
         */
        private RemoteStrategy.RemoteType mType;

        public Builder(Remote remote) {
            mRemote = remote;
        }

        public Builder setType(RemoteStrategy.RemoteType type) {
            mType = type;
            return this;
        }

        public RemoteTriggerResult build() {
            return new RemoteTriggerResult(mRemote, mType);
        }
    }
}
