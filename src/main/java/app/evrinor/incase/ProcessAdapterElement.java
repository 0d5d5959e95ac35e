/*
 * Turns a list of process elements into a vertical diagram of step cards and connector arrows for
 * a RecyclerView. Each element's item-type value picks both the layout and holder class in
 * onCreateViewHolder and the matching init method in onBindViewHolder. Step cards are drawn at
 * full opacity with a stage marker when their stage is "active", and dimmed otherwise. Each card's
 * Step is stored in its holder so that clicks report that step to the listener. Once a Room
 * process is attached through the two-argument addItems, binding also marks that process's synced,
 * active, unread steps as read, both on the server and in Room.
 */
package app.evrinor.incase;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.apimodel.Processes.ProcessElement;
import app.evrinor.incase.apimodel.Processes.Step;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.Steps;
import app.evrinor.incase.utilities.DateUtils;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Provide views to RecyclerView with the process elements.
 */

public class ProcessAdapterElement extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Name of the drawable used when a step has no icon code; like any icon code, it is resolved
     * by name at bind time.
     */
    private static final String DEFAULT_ICON = "document";

    /**
     * Rows to display, one element per row. addItems replaces the list instead of merging into it.
     * getItemCount treats null as empty, but getItemViewType and the init methods index it
     * directly.
     */
    private List<ProcessElement> processElementList;
    //This item is from Room Database (only to add READ DATE).
    private app.evrinor.incase.roommodel.Process process;
    private List<Steps> syncStepsList;
    /**
     * Set once the first batch of read-date requests has started. Nothing in this class clears it,
     * so later binds by the same adapter send no more requests, even if new unread steps appear.
     */
    private boolean areNotReadStepsChecked = false;

    //Interface to handle onClick event.
    private RecyclerViewClickListener listener;
    /**
     * Used for the Room database, the preference file and looking up drawables by name. The
     * fragment passes the application context.
     */
    private Context context;

    /**
     * The process stays null until the two-argument addItems runs, so binding marks nothing as
     * read before then.
     */
    public ProcessAdapterElement(List<ProcessElement> processElementList, RecyclerViewClickListener listener, Context context) {
        this.processElementList = processElementList;
        this.listener = listener;
        this.context = context;
    }

    /**
     * viewType is the item-type value returned by getItemViewType. 1 and 2 are one- and two-step
     * cards, 3 is a single arrow, 4 to 8 share the two-arrow layout and differ only at bind time,
     * and 9 and 10 are branch cards. Any other value gets the header/footer layout. A new type
     * needs matching cases here and in onBindViewHolder, because the casts there assume the holder
     * class built here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View v;
        switch (viewType){
            case 1:
                //its a singleItem
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.process_item_single, parent, false);
                holder = new ProcessItemSingleViewHolder(v, listener);
                break;
            case 2:
                //its a doubleItem
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.process_item_double, parent, false);
                holder = new ProcessItemDoubleViewHolder(v, listener);
                break;
            case 3:
                //its a RebuildArrow
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.process_arrow_single, parent, false);
                holder = new ProcessArrowSingleViewHolder(v);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                //its a BranchArrow
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.process_arrow_double, parent, false);
                holder = new ProcessArrowDoubleViewHolder(v);
                break;
            case 9:
                //its a BranchItemLeft
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.process_item_left, parent, false);
                holder = new ProcessItemLeftViewHolder(v, listener);
                break;
            case 10:
                //its a BranchItemRight
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.process_item_right, parent, false);
                holder = new ProcessItemRightViewHolder(v, listener);
                break;
            default:
                //if the viewType is 0 or any other init it as the default title Layout
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.process_header_footer_layout, parent, false);
                holder = new ProcessHeaderFooterViewHolder(v);
                break;
        }
        return holder;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the one it was created with, so each cast below matches the
        // class that onCreateViewHolder chose for that number.
        switch (holder.getItemViewType()){

            case 1:
                //its a SingleItem
                initItemSingleLayout((ProcessItemSingleViewHolder)holder, position);
                break;

            case 2:
                //its a DoubleItem
                initItemDoubleLayout((ProcessItemDoubleViewHolder)holder, position);
                break;

            case 3:
                //its a RebuildArrow
                initArrowSingleLayout((ProcessArrowSingleViewHolder)holder);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                //its a BranchArrow
                initArrowDoubleLayout((ProcessArrowDoubleViewHolder)holder, holder.getItemViewType());
                break;

            case 9:
                //its a BranchItemLeft
                initItemLeftLayout((ProcessItemLeftViewHolder) holder, position);
                break;

            case 10:
                //its a BranchItemRight
                initItemRightLayout((ProcessItemRightViewHolder) holder, position);
                break;

            default:
                //if the viewType is 0 or any other init it as the default title Layout
                initTitleOrFooter((ProcessHeaderFooterViewHolder)holder, position);
                break;
        }

        // Read marking runs after the visual binding, on a new single-thread executor, because
        // Room does not allow queries on the main thread.
        AppDatabase db = AppDatabase.getDatabase(context);
        ExecutorService bindExecutor = Executors.newSingleThreadExecutor();
        bindExecutor.execute(() -> {
            // Taken once per bind, so the server request and the local update use the same instant
            // for every step in the batch.
            final Date timeNow = new Date();
            if (process != null) {
                //All steps which are sync, active and not yet read are marked as READ.
                List<Steps> unreadSteps = db.processDao().getAllSyncActiveButNotReadSteps(process.getId());
                if (!areNotReadStepsChecked && unreadSteps != null && !unreadSteps.isEmpty()) {

                    // Set before any request is sent, so binds of later rows skip the batch.
                    areNotReadStepsChecked = true;
                    // Login token from the app's private preference file. A client authorized with
                    // it is requested for each step.
                    String token = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULT!!!");

                    for (Steps step : unreadSteps) {

                        long processId = process.getId();
                        JsonObject body = new JsonObject();
                        // The server receives the read time as an ISO-8601 UTC string built by
                        // DateUtils.
                        body.addProperty("read_at", DateUtils.toISO8601UTC(timeNow));
                        // One PATCH is sent per unread step. Each is enqueued rather than
                        // executed, so responses arrive later and in any order.
                        IncaseApiClient.getAuthorizedInstance(token, false).getCaseProcessApi().patchProcessStep(processId, step.getId(), body).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    // Room is updated only after the server accepts the change.
                                    // The update runs on its own executor because Retrofit
                                    // callbacks on Android arrive on the main thread.
                                    Executors.newSingleThreadExecutor().execute(() -> db.processDao().updateReadAtForProcessStep(step.getId(), timeNow));
                                } else {
                                    // On an error status, the server's error body is logged.
                                    // Reading the body can throw IOException, which is reported
                                    // through Timber.
                                    try {
                                        if (response.errorBody() != null) {
                                            Log.d("PROCESS_DEBUG", response.errorBody().string());
                                        }
                                    } catch (IOException e) {
                                        Timber.e(e);
                                    }

                                }
                            }

                            // Network failures do nothing, so the step stays unread in Room.
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        });
        // shutdown does not cancel the queued task. It only lets the executor's thread end once
        // that task finishes.
        bindExecutor.shutdown();
    }

    @Override
    public int getItemCount() {
        return (processElementList == null) ? 0 : processElementList.size();
    }

    @Override
    public int getItemViewType(int position){
        // Returns the numeric value of the element's item type. onCreateViewHolder and
        // onBindViewHolder both rely on this numbering.
        return processElementList.get(position).getProcessItemType().getValue();
    }

    /**
     * Replaces only the element list. Any process attached earlier stays attached.
     * notifyDataSetChanged rebinds every row.
     */
    public void addItems(List<ProcessElement> processElementList){

        this.processElementList = processElementList;
        notifyDataSetChanged();

    }

    /**
     * Also attaches the Room process whose id drives read marking in onBindViewHolder.
     */
    public void addItems(app.evrinor.incase.roommodel.Process process, List<ProcessElement> processElementList) {
        this.process = process;
        this.processElementList = processElementList;
        notifyDataSetChanged();
    }

    /**
     * Holder for a one-step row. stepSingle is set on each bind and read at click time, so a
     * recycled holder reports the step it currently shows.
     */
    static class ProcessItemSingleViewHolder extends RecyclerView.ViewHolder{

        private TextView textViewSingleItem;
        private ImageView imageViewSingleItem;
        private LinearLayout buttonItemSingle;
        private ImageView imageViewSingleStage;
        private Step stepSingle;

        ProcessItemSingleViewHolder(View itemView, RecyclerViewClickListener listener){
            super(itemView);

            textViewSingleItem = itemView.findViewById(R.id.text_process_single_item);
            imageViewSingleItem =  itemView.findViewById(R.id.image_process_single_item);
            buttonItemSingle = itemView.findViewById(R.id.button_process_item_single);
            imageViewSingleStage = itemView.findViewById(R.id.process_step_image_stage);

            // The listener is attached once per holder and reads stepSingle only when the click
            // happens.
            buttonItemSingle.setOnClickListener(view -> {

                if (listener != null){
                    listener.onItemClick(itemView, stepSingle);
                }

            });
        }
    }

    /**
     * Holder for two side-by-side steps. Each half has its own click target and reports its own
     * stored step.
     */
    static class ProcessItemDoubleViewHolder extends RecyclerView.ViewHolder{

        private TextView textViewItemLeft;
        private TextView textViewItemRight;
        private ImageView imageViewItemLeft;
        private ImageView imageViewItemRight;
        private LinearLayout buttonItemDoubleLeft;
        private LinearLayout buttonItemDoubleRight;
        private ImageView imageViewDoubleStageLeft;
        private ImageView imageViewDoubleStageRight;
        private Step stepLeft, stepRight;

        ProcessItemDoubleViewHolder(View itemView, RecyclerViewClickListener listener){
            super(itemView);

            textViewItemLeft = itemView.findViewById(R.id.text_process_double_item_left);
            textViewItemRight = itemView.findViewById(R.id.text_process_double_item_right);
            imageViewItemLeft =  itemView.findViewById(R.id.image_process_double_item_left);
            imageViewItemRight =  itemView.findViewById(R.id.image_process_double_item_right);
            buttonItemDoubleLeft = itemView.findViewById(R.id.button_process_item_double_left);
            buttonItemDoubleRight = itemView.findViewById(R.id.button_process_item_double_right);
            imageViewDoubleStageLeft = itemView.findViewById(R.id.process_step_image_stage_left);
            imageViewDoubleStageRight = itemView.findViewById(R.id.process_step_image_stage_right);

            buttonItemDoubleLeft.setOnClickListener(view -> {

                if (listener != null){
                    listener.onItemClick(itemView, stepLeft);
                }

            });

            buttonItemDoubleRight.setOnClickListener(view -> {

                if (listener != null){
                    listener.onItemClick(itemView, stepRight);
                }

            });
        }
    }

    /**
     * Holder for the single connector arrow, tinted with the dark shadow color in MULTIPLY mode
     * when created. Binding only swaps the image.
     */
    static class ProcessArrowSingleViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageViewArrowSingle;

        ProcessArrowSingleViewHolder(View itemView){
            super(itemView);

            imageViewArrowSingle =  itemView.findViewById(R.id.image_process_single_item);
            imageViewArrowSingle.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.item_dark_shadow), PorterDuff.Mode.MULTIPLY);
            imageViewArrowSingle.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.item_dark_shadow), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Holder for the two-column connector. Both images are tinted once when created; binding
     * chooses which arrow or line each side shows.
     */
    static class ProcessArrowDoubleViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageViewArrowLeft;
        private ImageView imageViewArrowRight;

        ProcessArrowDoubleViewHolder(View itemView){
            super(itemView);

            imageViewArrowLeft =  itemView.findViewById(R.id.image_process_arrow_double_left);
            imageViewArrowRight =  itemView.findViewById(R.id.image_process_arrow_double_right);
            imageViewArrowLeft.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.item_dark_shadow), PorterDuff.Mode.MULTIPLY);
            imageViewArrowRight.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.item_dark_shadow), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Holder for a card in the left column of a branch. Its connector image is tinted when
     * created, and a click reports stepLeft.
     */
    static class ProcessItemLeftViewHolder extends RecyclerView.ViewHolder{

        private TextView textViewItemLeft;
        private ImageView imageViewItemLeft;
        private ImageView imageViewLineRight;
        private LinearLayout buttonItemRight;
        private ImageView imageViewItemLeftStage;
        private Step stepLeft;

        ProcessItemLeftViewHolder(View itemView, RecyclerViewClickListener listener){
            super(itemView);

            textViewItemLeft = itemView.findViewById(R.id.text_process_item_left);
            imageViewItemLeft =  itemView.findViewById(R.id.image_process_item_left);
            imageViewLineRight =  itemView.findViewById(R.id.image_process_arrow_right);
            buttonItemRight = itemView.findViewById(R.id.button_process_item_left);
            imageViewItemLeftStage = itemView.findViewById(R.id.image_process_item_left_stage);
            imageViewLineRight.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.item_dark_shadow), PorterDuff.Mode.MULTIPLY);

            buttonItemRight.setOnClickListener(view -> {

                if (listener != null){
                    listener.onItemClick(itemView, stepLeft);
                }
            });
        }
    }

    /**
     * Holder for a card in the right column of a branch. Its connector comes from the
     * image_process_arrow_left view, and a click reports stepRight.
     */
    static class ProcessItemRightViewHolder extends RecyclerView.ViewHolder{

        private TextView textViewItemRight;
        private ImageView imageViewItemRight;
        private ImageView imageViewLineRight;
        private LinearLayout buttonItemRight;
        private ImageView imageViewItemRightStage;
        private Step stepRight;

        ProcessItemRightViewHolder(View itemView, RecyclerViewClickListener listener){
            super(itemView);

            textViewItemRight = itemView.findViewById(R.id.text_process_item_right);
            imageViewItemRight =  itemView.findViewById(R.id.image_process_item_right);
            imageViewLineRight =  itemView.findViewById(R.id.image_process_arrow_left);
            buttonItemRight = itemView.findViewById(R.id.button_process_item_right);
            imageViewItemRightStage = itemView.findViewById(R.id.image_process_item_right_stage);
            imageViewLineRight.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.item_dark_shadow), PorterDuff.Mode.MULTIPLY);


            buttonItemRight.setOnClickListener(view -> {

                if (listener != null){
                    listener.onItemClick(itemView, stepRight);
                }

            });
        }
    }

    /**
     * Holder for both the header and footer rows, which differ only in the text bound to them.
     */
    static class ProcessHeaderFooterViewHolder extends RecyclerView.ViewHolder{

        private TextView titleTextView;

        ProcessHeaderFooterViewHolder(View itemView){
            super(itemView);

            titleTextView = itemView.findViewById(R.id.process_title);
        }
    }

    /**
     * Binds the element's first step. This needs at least one step with a non-null stage, or the
     * calls throw. The "active" stage shows the stage marker at alpha 1; any other stage hides the
     * marker and sets alpha 0.5 on both icon and text.
     */
    private void initItemSingleLayout(ProcessItemSingleViewHolder holder, int position) {

        holder.stepSingle = processElementList.get(position).getProcessSteps().get(0);
        holder.textViewSingleItem.setText(processElementList.get(position).getProcessSteps().get(0).getName());

        if (processElementList.get(position).getProcessSteps().get(0).getStage().equals("active")) {
            holder.imageViewSingleStage.setVisibility(View.VISIBLE);

            holder.imageViewSingleItem.setAlpha(1f);
            holder.textViewSingleItem.setAlpha(1f);
        }
        else {
            holder.imageViewSingleStage.setVisibility(View.GONE);

            holder.imageViewSingleItem.setAlpha(.5f);
            holder.textViewSingleItem.setAlpha(.5f);
        }

        // The icon falls back to "document" when getIcon_code returns null. For example, a step
        // with no icon code shows the drawable named document.
        String iconName = DEFAULT_ICON;
        if (holder.stepSingle.getIcon_code() != null) iconName = holder.stepSingle.getIcon_code();
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        int drawableId = context.getResources().getIdentifier(iconName, "drawable", context.getApplicationContext().getPackageName());
        holder.imageViewSingleItem.setImageResource(drawableId);
    }

    /**
     * Binds the element's first step to the left half and its second step to the right half. The
     * element must therefore hold at least two steps.
     */
    private void initItemDoubleLayout(ProcessItemDoubleViewHolder holder, int position) {

        //Initialization of left item.
        holder.stepLeft = processElementList.get(position).getProcessSteps().get(0);
        holder.textViewItemLeft.setText(processElementList.get(position).getProcessSteps().get(0).getName());

        if (processElementList.get(position).getProcessSteps().get(0).getStage().equals("active")){
            holder.imageViewDoubleStageLeft.setVisibility(View.VISIBLE);

            holder.imageViewItemLeft.setAlpha(1f);
            holder.textViewItemLeft.setAlpha(1f);
        }
        else {
            holder.imageViewDoubleStageLeft.setVisibility(View.GONE);

            holder.imageViewItemLeft.setAlpha(.5f);
            holder.textViewItemLeft.setAlpha(.5f);
        }

        String iconName = DEFAULT_ICON;
        if (holder.stepLeft.getIcon_code() != null) iconName = holder.stepLeft.getIcon_code();
        int drawableId = context.getResources().getIdentifier(iconName, "drawable", context.getApplicationContext().getPackageName());
        holder.imageViewItemLeft.setImageResource(drawableId);

        //Initialization of right item.
        holder.stepRight = processElementList.get(position).getProcessSteps().get(1);
        holder.textViewItemRight.setText(processElementList.get(position).getProcessSteps().get(1).getName());

        if (processElementList.get(position).getProcessSteps().get(1).getStage().equals("active")) {
            holder.imageViewDoubleStageRight.setVisibility(View.VISIBLE);

            holder.imageViewItemRight.setAlpha(1f);
            holder.textViewItemRight.setAlpha(1f);
        }
        else {
            holder.imageViewDoubleStageRight.setVisibility(View.GONE);

            holder.imageViewItemRight.setAlpha(.5f);
            holder.textViewItemRight.setAlpha(.5f);
        }

        iconName = DEFAULT_ICON;
        if (holder.stepRight.getIcon_code() != null) iconName = holder.stepRight.getIcon_code();
        drawableId = context.getResources().getIdentifier(iconName, "drawable", context.getApplicationContext().getPackageName());
        holder.imageViewItemRight.setImageResource(drawableId);
    }

    /**
     * A left-branch element carries its step at index 0.
     */
    private void initItemLeftLayout(ProcessItemLeftViewHolder holder, int position) {

        holder.stepLeft = processElementList.get(position).getProcessSteps().get(0);
        holder.textViewItemLeft.setText(processElementList.get(position).getProcessSteps().get(0).getName());

        if (processElementList.get(position).getProcessSteps().get(0).getStage().equals("active")) {
            holder.imageViewItemLeftStage.setVisibility(View.VISIBLE);

            holder.imageViewItemLeft.setAlpha(1f);
            holder.textViewItemLeft.setAlpha(1f);
        }
        else {
            holder.imageViewItemLeftStage.setVisibility(View.GONE);

            holder.imageViewItemLeft.setAlpha(.5f);
            holder.textViewItemLeft.setAlpha(.5f);
        }

        String iconName = DEFAULT_ICON;
        if (holder.stepLeft.getIcon_code() != null) iconName = holder.stepLeft.getIcon_code();
        int drawableId = context.getResources().getIdentifier(iconName, "drawable", context.getApplicationContext().getPackageName());
        holder.imageViewItemLeft.setImageResource(drawableId);
    }

    /**
     * A right-branch element also carries its step at index 0, since each branch card is a
     * separate element.
     */
    private void initItemRightLayout(ProcessItemRightViewHolder holder, int position) {
        holder.stepRight = processElementList.get(position).getProcessSteps().get(0);
        holder.textViewItemRight.setText(processElementList.get(position).getProcessSteps().get(0).getName());

        if (processElementList.get(position).getProcessSteps().get(0).getStage().equals("active")) {
            holder.imageViewItemRightStage.setVisibility(View.VISIBLE);

            holder.imageViewItemRight.setAlpha(1f);
            holder.textViewItemRight.setAlpha(1f);
        }
        else {
            holder.imageViewItemRightStage.setVisibility(View.GONE);

            holder.imageViewItemRight.setAlpha(.5f);
            holder.textViewItemRight.setAlpha(.5f);
        }

        String iconName = DEFAULT_ICON;
        if (holder.stepRight.getIcon_code() != null) iconName = holder.stepRight.getIcon_code();
        int drawableId = context.getResources().getIdentifier(iconName, "drawable", context.getApplicationContext().getPackageName());
        holder.imageViewItemRight.setImageResource(drawableId);
    }

    private void initArrowSingleLayout(ProcessArrowSingleViewHolder holder) {
        // Every single-arrow row shows the same downward arrow.
        holder.imageViewArrowSingle.setImageResource(R.drawable.arrow_down);
    }

    /**
     * Picks each side's image from the type. For example, 5 gives arrows slanting to the left and
     * right, 6 gives two down arrows, 7 gives a left down arrow with a right line, and 8 the
     * reverse. Type 4 matches no case, so its images come from the layout or, for a recycled
     * holder, from its previous bind.
     */
    private void initArrowDoubleLayout(ProcessArrowDoubleViewHolder holder, int holderItemViewType) {
        switch (holderItemViewType){
            case 5:
                holder.imageViewArrowLeft.setImageResource(R.drawable.arrow_down_left);
                holder.imageViewArrowRight.setImageResource(R.drawable.arrow_down_right);
                break;
            case 6:
                holder.imageViewArrowLeft.setImageResource(R.drawable.arrow_down);
                holder.imageViewArrowRight.setImageResource(R.drawable.arrow_down);
                break;
            case 7:
                holder.imageViewArrowLeft.setImageResource(R.drawable.arrow_down);
                holder.imageViewArrowRight.setImageResource(R.drawable.line);
                break;
            case 8:
                holder.imageViewArrowLeft.setImageResource(R.drawable.line);
                holder.imageViewArrowRight.setImageResource(R.drawable.arrow_down);
                break;
            default:
                break;
        }
    }

    private void initTitleOrFooter(ProcessHeaderFooterViewHolder holder, int position) {
        // Both header and footer rows show an empty title, whatever their position.
        holder.titleTextView.setText("");
    }
}
