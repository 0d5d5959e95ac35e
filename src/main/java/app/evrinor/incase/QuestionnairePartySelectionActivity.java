/*
 * Lets the user pick which named signatory they are before signing a questionnaire. The
 * questionnaire id and the signature counts come from the intent. A view model loads the
 * questionnaire's signatures as observable data, and each emission rebuilds the segmented control.
 * Signers who have already signed are greyed out, and placeholder "Person N" segments are added
 * when needed. Choosing a segment records the name and signature id; Next saves them to shared
 * preferences and replaces this screen with SignatureCaptureActivity.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.viewmodels.QuestionnairePartySelectionViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

public class QuestionnairePartySelectionActivity extends AppCompatActivity {

    @BindView(R.id.sc_select_party)
    SegmentedControl<String> partySelectionSegmentedControl;

    @BindView(R.id.btn_select_party_next)
    Button nextButton;

    private QuestionnairePartySelectionViewModel viewModel;

    /**
     * Name on the segment chosen last, and the id of its signature row, or -1 for a placeholder
     * segment; the segment listener sets both and the Next button reads them.
     */
    private String selected;
    private String questionnaireName;
    private long selectedSignatureId;

    /**
     * Counts from the caller's extras, both 0 when absent; together they decide whether
     * placeholder segments are added.
     */
    private int numberOfSignaturesLeft = 0;
    private int numberOfRequiredSignatures = 0;
    /**
     * The list behind the current segments; it is null until the first emission, which is how
     * initSegmentedControl tells first setup from a refresh.
     */
    private List<QuestionnaireSignature> shownSignatures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_selection);

        // -1 when the extra is absent; the value is passed unchanged to the view model and to the
        // next screen.
        long questionnaireId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        questionnaireName = getIntent().getStringExtra("MESSAGE_TITLE");
        numberOfSignaturesLeft = getIntent().getIntExtra("NUMBER_OF_SIGNATURES_LEFT", 0);
        numberOfRequiredSignatures = getIntent().getIntExtra("NUMBER_OF_REQUIRED_SIGNATURES", 0);

        // The view model must exist before the observer is attached below.
        initViewModel(questionnaireId);

        ButterKnife.bind(QuestionnairePartySelectionActivity.this);

        nextButton.setOnClickListener(v -> {
            // With nothing chosen, the user stays on this screen and sees a prompt.
            if (selected == null || selected.isEmpty()) {
                Toast.makeText(getApplication().getApplicationContext(), "Please select your name!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Saves the chosen party to the shared preference file, marked as selected and not
            // anonymous, together with its signature id; apply writes in the background.
            SharedPreferences.Editor prefEditor = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
            prefEditor.putString("SELECTED_PARTY_NAME", selected);
            prefEditor.putBoolean("PARTY_IS_SELECTED", true);
            prefEditor.putBoolean("PARTY_IS_ANONYMOUS", false);
            prefEditor.putLong("QUESTIONNAIRE_SIGNATORY_ID", selectedSignatureId);
            prefEditor.apply();

            openActivity(questionnaireId, SignatureCaptureActivity.class);
        });

        // Fires with the current list once observed and again on each change; a null list leaves
        // the segments as they are.
        viewModel.signatures.observe(this, signatures -> {
            if (signatures != null) {
                initSegmentedControl(signatures);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyApplication.getInstance().trackScreenView("questionnaire_choose_name");
    }

    private void initSegmentedControl(List<QuestionnaireSignature> signatures) {
        List<String> list = new ArrayList<String>();
        // Maps segment position to whether that person has signed; keys follow list order, so key
        // i matches index i in list.
        HashMap<Integer, Boolean> userHasSigned = new HashMap();

        int count = 0;
        int signaturesCount = 0;
        for (QuestionnaireSignature signature : signatures) {
            userHasSigned.put(count, signature.isSigned());
            count++;

            if (!signature.isSigned()) {
                signaturesCount++;
            }

            list.add(signature.getName());
        }
        // Placeholders are added only when fewer rows were loaded than are required and more
        // signatures are left than unsigned rows exist. Example: 1 unsigned row loaded, 3 required
        // and 2 left gives 3 > 1 and 2 > 1, so "Person 2" and "Person 3" are added as unsigned
        // positions 1 and 2.
        if (numberOfRequiredSignatures > count && numberOfSignaturesLeft > signaturesCount) {
            while (count < numberOfRequiredSignatures) {
                userHasSigned.put(count, false);

                count++;
                list.add("Person " + count);
            }
        }
        // Read before shownSignatures is replaced, so a refresh does not register a second
        // selection listener.
        boolean firstInit = shownSignatures == null;
        shownSignatures = signatures;
        partySelectionSegmentedControl.removeAllSegments();
        partySelectionSegmentedControl.addSegments(list);
        // Signed segments are faded and made unclickable; their touch listener shows a notice and
        // returns false, leaving the touch unconsumed.
        for (HashMap.Entry<Integer, Boolean> entry : userHasSigned.entrySet()) {
            if (entry.getValue()) {
                SegmentViewHolder<String> view = partySelectionSegmentedControl.findSegmentByAbsolutePosition(entry.getKey());;
                view.getSectionView().setAlpha(0.5f);
                view.getSectionView().setClickable(false);
                view.getSectionView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Toast.makeText(QuestionnairePartySelectionActivity.this, "Questionnaire already signed by this user", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
            }
        }

        if (!firstInit) {
            return;
        }

        // Registered on first setup only. It reads shownSignatures at selection time, so after a
        // refresh it maps positions against the newest list; positions past the loaded rows are
        // placeholders and get id -1.
        partySelectionSegmentedControl.addOnSegmentSelectListener((viewHolder, isSelected, fromUser) -> {
            selected = viewHolder.getSegmentData();

            int position  = viewHolder.getAbsolutePosition();
            if(position >-1){
                if(position < shownSignatures.size()) {
                    selectedSignatureId = shownSignatures.get(position).getId();
                }else{
                    selectedSignatureId = -1;
                }
            }
        });
    }

    /**
     * ViewModelProvider returns the instance scoped to this activity, so it survives configuration
     * changes; init is given the questionnaire id.
     */
    private void initViewModel(long documentId) {
        viewModel = new ViewModelProvider(this).get(QuestionnairePartySelectionViewModel.class);
        viewModel.init(documentId);
    }

    /**
     * Passes the questionnaire id as both DOCUMENT_ID and MESSAGE_ID and marks the signature as a
     * questionnaire one; finish removes this screen so Back does not return to it.
     */
    private void openActivity(long messageId, Class<?> mClass) {

        Intent intent = new Intent(this, mClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("DOCUMENT_ID", messageId);
        intent.putExtra("SIGNATURE_TYPE", "QUESTIONNAIRE");
        intent.putExtra("MESSAGE_ID", messageId);
        intent.putExtra("MESSAGE_TITLE", questionnaireName);


        startActivity(intent);
        finish();
    }
}
