package app.evrinor.incase.utilities;

/**
 * The organisation this build of the app is for. Blank means the generic app: the identifier is
 * then left out of the login body and sent empty with the email and case requests.
 */
public class OrgIdentifier {
    /**
     * This is not final, so any code can change it at run time.
     */
    public static String ORG_IDENTIFIER = "";
}
