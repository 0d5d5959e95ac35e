/*
 * Holds the passport details gathered during passport scanning behind a plain getter and setter,
 * with no validation.
 */
package app.evrinor.incase.passportreader.model;

//The data set object during passport scanning
@SuppressWarnings("ALL")
public class PassportDataModel {
  private PassportDetailsModel passport_details;

  public PassportDetailsModel getPassport_details() {
    return passport_details;
  }

  public void setPassport_details(
      PassportDetailsModel passport_details) {
    this.passport_details = passport_details;
  }
}
