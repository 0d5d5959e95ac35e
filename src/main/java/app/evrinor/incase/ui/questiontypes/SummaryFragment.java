/*
 * Shows a questionnaire's questions with a two-segment selector and a counter, and decides whether
 * signing is enabled. The question list arrives through the arguments bundle or the constructor,
 * and the listener comes from the host context in onAttach. onCreateView loads the questionnaire
 * record on a worker thread and waits for it, fills the list adapter, then calls two JSON-parsing
 * methods: one counts answered questions for the counter, the other tests whether every required
 * question is answered. Their results set the counter colour, hint, sign button state and pager
 * lock; the chosen segment is stored in the host activity.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.QuestionnaireSummaryAdapter;
import app.evrinor.incase.R;
import app.evrinor.incase.SummaryFragmentListener;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * The framework calls onAttach, then onCreate, then onCreateView, so by the time onCreateView runs
 * the listener has been taken from the host and the question list has been read back from the
 * arguments when they exist. Both counting methods are private and are called only from
 * onCreateView, once per view creation, so the counter and colours reflect the answers as they
 * stood when the view was built.
 */
public class SummaryFragment extends Fragment {

    private static final String SHOW_ALL_QUESTIONS = "SHOW_ALL_QUESTIONS" ;
    /**
     * Source for the adapter, the counter and both completion checks. It is set by the
     * two-argument constructor or replaced in onCreate from the arguments bundle. When it is null
     * or empty, onCreateView only inflates the layout; otherwise the first element supplies the
     * questionnaire id used to load the record.
     */
    private List<Question> syncQuestionList;
    /**
     * Written by the worker-thread lambda in onCreateView and read on the calling thread after the
     * executor has been awaited. It stays null when the query yields null or the wait is
     * interrupted before the query finishes, which is why every later read in onCreateView checks
     * for null and the name falls back to an empty string.
     */
    private Questionnaires questionnaire;
    /**
     * Receives the sign-button, pager-lock and page-change callbacks. onAttach overwrites whatever
     * the constructor stored with the host context, so the host must implement
     * SummaryFragmentListener for any of these callbacks to reach it.
     */
    private SummaryFragmentListener summaryFragmentListener;
    private long numberOfQuestionAttachment;
    /**
     * Root of the inflated layout; the counter, title, hint and list views are all looked up
     * through it, and it is what onCreateView returns.
     */
    private View view;
    /**
     * Taken from the first question in the list and read by the lambda that runs the database
     * query on the worker thread.
     */
    private long questionnaireId;
    /**
     * Key under which mBundleRecyclerViewState is searched for the saved layout-manager state when
     * the view is rebuilt.
     */
    private final String KEY_RECYCLER_STATE = "recycler_state";
    /**
     * Being static, this bundle belongs to the class, so it is shared by every instance of the
     * fragment and outlives any one of them. When it is non-null, the parcelable stored under
     * KEY_RECYCLER_STATE is handed to the list's layout manager at the very end of onCreateView.
     */
    private static Bundle mBundleRecyclerViewState;
    /**
     * Passed to the layout manager's onRestoreInstanceState in onCreateView before the static
     * bundle's state, so when both are present the bundle's state is applied last and wins.
     */
    private Parcelable recyclerViewState;
    /**
     * Injected by ButterKnife.bind in onCreateView, so it is null before that call. Segment 0 is
     * the all-questions view and segment 1 the incomplete view, matching the order in which the
     * two labels are added.
     */
    @BindView(R.id.summary_selector) SegmentedControl<String> summarySelector;

    /**
     * The default of true is replaced in onCreateView by the flag the host activity remembers; it
     * then decides which segment is selected and whether the counter shows the remaining count.
     */
    private boolean showAllQuestions = true;



    public SummaryFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the list and listener straight into fields without an arguments bundle. When the
     * framework recreates a fragment it calls the public no-argument constructor, so values given
     * here are not restored then; onAttach sets the listener again from the host, but the list
     * comes back only when newInstance placed it in the arguments.
     */
    public SummaryFragment(List<Question> syncQuestionList, SummaryFragmentListener summaryFragmentListener) {
        this.syncQuestionList = syncQuestionList;
        this.summaryFragmentListener = summaryFragmentListener;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SummaryFragment.
     */

    public static SummaryFragment newInstance(List<Question> syncQuestionList) {
        // Copies into an ArrayList because putSerializable takes a Serializable, and ArrayList
        // implements it while the List interface does not. The copy is a separate list, so later
        // additions or removals on the caller's list do not reach the arguments. Each Question
        // must itself be serializable for the bundle to be saved.
        ArrayList<Question> questionList = new ArrayList<>(syncQuestionList);
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back; the arguments bundle is how the list is
        // carried across recreation of the fragment.
        args.putSerializable("QUESTION_LIST",questionList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the constructor's list whenever arguments exist. The cast is unchecked; a
            // bundle without the key yields null, and onCreateView then skips all of its setup.
            // When no arguments were set, as with the two-argument constructor, the field keeps
            // the constructor's value.
            syncQuestionList = (ArrayList<Question>) getArguments().getSerializable("QUESTION_LIST");

        }

        Log.d("ATTACH","CREATE");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so the listener is in place before any
        // callback in onCreateView fires. A host that does not implement SummaryFragmentListener
        // makes attaching fail with a RuntimeException rather than leaving the listener null.
        if (context instanceof SummaryFragmentListener) {
            summaryFragmentListener = (SummaryFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_questionnaire_summary, container, false);
        // Binding must precede every use of summarySelector below; until it runs the annotated
        // field is null and the first addSegments call would throw.
        ButterKnife.bind(this, view);

        // With a null or empty list the freshly inflated layout is returned as is: no segments,
        // adapter, counter text, title or listener callbacks, so the sign-button and pager-lock
        // states stay whatever the host last set.
        if (syncQuestionList != null && !syncQuestionList.isEmpty()) {

            // Order matters: the all-questions label becomes segment 0 and the incomplete label
            // segment 1, and every position check in this method, in the listener and in the
            // restore step relies on that order.
            List<String> menuOptions = new ArrayList<>();

            menuOptions.add(getString(R.string.all_questions_text));
            menuOptions.add(getString(R.string.incomplete_questions_text));

            summarySelector.addSegments(menuOptions);

            // The host is cast to QuestionnaireActivityNew, so hosting this fragment in any other
            // activity throws ClassCastException here. The flag read back decides near the end of
            // this method which segment is selected and which counter text is shown.
            showAllQuestions = ((QuestionnaireActivityNew) getActivity()).getShowAllQuestionsLastState();

            // Only the first question's id is used to load the record, so the title, the
            // questionnaire name passed to the counting methods and the completed_at check all
            // come from that one record.
            questionnaireId = syncQuestionList.get(0).getQuestionnairesId();

            AppDatabase DB = AppDatabase.getDatabase(getActivity().getApplicationContext());

            // The query runs on a fresh single-thread executor, and the calling thread then blocks
            // until it finishes, so the adapter, counter and title below are filled only after the
            // database has answered.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                questionnaire = DB.questionnairesDao().getSyncQuestionnaire(questionnaireId);
            });

            // shutdown stops new tasks from being accepted but lets the already submitted query
            // run to the end; awaitTermination below returns once that happens.
            executor.shutdown();
            try {
                // A timeout of Long.MAX_VALUE nanoseconds, about 9.2 x 10^18 ns or roughly 292
                // years, means the wait ends in practice only when the query finishes or the
                // thread is interrupted. An InterruptedException is caught and ignored, so
                // execution continues with questionnaire possibly still null and the thread's
                // interrupted status cleared by the throw.
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
            }

            // The list view may be absent from the inflated layout, so the layout-manager and
            // adapter setup check it for null; the adapter is still created and filled either way.
            RecyclerView summaryRecycleView = view.findViewById(R.id.questionnaire_summary_rv);
            // Built with the application context rather than the activity; with no orientation
            // given the LinearLayoutManager lays items out in a single vertical column.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

            if (summaryRecycleView != null) {
                summaryRecycleView.setLayoutManager(linearLayoutManager);
            }

                // The adapter starts with an empty list and is filled by addItems below. Its last
                // argument is true when the selector's last selected position is 0, and here that
                // position is read before setSelectedSegment runs later in this method.
                QuestionnaireSummaryAdapter questionnaireSummaryAdapter = new QuestionnaireSummaryAdapter(new ArrayList<>(),summaryFragmentListener, getActivity(),
                        summaryRecycleView, summarySelector.getLastSelectedAbsolutePosition() == 0);

            if (summaryRecycleView != null) {
                summaryRecycleView.setAdapter(questionnaireSummaryAdapter);
            }

            // addItems followed by notifyDataSetChanged makes the list redraw with every question.
            // This adapter lasts only until the user picks a segment, when the listener replaces
            // it with one built from the full list.
            questionnaireSummaryAdapter.addItems(syncQuestionList);
            questionnaireSummaryAdapter.notifyDataSetChanged();


            // The same TextView shows either completed/total or the remaining count, depending on
            // the selected segment, and its background colour marks whether all required questions
            // are answered.
            TextView questionCounterTv = view.findViewById(R.id.numbers_tv);

            // The name is passed to both counting methods, where one question type has an extra
            // rule tied to one specific questionnaire name. With no record loaded, the empty
            // string equals no such name, so that extra rule does not apply.
            String questionnaireName = questionnaire != null ? questionnaire.getName() : "";
            // Computed once here and captured by the segment listener, so the counter text it
            // shows reflects the answers at the time this view was built, not edits made while it
            // is displayed.
            int numberOfCompletedQuestions = getNumberOfCompletedQuestions(syncQuestionList, questionnaireName);

            // True when the tally of answered required questions reaches the count of required
            // ones; it chooses between the yellow and green branches below, which drive the sign
            // button and pager lock.
            boolean checkIfAllRequiredQuestionsAreCompleted = checkIfAllRequiredQuestionsAreCompleted(syncQuestionList, questionnaireName);

            // Fires when a segment is picked. Each call swaps in a new adapter, rewrites the
            // counter and records the choice in the host activity, so a later onCreateView selects
            // the same segment again.
            summarySelector.addOnSegmentSelectListener(new OnSegmentSelectedListener<String>() {
                @Override
                public void onSegmentSelected(@NonNull SegmentViewHolder<String> segmentViewHolder,
                                              boolean isSelected,
                                              boolean isReselected) {

                    // A new adapter over the full list replaces the current one on every
                    // selection. The list itself is not filtered here; only the boolean differs
                    // between the two segments, true for position 0 and false for position 1.
                    QuestionnaireSummaryAdapter questionnaireSummaryAdapter = new QuestionnaireSummaryAdapter(syncQuestionList,summaryFragmentListener, getActivity(),
                            summaryRecycleView, summarySelector.getLastSelectedAbsolutePosition() == 0);

                    if (summaryRecycleView != null) {
                        summaryRecycleView.setAdapter(questionnaireSummaryAdapter);
                    }


                    // Segment 0 shows completed over total, segment 1 the number still open. With
                    // 10 questions and 7 counted as completed, segment 0 shows 7/10 and segment 1
                    // shows 3. Questions of a type the counter does not know are included in the
                    // open number.
                    String qText = segmentViewHolder.getAbsolutePosition() == 0 ? numberOfCompletedQuestions + "/" + syncQuestionList.size() : String.valueOf(syncQuestionList.size() - numberOfCompletedQuestions);

                    // The flag is written to the host activity rather than kept in this fragment,
                    // so the next onCreateView reads it back through getShowAllQuestionsLastState
                    // and restores the same segment.
                    if (segmentViewHolder.getAbsolutePosition() == 0) {
                        ((QuestionnaireActivityNew)getActivity()).setShowAllQuestionsLastState(true);
                    } else {
                        ((QuestionnaireActivityNew)getActivity()).setShowAllQuestionsLastState(false);

                    }

                    questionCounterTv.setText(qText);

                }
            });




            // At least one required question is still open: the host is told to disable signing
            // and the counter turns yellow. The pager-lock callback is not sent on this path, so
            // whatever lock state the host holds stays as it was.
            if (!checkIfAllRequiredQuestionsAreCompleted) {
                summaryFragmentListener.onSignButtonEnabledChange(false);
                questionCounterTv.setBackgroundResource(R.drawable.circle_yellow);

                if (syncQuestionList.size() > 0) {
                    LinearLayout layout= view.findViewById(R.id.questionnaire_title_layout);
                    // Tapping the title block asks the listener to move the pager to item 1; this
                    // click handler is attached only while a required question is open.
                    layout.setOnClickListener(view->{
                        summaryFragmentListener.onViewPagerItemChange(1);
                    });
                }


            } else {
                // All required questions are answered: on both sub-branches below the counter
                // turns green and onSwipeViewPagerLockedChange(true) is sent; what else happens
                // depends on whether the loaded record already carries a completion time.
                TextView hintView = view.findViewById(R.id.questionnaire_hint);

                // A non-null completed_at on the record hides the hint and leaves the sign button
                // state untouched. A null record, or a record whose completed_at is null, enables
                // signing and shows the hint instead.
                if (questionnaire != null && questionnaire.getCompleted_at() != null) {
                    questionCounterTv.setBackgroundResource(R.drawable.circle_green);
                    summaryFragmentListener.onSwipeViewPagerLockedChange(true);
                    hintView.setVisibility(View.GONE);

                } else {
                    summaryFragmentListener.onSignButtonEnabledChange(true);
                    questionCounterTv.setBackgroundResource(R.drawable.circle_green);
                    summaryFragmentListener.onSwipeViewPagerLockedChange(true);
                    hintView.setVisibility(View.VISIBLE);


                }

            }

            // Default counter text is completed/total. It is set after the colour branches, and
            // just below it is replaced by the open count when the incomplete segment is restored.
            questionCounterTv.setText(numberOfCompletedQuestions + "/" + syncQuestionList.size());

            // Restores the segment saved in the host activity. In the incomplete case the counter
            // is set to the open count and the flag is written back to the activity as false.
            if (showAllQuestions ) {
                summarySelector.setSelectedSegment(0);
            } else {
                summarySelector.setSelectedSegment(1);
                // Remaining count: 10 questions with 7 completed gives 3.
                String s = String.valueOf(syncQuestionList.size() - numberOfCompletedQuestions);
                ((QuestionnaireActivityNew) getActivity()).setShowAllQuestionsLastState(false);
                questionCounterTv.setText(s);

            }

            // The title is filled only when the record loaded; otherwise the layout's own title
            // text stays in place.
            if (questionnaire != null) {
                TextView questionnaire_title = view.findViewById(R.id.questionnaire_title);
                questionnaire_title.setText(questionnaire.getName());
            }

            // Restoring after setAdapter and addItems lets the saved scroll position apply to a
            // list that already holds its items.
            if (summaryRecycleView != null && summaryRecycleView.getLayoutManager() != null) {
                summaryRecycleView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
            // Looks up the state under KEY_RECYCLER_STATE; a bundle without that key yields a null
            // parcelable, which is passed on to the layout manager as is.
            if (mBundleRecyclerViewState != null) {
                Parcelable parcelable = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
                summaryRecycleView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }




        return view;
    }

    /**
     * Counts questions whose stored answer is treated as filled in; the result feeds only the
     * counter text. Each question's value string is parsed as JSON, the answer sits under its
     * value key and the question type picks the rule. The required key is consulted only for the
     * two check types and the information type, and types not listed add nothing. A null list
     * yields 0, and an empty list yields 0.
     */
    private int getNumberOfCompletedQuestions(List<Question> syncQuestionList, String questionnaireName) {
        int completedQuestions = 0;
        if (syncQuestionList != null) {
            JsonParser parser = new JsonParser();


            for (int i = 0; i < syncQuestionList.size(); i++) {


                // Each value must be a JSON object string: text that parses to an array or
                // primitive makes getAsJsonObject throw IllegalStateException, and malformed text
                // makes parse throw, aborting the whole count and with it onCreateView.
                JsonObject jsonObject = parser.parse(syncQuestionList.get(i).getValue()).getAsJsonObject();

                // A missing or JSON-null answer means the question has no answer yet; continue
                // moves to the next question without touching the tally.
                if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                    continue;
                }

                // Object answers go through the per-type switch; any other non-null answer, such
                // as a string or an array, is checked only for the fileupload type in the else
                // branch at the end of the loop.
                if (jsonObject.get("value") instanceof JsonObject) {
                    // Choice lists share one encoding: an option is selected when its selected
                    // field reads as the integer 1. The loops count selections and keep the index
                    // of the last selected one, so selected values 0, 1, 1 give a count of 2 and
                    // an index of 2. Rules that single out the first option test that last index
                    // for 0. Inside this switch continue applies to the enclosing for loop, while
                    // break only leaves the switch.
                    switch (syncQuestionList.get(i).getType()) {
                        // Counted when phoneNumber is present, not JSON null, and after trimming
                        // neither empty nor the text "null", so a number stored as that
                        // four-letter string is treated as unanswered.
                        case "phone-number":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("phoneNumber") && !valueObj.get("phoneNumber").isJsonNull() && !valueObj.get("phoneNumber").getAsString().trim().isEmpty() && !valueObj.get("phoneNumber").getAsString().trim().equals("null")) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // Only questions that carry a required key can be counted. Required ones
                        // need a non-null completed_at; optional ones count unless completed_at is
                        // present and null. So required false with an empty value object counts,
                        // while required false with completed_at set to null does not.
                        case "id-check":
                        case "sof-check":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                // Without a required key this question adds nothing to the tally,
                                // whatever its value object holds.
                                if (jsonObject.has("required")) {
                                    boolean isRequired = jsonObject.get("required").getAsBoolean();
                                    boolean isAnswered = isRequired
                                            ? valueObj.has("completed_at") && !valueObj.get("completed_at").isJsonNull()
                                            : !valueObj.has("completed_at") || !valueObj.get("completed_at").isJsonNull();
                                    if (isAnswered) {
                                        completedQuestions++;
                                    }
                                }
                            }
                            break;
                        // Upload questions are judged by the attachment count QuestionnaireUtils
                        // returns for the question id, not by the JSON value; one attachment or
                        // more counts the question.
                        case "fileupload":
                            if (QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(), syncQuestionList.get(i).getId()) > 0) {
                                completedQuestions++;
                            }
                            break;
                        // A radio selection is needed. When the last selected option is the first
                        // one, freetext must also hold a non-null text; an empty string still
                        // counts because only null is tested. Any other selected option counts on
                        // its own.
                        case "radio-freetext":

                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                int numSelected = 0;
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                // -1 marks that nothing was chosen; the numSelected test below
                                // guards the index check, so the sentinel never reaches the
                                // first-option rule.
                                int elementSelected = -1;


                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }
                                }

                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                            JsonObject freetextObj = valueObj.getAsJsonObject("freetext");
                                            if (freetextObj.has("text") && !freetextObj.get("text").isJsonNull()) {
                                                completedQuestions++;
                                            }
                                        }
                                    } else {
                                        completedQuestions++;
                                    }
                                }
                            }

                            break;
                        // Needs a radio selection and a non-null freetext text before anything
                        // else is examined. Then, if the last selected option is the first, money
                        // must have non-blank currency and amount and freetext2 a non-null text;
                        // any other option counts at once.
                        case "freetext-radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                int numSelected = 0;
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int elementSelected = -1;


                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }
                                }

                                boolean freeTextAnswered = false;
                                if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                    JsonObject answerObj = valueObj.getAsJsonObject("freetext");
                                    if (answerObj.has("text") && !answerObj.get("text").isJsonNull()) {
                                        freeTextAnswered = true;
                                    }
                                }

                                if (numSelected != 0 && freeTextAnswered) {
                                    // Money is evaluated only after the radio and first free-text
                                    // checks pass, and it changes the outcome only on the
                                    // first-option path; e.g. option 2 selected with free text and
                                    // no money at all still counts.
                                    boolean moneyAnswered = false;
                                    if (valueObj.has("money") && !valueObj.getAsJsonObject("money").isJsonNull()) {
                                        JsonObject moneyObj = valueObj.getAsJsonObject("money");
                                        boolean isCurrencyOk = moneyObj.has("currency") &&  !moneyObj.get("currency").isJsonNull()
                                                && !moneyObj.get("currency").getAsString().trim().isEmpty();

                                        boolean isAmountOk = moneyObj.has("amount") &&  !moneyObj.get("amount").isJsonNull()
                                                && !moneyObj.get("amount").getAsString().trim().isEmpty();

                                        moneyAnswered = isCurrencyOk && isAmountOk;
                                    }

                                    // The first option also needs currency and amount filled in,
                                    // plus a freetext2 text.
                                    if (elementSelected == 0) {
                                        if (moneyAnswered && valueObj.has("freetext2") && !valueObj.getAsJsonObject("freetext2").isJsonNull()) {
                                            JsonObject freetextObj = valueObj.getAsJsonObject("freetext2");
                                            if (freetextObj.has("text") && !freetextObj.get("text").isJsonNull()) {
                                                completedQuestions++;
                                            }
                                        }
                                    } else {
                                        completedQuestions++;
                                    }
                                }
                            }
                            break;
                        // First option of the first radio counts alone; the second option also
                        // needs at least one selection in radio2; the third option and beyond
                        // count alone. With no first-radio selection the question is not counted.
                        case "radio-radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                int numSelected = 0;
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int elementSelected = -1;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelected = j;
                                            numSelected++;
                                        }
                                    }
                                }

                                // Counts radio2 selections rather than recording an index, so any
                                // selected radio2 option, whatever its position, satisfies the
                                // second-option rule.
                                int nestedElelementSelected = 0;

                                if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject nestedOptionObj = choicesArray.get(j).getAsJsonObject();
                                        if (nestedOptionObj.get("selected").getAsInt() == 1) {
                                            nestedElelementSelected++;
                                        }
                                    }
                                }

                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        completedQuestions++;
                                    } else if (elementSelected == 1 && nestedElelementSelected != 0) {
                                        completedQuestions++;
                                    } else if (elementSelected > 1) {
                                        completedQuestions++;
                                    }
                                }
                            }
                            break;
                        // elementSelected keeps the last selected index and starts at 0, so
                        // choosing only the first option reads the same as choosing nothing.
                        case "nfc-check":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelected = j;
                                        }
                                    }
                                }

                                // Counts when an option past the first is selected or completed_at
                                // is a non-blank string; e.g. only the first option chosen and no
                                // completed_at leaves the question uncounted.
                                if (elementSelected > 0 || (valueObj.has("completed_at") && !valueObj.get("completed_at").isJsonNull() && !valueObj.get("completed_at").getAsString().trim().isEmpty())) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // Any option past the first counts on its own. When the last selected
                        // option is the first, the question also needs a radio2 selection or at
                        // least one stored attachment; attachments are looked up only on that
                        // path.
                        case "radio-attachment-radio":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;
                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelected = j;
                                            numSelected++;
                                        }
                                    }
                                }
                                //if the first option is selected, the second question or an attachment must be answered too
                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        int radio2numSelected = 0;
                                        if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    radio2numSelected++;

                                                }
                                            }

                                        }
                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        // The condition reduces to at least one radio2 selection
                                        // or at least one attachment; e.g. zero selections and two
                                        // attachments still counts, while zero of both does not.
                                        if (radio2numSelected > 0 || (radio2numSelected == 0 && numberOfQuestionAttachments > 0))  {
                                            completedQuestions++;
                                        }

                                    } else {
                                        completedQuestions++;
                                    }
                                }
                            }
                            break;
                        // Requires town, postcode and house_number_street_name to be present, not
                        // JSON null and non-blank after trimming; a postcode of only spaces leaves
                        // the question uncounted.
                        case "addressuk":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = false;
                                if (valueObj.has("town") && valueObj.has("postcode") && valueObj.has("house_number_street_name")
                                        && !valueObj.get("town").isJsonNull() && !valueObj.get("postcode").isJsonNull() && !valueObj.get("house_number_street_name").isJsonNull()
                                        && !valueObj.get("town").getAsString().trim().isEmpty()
                                        && !valueObj.get("postcode").getAsString().trim().isEmpty()
                                        && !valueObj.get("house_number_street_name").getAsString().trim().isEmpty()) {
                                    isAnswered = true;
                                }
                                if (isAnswered) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // Same test as the single-line address, but the street line is split into
                        // house_name_or_number and street_name, so all four fields must be
                        // non-blank.
                        case "addressuk-split":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("town") && valueObj.has("postcode") && valueObj.has("house_name_or_number") && valueObj.has("street_name")
                                        && !valueObj.get("town").isJsonNull() && !valueObj.get("postcode").isJsonNull() && !valueObj.get("house_name_or_number").isJsonNull() && !valueObj.get("street_name").isJsonNull()
                                        && !valueObj.get("town").getAsString().trim().isEmpty()
                                        && !valueObj.get("postcode").getAsString().trim().isEmpty()
                                        && !valueObj.get("house_name_or_number").getAsString().trim().isEmpty()
                                        && !valueObj.get("street_name").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // Free text and nin share one rule: text must be non-null, non-blank after
                        // trimming and not the literal text "null".
                        case "freetext":
                        case "nin":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("text") && !valueObj.get("text").isJsonNull() && !valueObj.get("text").getAsString().trim().isEmpty() && !valueObj.get("text").getAsString().trim().equals("null")) {
                                    completedQuestions++;

                                }
                            }
                            break;
                        // currency and amount must both be non-blank strings; a filled amount with
                        // an empty currency is not counted. The amount's numeric form is not
                        // checked.
                        case "money":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("currency") && !valueObj.get("currency").isJsonNull() && !valueObj.get("currency").getAsString().trim().isEmpty()
                                        && valueObj.has("amount") && !valueObj.get("amount").isJsonNull() && !valueObj.get("amount").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // sort_code and account_number must both be present and non-blank after
                        // trimming; their length and digits are not checked.
                        case "bankdetails":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("sort_code") && valueObj.has("account_number") && !valueObj.get("sort_code").isJsonNull() && !valueObj.get("account_number").isJsonNull()
                                        && !valueObj.get("sort_code").getAsString().trim().isEmpty()
                                        && !valueObj.get("account_number").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // is_yes only has to render as a non-empty string, without trimming, so a
                        // JSON false counts as answered because getAsString gives "false". Only a
                        // missing, null or empty-string is_yes leaves the question uncounted.
                        case "boolean":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("is_yes") && !valueObj.get("is_yes").isJsonNull() && !valueObj.get("is_yes").getAsString().isEmpty();


                                if (isAnswered) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // title, last_name and first_name must all be present and non-blank; a
                        // single blank field, such as a title of spaces, leaves the name
                        // uncounted.
                        case "name":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("title") && valueObj.has("last_name") && valueObj.has("first_name") && !valueObj.get("title").isJsonNull() && !valueObj.get("last_name").isJsonNull() && !valueObj.get("first_name").isJsonNull()
                                        && !valueObj.get("title").getAsString().trim().isEmpty()
                                        && !valueObj.get("last_name").getAsString().trim().isEmpty()
                                        && !valueObj.get("first_name").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    completedQuestions++;
                                }
                            }
                            break;
                        // The date field must be a non-blank string; its format is not checked
                        // here.
                        case "date":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("date") && !valueObj.get("date").isJsonNull() && !valueObj.get("date").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    completedQuestions++;

                                }
                            }

                            break;
                        // Choices sit directly under value here, not under a nested key. A value
                        // without a choices key is not counted; otherwise one selected option is
                        // enough.
                        case "multiselect":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("choices")) {
                                    int numSelected = 0;
                                    JsonArray choicesArray = valueObj.getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                    if (numSelected != 0) {
                                        completedQuestions++;
                                    }
                                }
                            }

                            break;

                        // Both parts are needed: at least one selected option under multiselect
                        // and a non-null freetext text. An empty string passes the text test
                        // because only null is checked.
                        case "multiselect-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int numSelected = 0;
                                if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                }
                                boolean freeTextAnswered = false;
                                if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                    JsonObject answerObj = valueObj.getAsJsonObject("freetext");
                                    if (answerObj.has("text") && !answerObj.get("text").isJsonNull()) {
                                        freeTextAnswered = true;
                                    }
                                }
                                if (numSelected != 0 && freeTextAnswered) {
                                    completedQuestions++;
                                }
                            }

                            break;

                        // At least one ticked checkbox or at least one attachment is enough. The
                        // attachment count is fetched for every question of this type, even when a
                        // box is already ticked.
                        case "attachment-checkbox":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int checkSelected = 0;
                                if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            checkSelected++;
                                        }
                                    }
                                }

                                long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                if (checkSelected > 0 || (checkSelected == 0 && numberOfQuestionAttachments > 0)) {
                                    completedQuestions++;
                                }
                            }
                            break;

                        // Counts as soon as any radio option is selected, whichever it is; nothing
                        // else in the value is required.
                        case "radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {

                                JsonObject valueObj = jsonObject.getAsJsonObject("value");


                                int numSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                }

                                if (numSelected != 0) {
                                    boolean isCurrencyOk = false;
                                    boolean isAmountOk = false;
                                    // the money answer does not affect completion
                                    if (valueObj.has("money") && !valueObj.getAsJsonObject("money").isJsonNull()) {
                                        JsonObject moneyObj = valueObj.getAsJsonObject("money");


                                        isCurrencyOk = moneyObj.has("currency") &&  !moneyObj.get("currency").isJsonNull()
                                                && !moneyObj.get("currency").getAsString().trim().isEmpty();

                                        isAmountOk = moneyObj.has("amount") &&  !moneyObj.get("amount").isJsonNull()
                                                && !moneyObj.get("amount").getAsString().trim().isEmpty();

                                    }

                                    completedQuestions++;
                                }
                            }
                            break;

                        // Follows the radio-attachment-radio rule: the first option also needs a
                        // radio2 selection or an attachment, and other options count alone.
                        case "radio-freetext-attachment-radio":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {

                                JsonObject valueObj = jsonObject.getAsJsonObject("value");


                                int numSelected = 0;
                                int elementSelected = 0;
                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }

                                }

                                //if the first option is selected, the second question or an attachment must be answered too
                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                            // the free text answer does not affect completion
                                        }
                                        int radio2numSelected = 0;
                                        if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    radio2numSelected++;
                                                }
                                            }
                                        }

                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        if (radio2numSelected > 0 || (radio2numSelected == 0 && numberOfQuestionAttachments > 0))  {
                                            completedQuestions++;
                                        }
                                    } else {
                                        completedQuestions++;

                                    }
                                }
                            }
                            break;

                        // Same shape as radio-attachment-radio, but the first-option follow-up is
                        // a multiselect list: at least one ticked box or one attachment is needed.
                        case "radio-attachment-checkbox":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;
                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelected = j;
                                            numSelected++;
                                        }
                                    }
                                }
                                //if the first option is selected, a checkbox or an attachment must be answered too
                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        int checkSelected = 0;
                                        if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    checkSelected++;
                                                }
                                            }

                                        }

                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        if (checkSelected > 0 || (checkSelected == 0 && numberOfQuestionAttachments > 0))  {
                                            completedQuestions++;
                                        }

                                    } else {
                                        completedQuestions++;
                                    }
                                }
                            }
                            break;
                        // When a radio option is selected, the first option needs a ticked
                        // multiselect box or an attachment and other options count alone. With
                        // nothing selected the question can still count through the else-if branch
                        // below, which applies to one named questionnaire and tag only.
                        case "radio-freetext-attachment-checkbox":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numberSelectedFirstQuestion = 0;
                                int elementSelectedFirstQuestion = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelectedFirstQuestion = j;
                                            numberSelectedFirstQuestion++;
                                        }
                                    }
                                }
                                if (numberSelectedFirstQuestion != 0) {
                                    if (elementSelectedFirstQuestion == 0) {
                                        if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                            // the free text answer does not affect completion
                                        }

                                        int elementSelectedSecondQuestion = 0;
                                        if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    elementSelectedSecondQuestion++;
                                                }
                                            }
                                        }

                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        boolean isOk = elementSelectedSecondQuestion > 0 || (elementSelectedSecondQuestion == 0 && numberOfQuestionAttachments > 0);

                                        if(isOk){
                                            completedQuestions++;
                                        }
                                    } else {
                                        completedQuestions++;
                                    }
                                } else if (questionnaireName.equals("TA6") && jsonObject.has("tags")
                                        && jsonObject.getAsJsonArray("tags").size() > 0
                                        && jsonObject.getAsJsonArray("tags").get(0).getAsString().equals("alterations_2_b")) {
                                    if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                        // the free text answer does not affect completion
                                    }

                                    // Reached only when no radio option is selected, the
                                    // questionnaire name equals the literal tested above and the
                                    // first tag matches; then a ticked box or an attachment counts
                                    // the question without any radio answer. An absent or empty
                                    // tags array skips this branch.
                                    int elementSelectedSecondQuestion = 0;
                                    if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                        JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                        for (int j = 0; j < choicesArray.size(); j++) {
                                            JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                            if (optionObj.get("selected").getAsInt() == 1) {
                                                elementSelectedSecondQuestion++;
                                            }
                                        }
                                    }

                                    long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                    boolean isOk = elementSelectedSecondQuestion > 0 || (elementSelectedSecondQuestion == 0 && numberOfQuestionAttachments > 0);

                                    if(isOk){
                                        completedQuestions++;
                                    }
                                }
                            }
                            break;
                        // The first option needs value.date to be an object whose own date field
                        // is not JSON null; other options count alone. The inner date string is
                        // not checked for blanks here.
                        case "radio-date":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;
                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }

                                }
                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        if (valueObj.has("date") && !valueObj.getAsJsonObject("date").isJsonNull()) {
                                            JsonObject dateObj = valueObj.getAsJsonObject("date");
                                            if (dateObj.has("date") && !dateObj.get("date").isJsonNull()) {
                                                completedQuestions++;
                                            }
                                        }
                                    } else {
                                        completedQuestions++;

                                    }
                                }
                            }
                            break;
                        // Plain radio: choices sit directly under value and one selected option is
                        // enough; without a choices key nothing is counted.
                        case "radio":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("choices")) {
                                    int numSelected = 0;
                                    JsonArray choicesArray = valueObj.getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                    if (numSelected != 0) {
                                        completedQuestions++;
                                    }
                                }
                            }

                            break;
                        // Needs a first-radio selection, a non-null freetext text and a radio2
                        // selection. The last selected radio2 index then decides: 0 also requires
                        // non-blank money currency and amount plus a non-null freetext2 text, any
                        // other index counts at once. Which first-radio option was chosen is not
                        // looked at.
                        case "freetext-radio-radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int firstElementRadioSelected = 0;
                                int  freeTextAnswered = 0;
                                int secondElementRadioSelected = 0;
                                int secondRadioSelectedIndex = 0;
                                int moneyAnswered = 0;

                                //first element counter
                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            firstElementRadioSelected++;
                                        }
                                    }
                                }


                                //second element counter
                                if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                    JsonObject answerObj = valueObj.getAsJsonObject("freetext");
                                    if (answerObj.has("text") && !answerObj.get("text").isJsonNull()) {
                                        freeTextAnswered++;
                                    }
                                }

                                //third element counter
                                if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            secondElementRadioSelected++;
                                            secondRadioSelectedIndex = j;
                                        }
                                    }
                                }

                                // All three earlier parts must be present before money is
                                // examined; e.g. radio and radio2 answered but freetext text null
                                // leaves the question uncounted whatever money holds.
                                if (firstElementRadioSelected != 0 && freeTextAnswered != 0 && secondElementRadioSelected != 0) {

                                    //fourth element counter
                                    if (valueObj.has("money") && !valueObj.getAsJsonObject("money").isJsonNull()) {
                                        JsonObject moneyObj = valueObj.getAsJsonObject("money");
                                        boolean isCurrencyOk = moneyObj.has("currency") &&  !moneyObj.get("currency").isJsonNull()
                                                && !moneyObj.get("currency").getAsString().trim().isEmpty();

                                        boolean isAmountOk = moneyObj.has("amount") &&  !moneyObj.get("amount").isJsonNull()
                                                && !moneyObj.get("amount").getAsString().trim().isEmpty();

                                        if (isCurrencyOk && isAmountOk) {
                                            moneyAnswered++;
                                        }
                                    }



                                    // secondRadioSelectedIndex starts at 0 and is set only by
                                    // radio2, so with radio2 options 0 and 1 both selected the
                                    // last one, 1, wins and the money and freetext2 checks are
                                    // skipped.
                                    if (secondRadioSelectedIndex == 0) {
                                        //fifth element counter
                                        if (moneyAnswered != 0 && valueObj.has("freetext2") && !valueObj.getAsJsonObject("freetext2").isJsonNull()) {
                                            JsonObject xObj = valueObj.getAsJsonObject("freetext2");
                                            if (xObj.has("text") && !xObj.get("text").isJsonNull()) {
                                                completedQuestions++;
                                            }
                                        }
                                    } else {
                                        completedQuestions++;
                                    }
                                }
                            }

                            break;
                        // Like the check types but keyed on read_at: without a required key
                        // nothing is counted; required true needs a non-null read_at; required
                        // false counts unless read_at is present and null.
                        case "information":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                                continue;
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (jsonObject.has("required")) {
                                    boolean isRequired = jsonObject.get("required").getAsBoolean();
                                    boolean isAnswered = isRequired
                                            ? valueObj.has("read_at") && !valueObj.get("read_at").isJsonNull()
                                            : !valueObj.has("read_at") || !valueObj.get("read_at").isJsonNull();
                                    if (isAnswered) {
                                        completedQuestions++;
                                    }
                                }
                            }
                            break;

                        // Types not named above add nothing, so a question of a new type stays
                        // uncounted until a case for it is added here.
                        default:
                            break;
                    }
                } else {
                    // Non-object answers count only for fileupload with at least one attachment;
                    // any other type with, for example, a plain string answer is not counted.
                    if (syncQuestionList.get(i).getType().equals("fileupload")) {
                        if (QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(), syncQuestionList.get(i).getId()) > 0) {
                            completedQuestions++;
                        }
                    }
                }
            }

        }

        return completedQuestions;
    }


    /**
     * Decides whether signing may be enabled. Every question whose required key is absent or true
     * adds to requiredQuestions, whatever its answer; the switch adds to
     * completedRequiredQuestions when the answer passes the per-type test, which mirrors the
     * counter's, and the question is required. Example: one question with required false plus two
     * freetext questions with no required key and non-blank text give 2 completed of 2 required,
     * so the result is true. A null or empty list gives 0 of 0, also true.
     */
    private boolean checkIfAllRequiredQuestionsAreCompleted(List<Question> syncQuestionList, String questionnaireName) {
        int completedRequiredQuestions = 0, requiredQuestions = 0;
        if (syncQuestionList != null) {
            for (int i = 0; i < syncQuestionList.size(); i++) {
                // Uses the static JsonParser.parseString rather than a parser instance; a value
                // that is not a JSON object string throws here and aborts the check and
                // onCreateView.
                JsonObject jsonObject = JsonParser.parseString(syncQuestionList.get(i).getValue()).getAsJsonObject();

                // A missing or null answer skips the switch, but the question still reaches the
                // required tally at the end of the loop, so an unanswered required question keeps
                // the result false.
                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                if (jsonObject.get("value") instanceof JsonObject) {
                    // Every case below tallies a question at most once, and in most cases only
                    // when required is absent or true, so the completed tally never counts a
                    // question that the required tally leaves out.
                    switch (syncQuestionList.get(i).getType()) {
                        case "phone-number":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("phoneNumber") && !valueObj.get("phoneNumber").isJsonNull() && !valueObj.get("phoneNumber").getAsString().trim().isEmpty() && !valueObj.get("phoneNumber").getAsString().trim().equals("null")) {
                                    // The recurring test reads: no required key, or required is
                                    // true. A question with required false never adds here, and it
                                    // is also left out of requiredQuestions, so optional answers
                                    // do not move the result either way.
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }

                                }
                            }
                            break;
                        case "radio":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("choices")) {
                                    int numSelected = 0;
                                    JsonArray choicesArray = valueObj.getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                    if (numSelected != 0) {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }

                                }
                            }
                            break;
                        case "id-check":
                        case "sof-check":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                // The check types tally only when required is present and true,
                                // unlike the absent-or-true test elsewhere. A check question with
                                // no required key still adds to requiredQuestions at the end of
                                // the loop but cannot add here, so such a question holds the
                                // result at false.
                                boolean isRequired = jsonObject.has("required") && jsonObject.get("required").getAsBoolean();
                                if (isRequired) {
                                    if (!valueObj.has("completed_at") || valueObj.get("completed_at").isJsonNull()) {
                                    } else {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        case "fileupload":
                            // fileupload is judged by the attachment count for the question id,
                            // not by the JSON content, exactly as in the counter.
                            if (QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(), syncQuestionList.get(i).getId()) > 0) {
                                if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                    completedRequiredQuestions++;
                                }
                            }
                            break;
                        // Same answer test as the counter's radio-freetext rule; each successful
                        // path adds one only under the absent-or-true required test.
                        case "radio-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                int numSelected = 0;
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int elementSelected = -1;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }
                                }

                                if (numSelected != 0) {

                                    if (elementSelected == 0) {
                                        if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                            JsonObject freetextObj = valueObj.getAsJsonObject("freetext");
                                            if (freetextObj.has("text") && !freetextObj.get("text").isJsonNull()) {
                                                if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                    completedRequiredQuestions++;

                                                }
                                            }
                                        }
                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                }
                            }

                            break;
                        // Mirrors the counter's rule for this type: a radio selection plus free
                        // text, and when the last selected option is the first, non-blank money
                        // and a non-null freetext2 text as well.
                        case "freetext-radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                int numSelected = 0;
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int elementSelected = -1;
                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }
                                }

                                boolean freeTextAnswered = false;

                                if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                    JsonObject answerObj = valueObj.getAsJsonObject("freetext");
                                    if (answerObj.has("text") && !answerObj.get("text").isJsonNull()) {

                                        freeTextAnswered = true;
                                    }
                                }

                                if (numSelected != 0 && freeTextAnswered) {

                                    boolean moneyAnswered = false;
                                    if (valueObj.has("money") && !valueObj.getAsJsonObject("money").isJsonNull()) {
                                        JsonObject moneyObj = valueObj.getAsJsonObject("money");

                                        boolean isCurrencyOk = moneyObj.has("currency") &&  !moneyObj.get("currency").isJsonNull()
                                                && !moneyObj.get("currency").getAsString().trim().isEmpty();

                                        boolean isAmountOk = moneyObj.has("amount") &&  !moneyObj.get("amount").isJsonNull()
                                                && !moneyObj.get("amount").getAsString().trim().isEmpty();

                                        moneyAnswered = isCurrencyOk && isAmountOk;
                                    }

                                    if (elementSelected == 0) {
                                        if (moneyAnswered && valueObj.has("freetext2") && !valueObj.getAsJsonObject("freetext2").isJsonNull()) {
                                            JsonObject freetextObj = valueObj.getAsJsonObject("freetext2");
                                            if (freetextObj.has("text") && !freetextObj.get("text").isJsonNull()) {
                                                if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                    completedRequiredQuestions++;

                                                }
                                            }
                                        }
                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                }
                            }
                            break;
                        case "radio-radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                int numSelected = 0;
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int elementSelected = -1;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelected = j;
                                            numSelected++;
                                        }
                                    }
                                }

                                // Here radio2 records the last selected index with -1 for none,
                                // where the counter counts selections instead; the second-option
                                // test nestedElelementSelected > -1 is true exactly when at least
                                // one radio2 option is selected, so both methods agree.
                                int nestedElelementSelected = -1;

                                if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject nestedOptionObj = choicesArray.get(j).getAsJsonObject();
                                        if (nestedOptionObj.get("selected").getAsInt() == 1) {
                                            nestedElelementSelected = j;
                                        }
                                    }
                                }

                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    } else if (elementSelected == 1 && nestedElelementSelected > -1) {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    } else if (elementSelected > 1) {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                }
                            }
                            break;
                        case "nfc-check":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelected = j;
                                        }
                                    }
                                }

                                if (elementSelected > 0 || (valueObj.has("completed_at") && !valueObj.get("completed_at").isJsonNull() && !valueObj.get("completed_at").getAsString().trim().isEmpty())) {
                                    // Like the check types, nfc-check tallies only when required
                                    // is present and true; the answer test itself matches the
                                    // counter's, so only the first option chosen without
                                    // completed_at leaves it open.
                                    if (jsonObject.has("required") && jsonObject.get("required").getAsBoolean()) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        // The first option needs a radio2 selection or an attachment; other
                        // options complete it alone. Attachments are fetched only on the
                        // first-option path.
                        case "radio-attachment-radio":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;
                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelected = j;
                                            numSelected++;
                                        }
                                    }
                                }

                                //if the first option is selected, the second question or an attachment must be answered too
                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        int radio2numSelected = 0;
                                        if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    radio2numSelected++;
                                                }
                                            }
                                        }

                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        if (radio2numSelected > 0 || (radio2numSelected == 0 && numberOfQuestionAttachments > 0))  {
                                            if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                completedRequiredQuestions++;

                                            }
                                        }

                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                }
                            }
                            break;
                        // Address fields are tested as in the counter: all three present, not JSON
                        // null and non-blank after trimming.
                        case "addressuk":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = false;

                                if (valueObj.has("town") && valueObj.has("postcode") && valueObj.has("house_number_street_name")
                                        && !valueObj.get("town").isJsonNull() && !valueObj.get("postcode").isJsonNull() && !valueObj.get("house_number_street_name").isJsonNull()
                                        && !valueObj.get("town").getAsString().trim().isEmpty()
                                        && !valueObj.get("postcode").getAsString().trim().isEmpty()
                                        && !valueObj.get("house_number_street_name").getAsString().trim().isEmpty()) {
                                    isAnswered = true;
                                }
                                if (isAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        case "addressuk-split":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("town") && valueObj.has("postcode") && valueObj.has("house_name_or_number") && valueObj.has("street_name")
                                        && !valueObj.get("town").isJsonNull() && !valueObj.get("postcode").isJsonNull() && !valueObj.get("house_name_or_number").isJsonNull() && !valueObj.get("street_name").isJsonNull()
                                        && !valueObj.get("town").getAsString().trim().isEmpty()
                                        && !valueObj.get("postcode").getAsString().trim().isEmpty()
                                        && !valueObj.get("house_name_or_number").getAsString().trim().isEmpty()
                                        && !valueObj.get("street_name").getAsString().trim().isEmpty();
                                if (isAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        // Text of only spaces, or the literal text "null", leaves the question
                        // open, and a required one then keeps signing disabled.
                        case "freetext":
                        case "nin":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("text") && !valueObj.get("text").isJsonNull() && !valueObj.get("text").getAsString().trim().isEmpty() && !valueObj.get("text").getAsString().trim().equals("null")) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        case "money":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("currency") && !valueObj.get("currency").isJsonNull() && !valueObj.get("currency").getAsString().trim().isEmpty()
                                        && valueObj.has("amount") && !valueObj.get("amount").isJsonNull() && !valueObj.get("amount").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        case "bankdetails":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("sort_code") && valueObj.has("account_number") && !valueObj.get("sort_code").isJsonNull() && !valueObj.get("account_number").isJsonNull()
                                        && !valueObj.get("sort_code").getAsString().trim().isEmpty()
                                        && !valueObj.get("account_number").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        // A JSON false for is_yes still counts as answered, since getAsString
                        // gives a non-empty string; only a missing, null or empty is_yes leaves a
                        // required boolean open.
                        case "boolean":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("is_yes") && !valueObj.get("is_yes").isJsonNull() && !valueObj.get("is_yes").getAsString().isEmpty();

                                if (isAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        case "name":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("title") && valueObj.has("last_name") && valueObj.has("first_name") && !valueObj.get("title").isJsonNull() && !valueObj.get("last_name").isJsonNull() && !valueObj.get("first_name").isJsonNull()
                                        && !valueObj.get("title").getAsString().trim().isEmpty()
                                        && !valueObj.get("last_name").getAsString().trim().isEmpty()
                                        && !valueObj.get("first_name").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }
                            break;
                        case "date":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                boolean isAnswered = valueObj.has("date") && !valueObj.get("date").isJsonNull() && !valueObj.get("date").getAsString().trim().isEmpty();

                                if (isAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;
                                    }
                                }
                            }

                            break;
                        case "multiselect":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                if (valueObj.has("choices")) {
                                    int numSelected = 0;
                                    JsonArray choicesArray = valueObj.getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                    if (numSelected != 0) {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;
                                        }
                                    }
                                }
                            }

                            break;

                        case "multiselect-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;

                                if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                }

                                boolean freeTextAnswered = false;
                                if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                    JsonObject answerObj = valueObj.getAsJsonObject("freetext");
                                    if (answerObj.has("text") && !answerObj.get("text").isJsonNull()) {
                                        freeTextAnswered = true;
                                    }
                                }

                                if (numSelected != 0 && freeTextAnswered) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }

                            break;
                        // A ticked box or any attachment completes it; the attachment lookup runs
                        // for every question of this type.
                        case "attachment-checkbox":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int multiSelectNumber = 0;

                                if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            multiSelectNumber++;
                                        }
                                    }
                                }

                                long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                if (multiSelectNumber > 0 || (multiSelectNumber == 0 && numberOfQuestionAttachments > 0)) {
                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;
                                    }
                                }
                            }
                            break;
                        case "radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                        }
                                    }
                                }


                                if (numSelected != 0) {
                                    boolean isCurrencyOk = true;
                                    boolean isAmountOk = true;
                                    // the money answer does not affect completion
                                    if (valueObj.has("money") && !valueObj.getAsJsonObject("money").isJsonNull()) {
                                        JsonObject moneyObj = valueObj.getAsJsonObject("money");

                                        isCurrencyOk = moneyObj.has("currency") &&  !moneyObj.get("currency").isJsonNull()
                                                && !moneyObj.get("currency").getAsString().trim().isEmpty();

                                        isAmountOk = moneyObj.has("amount") &&  !moneyObj.get("amount").isJsonNull()
                                                && !moneyObj.get("amount").getAsString().trim().isEmpty();

                                    }

                                    if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                        completedRequiredQuestions++;

                                    }
                                }
                            }

                            break;

                        // Same follow-up rule as radio-attachment-radio: the first option needs a
                        // radio2 selection or an attachment, other options complete it alone.
                        case "radio-freetext-attachment-radio":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;
                                int elementSelected = 0;
                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }

                                }

                                //if the first option is selected, the second question or an attachment must be answered too
                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                            // the free text answer does not affect completion
                                        }
                                        int radio2numSelected = 0;
                                        if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    radio2numSelected++;
                                                }
                                            }
                                        }

                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        if (radio2numSelected > 0 || (radio2numSelected == 0 && numberOfQuestionAttachments > 0))  {
                                            if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                completedRequiredQuestions++;

                                            }
                                        }
                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                }
                            }
                            break;
                        case "radio-attachment-checkbox":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;
                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }
                                }
                                //if the first option is selected, a checkbox or an attachment must be answered too
                                if (numSelected != 0) {

                                    if (elementSelected == 0) {
                                        int multiSelectNumber = 0;
                                        if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    multiSelectNumber++;
                                                }
                                            }

                                        }

                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        if (multiSelectNumber > 0 || (multiSelectNumber == 0 && numberOfQuestionAttachments > 0))  {
                                            if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                completedRequiredQuestions++;

                                            }
                                        }
                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                }
                            }
                            break;
                        // With no radio selection the question can still be completed through the
                        // else-if branch below, which applies only when the questionnaire name
                        // equals the tested literal and the first tag matches; the empty name used
                        // when no record loaded never matches.
                        case "radio-freetext-attachment-checkbox":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelectedQuestionOne = 0;
                                int elementSelectedFirstQuestion = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            elementSelectedFirstQuestion = j;
                                            numSelectedQuestionOne++;
                                        }
                                    }
                                }
                                if (numSelectedQuestionOne != 0) {
                                    if (elementSelectedFirstQuestion == 0) {
                                        if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                            // the free text answer does not affect completion
                                        }

                                        int elementSelectedSecondQuestion = 0;
                                        if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                            JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                            for (int j = 0; j < choicesArray.size(); j++) {
                                                JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                                if (optionObj.get("selected").getAsInt() == 1) {
                                                    elementSelectedSecondQuestion++;
                                                }
                                            }
                                        }

                                        long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                        boolean isOk = elementSelectedSecondQuestion > 0 || (elementSelectedSecondQuestion == 0 && numberOfQuestionAttachments > 0);

                                        if(isOk) {
                                            if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                completedRequiredQuestions++;

                                            }
                                        }
                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                } else if (questionnaireName.equals("TA6") && jsonObject.has("tags")
                                        && jsonObject.getAsJsonArray("tags").size() > 0
                                        && jsonObject.getAsJsonArray("tags").get(0).getAsString().equals("alterations_2_b")) {
                                    if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                        // the free text answer does not affect completion
                                    }

                                    int elementSelectedSecondQuestion = 0;
                                    if (valueObj.has("multiselect") && !valueObj.getAsJsonObject("multiselect").isJsonNull()) {
                                        JsonArray choicesArray = valueObj.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                        for (int j = 0; j < choicesArray.size(); j++) {
                                            JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                            if (optionObj.get("selected").getAsInt() == 1) {
                                                elementSelectedSecondQuestion++;
                                            }
                                        }
                                    }

                                    long numberOfQuestionAttachments = QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(),syncQuestionList.get(i).getId());

                                    boolean isOk = elementSelectedSecondQuestion > 0 || (elementSelectedSecondQuestion == 0 && numberOfQuestionAttachments > 0);

                                    if(isOk) {
                                        // This TA6 path counts only when "required" is absent or
                                        // true.
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;
                                        }
                                    }
                                }
                            }
                            break;
                        // The first option requires the nested date object to hold a non-null
                        // date; other options complete it alone.
                        case "radio-date":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");
                                int numSelected = 0;
                                int elementSelected = 0;

                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            numSelected++;
                                            elementSelected = j;
                                        }
                                    }

                                }
                                if (numSelected != 0) {
                                    if (elementSelected == 0) {
                                        if (valueObj.has("date") && !valueObj.getAsJsonObject("date").isJsonNull()) {
                                            JsonObject dateObj = valueObj.getAsJsonObject("date");
                                            if (dateObj.has("date") && !dateObj.get("date").isJsonNull()) {
                                                if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                    completedRequiredQuestions++;
                                                }
                                            }
                                        }
                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;
                                        }
                                    }
                                }
                            }
                            break;
                        case "freetext-radio-radio-money-freetext":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                int firstElementRadioSelected = 0;
                                int  freeTextAnswered = 0;
                                int secondElementRadioSelected = 0;
                                int secondRadioSelectedIndex = 0;
                                int moneyAnswered = 0;

                                //first element counter
                                if (valueObj.has("radio") && !valueObj.getAsJsonObject("radio").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            firstElementRadioSelected++;
                                        }
                                    }
                                }


                                //second element counter
                                if (valueObj.has("freetext") && !valueObj.getAsJsonObject("freetext").isJsonNull()) {
                                    JsonObject answerObj = valueObj.getAsJsonObject("freetext");
                                    if (answerObj.has("text") && !answerObj.get("text").isJsonNull()) {
                                        freeTextAnswered++;
                                    }
                                }

                                //third element counter
                                if (valueObj.has("radio2") && !valueObj.getAsJsonObject("radio2").isJsonNull()) {
                                    JsonArray choicesArray = valueObj.getAsJsonObject("radio2").getAsJsonArray("choices");
                                    for (int j = 0; j < choicesArray.size(); j++) {
                                        JsonObject optionObj = choicesArray.get(j).getAsJsonObject();
                                        if (optionObj.get("selected").getAsInt() == 1) {
                                            secondElementRadioSelected++;
                                            secondRadioSelectedIndex = j;
                                        }
                                    }
                                }

                                if (firstElementRadioSelected != 0 && freeTextAnswered != 0 && secondElementRadioSelected != 0) {

                                    //fourth element counter
                                    if (valueObj.has("money") && !valueObj.getAsJsonObject("money").isJsonNull()) {
                                        JsonObject moneyObj = valueObj.getAsJsonObject("money");
                                        boolean isCurrencyOk = moneyObj.has("currency") &&  !moneyObj.get("currency").isJsonNull()
                                                && !moneyObj.get("currency").getAsString().trim().isEmpty();

                                        boolean isAmountOk = moneyObj.has("amount") &&  !moneyObj.get("amount").isJsonNull()
                                                && !moneyObj.get("amount").getAsString().trim().isEmpty();

                                        if (isCurrencyOk && isAmountOk) {
                                            moneyAnswered++;
                                        }
                                    }



                                    // The choice between the money path and the direct tally is
                                    // made by the last selected radio2 index, not by the first
                                    // radio's selection.
                                    if (secondRadioSelectedIndex == 0) {
                                        //fifth element counter
                                        if (moneyAnswered != 0 && valueObj.has("freetext2") && !valueObj.getAsJsonObject("freetext2").isJsonNull()) {
                                            JsonObject xObj = valueObj.getAsJsonObject("freetext2");
                                            if (xObj.has("text") && !xObj.get("text").isJsonNull()) {
                                                if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                                    completedRequiredQuestions++;

                                                }
                                            }
                                        }
                                    } else {
                                        if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                            completedRequiredQuestions++;

                                        }
                                    }
                                }
                            }

                            break;
                        case "information":
                            if (!jsonObject.has("value") || jsonObject.get("value").isJsonNull()) {
                            } else {
                                JsonObject valueObj = jsonObject.getAsJsonObject("value");

                                // Information questions tally only when required is true and
                                // read_at is non-null. One with required false adds to neither
                                // count, while one without the key adds to requiredQuestions only,
                                // which holds the result at false.
                                if (jsonObject.has("required") && jsonObject.get("required").getAsBoolean()) {
                                    if (valueObj.has("read_at") && !valueObj.get("read_at").isJsonNull()) {
                                        completedRequiredQuestions++;
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    // Non-object answers can complete only a fileupload question, and only with at
                    // least one attachment.
                    if (syncQuestionList.get(i).getType().equals("fileupload")) {
                        if (QuestionnaireUtils.getNumberOfQuestionAttachments(getContext(), syncQuestionList.get(i).getId()) > 0) {
                            if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                                completedRequiredQuestions++;
                            }
                        }
                    }
                }
                }
                // Runs for every question after the switch, answered or not; e.g. a list with two
                // required questions of which only one is answered gives 1 of 2 and a false
                // result.
                if (!jsonObject.has("required") || (jsonObject.has("required") && jsonObject.get("required").getAsBoolean())) {
                    requiredQuestions++;

                }
            }

        }

        // Uses >= rather than ==, so a tally above the required count still passes.
        return completedRequiredQuestions >= requiredQuestions;
    }
}
