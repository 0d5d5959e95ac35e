// Stand-in for the Sumsub liveness module (com.sumsub.sns.prooface), because no registry here
// serves it and it needs the camera and Sumsub's service. Only the constructor the app calls.
package com.sumsub.sns.prooface;

public class SNSProoface {
}
