/*
 * Callback for a tapped row, giving its view and its Step.
 */
package app.evrinor.incase;

import android.view.View;

import app.evrinor.incase.apimodel.Processes.Step;

public interface RecyclerViewClickListener {
    void onItemClick(View v, Step step);
}
