/*
 * Shows the values of a JSON object, passed as a string extra, in a multiple-choice list. Each
 * top-level value becomes text in the order keys() yields them, and a nested object or array
 * appears as its JSON text. Invalid JSON is logged and the list is left empty.
 */
package app.evrinor.incase;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QuestionnaireValidation extends AppCompatActivity {
    @BindView(R.id.questionnaire_validation_list)
    ListView validationList;

    private String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_validation);

        ButterKnife.bind(this);

        jsonString = getIntent().getExtras().getString("jsonString");


        try {
            // Parsing and adapter setup share one try block, so a parse error skips both and the
            // ListView gets no adapter.
            JSONObject mainObject = new JSONObject(jsonString);
            List<String> list = new ArrayList<String>();
            Iterator<String> iter = mainObject.keys();
            while (iter.hasNext()) {
                list.add(mainObject.get(iter.next()).toString());
            }


            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
            validationList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            validationList.setAdapter(adapter);
        } catch (JSONException e) {
            Timber.e(e);
        }

    }
}
