/*
 * Picks one of four texts from the selected case's stored information using the screen-type extra,
 * sets a matching title, and renders the text as HTML each time the information changes. Title and
 * text follow the same four-way choice, once in onCreate and once in textFor.
 */
package app.evrinor.incase;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.Information;
import app.evrinor.incase.utilities.TextViewHtmlUtils;

/**
 * Shows one of the organisation's texts for the selected case, as HTML. The extra
 * INFORMATION_SCREEN_TYPE picks it: INFORMATION_TERMS_AND_CONDITIONS, INFORMATION_ABOUT_US,
 * INFORMATION_PRIVACY_POLICY or INFORMATION_ABOUT_INCASE.
 */
public class InformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        String screenType = getIntent().getStringExtra("INFORMATION_SCREEN_TYPE");
        TextView titleTextView = findViewById(R.id.tv_information_title);
        TextView contentTextView = findViewById(R.id.tv_information_content);

        // An absent or unknown extra falls through to the about-us title, matching textFor's
        // default.
        if ("INFORMATION_TERMS_AND_CONDITIONS".equals(screenType)) {
            titleTextView.setText(R.string.information_terms_and_conditions_title);
        } else if ("INFORMATION_PRIVACY_POLICY".equals(screenType)) {
            titleTextView.setText(R.string.information_privacy_policy_title);
        } else if ("INFORMATION_ABOUT_INCASE".equals(screenType)) {
            titleTextView.setText(R.string.information_about_incase_title);
        } else {
            titleTextView.setText(R.string.information_about_us_title);
        }

        // 0 when no case has been selected.
        long caseId = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("SELECTED_CASE_ID", 0);
        // The observer is tied to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        AppDatabase.getDatabase(this).informationDao().getInformationForCase(caseId).observe(this, information -> {
            // No information row yet counts as no text.
            String html = information != null ? textFor(information, screenType) : null;
            // Blank text, such as only spaces, shows the not-available string instead of empty
            // HTML.
            if (html == null || html.trim().isEmpty()) {
                contentTextView.setText(R.string.information_not_available);
            } else {
                TextViewHtmlUtils.setTextViewHTML(contentTextView, html, this);
            }
        });
    }

    /**
     * Example: INFORMATION_PRIVACY_POLICY returns getPrivacy_policy(), while null or an
     * unrecognised type returns getAbout_us(). The result may be null, which the caller handles.
     */
    private String textFor(Information information, String screenType) {
        if ("INFORMATION_TERMS_AND_CONDITIONS".equals(screenType)) {
            return information.getTerms_and_conditions();
        } else if ("INFORMATION_PRIVACY_POLICY".equals(screenType)) {
            return information.getPrivacy_policy();
        } else if ("INFORMATION_ABOUT_INCASE".equals(screenType)) {
            return information.getAbout_in_case();
        }
        return information.getAbout_us();
    }
}
