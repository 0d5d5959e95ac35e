/*
 * Room entity for one video call, with its session id, scheduled date and times, and timestamps.
 * Room creates it with the default constructor and fills each column through the matching setter,
 * so every field can also be changed in place before the row is written again.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A scheduled video call of an update (migration 12 to 13). call_active keeps the server's flag as
 * text: "true" while the call runs, "false" once it has ended, null before it starts.
 */
@Entity
public class VideoCall {
    @PrimaryKey
    private long id;
    private String session_id;
    /**
     * Date, start and end times are kept as the text received; nothing here parses or orders them.
     */
    private String date;
    private String start_time;
    private String end_time;
    private long update_id;
    private Date created_at;
    private Date updated_at;
    /**
     * Test the three states separately: Boolean.parseBoolean gives false for both null and
     * "false", so it cannot tell a call not yet started from one that has ended.
     */
    private String call_active;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public void setUpdate_id(long update_id) {
        this.update_id = update_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public String getCall_active() {
        return call_active;
    }

    public void setCall_active(String call_active) {
        this.call_active = call_active;
    }
}
