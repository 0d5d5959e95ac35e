package app.evrinor.incase.passportreader.model;

/**
 * The passport_details object of PassportDataModel; nothing reads its fields.
 */
public class PassportDetailsModel {
}
