/*
 * Room entity for an organisation's details as seen from one case, built through the no-argument
 * constructor and a setter for each field. The composite key of id and case_id lets the same
 * organisation id be stored once per case.
 */
package app.evrinor.incase.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The organisation handling a case, stored once per case, so that cases sharing an organisation
 * each find it.
 */
@Entity(primaryKeys = {"id", "case_id"})
public class Organisation {
    // Not unique by itself; only the pair with caseId forms the key.
    private long id;
    private String default_type;
    private String name;
    private String telephone;
    // Both coordinates are kept as text rather than as numbers.
    private String longitude;
    private String latitude;

    // Part of the primary key; SQL names it case_id, Java code caseId.
    @ColumnInfo(name = "case_id")
    private long caseId;

    /**
     * 1 when the organisation names the signatories of questionnaires (migration 15 to 16).
     */
    private int signature_name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDefault_type() {
        return default_type;
    }

    public void setDefault_type(String default_type) {
        this.default_type = default_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public long getCaseId() {
        return caseId;
    }

    public void setCaseId(long caseId) {
        this.caseId = caseId;
    }

    public int getSignature_name() {
        return signature_name;
    }

    // Rows that never call this keep the int default of 0.
    public void setSignature_name(int signature_name) {
        this.signature_name = signature_name;
    }
}
