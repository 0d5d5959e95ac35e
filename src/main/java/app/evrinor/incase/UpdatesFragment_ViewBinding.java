/*
 * Assigns UpdatesFragment's six view fields from the inflated layout by id, and nulls them again
 * on unbind. It is created when the fragment calls ButterKnife.bind. Each findRequiredViewAsType
 * lookup throws, with the field name in its message, when the id is absent or the view has another
 * type. The target reference is cleared before the fields, so a second unbind finds it null and
 * throws IllegalStateException instead of running again.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpdatesFragment_ViewBinding implements Unbinder {
    private UpdatesFragment target;

    @UiThread
    public UpdatesFragment_ViewBinding(UpdatesFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.frv_updates_list, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_refresh_updates, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        // The two empty-state text views are bound here as well; UpdatesFragment overwrites their
        // text in onCreateView, so both must exist in the layout.
        target.emptyViewText = Utils.findRequiredViewAsType(source, R.id.empty_view_text, "field 'emptyViewText'", TextView.class);
        target.emptyViewText2 = Utils.findRequiredViewAsType(source, R.id.empty_view_text2, "field 'emptyViewText2'", TextView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
        target.noDataImageView = Utils.findRequiredViewAsType(source, R.id.no_data_image_view, "field 'noDataImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdatesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyViewText = null;
        target.emptyViewText2 = null;
        target.emptyView = null;
        target.noDataImageView = null;
    }
}
