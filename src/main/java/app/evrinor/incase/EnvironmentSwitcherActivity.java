package app.evrinor.incase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.utilities.ApiUtils;

import okhttp3.HttpUrl;

/**
 * Hidden screen (ten taps on the login logo) that picks the backend: production, or a base URL
 * typed in. The choice is stored where ApiUtils.setEnvironmentSwitcherValues reads it, applied at
 * once and kept across restarts.
 */
public class EnvironmentSwitcherActivity extends AppCompatActivity {

    // NetworkConfiguration's built-in URL. It is kept here because NetworkConfiguration's field
    // holds the custom URL once one has been applied.
    private static final String PRODUCTION_BASE_URL = "https://production.app-backend.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_switcher);

        SharedPreferences environment = getSharedPreferences(ApiUtils.ENVIRONMENT_PREFS, Context.MODE_PRIVATE);
        // Production is the default when nothing is stored, so a fresh install shows production
        // checked.
        String storedUrl = environment.getString(ApiUtils.KEY_API_BASE_URL, PRODUCTION_BASE_URL);

        RadioGroup environments = findViewById(R.id.rg_environments);
        EditText customUrlEditText = findViewById(R.id.et_environment_custom_url);
        // Any stored URL other than production counts as custom and is shown for editing.
        if (storedUrl.equals(PRODUCTION_BASE_URL)) {
            environments.check(R.id.rb_environment_production);
        } else {
            environments.check(R.id.rb_environment_custom);
            customUrlEditText.setText(storedUrl);
        }

        findViewById(R.id.btn_environment_save).setOnClickListener(v -> {
            String baseUrl = PRODUCTION_BASE_URL;
            if (environments.getCheckedRadioButtonId() == R.id.rb_environment_custom) {
                // Trimmed so that a pasted trailing space or newline does not make the URL fail to
                // parse.
                baseUrl = customUrlEditText.getText().toString().trim();
                // Retrofit refuses a base URL that is not an http(s) URL.
                if (HttpUrl.parse(baseUrl) == null) {
                    Toast.makeText(this, R.string.environment_custom_url_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // commit() writes to disk synchronously, so the choice is persisted before the screen
            // closes and survives a kill right after.
            environment.edit().putString(ApiUtils.KEY_API_BASE_URL, baseUrl).commit();
            ApiUtils.setEnvironmentSwitcherValues(this);
            finish();
        });
    }
}
