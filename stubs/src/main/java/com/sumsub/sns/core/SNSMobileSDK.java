// Stand-in for com.sumsub.sns.core.SNSMobileSDK (Sumsub Mobile SDK), because no registry here serves
// it and identity checks are a remote service. Only the members the app calls. launch() opens no
// screen: it asks the identity service at the given address (GET applicant, POST applicant/submit,
// with the access token in an X-Access-Token header) how far the applicant is, sends the documents
// when none were sent, and reports the states a user would reach through the handlers, on the main
// looper.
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

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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
     * Without a token the service accepts (none given, or refused with 401) the expiration handler
     * is asked for one (off the main thread, as it may go to the network). An applicant that has
     * sent nothing goes Initial -> Ready -> Incomplete -> Pending as the documents are sent, and the
     * SDK stays open; a reviewed one goes Ready -> Approved or FinallyRejected by the service's
     * answer. Without a token the state becomes Failed.Unauthorized, on a network error
     * Failed.Unknown; the error handler is told and the SDK ends with an AbnormalTermination.
     */
    public void launch() {
        new Thread(() -> {
            List<SNSSDKState> states = new ArrayList<>();
            Exception failure = null;
            try {
                String token = builder.accessToken;
                JSONObject applicant = token == null || token.isEmpty() ? null : call("GET", "applicant", token);
                if (applicant == null && builder.tokenExpirationHandler != null) {
                    token = builder.tokenExpirationHandler.onTokenExpired();
                    applicant = token == null || token.isEmpty() ? null : call("GET", "applicant", token);
                }
                if (applicant == null) {
                    failure = new IllegalStateException("No valid access token");
                    states.add(new SNSSDKState.Failed.Unauthorized(failure));
                } else if ("completed".equals(applicant.optString("review_status"))) {
                    states.add(new SNSSDKState.Ready());
                    boolean green = "GREEN".equals(applicant.optString("review_answer"));
                    states.add(green ? new SNSSDKState.Approved() : new SNSSDKState.FinallyRejected());
                } else {
                    states.add(new SNSSDKState.Ready());
                    if ("init".equals(applicant.optString("review_status"))) {
                        states.add(new SNSSDKState.Incomplete());
                        call("POST", "applicant/submit", token);
                    }
                    states.add(new SNSSDKState.Pending());
                }
            } catch (IOException | org.json.JSONException e) {
                failure = e;
                states.add(new SNSSDKState.Failed.Unknown(e));
            }
            final Exception exception = failure;
            mainHandler.post(() -> {
                for (SNSSDKState s : states) moveTo(s);
                if (exception != null) {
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

    /** The service's answer to one request, or null when it refuses the token. */
    private JSONObject call(String method, String path, String token) throws IOException, org.json.JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(builder.apiUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Access-Token", token);
        if (c.getResponseCode() == 401) return null;
        if (c.getResponseCode() != 200) throw new IOException("identity service: HTTP " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(org.apache.commons.io.IOUtils.toByteArray(in), "UTF-8"));
        }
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

        private final String apiUrl;

        /**
         * The activity and flowName are ignored in this stub, unlike the SDK, which opens its
         * screens from the activity and runs the flow of that name.
         */
        public Builder(Activity activity, String apiUrl, String flowName) {
            this.apiUrl = apiUrl.endsWith("/") ? apiUrl : apiUrl + "/";
        }

        public Builder withAccessToken(String accessToken, TokenExpirationHandler onTokenExpiration) {
            this.accessToken = accessToken;
            this.tokenExpirationHandler = onTokenExpiration;
            return this;
        }

        /**
         * The modules are dropped in this stub, unlike the SDK, which adds their steps to the
         * verification flow.
         */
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
