/*
 * Connects the views of the Radio Radio Money Free Text layout to the fields of a
 * RadioRadioMoneyFreeTextFragment. The constructor looks up each view by id in the inflated source
 * view and assigns it to the fragment. unbind later sets those same fields back to null.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/**
 * Provides access to views in layout for question of type Radio Radio Money Free Text
 */
public class RadioRadioMoneyFreeTextFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled. It is null after unbind, which is how a second unbind is
     * detected.
     */
    private RadioRadioMoneyFreeTextFragment target;

    @UiThread
    public RadioRadioMoneyFreeTextFragment_ViewBinding(RadioRadioMoneyFreeTextFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field if the id is absent from
        // source or the view is of another class. Every id bound here must therefore exist in the
        // layout.
        target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
        target.questionTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_question, "field 'questionTextView'", TextView.class);

        // Two separate segmented controls are bound, one for each of the two radio choices in the
        // question.
        target.questionRadioRadioMoneyFreeTextSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_radio_money_free_text_selector, "field 'questionRadioRadioMoneyFreeTextSegmentedControl'", SegmentedControl.class);
        target.questionRadioRadioMoneyFreeTextSegmentedControl2 = Utils.findRequiredViewAsType(source, R.id.question_radio_radio_money_free_text_selector2, "field 'questionRadioRadioMoneyFreeTextSegmentedControl2'", SegmentedControl.class);

        // One EditText holds the money amount and the other holds the free text.
        target.radioRadioMoneyFreeTextMoneyEt = Utils.findRequiredViewAsType(source, R.id.question_radio_radio_money_free_text_balance_et, "field 'radioRadioMoneyFreeTextMoneyEt'", EditText.class);
        target.radioRadioMoneyFreeTextFreeTextEt = Utils.findRequiredViewAsType(source, R.id.question_radio_radio_money_free_text_et, "field 'radioRadioMoneyFreeTextFreeTextEt'", EditText.class);

        // The counter TextView and the money LinearLayout are bound here so the fragment can
        // update the counter and show or hide the money section.
        target.rrmfFreeTextCounter = Utils.findRequiredViewAsType(source, R.id.question_rrmf_free_text_counter, "field 'rrmfFreeTextCounter'", TextView.class);
        target.radioRadioMoneyFreeTextMoneyLinearLayout = Utils.findRequiredViewAsType(source, R.id.question_radio_radio_money_free_text_money_layout, "field 'radioRadioMoneyFreeTextMoneyLinearLayout'", LinearLayout.class);

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        RadioRadioMoneyFreeTextFragment target = this.target;
        // A second call to unbind throws instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so this binding no longer holds the
        // fragment.
        this.target = null;

        target.questionNextButton = null;
        target.questionTextView = null;

        target.questionRadioRadioMoneyFreeTextSegmentedControl = null;
        target.questionRadioRadioMoneyFreeTextSegmentedControl2 = null;

        target.radioRadioMoneyFreeTextMoneyEt = null;
        target.radioRadioMoneyFreeTextFreeTextEt = null;

        target.rrmfFreeTextCounter = null;
        target.radioRadioMoneyFreeTextMoneyLinearLayout = null;

        target.progressBar = null;
    }
}
