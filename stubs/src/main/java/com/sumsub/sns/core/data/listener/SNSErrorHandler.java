// Stand-in for the Sumsub Mobile SDK (com.sumsub.sns), because no registry here serves it and
// identity checks are a remote service. Only the member the app uses.
package com.sumsub.sns.core.data.listener;

public interface SNSErrorHandler {
    void onError(Throwable exception);
}
