package app.evrinor.incase.ui.questiontypes;

/**
 * Callbacks for the result of sending attachments
 */
public interface SendAttachmentListener {
    /**
     * Called when the attachments were sent and the server accepted them.
     */
    void onSuccessfulResponse();

    void onException();

    /**
     * Called when there was an error uploading attachments
     */
    void onAttachmentsError();

    void onErrorResponse();
}
