// Stand-in for the Sumsub Mobile SDK (com.sumsub.sns), because no registry here serves it and
// identity checks are a remote service. The SDK's sealed state class, with the kinds the app
// tests for as nested classes.
package com.sumsub.sns.core.data.model;

public abstract class SNSSDKState {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /** The SDK is set up and shows the verification flow. */
    public static class Ready extends SNSSDKState {
    }

    /** No verification step has been passed yet. */
    public static class Initial extends SNSSDKState {
    }

    /** Some but not all verification steps have been passed. */
    public static class Incomplete extends SNSSDKState {
    }

    /** Every step has been sent and the check is being reviewed. */
    public static class Pending extends SNSSDKState {
    }

    public static class TemporarilyDeclined extends SNSSDKState {
    }

    public static class FinallyRejected extends SNSSDKState {
    }

    public static class Approved extends SNSSDKState {
    }

    public abstract static class Failed extends SNSSDKState {
        private final Throwable exception;

        Failed(Throwable exception) {
            this.exception = exception;
        }

        public Throwable getException() {
            return exception;
        }

        /** The access token is invalid and could not be refreshed. */
        public static class Unauthorized extends Failed {
            public Unauthorized(Throwable exception) {
                super(exception);
            }
        }

        public static class Unknown extends Failed {
            public Unknown(Throwable exception) {
                super(exception);
            }
        }
    }
}
