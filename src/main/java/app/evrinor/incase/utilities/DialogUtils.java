package app.evrinor.incase.utilities;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.evrinor.incase.R;

/**
 * Small dialogs shared by the screens.
 */
public class DialogUtils {

    /**
     * Shows a spinner with the message and returns the dialog; the caller dismisses it. Back does
     * not close it, so a request in flight keeps its dialog.
     */
    public static Dialog setProgressDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.dialog_progress)
                .setCancelable(false)
                .create();
        // Shown first, because the dialog's views exist only after show.
        dialog.show();
        TextView messageView = dialog.findViewById(R.id.progress_dialog_message);
        // Null if the layout has no message view; the spinner then shows without text.
        if (messageView != null) {
            messageView.setText(message);
        }
        return dialog;
    }
}
