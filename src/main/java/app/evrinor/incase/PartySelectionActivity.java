/*
 * Lets the user pick which signing party they are before a document opens. The document id from
 * the intent goes to the view model, whose parties LiveData drives the screen. If there are no
 * parties, or the first party has no name, the screen skips straight to ViewDocumentActivity;
 * otherwise the names fill a segmented control. Choosing a segment records the label and the
 * matching signature id, and the next button stores both in shared preferences before opening the
 * document view and finishing. For a TR1 document, only the current user's own party stays
 * selectable.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.viewmodels.DocumentSigningViewModels.PartySelectionViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

public class PartySelectionActivity extends AppCompatActivity {
  private PartySelectionViewModel viewModel;

  @BindView(R.id.sc_select_party)
  SegmentedControl<String> partySelectionSegmentedControl;
  @BindView(R.id.btn_select_party_next)
  Button nextButton;

  private String selected;
  /**
   * Maps each shown segment label to its signature id.
   */
  private HashMap<String, String> userHashMap;
  private String selectedSignatureUUID;
  private boolean isTR1Document;
  /**
   * Signatures last shown in the control; null also tells initSegmentedControl that it has not run
   * yet.
   */
  private List<DocumentSignature> shownSignatures;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_party_selection);

    // Holds -1 when the intent has no document id; that value is still passed on.
    long documentPk = getIntent().getLongExtra("DOCUMENT_ID", -1);
    this.isTR1Document = getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false);

    initViewModel(documentPk);
    // Binds the annotated views; it must run before the parties observer below, whose callback
    // fills the bound control.
    ButterKnife.bind(this);

    nextButton.setOnClickListener(view -> {
      // Nothing is stored until a segment has been chosen.
      if (this.selected == null || this.selected.isEmpty()) {
        Toast.makeText(this.getApplication().getApplicationContext(), "Please select your name!", Toast.LENGTH_SHORT).show();
        return;
      }

      SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString("SELECTED_PARTY_NAME", this.selected);
      editor.putBoolean("PARTY_IS_SELECTED", true);
      editor.putBoolean("PARTY_IS_ANONYMOUS", false);
      editor.putString("SIGNATORY_UUID", selectedSignatureUUID);
      editor.apply();

      openActivity(documentPk, ViewDocumentActivity.class);
    });

    this.viewModel.parties.observe(this, documentSignatures -> {
      // A null list skips ahead only when a party was already chosen; otherwise the screen waits
      // for the next value.
      if (documentSignatures == null) {
        if (selected != null && !selected.isEmpty()) {
          this.noPartiesRequiredShowDocument(documentPk);
        }
      } else if (documentSignatures.size() == 0) {
        this.noPartiesRequiredShowDocument(documentPk);
      } else if (documentSignatures.get(0).getName() == null || documentSignatures.get(0).getName().isEmpty()) {
        this.noPartiesRequiredShowDocument(documentPk);
      } else {
        this.initSegmentedControl(documentSignatures);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();

    MyApplication.getInstance().trackScreenView("document_choose_name");
  }

  private void noPartiesRequiredShowDocument(long documentPk) {
    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString("SELECTED_PARTY_NAME", this.selected);
    editor.putBoolean("PARTY_IS_SELECTED", false);
    editor.putBoolean("PARTY_IS_ANONYMOUS", false);
    editor.putBoolean("NO_PARTY_REQUIRED ", true);
    // commit writes synchronously, so the values are saved before the next activity starts.
    editor.commit();

    openActivity(documentPk, ViewDocumentActivity.class);
  }

  private void initSegmentedControl(List<DocumentSignature> documentSignatures) {
    List<String> signatures = new ArrayList<>();
    // Holds -1 when no user id is stored.
    int userId = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).getInt("USER_ID", -1);
    int userPartyPosition = -1;

    userHashMap = new HashMap<>();
    boolean firstInit = this.shownSignatures == null;
    this.shownSignatures = documentSignatures;

    for (DocumentSignature d: documentSignatures) {
      // Signed parties get a suffix, so the label, the stored selection and the map key all differ
      // from the raw name; for example, a signed "Party A" shows as "Party A - Tap to view".
      String name = d.getSigned_at() == null ? d.getName() : d.getName() + " - Tap to view";
      signatures.add(name);
      userHashMap.put(name, d.getId());
      if (d.getUser_id() == userId) {
        // indexOf returns the first equal label, so among duplicate labels the earlier position is
        // used. If several parties share the user id, the last one wins.
        userPartyPosition = signatures.indexOf(name);
      }
    }

    // Segments are rebuilt on every update, so their order matches shownSignatures.
    this.partySelectionSegmentedControl.removeAllSegments();
    this.partySelectionSegmentedControl.addSegments(signatures);

    // For a TR1 document, every segment except the user's own is dimmed and made unclickable. If
    // the user has no party (position -1), all of them are.
    if (this.isTR1Document) {
      for (int i = 0; i < signatures.size(); i++) {
        if (i != userPartyPosition) {
          SegmentViewHolder<String> holder = this.partySelectionSegmentedControl.findSegmentByAbsolutePosition(i);
          holder.getSectionView().setAlpha(0.5f);
          holder.getSectionView().setClickable(false);
          holder.getSectionView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              Toast.makeText(PartySelectionActivity.this, "You cannot sign the document for this user", Toast.LENGTH_SHORT).show();

              // Returning false leaves the touch unconsumed, so other touch handling still
              // receives it.
              return false;
            }
          });
        }
      }
    }

    // The select listener is added only on the first update, so repeated updates do not stack
    // listeners. It reads shownSignatures, which always holds the latest list.
    if (!firstInit) {
      return;
    }

    this.partySelectionSegmentedControl.addOnSegmentSelectListener((segmentViewHolder, isSelected, isReselected) -> {
      this.selected = segmentViewHolder.getSegmentData();
      int idx = segmentViewHolder.getAbsolutePosition();
      if (idx > -1) {
        // The segment position indexes the shown signatures directly, so segments must stay in the
        // same order as that list.
        this.selectedSignatureUUID = this.shownSignatures.get(idx).getId();
      }
    });
  }

  private void initViewModel(long pk) {
    viewModel = new ViewModelProvider(this).get(PartySelectionViewModel.class);
    viewModel.init(pk);
  }

  private void openActivity(long documentPk, Class<?> klass) {
    Intent intent = new Intent(this, klass);
    intent.putExtra("DOCUMENT_ID", documentPk);
    intent.putExtra("IS_TR1_DOCUMENT", this.isTR1Document);
    // CLEAR_TOP removes activities above an existing instance of the target, and
    // EXCLUDE_FROM_RECENTS keeps the new activity out of the recents list; finish then closes this
    // screen.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    startActivity(intent);
    finish();
  }
}
