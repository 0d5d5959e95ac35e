/*
 * Loads the selected case's contact text through an observed LiveData and its organisation once on
 * a background thread, then fills four text views and makes the telephone and location tappable.
 * The case id comes from shared preferences.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.Organisation;
import app.evrinor.incase.utilities.TextViewHtmlUtils;

import java.util.concurrent.Executors;

/**
 * Shows how to reach the organisation of the selected case: its name, its contact text, telephone
 * (tap to dial) and location (tap to open a map).
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        TextView nameTextView = findViewById(R.id.tv_contact_us_name);
        TextView telephoneTextView = findViewById(R.id.tv_contact_us_telephone);
        TextView locationTextView = findViewById(R.id.tv_contact_us_location);
        TextView contactTextView = findViewById(R.id.tv_contact_us_text);

        // A missing SELECTED_CASE_ID reads as 0, which both queries then use as the case id.
        long caseId = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("SELECTED_CASE_ID", 0);
        AppDatabase db = AppDatabase.getDatabase(this);
        db.informationDao().getInformationForCase(caseId).observe(this, information -> {
            // Without information or contact text, the view keeps its layout text; each later
            // change re-renders it.
            if (information != null && information.getContact_us() != null) {
                TextViewHtmlUtils.setTextViewHTML(contactTextView, information.getContact_us(), this);
            }
        });
        // The synchronous DAO call runs off the main thread, because Room rejects main-thread
        // queries by default.
        Executors.newSingleThreadExecutor().execute(() -> {
            Organisation organisation = db.informationDao().getSyncOrganisationForCase(caseId);
            // With no organisation stored, the name, telephone and location stay empty and cannot
            // be tapped.
            if (organisation == null) {
                return;
            }
            runOnUiThread(() -> {
                nameTextView.setText(organisation.getName());
                telephoneTextView.setText(organisation.getTelephone());
                telephoneTextView.setOnClickListener(v ->
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + organisation.getTelephone()))));
                // Example: latitude 52.1 and longitude 4.3 give "52.1,4.3", and the map intent
                // then uses "geo:52.1,4.3?q=52.1,4.3".
                String location = organisation.getLatitude() + "," + organisation.getLongitude();
                locationTextView.setText(location);
                locationTextView.setOnClickListener(v ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location + "?q=" + location))));
            });
        });
    }
}
