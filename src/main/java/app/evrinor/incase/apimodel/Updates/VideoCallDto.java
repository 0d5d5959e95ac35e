package app.evrinor.incase.apimodel.Updates;

import java.util.Date;

/**
 * A video call scheduled in a case update (CaseUpdateDto.videocalls); call_active stays null when
 * the server leaves it out.
 */
public class VideoCallDto {
    private long id;
    private String session_id;
    /**
     * date, start_time and end_time keep the server's text. Nothing here parses them.
     */
    private String date;
    private String start_time;
    private String end_time;
    private Boolean call_active;
    private Date created_at;
    private Date updated_at;

    public long getId() {
        return id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getDate() {
        return date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    /**
     * Null when the server left it out, so check for null before unboxing to boolean.
     */
    public Boolean getCall_active() {
        return call_active;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
