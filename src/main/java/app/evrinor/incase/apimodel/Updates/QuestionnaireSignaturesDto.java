/*
 * Carries one questionnaire signature: its id, name, stored path and filename, the signing user's
 * id and whether it is signed. Only getters exist, so it is read-only once filled.
 */
package app.evrinor.incase.apimodel.Updates;

/**
 * One signature of a questionnaire, as nested in CaseUpdateQuestionnairesDto.
 */
public class QuestionnaireSignaturesDto {
    private long id;
    private String name;
    private String path;
    private String filename;
    private long user_id;
    private boolean signed;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Exposes user_id under a camel-case name, unlike the field.
     */
    public long getUserId() {
        return user_id;
    }

    public boolean isSigned() {
        return signed;
    }
}
