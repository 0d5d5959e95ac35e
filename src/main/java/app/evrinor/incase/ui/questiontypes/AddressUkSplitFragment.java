/*
 * Asks one questionnaire question for a UK address in five parts: house name or number, street
 * name, locality, town and postcode. Inputs are prefilled from the stored answer, parsed by
 * AddressUKSplitQuestionValue. The question comes from newInstance arguments or a constructor, and
 * the host must be both a QuestionActionListener and a QuestionnaireActivityNew. The activity
 * decides whether the inputs are enabled and whether the button says Next or Finish. On a press, a
 * worker thread rebuilds the answer JSON from the question's stored value plus the entered parts,
 * then calls the listener's onNextClick and onSendQuestionnaire.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.AddressUKSplitQuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddressUkSplitFragment extends Fragment {

    @BindView(R.id.question_address_house_number_et)
    EditText houseNameOrNumber;

    @BindView(R.id.question_address_street_et)
    EditText streetName;

    @BindView(R.id.question_address_locality_et)
    EditText locality;

    @BindView(R.id.question_address_city_et)
    EditText city;

    @BindView(R.id.question_address_postcode_et)
    EditText postCode;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    /**
     * The answer sent on the most recent press. It changes only when the stored value parses, so a
     * parse failure resends the earlier contents, or an empty object on the first press.
     */
    private JSONObject jsonObject = new JSONObject();

    private View view;
    private Question question;
    private QuestionActionListener questionActionListener;

    /**
     * Used when the framework recreates the fragment, with the question restored from the
     * "QUESTION" argument in onCreate.
     */
    public AddressUkSplitFragment() {

    }

    public AddressUkSplitFragment(Question question) {
        this.question = question;
    }

    public AddressUkSplitFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Saving the question in the arguments bundle lets it survive the fragment being recreated,
     * unlike the fields set by the other constructors.
     */
    public static AddressUkSplitFragment newInstance(Question question) {
        AddressUkSplitFragment fragment = new AddressUkSplitFragment();
        Bundle args = new Bundle();

        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host replaces any listener given to the constructor. A host that is not a
        // QuestionActionListener makes the attach throw a RuntimeException.
        if (context instanceof QuestionActionListener) {
            this.questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, any question passed to a constructor stays. If question is
        // still null, the first question.getQuestion() in onCreateView throws.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("ADDRESSUK", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.question_address_uk_split, container, false);
        ButterKnife.bind(this, view);

        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());
        TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
        requiredText.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredText.setText(R.string.summary_required_text);
        } else {
            requiredText.setText(R.string.summary_optional_text);
        }
        // The direct cast means a host of any other activity type throws ClassCastException here.
        boolean isQuestionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isQuestionnaireEnabled);

        if (isQuestionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Splits the question's stored value into the five address parts read by the checks below.
        AddressUKSplitQuestionValue questionValue = new AddressUKSplitQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // Each part is copied into its input only if it is non-null, non-empty and not the string
        // "null". That string is what a JSON null becomes when read as text.
        if (questionValue.getHouseNameOrNumber() != null && !questionValue.getHouseNameOrNumber().isEmpty() && !questionValue.getHouseNameOrNumber().equals("null")){
            houseNameOrNumber.setText(questionValue.getHouseNameOrNumber());
        }

        if (questionValue.getStreetName() != null && !questionValue.getStreetName().isEmpty() && !questionValue.getStreetName().equals("null")){
            streetName.setText(questionValue.getStreetName());
        }

        if (questionValue.getLocality() != null && !questionValue.getLocality().isEmpty() && !questionValue.getLocality().equals("null")){
            locality.setText(questionValue.getLocality());
        }

        if (questionValue.getTown() != null && !questionValue.getTown().isEmpty() && !questionValue.getTown().equals("null")){
            city.setText(questionValue.getTown());
        }

        if (questionValue.getPostCode() != null && !questionValue.getPostCode().isEmpty() && !questionValue.getPostCode().equals("null")){
            postCode.setText(questionValue.getPostCode());
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and dimmed to block repeat presses while sending;
                // progressBar and the button go to onSendQuestionnaire so the listener can restore
                // them.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                // Each press gets a fresh single-thread executor. shutdown after execute lets the
                // one queued task run and then stops the thread.
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.execute(() -> {
                    String q = question.getValue();
                    boolean req = question.isRequired();

                    // When any of these three views is null, the answer is not rebuilt, but the
                    // listener calls below still happen.
                    if ((houseNameOrNumber == null) || (city == null) || (postCode == null)) {
                        // do nothing - views not bound
                    } else {
                        try {
                            // Copying the whole stored JSON keeps its other keys in the answer. If
                            // q does not parse as a JSON object, the catch logs it and leaves
                            // jsonObject as it was.
                            jsonObject = new JSONObject(q);
                            JSONObject address = new JSONObject();
                            // Trimming is used only to test for blank input; the stored text keeps
                            // its spaces. For example, "   " becomes JSON null, while "Flat 2 " is
                            // sent as typed.
                            if (!houseNameOrNumber.getText().toString().trim().equals("")) {
                                address.put("house_name_or_number", houseNameOrNumber.getText().toString());
                            } else {
                                address.put("house_name_or_number", JSONObject.NULL);
                            }

                            if (!streetName.getText().toString().trim().equals("")) {
                                address.put("street_name", streetName.getText().toString());
                            } else {
                                address.put("street_name", JSONObject.NULL);
                            }

                            if (!locality.getText().toString().trim().equals("")) {
                                address.put("locality", locality.getText().toString());
                            } else {
                                address.put("locality", JSONObject.NULL);
                            }

                            if (!city.getText().toString().trim().equals("")) {
                                address.put("town", city.getText().toString());
                            } else {
                                address.put("town", JSONObject.NULL);
                            }

                            if (!postCode.getText().toString().trim().equals("")) {
                                address.put("postcode", postCode.getText().toString());
                            } else {
                                address.put("postcode", JSONObject.NULL);
                            }
                            // "value" is overwritten with the five-key address object, and
                            // "required" is set from the question.
                            jsonObject.put("value", address);
                            jsonObject.put("required", req);
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }

                    // Move on and send the answer.
                    if (questionActionListener != null) {

                        // Runs on the executor's thread rather than the main thread. onNextClick
                        // is called before the answer is sent.
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                es.shutdown();
            }
        });

        return view;
    }


}
