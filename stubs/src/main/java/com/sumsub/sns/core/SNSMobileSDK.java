// Stand-in for com.sumsub.sns.core.SNSMobileSDK (Sumsub Mobile SDK), because no registry here serves
// it and identity checks are a remote service. Only the members the app calls. launch() opens no
// screen: it walks the states a user passing the check would reach and reports them through the
// handlers, on the main looper.
package com.sumsub.sns.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sumsub.sns.core.data.listener.SNSActionResultHandler;
import com.sumsub.sns.core.data.listener.SNSCompleteHandler;
import com.sumsub.sns.core.data.listener.SNSErrorHandler;
import com.sumsub.sns.core.data.listener.SNSStateChangedHandler;
import com.sumsub.sns.core.data.listener.TokenExpirationHandler;
import com.sumsub.sns.core.data.model.SNSCompletionResult;
import com.sumsub.sns.core.data.model.SNSSDKState;

import java.util.List;

public class SNSMobileSDK {
    private static final String TAG = "SNSMobileSDK";
    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SNSSDKState state = new SNSSDKState.Initial();

    private SNSMobileSDK(Builder builder) {
        this.builder = builder;
    }

    /**
     * Without an access token the expiration handler is asked for one first (off the main
     * thread, as it may go to the network). With a token the states go Initial -> Ready ->
     * Incomplete -> Pending, as when the user sends every document; the SDK stays open, so the
     * complete handler is not called. Without one the state becomes Failed.Unauthorized, the error
     * handler is told and the SDK ends with an AbnormalTermination.
     */
    public void launch() {
        new Thread(() -> {
            String token = builder.accessToken;
            if ((token == null || token.isEmpty()) && builder.tokenExpirationHandler != null) {
                token = builder.tokenExpirationHandler.onTokenExpired();
            }
            final boolean authorized = token != null && !token.isEmpty();
            mainHandler.post(() -> {
                if (authorized) {
                    moveTo(new SNSSDKState.Ready());
                    moveTo(new SNSSDKState.Incomplete());
                    moveTo(new SNSSDKState.Pending());
                } else {
                    Exception exception = new IllegalStateException("No valid access token");
                    moveTo(new SNSSDKState.Failed.Unauthorized(exception));
                    if (builder.errorHandler != null) {
                        builder.errorHandler.onError(exception);
                    }
                    if (builder.completeHandler != null) {
                        builder.completeHandler.onComplete(new SNSCompletionResult.AbnormalTermination(exception), state);
                    }
                }
            });
        }).start();
    }

    private void moveTo(SNSSDKState newState) {
        SNSSDKState previous = state;
        state = newState;
        if (builder.debug) {
            Log.d(TAG, "state " + previous + " -> " + newState);
        }
        if (builder.stateChangedHandler != null) {
            builder.stateChangedHandler.onStateChanged(previous, newState);
        }
    }

    public static class Builder {
        private String accessToken;
        private TokenExpirationHandler tokenExpirationHandler;
        private SNSCompleteHandler completeHandler;
        private SNSErrorHandler errorHandler;
        private SNSStateChangedHandler stateChangedHandler;
        private boolean debug;

        public Builder(Activity activity, String apiUrl, String flowName) {
        }

        public Builder withAccessToken(String accessToken, TokenExpirationHandler onTokenExpiration) {
            this.accessToken = accessToken;
            this.tokenExpirationHandler = onTokenExpiration;
            return this;
        }

        public Builder withModules(List modules) {
            return this;
        }

        public Builder withCompleteHandler(SNSCompleteHandler handler) {
            this.completeHandler = handler;
            return this;
        }

        public Builder withErrorHandler(SNSErrorHandler handler) {
            this.errorHandler = handler;
            return this;
        }

        public Builder withStateChangedHandler(SNSStateChangedHandler handler) {
            this.stateChangedHandler = handler;
            return this;
        }

        /** No action is ever offered here, so the handler is never asked. */
        public Builder withActionResultHandler(SNSActionResultHandler handler) {
            return this;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SNSMobileSDK build() {
            return new SNSMobileSDK(this);
        }
    }
}
