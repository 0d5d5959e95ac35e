/*
 * Reads the document's options through a view model, shows one radio button per option, and passes
 * the chosen option through shared preferences to signature capture for the same document. Both
 * paths into signing go through openSignatureCapture, which also closes this screen.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.roommodel.DocumentOption;
import app.evrinor.incase.viewmodels.ChooseDocumentOptionsViewModel;

/**
 * Lets the signer pick one of the document's options before signing. The chosen option's id is
 * stored as SELECTED_OPTION, which signature capture sends with the signature. A document without
 * options goes straight to signing with no option stored.
 */
public class DocumentChooseOptionsActivity extends AppCompatActivity {

    /**
     * The options observer fills this group with buttons; each button's tag carries its option id.
     */
    private RadioGroup optionsRadioGroup;
    private long documentId;
    private boolean isTr1Document;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_choose_options);

        // -1 when the extra is missing; the value is passed on to signature capture unchanged.
        documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        isTr1Document = getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false);

        optionsRadioGroup = findViewById(R.id.rg_document_options);
        Button nextButton = findViewById(R.id.btn_document_options_next);

        nextButton.setOnClickListener(v -> {
            // With nothing checked the id is -1, findViewById finds no view, and the toast asks
            // for a choice.
            RadioButton checked = findViewById(optionsRadioGroup.getCheckedRadioButtonId());
            if (checked == null) {
                Toast.makeText(this, getString(R.string.choose_option_none_selected), Toast.LENGTH_SHORT).show();
                return;
            }
            openSignatureCapture((String) checked.getTag());
        });

        ChooseDocumentOptionsViewModel viewModel = new ViewModelProvider(this).get(ChooseDocumentOptionsViewModel.class);
        viewModel.init(documentId);
        viewModel.options.observe(this, options -> {
            // Null or empty options skip the choice entirely.
            if (options == null || options.isEmpty()) {
                openSignatureCapture(null);
                return;
            }
            // Clearing first keeps a later emission from adding a second set of buttons.
            optionsRadioGroup.removeAllViews();
            for (DocumentOption option : options) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(option.getName());
                radioButton.setTag(option.getId());
                optionsRadioGroup.addView(radioButton);
            }
        });
    }

    /**
     * Hands off to signature capture and finishes this screen, so pressing back does not return
     * here.
     */
    private void openSignatureCapture(String optionId) {
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit();
        // Per SharedPreferences, a null id removes the key, so no option from an earlier document
        // is left behind.
        editor.putString("SELECTED_OPTION", optionId);
        editor.apply();

        Intent intent = new Intent(this, SignatureCaptureActivity.class);
        intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
        intent.putExtra("DOCUMENT_ID", documentId);
        intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        finish();
    }
}
