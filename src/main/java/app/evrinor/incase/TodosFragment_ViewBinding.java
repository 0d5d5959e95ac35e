package app.evrinor.incase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TodosFragment_ViewBinding implements Unbinder {
    private TodosFragment target;

    @UiThread
    public TodosFragment_ViewBinding(TodosFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.frv_updates_list, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_refresh_updates, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
        target.noDataImageView = Utils.findRequiredViewAsType(source, R.id.no_data_image_view, "field 'noDataImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TodosFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields marks the binding as used, so the fields are nulled
        // only once.
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;
        target.noDataImageView = null;
    }
}
