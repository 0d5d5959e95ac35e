/*
 * Runs one questionnaire as a swipe-locked pager whose page 0 is a summary and whose later pages
 * each show one enabled question of a known type, all rebuilt every time the view model's question
 * list emits. Child fragments call back through the listener methods to move between pages, send
 * answers through the Questionnaires repository and apply skip rules. Rule handling rewrites the
 * isEnabled flag inside each skipped question's stored JSON value, writes it to the database and
 * queues it for the next send. A stack of visited positions drives backward moves, while
 * currentPage, isLastValueUpdated and isSendQuestionnaireCalled carry the wanted page across the
 * pager rebuild that each database write triggers. The sign button either completes the
 * questionnaire or opens signature capture or party selection, then closes this screen.
 */
package app.evrinor.incase.ui.questiontypes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.MyApplication;
import app.evrinor.incase.QuestionnairePartySelectionActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.SignatureCaptureActivity;
import app.evrinor.incase.SummaryFragmentListener;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.repositories.Questionnaires;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.ui.LockableViewPager;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;
import app.evrinor.incase.viewmodels.QuestionnaireViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements both listener interfaces so the summary and question fragments can drive paging, rule
 * checks and sending through the callback methods near the end of the class.
 */
public class QuestionnaireActivityNew extends AppCompatActivity implements SummaryFragmentListener, QuestionActionListener {

    public static String TAG = "QuestionnaireActivityNew";
    /**
     * Swiping is locked in onCreate, so pages change only through setCurrentItem calls in this
     * class or after a fragment unlocks it through setSwipeViewPagerLocked.
     */
    @BindView(R.id.questionnaire_view_pager)
    LockableViewPager questionnaireViewPager;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.question_info_button)
    Button questionInfoButton;
    @BindView(R.id.questionnaire_close_image)
    ImageView questionnaireCloseButton;
    /**
     * Visible only on the summary page while the questionnaire is not completed; its label comes
     * from the questionnaire observer and its enabled state from the summary fragment via
     * onSignButtonEnabledChange.
     */
    @BindView(R.id.questionnaire_summary_sign_button)
    Button questionnaireSummarySignButton;
    @BindView(R.id.questionnaire_back_button)
    ImageView questionnaireBackButton;
    private QuestionnaireViewModel questionnaireViewModel;
    private ScreenSlidePagerAdapter pagerAdapter;
    private AppDatabase db;
    private String currentPhotoPath;
    private Uri photoURI;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Full question list from the last emission, disabled questions included and in stored order;
     * rule walks index into it to reach the questions between a rule question and its skip target.
     */
    private List<Question> syncQuestionList = new ArrayList<>();
    /**
     * Every built fragment, one per known-type question whether enabled or not, with the summary
     * inserted at index 0 on each rebuild.
     */
    private List<Fragment> questionFragmentsList = new ArrayList<>();
    /**
     * JSON values of the questions whose enabled flag a rule just rewrote; handed to the
     * repository with the next boolean or check send and cleared after it.
     */
    private List<String> questionsToSendList = new ArrayList<>();
    /**
     * Enabled questions of known types in pager order, so pager position p (p >= 1) shows
     * filteredQuestionList.get(p - 1); for example page 3 is element 2.
     */
    private List<Question> filteredQuestionList = new ArrayList<>();
    /**
     * Stack of pager positions reached by forward moves; goToPreviousQuestions pops it to return
     * to the prior position instead of simply going one page back.
     */
    private List<Integer> listOfLastSelectedQuestions = new ArrayList<>();
    private View informationBottomSheetLayout;
    private BottomSheetDialog informationBottomSheetDialog;
    /**
     * Page to restore or advance from after the pager is rebuilt; kept current by the scroll and
     * selection listener and set again before rule checks and sends.
     */
    private int currentPage = 0;
    /**
     * Scan index into syncQuestionList shared by the rule walks; each walk sets it to the position
     * just after the rule question before it starts.
     */
    private int ruleTempCounter;
    /**
     * Both counts come from the questionnaire observer: required signatures and the value of
     * getSignatures, compared to decide editability and the button label.
     */
    private int numberOfRequiredSignatures = 0;
    private int numberOfSignaturesLeft = 0;
    /**
     * Size of the last non-null signature list; decides whether a single named signatory is
     * preselected for capture.
     */
    private int numberOfQuestionnaireSignatureNames = 0;
    /**
     * True while signatures left still equal signatures required (when any are required), or while
     * a questionnaire needing none has no completed_at.
     */
    private boolean isQuestionnaireEnabled=true;
    /**
     * Becomes true only when the questionnaire observer sees a non-null completed_at while hiding
     * the sign button; nothing in this class sets it back to false.
     */
    private boolean isQuestionnaireCompleted=false;
    private JSONObject obj = null;
    /**
     * Set once a rule check or next click has finished its writes, so the next question-list
     * emission advances from currentPage through setNextPage(int).
     */
    private boolean isLastValueUpdated = false;
    /**
     * Tells the next question-list emission that a send started, so it restores currentPage on the
     * rebuilt pager.
     */
    private boolean isSendQuestionnaireCalled = false;
    /**
     * Question a rule walk is rewriting; updateDbQuestionValueAndIsEnabled reads this field, so
     * each walk step assigns it before calling.
     */
    private Question qTemp;
    /**
     * From the MESSAGE_ID extra, -1 when absent; used as the view model key, the repository id and
     * the document id passed to the signature screens.
     */
    private long questionnaireId;
    private String questionnaireName;
    private Questionnaires questionnairesRepo;
    private List<QuestionnaireSignature> questionnaireSignatureList;
    /**
     * True when the summary lists all questions; when false, onNextClick resumes from the next
     * incomplete question rather than the current page, and changing it clears the history.
     */
    private boolean showAllQuestionsLastState=true;
    /**
     * Binds views, reads the questionnaire id and title from the intent, then builds the view
     * model wiring and the information sheet; initViewModel needs the id already read because it
     * initialises the view model with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("QUESTIONNAIRE_ACTIVITY","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_new);
        ButterKnife.bind(this);
        db = AppDatabase.getDatabase(this);

        getWindow().setSoftInputMode(512);
        //disable the swipe
        questionnaireViewPager.setSwipeLocked(true);
        // Keeps one neighbouring page alive on each side of the current one.
        questionnaireViewPager.setOffscreenPageLimit(1);

        // Falls back to -1 when the caller gave no id.
        questionnaireId = getIntent().getLongExtra("MESSAGE_ID",-1);
        questionnaireName= getIntent().getStringExtra("MESSAGE_TITLE");
        questionnairesRepo=Questionnaires.getInstance(this);

        initViewModel();
        initInformationBottomSheet();

        questionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                informationBottomSheetDialog.show();
            }
        });
        // On the summary, an incomplete Identity Check blocks leaving with an alert; on a question
        // page the press goes through onKeyDown, which steps back through visited pages.
        questionnaireBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionnaireViewPager.getCurrentItem()==0) {
                    // The check counts as incomplete while the sign button is still enabled and
                    // the questionnaire still editable.
                    if (questionnaireName != null && questionnaireName.equals("Identity Check") && questionnaireSummarySignButton.isEnabled() && isQuestionnaireEnabled) {
                        showAlert(getString(R.string.check_incomplete_message));
                    } else {
                        listOfLastSelectedQuestions.clear();
                        onBackPressed();
                    }
                }
                else{
                    // A null event is safe here: this branch runs only with current item above 0,
                    // where onKeyDown reads just the key code and returns before using the event.
                    onKeyDown(KeyEvent.KEYCODE_BACK,null);
                }
            }
        });
        // From a question page it returns to the summary and restores the sign button; from the
        // summary it closes the screen unless an incomplete Identity Check holds it.
        questionnaireCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listOfLastSelectedQuestions.clear();
                if(questionnaireViewPager!=null && questionnaireViewPager.getCurrentItem()>0){
                    questionnaireViewPager.setCurrentItem(0);
                    if (isQuestionnaireCompleted) {
                        questionnaireSummarySignButton.setVisibility(View.GONE);
                    }else{
                        questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (questionnaireName != null && questionnaireName.equals("Identity Check") && questionnaireSummarySignButton.isEnabled() && isQuestionnaireEnabled) {
                        showAlert(getString(R.string.check_incomplete_message));
                    } else {
                        questionnaireSummarySignButton.setVisibility(View.GONE);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Method for showing alert when the id check is incomplete
     * @param alert message to show
     */
    private void showAlert(String alert) {
        // The dialog is not cancelable, so only the OK button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_OK), (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Exposes the editable state that the questionnaire observer last computed.
     */
    public boolean isQuestionnaireEnabled(){
        return isQuestionnaireEnabled;
    }

    /**
     * Wires two page listeners, the sign button and three LiveData observers; the question-list
     * observer replaces every pager page each time it emits.
     */
    private void initViewModel() {
        // Initialise a QuestionnaireViewModel
        questionnaireViewModel = new ViewModelProvider(this).get(QuestionnaireViewModel.class);

        // ViewModelProvider keeps the same view model across configuration changes, so init runs
        // only on the first creation.
        if (!questionnaireViewModel.isInitialized()) {
            questionnaireViewModel.init(questionnaireId);
        }
        questionnaireViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the page being scrolled so currentPage follows the pager during a swipe.
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                // Coming back to the summary sets the adapter on the pager again so it repopulates
                // its pages before the screen view is tracked.
                if(position == 0){
                    if(pagerAdapter != null)
                        questionnaireViewPager.setAdapter(pagerAdapter);
                    // trackScreenView method of the MyApplication class is called to track the screen view.
                    MyApplication.getInstance().trackScreenView("questionnaire_summary");
                } else{
                    MyApplication.getInstance().trackScreenView("questionnaire_flow");
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Called when the scroll state changes.
                if (state==0){
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(questionnaireViewPager.getWindowToken(), 0);
                }
            }
        });
        // The stored signatory id is reset to -1 first, so capture sees no preselected signatory
        // unless the branch below stores one.
        questionnaireSummarySignButton.setOnClickListener(view -> {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("QUESTIONNAIRE_SIGNATORY_ID", -1);
            editor.apply();

            // With no signatures required the completion update runs on a background thread, and
            // finish() below does not wait for it.
            if(numberOfRequiredSignatures==0){
                ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
                newSingleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        questionnairesRepo.updateQuestionnaireWithCompletedAt(questionnaireId, null,null);
                    }
                });
            }
            else {
                // True when the stored HAS_ORG_QUESTIONNAIRE_NAMES value is 0 or the key is
                // missing, since 0 is the default.
                boolean partySelectionFlag = sharedPref.getInt("HAS_ORG_QUESTIONNAIRE_NAMES", 0) == 0;

                Intent intent = null;
                // Capture opens directly when one signature is required, when the flag is 0 or
                // absent, or when it is 1 with fewer than two names and fewer than two required
                // signatures; for example flag 1, three names and two required goes to party
                // selection instead.
                if (numberOfRequiredSignatures == 1 || partySelectionFlag
                || sharedPref.getInt("HAS_ORG_QUESTIONNAIRE_NAMES", 0)==1 && numberOfQuestionnaireSignatureNames<2 && numberOfRequiredSignatures<2) {
                    intent = new Intent(QuestionnaireActivityNew.this, SignatureCaptureActivity.class);
                    // With exactly one named signatory, that signatory's id is stored where capture
                    // reads it, so capture needs no party choice.
                    if(sharedPref.getInt("HAS_ORG_QUESTIONNAIRE_NAMES", 0)==1 && numberOfQuestionnaireSignatureNames<2) {
                        // If the signature list has not arrived or is empty, the stored id stays
                        // -1.
                        if (questionnaireSignatureList != null && !questionnaireSignatureList.isEmpty())
                            editor.putLong("QUESTIONNAIRE_SIGNATORY_ID", questionnaireSignatureList.get(0).getId()).apply();
                    }
                }else {
                    //need to open party selection activity
                    intent = new Intent(QuestionnaireActivityNew.this, QuestionnairePartySelectionActivity.class);
                    // Party selection gets both counts so it can show which signatures remain.
                    intent.putExtra("NUMBER_OF_SIGNATURES_LEFT", numberOfSignaturesLeft);
                    intent.putExtra("NUMBER_OF_REQUIRED_SIGNATURES", numberOfRequiredSignatures);
                }

                // CLEAR_TOP drops activities above an existing instance of the target, and
                // EXCLUDE_FROM_RECENTS keeps the new task out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The questionnaire id goes under both DOCUMENT_ID and MESSAGE_ID, with the title
                // under MESSAGE_TITLE.
                intent.putExtra("DOCUMENT_ID", questionnaireId);
                intent.putExtra("SIGNATURE_TYPE", "QUESTIONNAIRE");
                intent.putExtra("MESSAGE_ID",questionnaireId);
                intent.putExtra("MESSAGE_TITLE",questionnaireName);
                startActivity(intent);
            }
            // Runs in every branch, so this screen closes whether it started another screen or
            // only queued the completion update.
            finish();
        });

        // With this behaviour only the current page's fragment reaches the resumed state; the
        // other kept pages stay started.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        questionnaireViewPager.setAdapter(pagerAdapter);
        // The second listener updates the toolbar title, the info button and the sign button for
        // each selected page.
        questionnaireViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        questionnaireViewModel.getQuestionnaireSignaturesLiveData().observe(this, new Observer<List<QuestionnaireSignature>>() {
            @Override
            public void onChanged(List<QuestionnaireSignature> questionnaireSignatures) {
                // A null emission keeps the previous list and count.
                if(questionnaireSignatures!=null){
                    questionnaireSignatureList=questionnaireSignatures;
                    numberOfQuestionnaireSignatureNames=questionnaireSignatures.size();
                }

            }
        });
        // Worked cases for editability: required 2 and left 2 gives enabled, required 2 and left 1
        // gives disabled, required 0 with no completed_at gives enabled.
        questionnaireViewModel.getQuestionnaireLiveData().observe(this, questionnaire -> {
            if(questionnaire!=null) {
                numberOfRequiredSignatures =questionnaire.getRequired_signatures();
                numberOfSignaturesLeft=questionnaire.getSignatures();
                if((numberOfRequiredSignatures>0 && numberOfSignaturesLeft==numberOfRequiredSignatures) || (numberOfRequiredSignatures==0 && questionnaire.getCompleted_at()==null))
                    isQuestionnaireEnabled=true;
                else
                    isQuestionnaireEnabled=false;

                // The button hides on any question page, when required signatures have none left,
                // or when a no-signature questionnaire is completed; completion is recorded only
                // when completed_at is present.
                if ((questionnaireViewPager != null && questionnaireViewPager.getCurrentItem() > 0) || (numberOfRequiredSignatures!=0 && numberOfSignaturesLeft==0) || (numberOfRequiredSignatures == 0 && questionnaire.getCompleted_at() != null)) {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                    if(questionnaire.getCompleted_at()!=null){
                        isQuestionnaireCompleted=true;
                    }
                }  else{
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }

                // The adapter receives the editable state each time the questionnaire changes.
                pagerAdapter.setQuestionnaireEnabled(isQuestionnaireEnabled);

                // Label choice: 0 required shows the finish text, more than 1 formats left and
                // required (for example 2 of 3), exactly 1 shows the plain sign text.
                if(numberOfRequiredSignatures==0){
                    questionnaireSummarySignButton.setText(getString(R.string.finish_text));
                }else if (numberOfRequiredSignatures>1){
                    questionnaireSummarySignButton.setText(getString(R.string.tap_to_sign_no_required_text, numberOfSignaturesLeft, numberOfRequiredSignatures));
                }
                else {
                    questionnaireSummarySignButton.setText(getString(R.string.tap_to_sign_text));
                }
            }
        });
        /** Observe the questionList LiveData in the QuestionnaireViewModel
         */
        questionnaireViewModel.getQuestionList().observe(this, syncQuestionList -> {
            // fragmentsList gathers only the pages handed to the adapter, while
            // questionFragmentsList keeps every fragment built in this pass.
            List<Fragment> fragmentsList = new ArrayList<>();
            //Questions List
            this.syncQuestionList = syncQuestionList;
            // Both lists are rebuilt from nothing on each emission, so stale fragments and
            // questions do not remain.
            questionFragmentsList.clear();
            filteredQuestionList.clear();
            for (Question q : this.syncQuestionList) {
                if(q.isEnabled()) {
                    filteredQuestionList.add(q);
                }
            }
            // One fragment is built per question, disabled ones included, but only enabled ones go
            // to the pager. A question of an unknown type adds no fragment and is dropped from
            // filteredQuestionList, so pages and the position mapping stay aligned.
            for (Question q : syncQuestionList) {
                switch (q.getType()) {
                    case "nfc-check":
                        questionFragmentsList.add(NfcCheckFragment.newInstance(q));
                        break;
                    // Only the id-check fragment also receives the questionnaire id.
                    case "id-check":
                        questionFragmentsList.add(IdCheckFragment.newInstance(questionnaireId,q));
                        break;
                    case "multiselect-freetext":
                        questionFragmentsList.add(MultiSelectFreeTextFragment.newInstance(q));
                        break;
                    case "freetext":
                        questionFragmentsList.add(FreeTextFragment.newInstance(q));
                        break;
                    case "radio-freetext":
                        questionFragmentsList.add(RadioFreeTextFragment.newInstance(q));
                        break;
                    case "boolean":
                        questionFragmentsList.add(BooleanFragment.newInstance(q));
                        break;
                    case "radio":
                        questionFragmentsList.add(RadioFragment.newInstance(q));
                        break;
                    case "radio-date":
                        questionFragmentsList.add(RadioDateFragment.newInstance(q));
                        break;
                    case "date":
                        questionFragmentsList.add(DateFragment.newInstance(q));
                        break;
                    case "multiselect":
                        questionFragmentsList.add(MultiSelectFragment.newInstance(q));
                        break;
                    case "phone-number":
                        questionFragmentsList.add(PhoneNumberFragment.newInstance(q));
                        break;
                    case "addressuk":
                        questionFragmentsList.add(AddressUkFragment.newInstance(q));
                        break;
                    case "addressuk-split":
                        questionFragmentsList.add(AddressUkSplitFragment.newInstance(q));
                        break;
                    case "name":
                        questionFragmentsList.add(NameFragment.newInstance(q));
                        break;
                    case "freetext-radio-money-freetext":
                        questionFragmentsList.add(FreeTextRadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "fileupload":
                        questionFragmentsList.add(FileUploadFragment.newInstance(q));
                        break;
                    case "sof-check":
                        questionFragmentsList.add(SourceOfFundsFragment.newInstance(q));
                        break;
                    case "nin":
                        questionFragmentsList.add(NINFragment.newInstance(q));
                        break;
                    case "bankdetails":
                        questionFragmentsList.add(BankFragment.newInstance(q));
                        break;
                    case "freetext-radio-radio-money-freetext":
                        questionFragmentsList.add(FreeTextRadioRadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "radio-radio-money-freetext":
                        questionFragmentsList.add(RadioRadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "radio-money-freetext":
                        questionFragmentsList.add(RadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "money":
                        questionFragmentsList.add(MoneyFragment.newInstance(q));
                        break;
                    case "radio-attachment-radio":
                        questionFragmentsList.add(RadioAttachmentRadioFragment.newInstance(q));
                        break;
                    case  "information":
                        questionFragmentsList.add(InformationFragment.newInstance(q));
                        break;
                    case "attachment-checkbox":
                        questionFragmentsList.add(AttachmentCheckboxFragment.newInstance(q));
                        break;
                    case "radio-attachment-checkbox":
                        questionFragmentsList.add(RadioAttachmentCheckboxFragment.newInstance(q));
                        break;
                    case "radio-freetext-attachment-checkbox":
                        questionFragmentsList.add(RadioFreeTextAttachmentCheckboxFragment.newInstance(q));
                        break;
                    case "radio-freetext-attachment-radio":
                        questionFragmentsList.add(RadioFreeTextAttachmentRadioFragment.newInstance(q));
                        break;
                    default:
                        filteredQuestionList.remove(q);
                        continue;
                }
                // The fragment just built is the last element of questionFragmentsList, so it is
                // taken from there for the pager.
                if(q.isEnabled())
                    fragmentsList.add(questionFragmentsList.get(questionFragmentsList.size()-1));
            }
            // The summary lists only enabled questions of known types, and filteredQuestionList
            // also drives the position-to-question mapping.
            questionFragmentsList.add(0, SummaryFragment.newInstance(filteredQuestionList));
            // The same summary instance becomes pager page 0, which shifts every question page up
            // by one position.
            fragmentsList.add(0, questionFragmentsList.get(0));
            pagerAdapter.setQuestionFragmentsList(fragmentsList);
            // Setting the adapter again makes the pager repopulate with the new list and puts it
            // back on the first page, which the steps below restore.
            questionnaireViewPager.setAdapter(pagerAdapter);

            // After a rule check or next click, the pager advances from the saved page; for
            // example currentPage 3 on a six-page pager goes to page 4, while from page 5 it
            // returns to the summary.
            if(currentPage>0){
                if(isLastValueUpdated){
                    setNextPage(currentPage);
                    isLastValueUpdated=false;
                }
            }
            // setCurrentItem fires the page listener, which updates currentPage, so this restores
            // the page setNextPage just chose rather than the earlier one.
            if(isSendQuestionnaireCalled){
                isSendQuestionnaireCalled=false;
                questionnaireViewPager.setCurrentItem(currentPage);
            } else if (currentPage > 0) {
                // Room may report one send's writes in two emissions; the second keeps the page too.
                questionnaireViewPager.setCurrentItem(currentPage);
            }
            // On a launch marked IS_ID_CHECK_RETRY, the pager jumps to the first id-check page and
            // a background thread then opens the SDK on the UI thread.
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("IS_ID_CHECK_RETRY")) {
                for ( int i=0; i<fragmentsList.size(); i++) {
                    if(fragmentsList.get(i) instanceof  IdCheckFragment) {
                        questionnaireViewPager.setCurrentItem(i);
                        // The loop index is copied into an effectively final local so the lambdas
                        // can use it.
                        int idCheckResultFragment = i;
                        // wait until the id check page is shown before opening the SDK
                        Executors.newSingleThreadExecutor().execute( () -> {
                            while (!(getVisibleFragment() instanceof IdCheckFragment)) {};
                            runOnUiThread( () -> {
                                ((IdCheckFragment) fragmentsList.get(idCheckResultFragment)).openSumSubSDK();
                            });
                            // Removing the extra stops later list emissions from starting another
                            // retry.
                            getIntent().removeExtra("IS_ID_CHECK_RETRY");
                        });
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns the first fragment, in the fragment manager's list order, that reports itself
     * visible, or null when none does.
     */
    private Fragment getVisibleFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Boolean answers go out together with the queued rule changes; nfc-check and id-check answers
     * clear the queue first and are sent only when the question's stored value parses as JSON; all
     * other types use the single-question send.
     */
    public void sendQuestionnaire(JSONObject jsonObject, Question q, ProgressBar progressBar, Button nextButton) {
        // Lets the next question-list emission restore currentPage after the repository's writes
        // rebuild the pager.
        isSendQuestionnaireCalled=true;
        if (q.getType().equals("boolean")){
            questionnairesRepo.sendQuestions(questionsToSendList, jsonObject,q, questionnaireId, progressBar, nextButton);
        }
        else if(q.getType().equals("nfc-check") || q.getType().equals("id-check")) {
            String str = q.getValue();
            try {
                obj = new JSONObject(str);
                questionsToSendList.clear();
                questionnairesRepo.sendQuestions(questionsToSendList, jsonObject,q,questionnaireId, progressBar, nextButton);
            } catch (JSONException ignored) {
            }
        }
        else {
            questionnairesRepo.sendQuestionnaire(jsonObject, q,questionnaireId, progressBar, nextButton);
        }
        // Runs after every route, so queued rule changes go out with at most one send.
        questionsToSendList.clear();
    }

    /**
     * From the last page it wraps to the summary and clears the history; otherwise it pushes the
     * next position and moves there, so with five pages a call on page 4 lands on page 0.
     */
    public void setNextPage() {
        if (questionnaireViewPager.getCurrentItem() == questionnaireViewPager.getAdapter().getCount() - 1) {
            questionnaireViewPager.setCurrentItem(0);
            listOfLastSelectedQuestions.clear();
        } else {
            listOfLastSelectedQuestions.add(questionnaireViewPager.getCurrentItem()+1);
            questionnaireViewPager.setCurrentItem(questionnaireViewPager.getCurrentItem() + 1);
        }
        if((questionnaireViewPager.getCurrentItem()==0) && !isQuestionnaireCompleted){
            questionnaireSummarySignButton.setVisibility(View.VISIBLE);
        }
        else {
            questionnaireSummarySignButton.setVisibility(View.GONE);
        }
    }

    /**
     * Advances from a given position instead of the shown one and, unlike setNextPage(), pushes
     * nothing onto the history; from the last position it returns to the summary and resets
     * currentPage to 0.
     */
    public void setNextPage(int position) {
        if (position == questionnaireViewPager.getAdapter().getCount() - 1) {
            listOfLastSelectedQuestions.clear();
            questionnaireViewPager.setCurrentItem(0);
            currentPage=0;
            // The button stays hidden only when no signatures are left and the questionnaire is
            // completed.
            if(numberOfSignaturesLeft==0 && isQuestionnaireCompleted){
                questionnaireSummarySignButton.setVisibility(View.GONE);
            }
            else{
                questionnaireSummarySignButton.setVisibility(View.VISIBLE);
            }
        }
        else{
            questionnaireViewPager.setCurrentItem(position + 1);
        }
    }

    /**
     * Method for checking if there are any rules related to Boolean question type.
     * Questions between the boolean question and the question to skip to are disabled
     * so that they won't be shown in the UI.
     */
    private void checkBooleanRuleAndSetIsEnabled(boolean isYesSelected, boolean isNoSelected) {
        // A fresh list replaces the queue, so only this check's rewrites go with the next send.
        questionsToSendList = new ArrayList<>();
        int position = questionnaireViewPager.getCurrentItem();
        // Page 0 is the summary and has no question; there isLastValueUpdated stays false as the
        // caller left it.
        if(position > 0) {
            int index = position - 1;
            Question question=filteredQuestionList.get(index);
            if (question.isRule()) {
                // The walk runs on one worker thread while this method blocks in awaitTermination,
                // so the database writes happen off the calling thread yet finish before the
                // method returns.
                ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
                newSingleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i=0; i<syncQuestionList.size(); i++) {
                            // The rule question is located in the full list, since the disabled
                            // questions between it and its target exist only there.
                            if(syncQuestionList.get(i).getId().equals(question.getId())) {
                                    String selectedQuestionUuid = null;
                                    String notSelectedQuestionUuid = null;

                                    // If neither answer flag is set both targets stay null, and
                                    // the code below only sets isLastValueUpdated.
                                    if (isYesSelected) {
                                        selectedQuestionUuid = syncQuestionList.get(i).getSkipToYes();
                                        notSelectedQuestionUuid = syncQuestionList.get(i).getSkipToNo();
                                    } else if (isNoSelected) {
                                        selectedQuestionUuid = syncQuestionList.get(i).getSkipToNo();
                                        notSelectedQuestionUuid = syncQuestionList.get(i).getSkipToYes();
                                    }
                                    ruleTempCounter = i+1;
                                    String skipToQuestionUuid;
                                    // The strings "null" and empty count as no target. If both
                                    // answers have targets the selected one is used; if only the
                                    // other answer has one, the walk goes up to that target and
                                    // re-enables the questions it passes, because the selected
                                    // target is absent.
                                    if (notSelectedQuestionUuid != null && !notSelectedQuestionUuid.equals("null") && !notSelectedQuestionUuid.equals("")) {
                                        if (selectedQuestionUuid != null && !selectedQuestionUuid.equals("null") && !selectedQuestionUuid.equals("")) {
                                            skipToQuestionUuid = selectedQuestionUuid;
                                        } else {
                                            skipToQuestionUuid = notSelectedQuestionUuid;
                                        }
                                        if (selectedQuestionUuid != null && !selectedQuestionUuid.equals("null") && !selectedQuestionUuid.equals("")) {
                                            // re-enable the questions skipped by the other answer, in their
                                            // stored value too, and queue them for sending as the disabled ones are
                                            for (int k=i; k<syncQuestionList.size(); k++){
                                                while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(notSelectedQuestionUuid)) {
                                                    qTemp = syncQuestionList.get(ruleTempCounter);
                                                    updateDbQuestionValueAndIsEnabled(null);
                                                    ruleTempCounter++;
                                                }
                                            }
                                        }
                                    } else {
                                        skipToQuestionUuid = selectedQuestionUuid;
                                    }
                                    // The walk restarts just after the rule question. If the
                                    // target follows directly nothing is rewritten; otherwise each
                                    // question before the target is rewritten, so a rule at index
                                    // 2 with its target at index 5 rewrites indexes 3 and 4.
                                    if (skipToQuestionUuid != null) {
                                        ruleTempCounter = i+1;
                                        if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(skipToQuestionUuid)) {
                                            isLastValueUpdated = true;
                                        } else {
                                            while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(skipToQuestionUuid)) {
                                                qTemp = syncQuestionList.get(ruleTempCounter);
                                                // Passing the selected target disables the questions
                                                // when it names one and enables them when it is
                                                // null, empty or "null".
                                                updateDbQuestionValueAndIsEnabled(selectedQuestionUuid);
                                                ruleTempCounter++;
                                                // If the target id is never found, the walk runs to
                                                // the end of the list and isLastValueUpdated stays
                                                // false.
                                                if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(skipToQuestionUuid)) {
                                                    isLastValueUpdated = true;
                                                }
                                            }
                                        }
                                    }
                                    else{
                                        isLastValueUpdated=true;
                                    }

                            }
                        }
                    }
                });
                newSingleThreadExecutor.shutdown();
                try {
                    newSingleThreadExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException ignored) { }
            }
            else{
                // A question without a rule lets the next emission advance at once.
                isLastValueUpdated=true;
            }
        }
    }

    /**
     * Applies a radio answer's skip rule on the calling thread, using the previous and new targets
     * the caller supplies; when both are present, the questions up to the previous target are
     * re-enabled before the new target's walk.
     */
    private void checkRadioRuleAndSetIsEnabled(Question qTemp, String previousSkipToUuid, String skipToUuid) {
        if (qTemp != null) {
            if (qTemp.isRule()) {
                String selectedQuestionUuid = null;
                String notSelectedQuestionUuid = null;

                notSelectedQuestionUuid = previousSkipToUuid;
                // Target choice: previous present and new absent gives the previous target, with
                // the walk enabling questions because skipToUuid is absent; both present gives the
                // new one; previous absent gives the new one.
                if (notSelectedQuestionUuid != null && !notSelectedQuestionUuid.equals("null") && !notSelectedQuestionUuid.equals("")) {
                    if (skipToUuid == null || skipToUuid.equals("null") || skipToUuid.equals("")) {
                        selectedQuestionUuid = previousSkipToUuid;
                    }
                    else {
                        selectedQuestionUuid = skipToUuid;
                    }
                    if (skipToUuid != null && !skipToUuid.equals("null") && !skipToUuid.equals("")) {
                        // re-enable the questions skipped by the previous answer, in their stored
                        // value too, so the next send does not disable them again
                        for (int i = 0; i < syncQuestionList.size(); i++) {
                            if (syncQuestionList.get(i).getId().equals(qTemp.getId())) {
                                ruleTempCounter = i + 1;
                                while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(notSelectedQuestionUuid)) {
                                    // The parameter hides the field, and the update method reads
                                    // the field, so it is assigned through this.
                                    this.qTemp = syncQuestionList.get(ruleTempCounter);
                                    updateDbQuestionValueAndIsEnabled(null);
                                    ruleTempCounter++;
                                }
                            }
                        }
                    }
                } else {
                    selectedQuestionUuid = skipToUuid;
                }
                if (selectedQuestionUuid != null) {
                    for (int i = 0; i < syncQuestionList.size(); i++) {
                        if (syncQuestionList.get(i).getId().equals(qTemp.getId())) {
                            ruleTempCounter = i + 1;
                            String tagValue = null;
                            boolean isTA6SecondQuestionYes = false;
                            // A first tag of services_4_a or services_4_b marks a paired question,
                            // and checkIfTA6SecondQuestionIsYes reads its partner's answer.
                            if (qTemp.getTags() != null && !qTemp.getTags().isEmpty()) {
                                tagValue = qTemp.getTags().get(0);
                                if (tagValue.equals("services_4_a") || tagValue.equals("services_4_b")) {
                                    isTA6SecondQuestionYes = checkIfTA6SecondQuestionIsYes(qTemp, i);
                                }
                            }
                            // When the partner's first choice is not a selected Yes, the target id
                            // is ignored and every question until one whose first tag is
                            // services_5_a is rewritten; from services_4_a at index 4 the walk
                            // starts at 6, passing over its partner at 5.
                            if (tagValue != null && (tagValue.equals("services_4_a") || tagValue.equals("services_4_b")) && !isTA6SecondQuestionYes) {
                                if (!isTA6SecondQuestionYes) {
                                    if (tagValue.equals("services_4_a")) {
                                        ruleTempCounter=ruleTempCounter+1;
                                    }
                                    while (ruleTempCounter < syncQuestionList.size()
                                            && (syncQuestionList.get(ruleTempCounter).getTags() == null || syncQuestionList.get(ruleTempCounter).getTags().size() == 0 ||
                                            (syncQuestionList.get(ruleTempCounter).getTags() != null && syncQuestionList.get(ruleTempCounter).getTags().size() > 0 && !syncQuestionList.get(ruleTempCounter).getTags().get(0).equals("services_5_a")))) {
                                        this.qTemp = syncQuestionList.get(ruleTempCounter);
                                        updateDbQuestionValueAndIsEnabled(skipToUuid);
                                        ruleTempCounter++;
                                        if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getTags() != null && syncQuestionList.get(ruleTempCounter).getTags().size() > 0 && syncQuestionList.get(ruleTempCounter).getTags().get(0).equals("services_5_a")) {
                                            isLastValueUpdated = true;
                                        }
                                    }
                                }
                            } else {
                                // Otherwise the same one-step offset applies for services_4_a
                                // before the ordinary walk up to the target id.
                                if (tagValue != null) {
                                    if (tagValue.equals("services_4_a")) {
                                        ruleTempCounter = ruleTempCounter + 1;
                                    }
                                }
                                while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(selectedQuestionUuid)) {
                                    this.qTemp = syncQuestionList.get(ruleTempCounter);
                                    updateDbQuestionValueAndIsEnabled(skipToUuid);
                                    ruleTempCounter++;
                                    if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(selectedQuestionUuid)) {
                                        isLastValueUpdated = true;
                                    }
                                }
                            }
                        }
                    }
                    // Set after every walk, so the next emission advances even when the target was
                    // never found.
                    isLastValueUpdated = true;
                } else {
                    isLastValueUpdated = true;
                }
            } else {
                isLastValueUpdated = true;
            }
        }
    }

    /**
     * The partner is the next question for services_4_a and the previous one for services_4_b. The
     * result is true only when the partner's value parses and value.choices has a first entry with
     * selected 1 and name "Yes", as in {"value":{"choices":[{"name":"Yes","selected":1}]}}; a
     * missing key is logged and gives false.
     */
    private boolean checkIfTA6SecondQuestionIsYes(Question qTemp, int i) {
        Question questionNoToConsiderForRuleCheck = null;
        if (qTemp != null && qTemp.isRule() && qTemp.getTags() != null && !qTemp.getTags().isEmpty()) {
            if (qTemp.getTags().get(0).equals("services_4_a")) {
                questionNoToConsiderForRuleCheck = syncQuestionList.get(i + 1);
            } else if (qTemp.getTags().get(0).equals("services_4_b")) {
                questionNoToConsiderForRuleCheck = syncQuestionList.get(i - 1);
            }
            if (questionNoToConsiderForRuleCheck != null) {
                String strJSON = questionNoToConsiderForRuleCheck.getValue();
                JSONObject creat = null;
                try {
                    creat = new JSONObject(strJSON);
                    if (creat.has("value")) {
                        if (creat.getJSONObject("value").has("choices")) {
                            JSONArray choices = creat.getJSONObject("value").getJSONArray("choices");
                            for (int si = 0; si < choices.length(); si++) {
                                // Only the first choice is tested; later entries are passed over.
                                if (si == 0) {
                                    if (choices.getJSONObject(si).getInt("selected") == 1) {
                                        if (choices.getJSONObject(si).getString("name").equals("Yes")) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Reads the qTemp field, sets isEnabled inside its stored JSON value, writes the value and
     * flag through the questions DAO, and queues the new JSON for the next send. A null, empty or
     * "null" argument enables; anything else disables. A value that does not parse is neither
     * written nor queued.
     */
    private void updateDbQuestionValueAndIsEnabled(String question) {
        String str = qTemp.getValue();
        obj = null;
        AppDatabase db = AppDatabase.getDatabase(this);
        try {
            obj = new JSONObject(str);
            if (question == null || question.equals("") || question.equals("null")) {
                obj.put("isEnabled", true);
                db.questionsDao().updateValueAndEnabled(obj.toString(), true, qTemp.getId());
            } else {
                obj.put("isEnabled", false);
                db.questionsDao().updateValueAndEnabled(obj.toString(), false, qTemp.getId());
            }
            questionsToSendList.add(obj.toString());
        } catch (JSONException ignored) {

        }
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override public void onPageScrollStateChanged(int state) {}
        // Page 0 restores the summary title; other pages show a count that leaves out the summary,
        // so position 3 of eight pages reads Question 3 of 7.
        @Override public void onPageSelected(int position) {
            if(position == 0) {
                toolbarTitle.setText(getString(R.string.questionnaire_summary_screen));
                questionInfoButton.setVisibility(View.GONE);
                if(isQuestionnaireCompleted) {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                } else{
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }
            } else {
                questionnaireSummarySignButton.setVisibility(View.GONE);
                toolbarTitle.setText("Question "+ position +" of "+(pagerAdapter.getCount()-1));

                // The info button shows only when the page's question has information other than
                // null, "null" or empty, and that text is copied into the sheet.
                if(position-1 >=0 && (filteredQuestionList.get(position-1).getInformation() != null && !filteredQuestionList.get(position-1).getInformation().equals("null") && !filteredQuestionList.get(position-1).getInformation().equals(""))) {
                    questionInfoButton.setVisibility(View.VISIBLE);
                    Question question = filteredQuestionList.get(position-1);
                    setInformationText(question.getInformation());
                } else {
                    questionInfoButton.setVisibility(View.GONE);
                }
            }
        }
    };

    private void openNextIncompleteQuestion() {
    }

    /**
     * Writes into the text view of the sheet layout built by initInformationBottomSheet, so that
     * must have run first.
     */
    public void setInformationText(String str){
        TextView textView = informationBottomSheetLayout.findViewById(R.id.info_text);
        textView.setText(str);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * From API 23 on, the bitmap is inserted into the media store only while write permission is
     * held; otherwise permission is requested and Uri.EMPTY returned, so the caller gets no image
     * on that call. Earlier versions insert directly.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(ApiUtils.hasPermissions(QuestionnaireActivityNew.this, PERMISSIONS_STORAGE)) {
                ByteArrayOutputStream bytes;
                bytes = new ByteArrayOutputStream();
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
                return Uri.parse(path);
            } else {
                ActivityCompat.requestPermissions(QuestionnaireActivityNew.this,PERMISSIONS_STORAGE, 2888);
                return Uri.EMPTY;
            }
        } else {
            ByteArrayOutputStream bytes;
            bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
            return Uri.parse(path);
        }
    }

    /**
     * Back on a question page steps back through the history instead of leaving. The button test
     * uses the item from before the move and the history from after it: completed keeps it hidden,
     * leaving page 1 shows it, other returns with history left hide it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentItem = questionnaireViewPager.getCurrentItem();
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (currentItem>0)) {
            goToPreviousQuestions();

            if ((currentItem == 1 || listOfLastSelectedQuestions.isEmpty())){
                if (isQuestionnaireCompleted) {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                }
                else if(currentItem==1) {
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }
            }else {
                questionnaireSummarySignButton.setVisibility(View.GONE);
            }
            return true;
        }
        // Reached for every key except back on a question page, so while an Identity Check is
        // incomplete those keys are consumed with the alert.
        if (questionnaireName != null && questionnaireName.equals("Identity Check") && questionnaireSummarySignButton.isEnabled() && isQuestionnaireEnabled) {
            showAlert(getString(R.string.check_incomplete_message));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The sheet layout is inflated once and reused; each question's information text is written
     * into it when its page is selected.
     */
    private void initInformationBottomSheet() {
        //inflate layout
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        //close button clicklistener
        View close_button = informationBottomSheetLayout.findViewById(R.id.info_close_button);
        close_button.setOnClickListener(view -> informationBottomSheetDialog.dismiss());
        // Create a new dialog using the custom layout
        informationBottomSheetDialog = new BottomSheetDialog(this);
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    /**
     * Unlike onSetPage, this pushes the new position so back returns from it.
     */
    public void setViewPagerItem(int position){
        questionnaireViewPager.setCurrentItem(position);
        listOfLastSelectedQuestions.add(position);
    }

    /**
     * The pager may be null if this is called before views are bound, so the call is skipped then.
     */
    public void setSwipeViewPagerLocked(boolean isLocked){
        if(questionnaireViewPager != null) {
            questionnaireViewPager.setSwipeLocked(isLocked);
        }
    }

    /**
     * A disabled button is also dimmed to half opacity; its enabled state is part of the Identity
     * Check leave test.
     */
    public void setSignButtonEnabled(boolean isEnable){
        if(isEnable) {
            questionnaireSummarySignButton.setEnabled(true);
            questionnaireSummarySignButton.setAlpha(1f);
        }else{
            questionnaireSummarySignButton.setEnabled(false);
            questionnaireSummarySignButton.setAlpha(.5f);
        }
    }

    /**
     * Summary item n opens pager page n + 1. The history is cleared when the passed list mode
     * differs from the stored one, which only setShowAllQuestionsLastState changes; the adapter
     * also keeps the list's state.
     */
    @Override
    public void onItemClick(View view, int itemPosition, RecyclerView recyclerView, boolean isShowIncompleteQuestions) {
        if(showAllQuestionsLastState!=isShowIncompleteQuestions)
            listOfLastSelectedQuestions.clear();
        listOfLastSelectedQuestions.add(itemPosition+1);
        pagerAdapter.setRecycleViewState(recyclerView);
        questionnaireViewPager.setCurrentItem(itemPosition+1);
    }
    @Override
    public void onSignButtonEnabledChange(boolean isSignButtonEnabled) {
        setSignButtonEnabled(isSignButtonEnabled);
    }
    @Override
    public void onSwipeViewPagerLockedChange(boolean isSwipeViewPagerLocked) {
        setSwipeViewPagerLocked(isSwipeViewPagerLocked);
    }
    @Override
    public void onViewPagerItemChange(int position) {
        setViewPagerItem(position);
    }

    /**
     * Records the page to resume from and sets the flag, so the next question-list emission moves
     * on through setNextPage(int); in incomplete-only mode the page comes from the
     * QuestionnaireUtils next-incomplete lookup.
     */
    @Override
    public void onNextClick() {
        if((!showAllQuestionsLastState))
            currentPage = QuestionnaireUtils.getNextIncompleteQuestionIndex(this, filteredQuestionList, questionnaireName, currentPage);
        else
            currentPage = questionnaireViewPager.getCurrentItem();
        isLastValueUpdated = true;
    }

    @Override
    public void onNextPageClick() {
        setNextPage();
    }

    @Override
    public void onPreviousClick() {
        goToPreviousQuestions();
    }

    /**
     * A direct jump clears the history, so back from the new page steps one page at a time.
     */
    @Override
    public void onSetPage(int position) {
        listOfLastSelectedQuestions.clear();
        questionnaireViewPager.setCurrentItem(position);
    }


    /**
     * The page is saved and the flag cleared before the check; the check sets the flag again once
     * its writes finish, so only later emissions advance.
     */
    @Override
    public void onCheckBooleanRule(boolean isYesSelected, boolean isNoSelected) {
        currentPage = questionnaireViewPager.getCurrentItem();
        isLastValueUpdated = false;
        checkBooleanRuleAndSetIsEnabled(isYesSelected, isNoSelected);
    }

    /**
     * Same order as the boolean case, for a radio answer's rule.
     */
    @Override
    public void onCheckRadioRule(Question qTemp, String previousSkipToUuid, String skipToUuid) {
        currentPage = questionnaireViewPager.getCurrentItem();
        isLastValueUpdated = false;
        checkRadioRuleAndSetIsEnabled(qTemp, previousSkipToUuid, skipToUuid);
    }

    /**
     * Pushes the page after currentPage onto the history before sending, so back returns correctly
     * once the send moves the pager on.
     */
    @Override
    public void onSendQuestionnaire(JSONObject jsonObject, Question q, ProgressBar progressBar, Button nextButton) {
        listOfLastSelectedQuestions.add(currentPage+1);
        sendQuestionnaire(jsonObject,q,progressBar,nextButton);
    }

    /**
     * Compares ids with the last enabled known-type question; an empty list gives false.
     */
    public boolean isLastQuestion (Question q) {
        if(filteredQuestionList!=null && !filteredQuestionList.isEmpty() && filteredQuestionList.get(filteredQuestionList.size()-1).getId().equals(q.getId())){
            return true;
        }
        return false;
    }

    /**
     * With history [2, 5, 7] the pager goes to 5 and the history becomes [2, 5]; a single entry
     * returns to the summary and clears it; an empty history moves one page back.
     */
    private void goToPreviousQuestions(){
        if(!listOfLastSelectedQuestions.isEmpty()){
            if(listOfLastSelectedQuestions.size()>1){
                // lastIndex is a primitive int, so remove below takes it as an index rather than
                // as a stored position value.
                int lastIndex=listOfLastSelectedQuestions.size()-1;
                int currentSelectedIndex=listOfLastSelectedQuestions.get(listOfLastSelectedQuestions.size()-2);
                questionnaireViewPager.setCurrentItem(currentSelectedIndex);
                listOfLastSelectedQuestions.remove(lastIndex);
            }
            else{
                listOfLastSelectedQuestions.clear();
                questionnaireViewPager.setCurrentItem(0);
                questionnaireSummarySignButton.setVisibility(View.VISIBLE);
            }
        }
        else
            questionnaireViewPager.setCurrentItem(questionnaireViewPager.getCurrentItem()-1);
    }

    public boolean getShowAllQuestionsLastState() {
        return showAllQuestionsLastState;
    }
    /**
     * Changing the list mode clears the history, since the stored positions belonged to the
     * previous mode.
     */
    public void setShowAllQuestionsLastState(boolean showAllQuestionsLastState) {
        listOfLastSelectedQuestions.clear();
        this.showAllQuestionsLastState = showAllQuestionsLastState;
    }

    /**
     * Returns the adapter's getItem for the current position, or null when there is no pager or
     * adapter.
     */
    public Fragment getCurrentFragment() {
        if(questionnaireViewPager != null) {
            int currentItem = questionnaireViewPager.getCurrentItem();
            if(questionnaireViewPager.getAdapter() != null) {
                return ((ScreenSlidePagerAdapter) questionnaireViewPager.getAdapter()).getItem(currentItem);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
