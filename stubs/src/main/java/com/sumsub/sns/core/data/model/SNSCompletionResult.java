// Stand-in for the Sumsub Mobile SDK (com.sumsub.sns), because no registry here serves it and
// identity checks are a remote service. The SDK's sealed result class, with the kinds the app
// tests for.
package com.sumsub.sns.core.data.model;

public abstract class SNSCompletionResult {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /** The user closed the SDK normally. */
    public static class SuccessTermination extends SNSCompletionResult {
    }

    /** The SDK stopped on an error. */
    public static class AbnormalTermination extends SNSCompletionResult {
        private final Throwable exception;

        public AbnormalTermination(Throwable exception) {
            this.exception = exception;
        }

        public Throwable getException() {
            return exception;
        }
    }
}
