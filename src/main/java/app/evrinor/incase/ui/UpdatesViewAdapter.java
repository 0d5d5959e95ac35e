/*
 * Lists case updates with one footer row after the last update. Each update row shows its HTML
 * summary with tappable links, a bold title and an unread border while unread, a relative creation
 * time, and an icon chosen by update type. Document updates need a database count to choose
 * between the document and the letter icon. Tapping a row opens MessageActivity and, on the first
 * tap, marks the update read in memory, in the local database and on the server.
 */
package app.evrinor.incase.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.MessageActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.UpdatesFragment;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.CaseUpdatesApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.SimpleColloquialTimeFormatting;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class UpdatesViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null after construction; setUpdates assigns the given list after reversing it in
     * place.
     */
    List<CaseUpdate> updates;

    /**
     * View type of the footer; normal rows use the default type from super.getItemViewType, which
     * is 0.
     */
    private static final int FOOTER_VIEW = -1;

    /**
     * Written on a worker thread while a document update is bound, and read after that thread
     * finishes.
     */
    private long requiredSignatureNumber = 0;

    public static final String TAG = UpdatesViewAdapter.class.getSimpleName();

    private UpdatesFragment updatesFragment;
    private Context context;

    public UpdatesViewAdapter(UpdatesFragment updatesFragment, List<CaseUpdate> updates, Context context) {

        this.context = context;
        this.updatesFragment = updatesFragment;
        if (updates == null) {
            this.updates = new ArrayList<>();
        } else {
            this.updates = updates;
        }

        // Stable ids let RecyclerView keep rows matched to updates across changes; getItemId
        // supplies them.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The footer position equals updates.size(), so it falls through to the default id, NO_ID.
        if (updates != null && updates.size() > 0 && position < updates.size()) {
            return updates.get(position).getId();
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.todo_updates_footer, parent, false);
            return new FooterViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.updates_list_item, parent, false);
        return new UpdatesViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last update; for example, 4 updates put it at position 4.
        if (position == updates.size()) {
            return FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UpdatesViewHolder) {
            // bind the list view
            UpdatesViewHolder viewHolder = (UpdatesViewHolder) holder;

            CaseUpdate model = getListOfCaseUpdates().get(position);

            String message = model.getSummary();
            // Html.fromHtml treats raw newlines as whitespace, so they are turned into line breaks
            // first.
            message = message.replace("\n", "<br />");
            viewHolder.summary.setText(Html.fromHtml(message));
            // The custom touch listener makes links inside the summary clickable.
            viewHolder.summary.setOnTouchListener(getListener());

            viewHolder.title.setText(model.getTitle());

            if (updates.get(position).getRead_at() == null) {
                viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                viewHolder.title.setTypeface(Typeface.DEFAULT);
            }

            SimpleColloquialTimeFormatting simpleColloquialTimeFormatting = new SimpleColloquialTimeFormatting(holder.itemView.getContext());
            viewHolder.createdAt.setText(simpleColloquialTimeFormatting.niceTimeSince(model.getCreated_at()));

            switch (model.getType()) {
                case "questionnaire":
                    viewHolder.itemIcon.setImageResource(R.drawable.item_questionnaire);
                    break;
                case "document":
                    // Document updates need a database query to tell a document that needs
                    // signatures from a plain letter.
                    AppDatabase appDatabase = AppDatabase.getDatabase(updatesFragment.getActivity().getApplicationContext());
                    ExecutorService executorService = Executors.newSingleThreadExecutor();

                    executorService.execute(() -> {
                        requiredSignatureNumber = appDatabase
                                .documentDao()
                                .countRequiredSignaturesNumberForUpdate(model.getId());
                    });

                    executorService.shutdown();

                    try {
                        // The bind thread waits, so requiredSignatureNumber belongs to this update
                        // before the icon is chosen.
                        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }

                    // Example: a count of 0 shows the letter icon, and any count above 0 shows the
                    // document icon.
                    if (requiredSignatureNumber > 0) {
                        viewHolder.itemIcon.setImageResource(R.drawable.item_document);
                    } else {
                        viewHolder.itemIcon.setImageResource(R.drawable.item_letter);
                    }

                    break;
                case "message":
                    viewHolder.itemIcon.setImageResource(R.drawable.item_message);
                    break;
                case "videocall":
                    viewHolder.itemIcon.setImageResource(R.drawable.speaker_call);
                    break;
                // Unknown types fall back to the message icon.
                default:
                    viewHolder.itemIcon.setImageResource(R.drawable.item_message);
            }

            if (model.getRead_at() == null) {
                viewHolder.actioned.setImageResource(R.drawable.unread_update_item_left_border);
            } else {
                viewHolder.actioned.setImageResource(R.drawable.read_update_item_left_border);
            }

            holder.itemView.setOnClickListener(v -> {
                Log.d(TAG, "onClick in viewAdapter: " + position);

                Intent intent = new Intent(updatesFragment.getContext(), MessageActivity.class);
                // The extras are read from the list at the position given when the row was bound.
                intent.putExtra("MESSAGE_ID", updates.get(position).getId());
                intent.putExtra("MESSAGE_TYPE", updates.get(position).getType());
                intent.putExtra("SHOW_MESSAGE_ACTIONS", false);
                updatesFragment.getContext().startActivity(intent);

                Date date = new Date();

                JsonObject updateJson = new JsonObject();

                // Mark an unread update as read
                if (model.getRead_at() == null) {



                    if (model.getType().equals("message")) {
                        updateJson.addProperty("read_at", DateUtils.toISO8601UTC(date));
                        updateJson.addProperty("todo", 0);
                    } else {
                        updateJson.addProperty("read_at", DateUtils.toISO8601UTC(date));
                    }



                    SharedPreferences pref = updatesFragment.getActivity().getApplicationContext().getSharedPreferences(updatesFragment.getActivity().getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    String authToken = pref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

                    IncaseApiClient client;

                    client = IncaseApiClient.getAuthorizedInstance(authToken, false);

                    CaseUpdatesApi updatesApi = client.getCaseUpdatesApi();


                    // Setting the date on the model first means a later tap on this row skips the
                    // marking, even before the database write finishes.
                    model.setRead_at(date);

                    AppDatabase database = AppDatabase.getDatabase(updatesFragment.getActivity().getApplicationContext());

                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    // The database write is not awaited; the server call below is sent without
                    // waiting for it.
                    executorService.execute(() -> {
                        database
                                .updateDao()
                                .updateReadAt(date.getTime(), model.getId());
                    });

                    // updated_at uses the same moment as read_at.
                    updateJson.addProperty("updated_at", DateUtils.toISO8601UTC(date));

                    Call<ResponseBody> bodyCall = updatesApi.updateCaseUpdate(model.getId(), updateJson);

                    // The server result does not affect local state, since the read date is
                    // already stored locally.
                    bodyCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            response.isSuccessful();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                }
            });
        } else {
            // Footer rows have nothing to bind.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        }
    }

    /**
     * Finds the ClickableSpan under the touch and handles it directly, so links work, while
     * touches elsewhere return false and reach the row's click listener.
     */
    private View.OnTouchListener getListener() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                Object text = widget.getText();

                // getSpans needs a Spannable, so the text is wrapped in one.
                text = Spannable.Factory.getInstance().newSpannable((CharSequence) text);

                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Touch coordinates are made relative to the text area, with padding removed
                    // and scroll added, before they are mapped to a line and a character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = ((Spannable) text).getSpans(off, off, ClickableSpan.class);

                    // A down event on a link is consumed so the matching up event arrives, and the
                    // link fires only on up.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        return true;
                    }
                }

                return false;
            }
        };
    }



    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows the footer.
        return updates.size() + 1;
    }

    public List<CaseUpdate> getListOfCaseUpdates() {
        return this.updates;
    }

    public void setUpdates(List<CaseUpdate> caseUpdates) {
        // Reverses the caller's list in place, so the caller also sees the new order, and keeps
        // that same list object.
        Collections.reverse(caseUpdates);
        this.updates = caseUpdates;
    }

    public interface OnItemSelected {
        void itemSelected(int position);
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View view) {
            super(view);
        }
    }

}
