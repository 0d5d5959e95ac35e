/*
 * Holds one witness's details for a signed document, with a getter and setter for each field. The
 * setters assign as given, with no checks, so any field may be null. The id and signature_id are
 * Strings, while document_id and user_id are longs. The address is a nested
 * CaseUpdateDocumentWitnessesAddressDto that is stored by reference.
 */
package app.evrinor.incase.apimodel.witness;

import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentWitnessesAddressDto;

import java.util.Date;

public class WitnessDetailsDto {
    private String id;
    private CaseUpdateDocumentWitnessesAddressDto address;
    private long document_id;
    private long user_id;
    private String signature_id;
    private String email;
    private String name;
    /**
     * Null until the witness has a signing time set.
     */
    private Date signed_at;
    private String telephone_number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CaseUpdateDocumentWitnessesAddressDto getAddress() {
        return address;
    }

    public void setAddress(CaseUpdateDocumentWitnessesAddressDto address) {
        this.address = address;
    }

    public long getDocument_id() {
        return document_id;
    }

    public void setDocument_id(long document_id) {
        this.document_id = document_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getSignature_id() {
        return signature_id;
    }

    public void setSignature_id(String signature_id) {
        this.signature_id = signature_id;
    }

    public Date getSigned_at() {
        return signed_at;
    }

    public void setSigned_at(Date signed_at) {
        this.signed_at = signed_at;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public void setTelephone_number(String telephone_number) {
        this.telephone_number = telephone_number;
    }
}
