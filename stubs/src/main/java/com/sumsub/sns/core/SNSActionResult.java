// Stand-in for the Sumsub Mobile SDK (com.sumsub.sns), because no registry here serves it and
// identity checks are a remote service. Only the value the app uses.
package com.sumsub.sns.core;

public enum SNSActionResult {
    Continue
}
