/*
 * Stores one Room row per case: an id, the text columns title, subject, case_type and solicitor,
 * and an integer outstanding_updates. Every column has a getter and setter, and Room builds rows
 * through the single all-column constructor.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Case {
    /**
     * Callers supply the id. Users clears this table through caseDao().deleteAll both on logout
     * and when a different email signs in.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String subject;
    private String case_type;
    private String solicitor;
    /**
     * The column name matches the field name, and the count is a plain int with no lower bound
     * enforced here.
     */
    private int outstanding_updates;

    public Case(long id, String title, String subject, String case_type, String solicitor, int outstanding_updates) {
        this.id = id;
        this.title = title;
        this.subject = subject;
        this.case_type = case_type;
        this.solicitor = solicitor;
        this.outstanding_updates = outstanding_updates;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCase_type() {
        return case_type;
    }

    public void setCase_type(String case_type) {
        this.case_type = case_type;
    }

    public void setSolicitor(String solicitor) {
        this.solicitor = solicitor;
    }

    public String getSolicitor() {
        return solicitor;
    }

    public int getOutstanding_updates() {
        return outstanding_updates;
    }

    public void setOutstanding_updates(int outstanding_updates) {
        this.outstanding_updates = outstanding_updates;
    }
}
