/*
 * One process with its name, its own, case and process ids, timestamps, its list of Step nodes and
 * the start_step id. The steps list and start_step match the two arguments of the StepsModel
 * constructor. Only getters exist.
 */
package app.evrinor.incase.apimodel.Processes;

import java.util.Date;
import java.util.List;

public class ProcessDto {
    private long id;
    private String name;
    private List<Step> steps;
    private Date created_at;
    private Date updated_at;
    private String start_step;
    private long case_id;
    private long process_id;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public String getStart_step() {
        return start_step;
    }

    public long getCase_id() {
        return case_id;
    }

    public long getProcess_id() {
        return process_id;
    }
}
