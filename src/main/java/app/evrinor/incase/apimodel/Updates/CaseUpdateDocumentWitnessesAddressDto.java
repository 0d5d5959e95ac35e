/*
 * Holds the postal address of a document witness as four plain strings.
 */
package app.evrinor.incase.apimodel.Updates;

public class CaseUpdateDocumentWitnessesAddressDto {

    public String house_number;
    public String postcode;
    public String street_name;
    public String town;
}
