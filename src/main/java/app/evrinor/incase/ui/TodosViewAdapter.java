package app.evrinor.incase.ui;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.MessageActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.TodosFragment;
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

public class TodosViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "TodosViewAdapter";

    /**
     * The negative view types cannot clash with the zero default returned for other rows.
     */
    private static final int FOOTER_VIEW = -1;
    private static final int VIDEO_CALL_VIEW = -10;

    private Context context;

    private List<CaseUpdate> todos; //List of all todos in database
    private long requiredSignatureNumber;

    private TodosFragment todosFragment;


    /* VIEW HOLDERS
    */

    /*
     * Holds views in layout for RecyclerView
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
            //Footer has nothing in it
        }
    }

    public TodosViewAdapter(TodosFragment todosFragment, List<CaseUpdate> todos, Context context) {
        this.context = context;
        this.todosFragment = todosFragment;
        // A null list becomes empty so that item count and view type still work and the footer
        // still shows.
        if (todos == null) {
            this.todos = new ArrayList<>();
        } else {
            this.todos = todos;
        }
        // Stable ids let RecyclerView track rows by update id, so getItemId must return the same
        // id for a given update.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Null checks
        if (this.todos == null || this.todos.size() <= 0 || position >= this.todos.size()){
            // The footer position has no update, so it falls back to the default id.
            return super.getItemId(position);
        }
        return this.todos.get(position).getId();
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the footer type gets the footer layout; the video call type gets the normal row
        // layout too.
        if (viewType == FOOTER_VIEW) {   // Footer view is added as the last item in the list
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.todo_updates_footer, parent, false);
            return new TodosViewAdapter.FooterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.updates_list_item, parent, false);
            return new TodosViewHolder(itemView);
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at
     * the given position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */

    @Override
    @SuppressWarnings("CheckResult")
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TodosViewHolder) { //todo view holders
            TodosViewHolder holderNormal = (TodosViewHolder) holder;
            final CaseUpdate update = getListOfCaseTodos().get(position);
            //HTML text
            String summary = update.getSummary();
            // Newlines become breaks because Html.fromHtml treats a plain newline as whitespace.
            summary = summary.replace("\n", "<br />");
            holderNormal.summary.setText(Html.fromHtml(summary));
            holderNormal.summary.setOnTouchListener(getListener());

            holderNormal.title.setText(update.getTitle());

            //Indicate unread items by bold font
            if (todos.get(position).getRead_at() == null) { // Unread todos have bold titles
                holderNormal.title.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holderNormal.title.setTypeface(Typeface.DEFAULT);
            }

            switch (update.getType()) {
                case "message":
                    holderNormal.itemIcon.setImageResource(R.drawable.item_message);
                    break;
                case "questionnaire":
                    holderNormal.itemIcon.setImageResource(R.drawable.item_questionnaire);
                    break;
                case "videocall":
                    holderNormal.itemIcon.setImageResource(R.drawable.speaker_call);
                    break;
                case "document":
                    //Set the todo icon image as per whether document needs signature or is a letter for information
                    AppDatabase database = AppDatabase.getDatabase(todosFragment.getActivity().getApplicationContext());
                    // The count is read on a worker thread and the bind waits for it to finish, so
                    // the binding thread blocks until the query returns.
                    final ExecutorService service = Executors.newSingleThreadExecutor();
                    service.execute(() -> {
                        requiredSignatureNumber = database.documentDao().countRequiredSignaturesNumberForUpdate(update.getId());
                    });

                    service.shutdown();
                    try {
                        service.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }

                    // A positive count shows the document icon and zero shows the letter icon;
                    // after an interrupt the value left from an earlier bind is used.
                    if (requiredSignatureNumber > 0) {
                        holderNormal.itemIcon.setImageResource(R.drawable.item_document);
                    } else {
                        holderNormal.itemIcon.setImageResource(R.drawable.item_letter);
                    }
                    break;
                default:
                    holderNormal.itemIcon.setImageResource(R.drawable.item_message);
            }

            SimpleColloquialTimeFormatting simpleColloquialTimeFormatting = new SimpleColloquialTimeFormatting(holder.itemView.getContext());
            holderNormal.createdAt.setText(simpleColloquialTimeFormatting.niceTimeSince(update.getCreated_at()));

            if (update.getRead_at() == null) {
                holderNormal.actioned.setImageResource(R.drawable.unread_update_item_left_border);
            } else {
                holderNormal.actioned.setImageResource(R.drawable.read_update_item_left_border);
            }

            //Click action to go to MessageActivity
            holderNormal.itemView.setOnClickListener((view) -> {
                Log.d(TAG, "onClick in TodosViewAdapter: " + position);
                Intent i = new Intent(todosFragment.getContext(), MessageActivity.class);
                i.putExtra("MESSAGE_ID", todos.get(position).getId());
                i.putExtra("MESSAGE_TYPE", todos.get(position).getType());
                i.putExtra("SHOW_MESSAGE_ACTIONS", true);
                todosFragment.getContext().startActivity(i);

                Date currentTime = new Date();
                final JsonObject param = new JsonObject();

                // Mark an unread todo as read
                if (update.getRead_at() == null) {
                    if (update.getType().equals("message")) {
                        //Remove todo status (no other applicable values for message
                        param.addProperty("read_at", DateUtils.toISO8601UTC(currentTime));
                        param.addProperty("todo", 0);

                    } else {
                        param.addProperty("read_at", DateUtils.toISO8601UTC(currentTime));
                    }
                    SharedPreferences preferences = todosFragment.getActivity().getApplicationContext().getSharedPreferences(
                            todosFragment.getActivity().getApplicationContext().getString(R.string.preference_file_key),
                            Context.MODE_PRIVATE
                    );

                    CaseUpdatesApi api = IncaseApiClient.getAuthorizedInstance(
                            preferences.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!"), false
                    ).getCaseUpdatesApi();

                    //...and set read_at field in database
                    update.setRead_at(currentTime);
                    AppDatabase database1 = AppDatabase.getDatabase(
                            todosFragment.getActivity().getApplicationContext()
                    );

                    Executors.newSingleThreadExecutor().execute(() -> database1.updateDao().updateReadAt(currentTime.getTime(), update.getId()));

                    // The server gets the same timestamp for read_at and updated_at.
                    param.addProperty("updated_at", DateUtils.toISO8601UTC(currentTime));
                    api.updateCaseUpdate(update.getId(), param).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The response is not used
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Failures are ignored
                        }
                    });

                }
            });

        } else {    //Footer
            FooterViewHolder holderFooter = (FooterViewHolder) holder;
        }
    }

    /**
     * Forwards taps on links inside the summary to their spans while leaving other touches to the
     * row.
     */
    private View.OnTouchListener getListener() {
        return new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;

                TextView widget = (TextView) v;
                CharSequence text = widget.getText();

                Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // The touch point is turned into text layout coordinates by removing padding
                    // and adding scroll, so the offset lookup lands on the right character.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    // DOWN on a link is consumed so that UP reaches it, and only UP fires the
                    // click.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        ret = true;
                    }
                }
                return ret;
            }
        };
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */

    @Override
    public int getItemCount() { //+1 footer that is last, even if no items in list
        // With an empty list this still returns 1, for the footer alone.
        return todos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the index just after the last update.
        int footerPosition = todos.size();
        if (position == footerPosition) {
            return FOOTER_VIEW;
        } else {
            CaseUpdate update = todos.get(position);
            if (update.getType().equals("videocall")) {
                return VIDEO_CALL_VIEW;
            } else {
                return super.getItemViewType(position);
            }
        }
    }

    public List<CaseUpdate> getListOfCaseTodos() {
        return todos;
    }

    /**
     * The caller's list is reversed in place and kept, so the caller sees the new order, and
     * passing the same list twice undoes it. No change notification is sent here.
     */
    public void setUpdates(List<CaseUpdate> todos) {
        // Reverses the given list in place before storing it
        Collections.reverse(todos);
        this.todos = todos;
    }
}
