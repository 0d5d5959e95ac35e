/*
 * Binds a list of Question records to summary rows in a RecyclerView, showing each question's
 * stored answer, a JSON string, as readable text and deciding whether the question counts as
 * completed. For each question row, onBindViewHolder first loads that row's Questionnaires record
 * into a shared field and blocks until a worker thread finishes, then initItemSingleLayout parses
 * the answer JSON and branches on the question type. Each branch builds the answer text by setting
 * or appending to one TextView, often through the add*Answers helpers, which report whether their
 * part was filled in. Unfilled cases go through setQuestionCompletedToFalse, which replaces the
 * text with a tap prompt chosen from the loaded questionnaire's completed_at. Completed rows get a
 * check icon and collapse to zero size unless showAllQuestions is set, and tapping a row forwards
 * it to the SummaryFragmentListener.
 */
package app.evrinor.incase;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.utilities.DateUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * View type 1 is a question row and every other type a header or footer row; questionnaire and
 * numberOfQuestionAttachment are overwritten during each bind, so their values belong to whichever
 * row was bound or counted last.
 */
public class QuestionnaireSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the row count and of every row's data; addItems swaps it wholesale, and
     * getItemCount treats null as an empty list.
     */
    private List<Question> questionList;
    /**
     * Receives each row tap together with the bound position, the RecyclerView and the
     * showAllQuestions flag.
     */
    private SummaryFragmentListener listener;
    private Context context;
    private static final String DEFAULT_ICON = "document";
    /**
     * Equals the view type getItemViewType returns for a position equal to the list size.
     */
    private static final int FOOTER_VIEW = -1;
    /**
     * Only held so it can be handed to listener.onItemClick on a row tap.
     */
    private RecyclerView summaryRecyclerView;
    /**
     * Set at the start of each question-row bind to the questionnaire of that row, then read by
     * setQuestionCompletedToFalse to pick the prompt and by two combined types to read its name;
     * null until a load has returned a record.
     */
    private Questionnaires questionnaire;
    /**
     * Written by the worker thread in getNumberOfQuestionAttachments and read back on the calling
     * thread once the worker has finished.
     */
    private long numberOfQuestionAttachment;
    /**
     * When false, completed rows are collapsed so only unfinished questions take space; when true
     * every row shows.
     */
    private boolean showAllQuestions;

    /**
     * Keeps the caller's list reference as given, so changes made to that list later show up at
     * the next bind or notify.
     */
    public QuestionnaireSummaryAdapter(List<Question> questionList, SummaryFragmentListener listener,
                                       Context context, RecyclerView summaryRecycleView, boolean showAllQuestions) {
        this.questionList = questionList;
        this.listener = listener;
        this.context = context;
        summaryRecyclerView = summaryRecycleView;
        this.showAllQuestions = showAllQuestions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Only view type 1 inflates the question layout; any other value, including -1 from
        // getItemViewType, inflates the header/footer layout, so the cast in onBindViewHolder
        // matches the holder built here.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questionnaire_summary_item, parent, false);
            return new QuestionSummaryItemViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.process_header_footer_layout, parent, false);
            return new ProcessHeaderFooterViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The same view type decides the holder class in onCreateViewHolder, so each cast below
        // matches the holder built for that type.
        if (holder.getItemViewType() == 1) {
            // Load the questionnaire of this question synchronously, the summary layout depends on it
            if (questionList != null && !questionList.isEmpty()) {
                // Foreign key from the question to its questionnaire, used to look up the record
                // that decides the prompt text and the questionnaire name checks.
                long id = questionList.get(position).getQuestionnairesId();
                AppDatabase db = AppDatabase.getDatabase(context);
                // A fresh single-thread executor per bind runs the query away from the calling
                // thread, while the caller still waits for it below, so the bind stays
                // synchronous.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> questionnaire = db.questionnairesDao().getSyncQuestionnaire(id));

                // shutdown lets the executor terminate after its one task; without it
                // awaitTermination would keep waiting on an idle executor.
                executor.shutdown();
                try {
                    // Long.MAX_VALUE nanoseconds is roughly 292 years, so this waits until the
                    // query finishes; an interrupt ends the wait and is swallowed, and binding
                    // goes on with questionnaire as it stands.
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                }
            }
            // Must run after the load above, because the prompt text and the TA6/TA7/TA10 checks
            // read the questionnaire field it sets.
            initItemSingleLayout((QuestionSummaryItemViewHolder) holder, position);

            // The lambda captures the position as bound now; after the list changes, a row only
            // reports its new position once it is rebound.
            holder.itemView.setOnClickListener(view -> listener.onItemClick(view, position, summaryRecyclerView, showAllQuestions));
        } else {
            // Header and footer rows carry no question data and are only given an empty title.
            initTitleOrFooter((ProcessHeaderFooterViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound until addItems supplies one.
        return questionList == null ? 0 : questionList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 only for a position equal to the list size and 1 for every position inside
        // the list; this reads questionList without a null check.
        return (position == questionList.size()) ? -1 : 1;
    }

    /**
     * Replaces the list reference rather than merging, and notifyDataSetChanged rebinds every
     * visible row against the new data.
     */
    public void addItems(List<Question> items) {
        questionList = items;
        notifyDataSetChanged();
    }

    /**
     * Fills one question row: sets the answer text and its background, the question text, the
     * status icon, the required label and the row's visibility. The completion flag comes from the
     * type branch below, and each unfilled case sets it to false through
     * setQuestionCompletedToFalse, which also writes the tap prompt. Helpers append onto
     * holder.answers in sequence, so the text of combined types depends on the order of their
     * calls.
     */
    private void initItemSingleLayout(QuestionSummaryItemViewHolder holder, int position) {
        boolean isQuestionCompleted;
        // Restores visibility first, because addInformationAnswer may have set a recycled holder's
        // answers view to INVISIBLE for another question.
        holder.answers.setVisibility(View.VISIBLE);
        // The stored value must parse as a JSON object; its "value" member holds the answer, and
        // some types also read top-level members such as "tags".
        JsonObject jsonObject = new JsonParser().parse(questionList.get(position).getValue()).getAsJsonObject();
        // A missing or null "value" skips the answer section entirely, and the row shows the tap
        // prompt.
        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())
        {
            // A value that is present but is a JSON primitive or array is not an answer object, so
            // only file uploads, whose answer lives in attachment records, can still count as
            // completed.
            if (!(jsonObject.get("value") instanceof JsonObject))
            {
                if(!questionList.get(position).getType().equals("fileupload"))
                {
                    isQuestionCompleted = setQuestionCompletedToFalse(holder);
                } else
                {
                    // Clears leftover text from a recycled holder before the attachment count is
                    // appended as the first line.
                    holder.answers.setText("");
                    // The count comes from the database, not from the JSON, so a file upload is
                    // completed as soon as one attachment record exists for this question id.
                    long numberOfAttachments = getNumberOfQuestionAttachments(questionList.get(position).getId());
                    if (numberOfAttachments > 0)
                    {
                        isQuestionCompleted = true;
                        addAttachmentsNumberToView(numberOfAttachments, holder, true);
                    } else
                    {
                        isQuestionCompleted = setQuestionCompletedToFalse(holder);
                    }
                }
            } else
            {
                // Each case decides completion from the fields that question type needs; the type
                // string must match exactly, and anything unmatched falls to default.
                switch (questionList.get(position).getType())
                {
                    // Information rows show a shortened copy of the text and count as completed
                    // only once "read_at" is set.
                    case "information":
                        isQuestionCompleted = true;
                        holder.answers.setText("");
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())
                        {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            if (jsonValueObject.has("information"))
                            {
                                // Appended as the first line, since the text was cleared just
                                // above; a JSON null "information" appends nothing yet still
                                // leaves the row completed unless read_at is missing.
                                addInformationAnswer(jsonValueObject, holder, true);
                                // The read timestamp, not the text, decides completion: the
                                // snippet stays visible, but a missing or null "read_at" turns the
                                // flag to false without writing a prompt.
                                if (!jsonValueObject.has("read_at") || jsonValueObject.get("read_at").isJsonNull())
                                {
                                    isQuestionCompleted = false;
                                }
                            }
                            else
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        }
                        else
                        {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Free text and nin share one layout: the "text" member is shown as is.
                    case "freetext":
                    case "nin":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            isQuestionCompleted = true;
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            // Only a missing or JSON-null text fails; an empty string still counts
                            // as completed and shows an empty answer.
                            if (jsonValueObject.has("text") && !jsonValueObject.get("text").isJsonNull()) {
                                holder.answers.setText(jsonValueObject.get("text").getAsString());
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else {
                                holder.answers.setText("");
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Same rule as a non-object file upload value: completion rests only on the
                    // stored attachment count for this question id.
                    case "fileupload": {
                        holder.answers.setText("");
                        long numberOfAttachments = getNumberOfQuestionAttachments(questionList.get(position).getId());
                        if (numberOfAttachments > 0) {
                            isQuestionCompleted = true;
                            addAttachmentsNumberToView(numberOfAttachments, holder, true);
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    }
                    // For id-check and sof-check nothing from the answer is shown; the row is
                    // completed only when "completed_at" is present and not null.
                    case "id-check":
                    case "sof-check":
                        holder.answers.setText("");
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())
                        {
                            isQuestionCompleted = true;
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            if (!jsonValueObject.has("completed_at") || jsonValueObject.get("completed_at").isJsonNull())
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else
                        {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // The check is completed when a radio choice other than the first is selected,
                    // or when "completed_at" is a non-blank string. Example: with the radio's
                    // first choice picked, addRadioAnswers returns 0 and a missing completed_at
                    // makes the row incomplete; picking the second choice returns 1 and completes
                    // it regardless.
                    case "nfc-check":
                        holder.answers.setText("");
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())
                        {
                            isQuestionCompleted = true;
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            // Stays -1 when there is no radio object or no "choices" in it, so
                            // only completed_at can complete the row then.
                            int radioToPosition = -1;
                            if (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))
                            {
                                radioToPosition = addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true);
                            }

                            if (radioToPosition <= 0 && (!jsonValueObject.has("completed_at") || jsonValueObject.get("completed_at").isJsonNull() || jsonValueObject.get("completed_at").getAsString().trim().isEmpty()))
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else
                        {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Lists the names of the selected choices, one per line, with no leading
                    // newline before the first.
                    case "multiselect":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            isQuestionCompleted = true;
                            // Every choice must carry "selected" and "name"; a choice counts as
                            // selected only when "selected" reads as the integer 1.
                            JsonArray jsonArray =  jsonObject.getAsJsonObject("value").getAsJsonArray("choices");
                            holder.answers.setText("");
                            int selectedCount = 0;
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject json = jsonArray.get(i).getAsJsonObject();
                                if (json.get("selected").getAsInt() == 1) {
                                    if (selectedCount == 0) {
                                        holder.answers.append(json.get("name").getAsString());
                                    } else {
                                        holder.answers.append("\n" + json.get("name").getAsString());
                                    }
                                    selectedCount++;
                                }
                            }
                            holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            // No selection replaces the text built so far with the tap prompt.
                            if(selectedCount == 0)
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        // Invalidating and refreshing the drawable state make the background
                        // change show on this pass.
                        holder.answers.invalidate();
                        holder.answers.refreshDrawableState();
                        break;
                    // Money needs both currency and amount to be non-null and non-blank; it then
                    // shows two labelled lines, currency first.
                    case "money":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            if (jsonValueObject.has("currency") && !jsonValueObject.get("currency").isJsonNull() && jsonValueObject.has("amount") && !jsonValueObject.get("amount").isJsonNull()
                                    && !jsonValueObject.get("currency").getAsString().trim().isEmpty() && !jsonValueObject.get("amount").getAsString().trim().isEmpty()) {
                                isQuestionCompleted = true;
                                holder.answers.setText("");
                                holder.answers.append(context.getResources().getString(R.string.question_money_currency_text) + ": " + jsonValueObject.get("currency").getAsString());
                                holder.answers.append("\n" + context.getResources().getString(R.string.question_money_amount_text) + ": " + jsonValueObject.get("amount").getAsString());
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // A radio answer shows the names of all selected choices joined with no
                    // separator; usually one, but two selected would run together.
                    case "radio":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonArray jsonArray =  jsonObject.getAsJsonObject("value").getAsJsonArray("choices");
                            isQuestionCompleted = true;
                            holder.answers.setText("");
                            int selectedCount = 0;
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject json = jsonArray.get(i).getAsJsonObject();
                                if (json.get("selected").getAsInt() == 1) {
                                    selectedCount++;
                                    holder.answers.append(json.get("name").getAsString());
                                }
                            }
                            holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            if (selectedCount == 0) {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Town, postcode and house_number_street_name must all be non-blank; locality
                    // is added as its own line only when it has text. These members are read
                    // without has(), so the value object is expected to hold all four keys, even
                    // when null.
                    case "addressuk":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            // The null checks come before getAsString in each chain because
                            // short-circuit evaluation stops at the first failing test.
                            if (!jsonValueObject.get("town").isJsonNull() && !jsonValueObject.get("postcode").isJsonNull()
                                    && !jsonValueObject.get("house_number_street_name").isJsonNull() &&
                                    !jsonValueObject.get("town").getAsString().trim().isEmpty() && !jsonValueObject.get("postcode").getAsString().trim().isEmpty()
                                    && !jsonValueObject.get("house_number_street_name").getAsString().trim().isEmpty()) {
                                isQuestionCompleted = true;
                                holder.answers.setText("");
                                holder.answers.append(jsonValueObject.get("house_number_street_name").getAsString());
                                if (!jsonValueObject.get("locality").isJsonNull() && !jsonValueObject.get("locality").getAsString().trim().isEmpty())
                                {
                                    holder.answers.append("\n" + jsonValueObject.get("locality").getAsString());
                                }
                                holder.answers.append("\n" + jsonValueObject.get("town").getAsString());
                                holder.answers.append("\n" + jsonValueObject.get("postcode").getAsString());
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Same as addressuk but the first line is split into house_name_or_number and
                    // street_name, both required; lines run house, street, optional locality,
                    // town, postcode.
                    case "addressuk-split":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())
                        {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            if (!jsonValueObject.get("town").isJsonNull() && !jsonValueObject.get("postcode").isJsonNull() && !jsonValueObject.get("house_name_or_number").isJsonNull() &&
                                    !jsonValueObject.get("street_name").isJsonNull() && !jsonValueObject.get("town").getAsString().trim().isEmpty() &&
                                    !jsonValueObject.get("postcode").getAsString().trim().isEmpty() && !jsonValueObject.get("house_name_or_number").getAsString().trim().isEmpty() &&
                                    !jsonValueObject.get("street_name").getAsString().trim().isEmpty()) {
                                isQuestionCompleted = true;
                                holder.answers.setText("");
                                holder.answers.append(jsonValueObject.get("house_name_or_number").getAsString());
                                holder.answers.append("\n" + jsonValueObject.get("street_name").getAsString());
                                if (!jsonValueObject.get("locality").isJsonNull() && !jsonValueObject.get("locality").getAsString().trim().isEmpty())
                                {
                                    holder.answers.append("\n" + jsonValueObject.get("locality").getAsString());
                                }
                                holder.answers.append("\n" + jsonValueObject.get("town").getAsString());
                                holder.answers.append("\n" + jsonValueObject.get("postcode").getAsString());
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else
                        {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // is_yes must be present, non-null and non-empty; getAsBoolean decides the
                    // display, so "Yes" shows only when it reads as true and any other value shows
                    // "No".
                    case "boolean":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            if (jsonValueObject.has("is_yes") && !jsonValueObject.get("is_yes").isJsonNull() && !jsonValueObject.get("is_yes").getAsString().isEmpty()) {
                                isQuestionCompleted = true;
                                String answer = "No";
                                if (jsonValueObject.get("is_yes").getAsBoolean()) {
                                    answer = "Yes";
                                }
                                holder.answers.setText(answer);
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Title, first name and last name are required and non-blank; middle names are
                    // optional, and without them the middle-name label still shows with nothing
                    // after it, so the row always has four lines.
                    case "name":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            // These keys are read without has(), so the value object is expected
                            // to contain title, last_name and first_name.
                            if (!jsonValueObject.get("title").isJsonNull() && !jsonValueObject.get("last_name").isJsonNull() && !jsonValueObject.get("first_name").isJsonNull() &&
                                    !jsonValueObject.get("title").getAsString().trim().isEmpty() && !jsonValueObject.get("last_name").getAsString().trim().isEmpty()
                                    && !jsonValueObject.get("first_name").getAsString().trim().isEmpty()) {
                                isQuestionCompleted = true;
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                                holder.answers.setText("");
                                holder.answers.append(context.getResources().getString(R.string.question_title_hint_text) + ": " + jsonValueObject.get("title").getAsString());
                                holder.answers.append("\n" + context.getResources().getString(R.string.question_name_hint_text) + ": " + jsonValueObject.get("first_name").getAsString());
                                if (jsonValueObject.has("middle_names") && !jsonValueObject.get("middle_names").isJsonNull() && !jsonValueObject.get("middle_names").getAsString().trim().isEmpty()) {
                                    holder.answers.append("\n" + context.getResources().getString(R.string.question_middle_name_hint_text) + ": " + jsonValueObject.get("middle_names").getAsString());
                                } else {
                                    holder.answers.append("\n" + context.getResources().getString(R.string.question_middle_name_hint_text) + ": " );
                                }
                                holder.answers.append("\n" + context.getResources().getString(R.string.question_last_name_hint_text) + ": " + jsonValueObject.get("last_name").getAsString());
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Sort code and account number are both required and non-blank and show as two
                    // labelled lines.
                    case "bankdetails":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            if (!jsonValueObject.get("sort_code").isJsonNull() && !jsonValueObject.get("account_number").isJsonNull() && !jsonValueObject.get("sort_code").getAsString().trim().isEmpty()
                                    && !jsonValueObject.get("account_number").getAsString().trim().isEmpty()) {
                                isQuestionCompleted = true;
                                holder.answers.setText("");
                                holder.answers.append(context.getResources().getString(R.string.question_bank_details_sort_code_text) + ": " + jsonValueObject.get("sort_code").getAsString());
                                holder.answers.append("\n" + context.getResources().getString(R.string.question_bank_details_account_number_text) + ": " + jsonValueObject.get("account_number").getAsString());
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Answer text is built in order: free text first, then radio and radio2 each
                    // on a new line, then money and freetext2 only when radio2's first choice is
                    // picked. Completed needs non-blank free text and a radio selection, plus
                    // either a radio2 choice past the first or, for radio2's first choice, money
                    // and non-blank freetext2. Example: radio2 returning 1 completes without
                    // money; radio2 returning 0 with money but blank freetext2 does not.
                    case "freetext-radio-radio-money-freetext":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            holder.answers.setText("");
                            boolean freeTextEmpty = true;
                            boolean freeText2Empty = true;
                            boolean isMoneyAdded = false;
                            int radioToPosition, radio2ToPosition = -1;
                            // Without a "freetext" object holding "text", freeTextEmpty stays true
                            // and the row cannot be completed.
                            if (jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text"))
                            {
                                freeTextEmpty = addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, true);
                            }
                            // The radio helpers start with a newline because the free text was
                            // appended first; a missing radio object yields -1.
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices")) ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, false) : -1;
                            radio2ToPosition = (jsonValueObject.has("radio2") && jsonValueObject.getAsJsonObject("radio2").has("choices")) ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio2"), holder, false) : -1;
                            // Only radio2's first choice opens the money and second free text
                            // part; any other index leaves them off the summary.
                            if (radio2ToPosition == 0)
                            {
                                isMoneyAdded = addMoneyAnswers(jsonValueObject, holder, false);
                                freeText2Empty = jsonValueObject.has("freetext2") && jsonValueObject.getAsJsonObject("freetext2").has("text") ? addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext2"), holder, false) : true;
                            }

                            // The first disjunct covers radio2 past its first choice; the second
                            // needs every follow-up part when radio2 picks its first choice.
                            if ((!freeTextEmpty && radioToPosition > -1 && radio2ToPosition > 0) || (!freeTextEmpty && radioToPosition > -1 && radio2ToPosition == 0 && isMoneyAdded && !freeText2Empty))
                            {
                                isQuestionCompleted = true;
                            }
                            else
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Same as the two-radio variant with one radio: non-blank free text plus a
                    // radio choice past the first completes it, while the radio's first choice
                    // also needs money and non-blank freetext2.
                    case "freetext-radio-money-freetext":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            holder.answers.setText("");
                            boolean freeTextEmpty = true;
                            boolean freeText2Empty = true;
                            boolean isMoneyAdded = false;
                            int radioToPosition = -1;
                            if (jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text"))
                            {
                                freeTextEmpty = addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, true);
                            }
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices")) ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, false) : -1;
                            // Only the radio's first choice adds money and the second free text to
                            // the summary.
                            if (radioToPosition == 0)
                            {
                                isMoneyAdded = addMoneyAnswers(jsonValueObject, holder, false);
                                freeText2Empty = jsonValueObject.has("freetext2") && jsonValueObject.getAsJsonObject("freetext2").has("text") ? addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext2"), holder, false) : true;
                            }
                            if ((!freeTextEmpty && radioToPosition > 0) || !freeTextEmpty && radioToPosition == 0 && isMoneyAdded && !freeText2Empty)
                            {
                                isQuestionCompleted = true;
                            } else
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Completion follows the first radio's index: 0 completes at once, 1 also
                    // needs some radio2 selection, and 2 or more completes after money and free
                    // text are appended; -1 leaves it incomplete. Example: radio returns 1 and
                    // radio2 has nothing selected, so radio2 is -1 and the prompt replaces the
                    // text.
                    case "radio-radio-money-freetext":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            holder.answers.setText("");
                            int radioToPosition = -1;
                            int radio2ToPosition = -1;
                            // The first radio starts the text and radio2 is always appended on a
                            // new line when present, whatever the first radio picked.
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            radio2ToPosition = (jsonValueObject.has("radio2") && jsonValueObject.getAsJsonObject("radio2").has("choices")) ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio2"), holder, false) : -1;
                            if (radioToPosition == 0)
                            {
                                isQuestionCompleted = true;
                            }
                            else if ((radioToPosition == 1 && radio2ToPosition > -1) || radioToPosition > 1)
                            {
                                // Money and free text are shown only for a first-radio index above
                                // 1, and their content is not checked for completion.
                                if (radioToPosition > 1)
                                {
                                    addMoneyAnswers(jsonValueObject, holder, false);
                                    if (jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text")) {
                                        addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, false);
                                    }
                                }
                                isQuestionCompleted = true;
                            }
                            else
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Needs at least one multiselect choice and non-blank free text; the selected
                    // names come first, then the free text on a new line.
                    case "multiselect-freetext":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            boolean multiSelectAdded = true;
                            boolean freeTextEmpty = true;
                            holder.answers.setText("");
                            // The true assigned above is overwritten here, so the flag reflects
                            // only the helper's result.
                            multiSelectAdded = addMultiselectAnswers(jsonValueObject, holder, true);
                            freeTextEmpty = jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text") ? addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, false) : true;
                            if (multiSelectAdded && !freeTextEmpty) {
                                isQuestionCompleted = true;
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Radio first, then free text when allowed, then the multiselect names.
                    // Completed when the radio picks past its first choice, when its first choice
                    // comes with non-blank free text and a multiselect selection, or in the TA6
                    // case below; otherwise one stored attachment still completes it.
                    case "radio-freetext-attachment-checkbox":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            holder.answers.setText("");
                            // The questionnaire loaded at the start of this bind supplies the
                            // name; without one the name is empty, which counts as none of TA6,
                            // TA7 or TA10.
                            String questionnaireName = questionnaire != null ? questionnaire.getName() : "";
                            int radioToPosition = -1;
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            // Free text is shown and tested when the questionnaire is TA6, TA7 or
                            // TA10 and the radio picks its first choice, when it is any other
                            // questionnaire whatever the radio picked, or when it is TA6 with no
                            // radio selection and a first top-level tag of "alterations_2_b". In
                            // each case a "freetext" object with "text" must exist, otherwise
                            // freeTextEmpty is true.
                            boolean freeTextEmpty = ((radioToPosition == 0 && (questionnaireName.equals("TA6") || questionnaireName.equals("TA7") || questionnaireName.equals("TA10"))) || ((!questionnaireName.equals("TA6") && !questionnaireName.equals("TA7") && !questionnaireName.equals("TA10"))) ||
                                    (radioToPosition == -1 && questionnaireName.equals("TA6") && jsonObject.has("tags") && jsonObject.getAsJsonArray("tags").size() > 0 && jsonObject.getAsJsonArray("tags").get(0).getAsString().equals("alterations_2_b")))
                                    && jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text") ? addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, false) : true;
                            // Appended after the free text; the result only matters when the radio
                            // picks its first choice.
                            boolean multiSelectAdded = addMultiselectAnswers(jsonValueObject, holder, false);
                            // The tags are read from the top-level JSON object, not from "value";
                            // for TA6 with that first tag the row completes even with no radio
                            // selection.
                            if ((radioToPosition > 0) || (radioToPosition == 0 && !freeTextEmpty && multiSelectAdded) || (radioToPosition == -1 && questionnaireName.equals("TA6") && jsonObject.has("tags") && jsonObject.getAsJsonArray("tags").size() > 0 && jsonObject.getAsJsonArray("tags").get(0).getAsString().equals("alterations_2_b")))
                            {
                                isQuestionCompleted = true;
                            } else
                            {
                                // Attachment records are the last way to complete; their count is
                                // appended after what is already shown instead of replacing it.
                                long numberOfAttachments = getNumberOfQuestionAttachments(questionList.get(position).getId());
                                if (numberOfAttachments > 0)
                                {
                                    isQuestionCompleted = true;
                                    addAttachmentsNumberToView(numberOfAttachments, holder, false);
                                } else {
                                    isQuestionCompleted = setQuestionCompletedToFalse(holder);
                                }
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // One or more selected multiselect names complete the row; otherwise a stored
                    // attachment completes it and its count is shown.
                    case "attachment-checkbox":
                        holder.answers.setText("");
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            // Passed the "value" object, so the helper looks for
                            // "value.multiselect.choices"; a missing multiselect returns false and
                            // falls through to the attachment count.
                            boolean status = addMultiselectAnswers(jsonObject.getAsJsonObject("value"), holder, true);
                            if (status)
                            {
                                isQuestionCompleted = true;
                            } else
                            {
                                long numberOfAttachments = getNumberOfQuestionAttachments(questionList.get(position).getId());
                                if (numberOfAttachments > 0)
                                {
                                    isQuestionCompleted = true;
                                    addAttachmentsNumberToView(numberOfAttachments, holder, true);
                                } else {
                                    isQuestionCompleted = setQuestionCompletedToFalse(holder);
                                }
                            }

                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Like radio-freetext-attachment-checkbox without the TA6 tag case, and with a
                    // second radio in place of the multiselect. The radio's first choice completes
                    // the row only with non-blank free text and a radio2 selection; a choice past
                    // the first completes it at once; otherwise attachments decide.
                    case "radio-freetext-attachment-radio":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            holder.answers.setText("");
                            String questionnaireName = questionnaire != null ? questionnaire.getName() : "";
                            int radioToPosition = -1;
                            int radioToRadio2Position = -1;
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            // Free text is shown for the radio's first choice in TA6, TA7 or TA10,
                            // or for any radio result in other questionnaires, provided "freetext"
                            // has "text".
                            boolean freeTextEmpty = (radioToPosition == 0 && ((questionnaireName.equals("TA6") || questionnaireName.equals("TA7") || questionnaireName.equals("TA10"))) ||
                                    ((!questionnaireName.equals("TA6") && !questionnaireName.equals("TA7") && !questionnaireName.equals("TA10")))) && jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text") ? addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, false) : true;
                            // Radio2 is read and shown only after the first radio picks its first
                            // choice; otherwise it stays -1.
                            radioToRadio2Position = radioToPosition == 0 && jsonValueObject.has("radio2") && jsonValueObject.getAsJsonObject("radio2").has("choices")  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio2"), holder, false) : -1;
                            if(radioToPosition > 0 || (radioToPosition == 0 && !freeTextEmpty && radioToRadio2Position > -1)) {
                                isQuestionCompleted = true;
                            } else {
                                long numberOfAttachments = getNumberOfQuestionAttachments(questionList.get(position).getId());
                                if (numberOfAttachments > 0)
                                {
                                    isQuestionCompleted = true;
                                    addAttachmentsNumberToView(numberOfAttachments, holder, false);
                                } else {
                                    isQuestionCompleted = setQuestionCompletedToFalse(holder);
                                }
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // A radio choice past the first completes it; the first choice needs a
                    // multiselect selection; otherwise one stored attachment completes it.
                    case "radio-attachment-checkbox":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            holder.answers.setText("");
                            int radioToPosition = -1;
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            // The multiselect is appended whatever the radio picked, though it
                            // only counts for the first choice.
                            boolean isMultiSelectAdded = addMultiselectAnswers(jsonValueObject, holder, false);
                            if (radioToPosition > 0 || (radioToPosition == 0 && isMultiSelectAdded)) {
                                isQuestionCompleted = true;
                            } else {
                                long numberOfAttachments = getNumberOfQuestionAttachments(questionList.get(position).getId());
                                if (numberOfAttachments > 0)
                                {
                                    isQuestionCompleted = true;
                                    addAttachmentsNumberToView(numberOfAttachments, holder, false);
                                } else {
                                    isQuestionCompleted = setQuestionCompletedToFalse(holder);
                                }
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // A radio choice past the first completes it; the first choice needs a radio2
                    // selection, which is read only in that case; otherwise the attachment count
                    // decides.
                    case "radio-attachment-radio":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull())
                        {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            int radioToPosition = -1;
                            int radioToRadio2Position = -1;
                            holder.answers.setText("");
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            radioToRadio2Position = radioToPosition == 0 && jsonValueObject.has("radio2") && jsonValueObject.getAsJsonObject("radio2").has("choices") ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio2"),
                                    holder, false) : -1;
                            if (radioToPosition > 0 || (radioToPosition == 0 && radioToRadio2Position > -1))
                            {
                                isQuestionCompleted = true;
                            } else
                            {
                                long numberOfAttachments = getNumberOfQuestionAttachments(questionList.get(position).getId());
                                if (numberOfAttachments > 0)
                                {
                                    addAttachmentsNumberToView(numberOfAttachments, holder, false);
                                    isQuestionCompleted = true;
                                } else {
                                    isQuestionCompleted = setQuestionCompletedToFalse(holder);
                                }
                            }
                        } else
                        {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // The free text is read only for the radio's first choice and must be
                    // non-blank there; any later choice completes the row alone.
                    case "radio-freetext":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            int radioToPosition = -1;
                            boolean freeTextEmpty = true;
                            holder.answers.setText("");
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            freeTextEmpty = (radioToPosition == 0 && jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text")) ? addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, false) : true;
                            if (radioToPosition > 0 || (radioToPosition == 0 && !freeTextEmpty)) {
                                isQuestionCompleted = true;
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        }
                        else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Any radio selection completes the row; money and free text are appended only
                    // for the first choice and their content is not checked.
                    case "radio-money-freetext":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            int radioToPosition = -1;
                            holder.answers.setText("");
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            if (radioToPosition == 0)
                            {
                                addMoneyAnswers(jsonValueObject, holder, false);
                                if (jsonValueObject.has("freetext") && jsonValueObject.getAsJsonObject("freetext").has("text"))
                                {
                                    addFreeTextAnswers(jsonValueObject.getAsJsonObject("freetext"), holder, false);
                                }
                            }

                            // True for every index from 0 upward, so only -1, with no selection or
                            // no radio object, leaves the row incomplete.
                            if (radioToPosition > 0 || radioToPosition == 0)
                            {
                                isQuestionCompleted = true;
                            } else
                            {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }

                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // Completion depends only on a radio selection; the date is shown when present
                    // but not required.
                    case "radio-date":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            int radioToPosition = -1;
                            holder.answers.setText("");
                            radioToPosition = (jsonValueObject.has("radio") && jsonValueObject.getAsJsonObject("radio").has("choices"))  ? addRadioAnswers(jsonValueObject.getAsJsonObject("radio"), holder, true) : -1;
                            if (jsonValueObject.has("date")) {
                                // The date sits nested as "value.date.date" and is expected to be
                                // a JSON object.
                                JsonObject jsonDateObject = jsonValueObject.getAsJsonObject("date");
                                if (jsonDateObject.has("date") && !jsonDateObject.get("date").isJsonNull()) {
                                    Date date = DateUtils.fromISO8601UTC(jsonDateObject.get("date").getAsString());
                                    // setText replaces the radio text appended above, so when a
                                    // date exists only the date shows. The pattern gives a
                                    // two-digit day, the abbreviated month name and a four-digit
                                    // year in the device's default locale.
                                    holder.answers.setText(new SimpleDateFormat("dd MMM yyyy").format(date));
                                    holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                                }
                            }
                            if (radioToPosition > -1)
                            {
                                isQuestionCompleted = true;
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // A date answer needs a non-null, non-blank "date" string, which
                    // DateUtils.fromISO8601UTC parses before it is formatted as day, short month
                    // name and year.
                    case "date":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            // "date" is read without has(), so the value object is expected to
                            // hold the key even when it is null.
                            if (!jsonValueObject.get("date").isJsonNull() && !jsonValueObject.get("date").getAsString().trim().isEmpty()) {
                                isQuestionCompleted = true;
                                Date date = DateUtils.fromISO8601UTC(jsonValueObject.get("date").getAsString());
                                holder.answers.setText(new SimpleDateFormat("dd MMM yyyy").format(date));
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else {
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    // A non-null phoneNumber completes the row; an optional non-null comment is
                    // added on the next line.
                    case "phone-number":
                        if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                            JsonObject jsonValueObject = jsonObject.getAsJsonObject("value");
                            if (jsonValueObject.has("phoneNumber") && !jsonValueObject.get("phoneNumber").isJsonNull()) {
                                isQuestionCompleted = true;
                                holder.answers.setText(jsonValueObject.get("phoneNumber").getAsString());
                                if (jsonValueObject.has("comment") && !jsonValueObject.get("comment").isJsonNull()) {
                                    holder.answers.append("\n" + jsonValueObject.get("comment").getAsString());
                                }
                                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
                            } else {
                                holder.answers.setText("");
                                isQuestionCompleted = setQuestionCompletedToFalse(holder);
                            }
                        } else {
                            isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        }
                        break;
                    default:
                        // Unknown types are not completed and show the tap prompt
                        isQuestionCompleted = setQuestionCompletedToFalse(holder);
                        break;
                }
            }
        } else
        {
            // Without a value the question counts as not completed and shows the tap prompt
            isQuestionCompleted = setQuestionCompletedToFalse(holder);
        }

        // The regex matches a literal backslash followed by "n", so escaped newlines stored in the
        // question text become real line breaks before the text is parsed as HTML.
        String questionText = questionList.get(position).getQuestion().replaceAll("\\\\n","\n");
        holder.question.setText(Html.fromHtml(questionText));

        // Resets the size captured when the holder was created, since a recycled holder may still
        // carry the 0x0 params set below for a hidden row.
        holder.itemView.setLayoutParams(holder.defaultLayoutParams);
        if (isQuestionCompleted) {
            holder.image.setImageResource(R.drawable.check_validate_circle);
            // onViewAttachedToWindow makes every attached row VISIBLE again, so the 0x0 layout
            // params are what keep a completed row collapsed when showAllQuestions is false.
            if (showAllQuestions)
            {
                holder.itemView.setVisibility(View.VISIBLE);
            } else
            {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } else {
            // Incomplete rows are marked by kind: information gets its own icon, required
            // questions a warning, and optional ones no icon, since resource 0 clears the image.
            if(questionList.get(position).getType().equals("information"))
            {
                holder.image.setImageResource(R.drawable.information);
            } else if (questionList.get(position).isRequired()) {
                holder.image.setImageResource(R.drawable.important_warning);
            } else {
                holder.image.setImageResource(0);
            }
        }

        // Always shown; the text says whether the question is required or optional.
        holder.required.setVisibility(View.VISIBLE);
        if (questionList.get(position).isRequired()) {
            holder.required.setText(R.string.summary_required_text);
        } else {
            holder.required.setText(R.string.summary_optional_text);
        }
    }

    /**
     * Counts the attachment records stored for a question id by the same pattern as the
     * questionnaire load in onBindViewHolder: a one-task executor, shutdown, and an unbounded
     * wait. The result passes through the numberOfQuestionAttachment field because the lambda
     * cannot assign a local. An interrupt is swallowed and the field is returned as it stands.
     */
    private long getNumberOfQuestionAttachments (String questionId)
    {
        AppDatabase db = AppDatabase.getDatabase(context);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> numberOfQuestionAttachment = db.questionnairesDao().countNumberOfQuestionAttachments(questionId));

        executor.shutdown();
        try
        {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {}
        return numberOfQuestionAttachment;
    }

    /**
     * Writes "one file attached" for a count of exactly 1 and the formatted plural string for any
     * other count, such as 3 files; callers only pass counts above 0. isFirstAppend false adds a
     * newline so the line sits under existing text.
     */
    private void addAttachmentsNumberToView(long numberOfAttachments, QuestionSummaryItemViewHolder holder, boolean isFirstAppend)
    {
        String stringAttachments;
        holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
        if (!isFirstAppend) {
            holder.answers.append("\n");
        }
        if(numberOfAttachments == 1)
        {
            stringAttachments = context.getResources().getString(R.string.one_file_attached_text);
        } else {
            stringAttachments = context.getResources().getString(R.string.n_files_attached_text, numberOfAttachments);
        }

        holder.answers.append(stringAttachments);
    }

    /**
     * Shows a snippet of the information text: at most the first 20 characters, always followed by
     * "...". Example: a 35-character text shows its first 20 characters plus "...", and a
     * 5-character text shows all 5 plus "...". The literal string "null" hides the answers view
     * but keeps its space; a JSON null appends nothing.
     */
    private void addInformationAnswer(JsonObject jsonValueObject, QuestionSummaryItemViewHolder holder, boolean isFirstAppend)
    {
        holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
        String information;
        if (!jsonValueObject.get("information").isJsonNull())
        {
            information = jsonValueObject.get("information").getAsString();
            // The separator is skipped for empty text so no blank line appears.
            if (!isFirstAppend && !information.isEmpty())
            {
                holder.answers.append("\n");
            }
            if (!information.equals("null"))
            {
                holder.answers.setVisibility(View.VISIBLE);
                information = information.substring(0, Math.min(information.length(), 20));
                holder.answers.append(information + "...");
            } else
            {
                holder.answers.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Lists the names of the selected entries in "attachments.choices", one per line. Returns true
     * when at least one is selected; none selected replaces the text with the tap prompt and
     * returns false, and a missing "attachments" returns false with the text untouched.
     */
    private boolean addAttachmentsAnswers(JsonObject jsonObject, QuestionSummaryItemViewHolder holder, boolean isFirstAppend)
    {
        boolean isFileGeneralAdded = false;
        if (jsonObject.has("attachments"))
        {
            if (!isFirstAppend)
            {
                holder.answers.append("\n");
            }
            JsonArray jsonArray =  jsonObject.getAsJsonObject("attachments").getAsJsonArray("choices");
            int selectedCount = 0;
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject json = jsonArray.get(i).getAsJsonObject();
                if (json.get("selected").getAsInt() == 1) {
                    if (selectedCount == 0) {
                        holder.answers.append(json.get("name").getAsString());
                    } else {
                        holder.answers.append("\n" + json.get("name").getAsString());
                    }
                    selectedCount++;
                }
            }
            holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
            isFileGeneralAdded = selectedCount == 0 ? setQuestionCompletedToFalse(holder) : true;
        }
        return isFileGeneralAdded;
    }

    /**
     * Appends labelled currency and amount lines from the "money" object and returns true only
     * when both are non-null and non-blank; otherwise nothing is appended, not even the leading
     * newline.
     */
    private boolean addMoneyAnswers(JsonObject jsonObject, QuestionSummaryItemViewHolder holder, boolean isFirstAppend)
    {
        boolean isMoneyAdded = false;
        if (jsonObject.has("money"))
        {
            JsonObject jsonMoneyObject = jsonObject.getAsJsonObject("money");
            if (jsonMoneyObject.has("currency") && !jsonMoneyObject.get("currency").isJsonNull() && jsonMoneyObject.has("amount")
                    && !jsonMoneyObject.get("amount").isJsonNull() && !jsonMoneyObject.get("currency").getAsString().trim().isEmpty() && !jsonMoneyObject.get("amount").getAsString().trim().isEmpty())
            {
                isMoneyAdded = true;
                if (!isFirstAppend)
                {
                    holder.answers.append("\n");
                }
                holder.answers.append(context.getResources().getString(R.string.question_money_currency_text) + ": " + jsonMoneyObject.get("currency").getAsString());
                holder.answers.append("\n" + context.getResources().getString(R.string.question_money_amount_text) + ": " + jsonMoneyObject.get("amount").getAsString());
                holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
            }
        }

        return isMoneyAdded;
    }

    /**
     * Appends the names of the selected choices in "multiselect.choices" and returns true when at
     * least one is selected; a missing "multiselect" returns false without touching the text. A
     * selected choice with a missing or null name still counts but adds no name.
     */
    private boolean addMultiselectAnswers(JsonObject jsonObject, QuestionSummaryItemViewHolder holder, boolean isFirstAppend)
    {
        boolean isQuestionCompleted = true;
        if (jsonObject.has("multiselect")) {
            JsonArray jsonArray =  jsonObject.getAsJsonObject("multiselect").getAsJsonArray("choices");
            int selectedCount = 0;
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject json = jsonArray.get(i).getAsJsonObject();
                if (json.get("selected").getAsInt() == 1) {
                    // No newline is added only when isFirstAppend is true and the selected choice
                    // is at index 0; every other selected choice, including the first one found at
                    // a later index, is preceded by a newline.
                    if (isFirstAppend && i <= 0)
                    {
                    } else
                    {
                        holder.answers.append("\n");
                    }
                    if (json.has("name") && !json.get("name").isJsonNull())
                    {
                        holder.answers.append(json.get("name").getAsString());
                    } else
                    {
                        holder.answers.append("");
                    }
                    selectedCount++;
                }
            }
            holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
            if (selectedCount == 0) {
                isQuestionCompleted = false;
            }
        } else
        {
            isQuestionCompleted = false;
        }

        return isQuestionCompleted;
    }

    /**
     * Appends the names of the selected choices in "choices" and returns the index of the last
     * selected one, or -1 when none is selected. Example: three choices with only the second
     * selected return 1. Callers read 0 as the first choice, which opens follow-up fields, and
     * above 0 as a later choice; the leading newline for isFirstAppend false is added even if
     * nothing is selected.
     */
    private int addRadioAnswers(JsonObject jsonObject, QuestionSummaryItemViewHolder holder, boolean isFirstAppend)
    {
        int selectedIndex = -1;
        int selectedCount = 0;
        if (!isFirstAppend)
        {
            holder.answers.append("\n");
        }
        JsonArray jsonArray =  jsonObject.getAsJsonArray("choices");
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject json = jsonArray.get(i).getAsJsonObject();
            if (json.get("selected").getAsInt() == 1) {
                selectedCount++;
                if (json.has("name") && !json.get("name").isJsonNull())
                {
                    holder.answers.append(json.get("name").getAsString());
                } else
                {
                    holder.answers.append("");
                }
                selectedIndex = i;
            }
        }
        holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);

        return selectedIndex;
    }

    /**
     * Returns true when the "text" member is JSON null or blank, so callers read the result as
     * empty; non-null text is appended even when blank. The "text" key must exist, which callers
     * check before calling.
     */
    private boolean addFreeTextAnswers(JsonObject jsonObject, QuestionSummaryItemViewHolder holder, boolean isFirstAppend)
    {
        boolean isTextEmpty = true;
        holder.answers.setBackgroundResource(R.drawable.rounded_background_button_color);
        if (!jsonObject.get("text").isJsonNull())
        {
            if (!isFirstAppend)
            {
                holder.answers.append("\n");
            }
            holder.answers.append(jsonObject.get("text").getAsString());
            isTextEmpty = jsonObject.get("text").getAsString().trim().isEmpty();
        }

        return isTextEmpty;
    }

    /**
     * Replaces all answer text, including anything helpers appended earlier, with a prompt and a
     * dark grey background, and always returns false so callers can assign it straight to the
     * completion flag. The "tap to complete" prompt shows only when a questionnaire is loaded and
     * its completed_at is null; otherwise, including when none is loaded, "tap to view" shows.
     */
    private boolean setQuestionCompletedToFalse(QuestionSummaryItemViewHolder holder)
    {
        String stringText;
        if (questionnaire != null && questionnaire.getCompleted_at() == null) {
            stringText = context.getResources().getString(R.string.tap_to_complete_text);
        } else {
            stringText = context.getResources().getString(R.string.tap_to_view_text);
        }
        holder.answers.setText(stringText);
        holder.answers.setBackgroundResource(R.drawable.rounded_background_dark_grey);
        return false;
    }

    /**
     * Header and footer rows only get their title cleared; the position is not used.
     */
    private void initTitleOrFooter(ProcessHeaderFooterViewHolder holder, int position) {
        holder.titleTextView.setText("");
    }

    /**
     * Holder for header and footer rows; titleTextView is looked up once here so binds avoid
     * findViewById.
     */
    static class ProcessHeaderFooterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;

        ProcessHeaderFooterViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.process_title);
        }
    }

    /**
     * Holder for question rows; it caches the four views used by initItemSingleLayout and the
     * layout params the row had when created.
     */
    static class QuestionSummaryItemViewHolder extends RecyclerView.ViewHolder {
        private TextView question;
        private ImageView image;
        private TextView answers;
        private TextView required;
        private ViewGroup.LayoutParams defaultLayoutParams;

        QuestionSummaryItemViewHolder(View view) {
            super(view);
            question = view.findViewById(R.id.summary_question_tv);
            image = view.findViewById(R.id.summary_question_image);
            answers = view.findViewById(R.id.summary_answer_tv);
            required = view.findViewById(R.id.summary_required_tv);
            // Saved here so initItemSingleLayout can restore the row's original size after a bind
            // collapsed it to 0x0.
            defaultLayoutParams = view.getLayoutParams();
        }
    }

    /**
     * Makes every row visible when it is attached, including one set to GONE in an earlier bind;
     * collapsed rows stay hidden through their 0x0 layout params instead.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.itemView.setVisibility(View.VISIBLE);
    }
}
