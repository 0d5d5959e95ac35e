/*
 * Holds three base addresses as public, mutable static strings, so any code can read or reassign
 * them.
 */
package app.evrinor.incase.networking;

public class NetworkConfiguration {
    public static String INCASE_API_BASEURL = "https://production.app-backend.example/";

    public static String DIRECT_ID_URL = "https://uk.connect.directid.co/?client_id=YOUR_DIRECT_ID_CLIENT_ID&customer_ref=";

    public static String SUMSUB_API_ID_CHECK_URL = "https://api.sumsub.com/";
}
