/*
 * Groups the items placed on a case update document by kind: dates, options, read confirmations,
 * signatures and witnesses.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

public class CaseUpdateDocumentActionDto {

    public List<CaseUpdateDocumentDatesDto> dates;
    public List<CaseUpdateDocumentOptionsDto> options;
    public List<CaseUpdateReadConfirmationRequestDto> read_confirmations;
    public List<CaseUpdateDocumentSignatureDto> signatures;
    public List<CaseUpdateDocumentWitnessesDto> witnesses;
}
