/*
 * Room entity for one witness of a document's signatory, keyed by a text id. Every field comes
 * through the constructor and is only read back, so recording a signature means building a new
 * instance with signed_at set and storing it again.
 */
package app.evrinor.incase.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A witness a document's signatory needs. address is the witness's address as JSON text; signed_at
 * stays null until the witness has signed. Read and written by the checked-in WitnessDao_Impl.
 */
@Entity
public class Witness {
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    private String email;
    private String telephone_number;
    private String address;
    private String tag;
    /**
     * document_id, update_id and user_id are primitives: a missing link is stored as 0, never
     * null.
     */
    private long document_id;
    private long update_id;
    private long user_id;
    private String signature_id;
    private Date signed_at;

    /**
     * Room fills rows through this constructor by matching parameter names to field names.
     */
    public Witness(@NonNull String id, String name, String email, String telephone_number, String address, String tag, long document_id, long update_id, long user_id, String signature_id, Date signed_at) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.telephone_number = telephone_number;
        this.address = address;
        this.tag = tag;
        this.document_id = document_id;
        this.update_id = update_id;
        this.user_id = user_id;
        this.signature_id = signature_id;
        this.signed_at = signed_at;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public long getDocument_id() {
        return document_id;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getSignature_id() {
        return signature_id;
    }

    public Date getSigned_at() {
        return signed_at;
    }
}
