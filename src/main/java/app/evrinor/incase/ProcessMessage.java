/*
 * Shows the details of one process step passed in through intent extras: a title, a comment text,
 * an icon drawable looked up by name, and a stage tag. onCreate binds the views and fills them
 * once. onResume sets up the toolbar with a tinted back arrow and records a screen view, so the
 * toolbar is configured again on every resume.
 */
package app.evrinor.incase;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ProcessMessage extends AppCompatActivity {

    @BindView(R.id.process_message_toolbar)
    Toolbar toolbar;

    @BindView(R.id.process_step_message_image)
    ImageView processStepImage;

    @BindView(R.id.process_step_message_title)
    TextView processStepTitle;

    @BindView(R.id.process_step_message_stage)
    TextView processStepStage;

    @BindView(R.id.process_step_message_comment)
    TextView processStepComment;

    /**
     * Raw extras copied in onCreate; they are read only inside onCreate.
     */
    private String stepMessage;
    private String stepTitle;
    private String stepStage;
    private String stepImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_message);

        ButterKnife.bind(this);

        stepTitle = getIntent().getExtras().getString("STEP_TITLE");
        stepStage = getIntent().getExtras().getString("STEP_STAGE");
        stepMessage = getIntent().getExtras().getString("STEP_MESSAGE");
        stepImage = getIntent().getExtras().getString("STEP_ICON");

        processStepTitle.setText(stepTitle);
        processStepComment.setText(stepMessage);
        // A missing icon extra falls back to the drawable named "document", so the name lookup
        // below always gets a non-null name.
        if(stepImage == null) {
            stepImage = "document";
        }
        // Resolves the drawable from its resource name at runtime; getIdentifier returns 0 when no
        // drawable has that name.
        int resID = getResources().getIdentifier(stepImage, "drawable", getApplicationContext().getPackageName());
        processStepImage.setImageResource(resID);
        // Only the "active" stage changes the tag, showing the done text on the done background;
        // any other stage leaves the tag as the layout defines it.
        if (stepStage.equals("active")) {
            processStepStage.setText(stepStage);
            processStepStage.setText(getResources().getString(R.string.done_text));
            processStepStage.setBackgroundResource(R.drawable.background_done_tag);
        }

    }


    /**
     * Uses the bound toolbar as the action bar with an up arrow and no title, and tints the arrow
     * with the navbar heading colour. A tap on the arrow acts like the back button. This must run
     * after ButterKnife.bind, because it reads the toolbar field.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.navbar_heading), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }


    @Override
    protected void onResume() {
        super.onResume();
        initToolbar();

        // Reports this screen under the name "process_step_details" each time the activity
        // resumes.
        MyApplication.getInstance().trackScreenView("process_step_details");
    }

}
