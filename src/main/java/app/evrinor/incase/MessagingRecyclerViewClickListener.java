/*
 * Callback for attachment clicks, passing the clicked view and a long id.
 */
package app.evrinor.incase;

import android.view.View;

public interface MessagingRecyclerViewClickListener {
    void onAttachmentClick(View v, long id);
}
