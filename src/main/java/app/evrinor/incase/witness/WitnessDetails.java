package app.evrinor.incase.witness;

import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentWitnessesAddressDto;

import java.util.Date;

/**
 * Body of the witness details PATCH. Gson writes the field names as the JSON keys, the same keys
 * WitnessDetailsDto is read from.
 */
public class WitnessDetails {
    /**
     * The fields are read only by serialisation; there are no getters.
     */
    private String id;
    private CaseUpdateDocumentWitnessesAddressDto address;
    /**
     * The snake_case names are the JSON keys, so renaming a field changes the request body.
     */
    private long document_id;
    private long user_id;
    private String signature_id;
    private String email;
    private String name;
    private Date signed_at;
    private String telephone_number;

    public WitnessDetails(String id, CaseUpdateDocumentWitnessesAddressDto address, long document_id, long user_id,
                          String signature_id, String email, String name, Date signed_at, String telephone_number) {
        this.id = id;
        this.address = address;
        this.document_id = document_id;
        this.user_id = user_id;
        this.signature_id = signature_id;
        this.email = email;
        this.name = name;
        this.signed_at = signed_at;
        this.telephone_number = telephone_number;
    }
}
