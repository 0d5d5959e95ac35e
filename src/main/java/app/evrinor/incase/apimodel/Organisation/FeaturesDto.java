/*
 * Mutable holder for a single int setting, signature_name, with a plain getter and setter.
 */
package app.evrinor.incase.apimodel.Organisation;

public class FeaturesDto {
    private int signature_name;

    public int getSignature_name() {
        return signature_name;
    }

    public void setSignature_name(int signature_name) {
        this.signature_name = signature_name;
    }
}
