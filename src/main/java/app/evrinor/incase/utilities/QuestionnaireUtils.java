/*
 * Fills questionnaire question widgets from stored answer JSON, shows and deletes a question's
 * file and image attachments, switches whole view trees between enabled and disabled, and finds
 * the next unanswered question. The setters read org.json objects and write into the widgets they
 * are given, logging JSON errors instead of throwing them. Attachment display reads rows through
 * AppDatabase on a single-thread executor and blocks the caller until the read ends. It then
 * splits the rows into a document list and image thumbnails; an image with no cached file is
 * downloaded with the saved login token, written to the cache directory, and its path is stored
 * back on the row. The completeness scan parses each question's stored value with Gson and applies
 * one rule per question type, counting attachments through the same blocking database pattern.
 * Static fields carry query results out of the worker lambdas, and the methods that use them reset
 * the result field before each query.
 */
package app.evrinor.incase.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.MessagingRecyclerViewClickListener;
import app.evrinor.incase.OtherAttachmentAdapter;
import app.evrinor.incase.OtherAttachmentItem;
import app.evrinor.incase.R;
import app.evrinor.incase.ViewImageActivity;
import app.evrinor.incase.apimodel.Updates.QuestionValueOption;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionnaireAttachments;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

import timber.log.Timber;

/**
 * Holds only static helpers, so callers never create an instance. The three static fields,
 * questionAttachments, db and numberOfQuestionAttachment, are shared by every caller of the
 * methods that use them.
 */
public class QuestionnaireUtils {
    /**
     * Result slot for the attachment query in setAttachmentsViews. The worker lambda assigns it,
     * and the calling thread reads it only after awaitTermination has returned. It is set to null
     * before each query, so a list loaded for an earlier question cannot be shown when the new
     * query never assigns it.
     */
    private static List<QuestionnaireAttachments> questionAttachments;
    /**
     * Assigned again on each setAttachmentsViews call, before the worker lambda reads it to run
     * the attachment query.
     */
    private static AppDatabase db;

    /**
     * Sets the value of the Question TextView. Escaped line breaks in the text are turned into real ones
     * @param questionText - TextView - the TextView in which to set the text
     * @param question - String - the question text
     */
    public static void setQuestionTextView(TextView questionText, String question) {
        // The regex matches a backslash followed by the letter n, so text stored with escaped line
        // breaks, such as Line one, backslash, n, Line two, is turned into two real lines before
        // it is displayed.
        String q = question.replaceAll("\\\\n", "\n");
        questionText.setText(Html.fromHtml(q));
        questionText.setText(q);
    }

    /**
     * Sets the value of the questions that have simple freetext value
     * @param value - JSONObject - the freetext JSON
     * @param freeTextView - EditText - the edit text in which the freetext input is displayed
     */
    public static void setFreeTextValue(JSONObject value, EditText freeTextView) {
        try {
            // org.json renders JSONObject.NULL as the string null, so both a JSON null and the
            // literal text null leave the field as it was. A missing text key also leaves it
            // unchanged. Any other value, numbers included, is shown through its string form.
            if (value.has("text") && !value.get("text").toString().equals("null")) freeTextView.setText(value.get("text").toString());
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Sets the value for money questions by setting the money amount to the EditText
     * @param moneyJson - JSONObject - the money JSON
     * @param editText - EditText - the edit text for the money text
     */
    public static void setMoneyValue(JSONObject moneyJson, EditText editText) {
        try {
            // Same null rule as setFreeTextValue. An amount stored as the number 1250.5 is shown
            // as 1250.5, while a JSON null or the text null leaves the field unchanged. The
            // currency is not read here, only the amount.
            if (moneyJson.has("amount") && !moneyJson.get("amount").toString().equals("null")) editText.setText(moneyJson.get("amount").toString());
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Sets the values for radio button items and checks the selected choice
     * @param currentValueJson - JSONObject - the json of the radio values
     * @param segmentedControl - SegmentedControl - the segmented control which displays the radio values
     * @return selectedChoiceId - the id of the selected radio button
     */
    public static int setRadioValues(JSONObject currentValueJson, SegmentedControl<String> segmentedControl) {
        QuestionValueOption questionRadioChoiceOption;
        // Segment labels in the order their choices appear in the JSON; a choice that has no name
        // key adds no segment.
        List<String> choiceList = new ArrayList<>();
        // choiceText is the value which will be displayed for each choice
        String choiceText;
        // Stays -1 when no choice is marked selected, and the caller receives that as no
        // selection.
        int selectedChoiceId = -1;

        try {
            if (currentValueJson.has("choices")) {
                JSONArray choices = currentValueJson.getJSONArray("choices");
                // When several choices carry selected 1, the last one wins, because each match
                // overwrites selectedChoiceId. Example: choices Yes with selected 0 and No with
                // selected 1 give the segments Yes and No, select segment 1, and return 1.
                for (int k = 0; k < choices.length(); k++) {
                    JSONObject currentChoice = choices.getJSONObject(k);
                    questionRadioChoiceOption = new QuestionValueOption();
                    if (currentChoice.has("name")) {
                        choiceText = currentChoice.getString("name");
                        questionRadioChoiceOption.name = choiceText;
                        choiceList.add(choiceText);
                    }
                    if (currentChoice.has("selected")) {
                        try {
                            // getInt accepts numbers and numeric strings; any other selected value
                            // throws, the error is logged by the inner catch, and the loop moves
                            // on to the next choice with selectedChoiceId unchanged.
                            if (currentChoice.getInt("selected") == 1) {
                                selectedChoiceId = k;
                                questionRadioChoiceOption.selected = true;
                            } else {
                                questionRadioChoiceOption.selected = false;
                            }
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }
                }
            }
            // Segments are added even when the JSON has no choices key, in which case the list is
            // empty and nothing gets selected.
            segmentedControl.addSegments(choiceList);
            // The size check keeps setSelectedSegment from being called on an empty control, and
            // the -1 check skips selection when no choice was marked. The selected position is the
            // loop index k found above.
            if (segmentedControl.size() > 0 && selectedChoiceId > -1){
                segmentedControl.setSelectedSegment(selectedChoiceId);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        // Also returns -1 when the choices array is malformed, since the outer catch only logs and
        // falls through to this return.
        return selectedChoiceId;
    }

    /**
     * Sets the values of multi select questions and adds checked the ones that are selected
     * @param context - Context - the context of the question fragment
     * @param currentValueJson - JSONObject - the json containing the multi select choices
     * @param multiSelectListView - ListView - the list view in which to display the choices
     */
    public static void setMultiSelectValues(Context context, JSONObject currentValueJson,
                                            ListView multiSelectListView) {
        QuestionValueOption questionMultiSelectChoiceOption;
        List<String> choiceList = new ArrayList<>();
        // Options that had a selected key, kept in encounter order; their flags drive which list
        // rows are checked below.
        List<QuestionValueOption> selectedChoices = new ArrayList<>();
        String choiceText;

        try {
            // The choices sit one level down under multiselect; without that key the list view is
            // not touched at all and keeps any earlier adapter.
            if (currentValueJson.has("multiselect")) {
                JSONObject multiSelect = currentValueJson.getJSONObject("multiselect");
                if (multiSelect.has("choices")) {
                    JSONArray multiSelectChoices = multiSelect.getJSONArray("choices");
                    for (int k = 0; k < multiSelectChoices.length(); k++) {
                        JSONObject currentChoice = multiSelectChoices.getJSONObject(k);
                        questionMultiSelectChoiceOption = new QuestionValueOption();
                        if (currentChoice.has("name")) {
                            choiceText = currentChoice.getString("name");
                            questionMultiSelectChoiceOption.name = choiceText;
                            choiceList.add(choiceText);
                        }
                        if (currentChoice.has("selected")) {
                            try {
                                if (currentChoice.getInt("selected") == 1) {
                                    questionMultiSelectChoiceOption.selected = true;
                                } else {
                                    questionMultiSelectChoiceOption.selected = false;
                                }
                            } catch (JSONException e) {
                                Timber.e(e);
                            }
                            // Added even when getInt failed, in which case the option keeps
                            // whatever selected value a new QuestionValueOption starts with.
                            selectedChoices.add(questionMultiSelectChoiceOption);
                        }
                    }
                }
                // The adapter is built whenever the multiselect key exists, so a multiselect
                // object with no choices array yields an empty list.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context,
                        R.layout.multiple_choice_item, choiceList);
                // Choice mode must be set to multiple before setItemChecked is called, since
                // ListView ignores checked states while it is in its default no-choice mode.
                multiSelectListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                multiSelectListView.setAdapter(arrayAdapter);
                // Row i takes its checked state from the i-th option that carried a selected key,
                // so rows line up with choices when every choice has that key. Example: three
                // choices with selected 1, 0 and 1 check rows 0 and 2 and leave row 1 unchecked.
                for (int i = 0; i < selectedChoices.size(); i++) {
                    multiSelectListView.setItemChecked(i, selectedChoices.get(i).selected);
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

    }

    /**
     * Loads the attachments from the local Db and adds them to the view
     * @param activity - the activity in which to display the attachments
     * @param documentListView - RecyclerView - the view in which the file attachments will be displayed
     * @param imageLinearLayout - FlowLayout - the view in which the image attachments will be displayed
     * @param questionnairesId - long - the id of the questionnaire
     * @param questionId - String - the id of the question for which the attachments will be shown
     * @param isOpen - boolean - true if the questionnaire is active, false otherwise
     * @param messagingRecyclerViewClickListener - MessagingRecyclerViewClickListener - a custom interface click listener
     */
    public static void setAttachmentsViews(Activity activity, RecyclerView documentListView,
                                           FlowLayout imageLinearLayout, long questionnairesId,
                                           String questionId, boolean isOpen,
                                           MessagingRecyclerViewClickListener messagingRecyclerViewClickListener) {
        // Cleared first so the null check below only sees the result of this call.
        questionAttachments = null;
        db = AppDatabase.getDatabase(activity);
        // The query runs on a new single-thread executor. shutdown lets the one queued task
        // finish, and awaitTermination with Long.MAX_VALUE blocks this thread until it has, so the
        // static result field is set before it is read below.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() ->
                questionAttachments = db.questionnairesDao()
                        .getSyncAttachmentsFor(questionnairesId, questionId));
        executorService.shutdown();
        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then continues with whatever the field
            // holds, which is null if the query had not yet finished.
            Thread.currentThread().interrupt();
        }

        // A null or empty list leaves both views exactly as they were, so nothing is added or
        // cleared for a question without attachments.
        if (questionAttachments != null && !questionAttachments.isEmpty()) {
            // A fresh layout manager and adapter are set on each call; document rows are then
            // added to the adapter one by one as the loop meets them.
            documentListView.setLayoutManager(new LinearLayoutManager(activity));
            OtherAttachmentAdapter messagingAdapter = new OtherAttachmentAdapter(activity,
                    new ArrayList<>(), isOpen, messagingRecyclerViewClickListener);
            messagingAdapter.clearFileNameList();
            documentListView.setAdapter(messagingAdapter);

            for (QuestionnaireAttachments questionnaireAttachment : questionAttachments) {
                // The extension is the text after the last dot; without a dot, lastIndexOf gives
                // -1, so the whole name is taken. Example: report.pdf gives pdf, photo.JPG gives
                // JPG, which matches the image check below regardless of case, and a name with no
                // dot never matches it.
                String fileExtension =
                        questionnaireAttachment.getFilename().substring(questionnaireAttachment.getFilename().lastIndexOf(".") + 1);
                // Only jpg, jpeg, png and bmp are treated as images and rendered as thumbnails in
                // the FlowLayout; every other extension becomes a row in the document list.
                if (!(fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg")
                        || fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("bmp"))) {
                    messagingAdapter.addFileName(new OtherAttachmentItem(questionnaireAttachment.getFilename(), questionnaireAttachment.getId(), true));
                } else {
                    // Each image either loads at once from its cached path or starts its own
                    // download; see downloadImageAttachmentAndAddToView.
                    downloadImageAttachmentAndAddToView(activity,
                            imageLinearLayout, questionnaireAttachment, isOpen);
                }
            }
        }
    }

    /**
     * If the attachment has a file path, get the bitmap for the image and add it to the view.
     * Else , download the file, and if successful - add to the view
     * @param activity - the activity in which the image is displayed
     * @param imageLayout - FlowLayout - the view in which the image will be added
     * @param questionnaireAttachment - the attachment to display
     * @param isOpen - boolean - true if the questionnaire is active, false otherwise
     */
    private static void downloadImageAttachmentAndAddToView(Activity activity, FlowLayout imageLayout,
                                                       QuestionnaireAttachments questionnaireAttachment, boolean isOpen) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the root layout params from the XML are not applied.
        // This item view is added to the layout only once an image is ready; on a failed download
        // a plain error icon is shown instead.
        View customImageView = inflater.inflate(R.layout.display_send_image_item, null);
        ImageView deleteImageView = customImageView.findViewById(R.id.remove_image);

        // Closed questionnaires get no delete control. In an open one, tapping the icon deletes
        // through the API, which removes this item view only after the server accepts the delete.
        if (!isOpen) {
            deleteImageView.setVisibility(View.GONE);
        } else {
            deleteImageView.setVisibility(View.VISIBLE);
            deleteImageView.setOnClickListener(v -> {
                deleteAttachmentFromApi(activity, customImageView, questionnaireAttachment.getId());
            });
        }

        // A null file path means there is no local copy yet: the image is fetched from the API,
        // and a successful download records a cache path so later calls take the local branch
        // below instead.
        if (questionnaireAttachment.getFilePath() == null) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // The token saved at login authorises the download; the fallback string is sent when
            // no token has been saved.
            String token = sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!");

            // A small spinner holds the image's place in the FlowLayout until the request ends,
            // when it is handed to ViewGroupUtils.replaceView together with the thumbnail or an
            // error icon.
            ProgressBar loadingProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
            // Context.getColor only exists from API 23; older versions use the Resources.getColor
            // overload. Both tint the spinner with the same colour resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                loadingProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.badge_background_color_transparent),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                loadingProgressBar.getIndeterminateDrawable().setColorFilter(activity.getColor(R.color.badge_background_color_transparent),
                        PorterDuff.Mode.MULTIPLY);
            }

            imageLayout.addView(loadingProgressBar);

            Call<ResponseBody> getAttachmentCallback = IncaseApiClient.getAuthorizedInstance(token, false)
                    .getAttachmentsApi().getAttachment(questionnaireAttachment.getId());
            // enqueue sends the request asynchronously and reports through exactly one of the two
            // callbacks below, which reuse the captured spinner, item view and attachment.
            getAttachmentCallback.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-2xx status or a missing body leaves the stream null, which sends
                    // control into the placeholder branch further down.
                    InputStream inputStream = response.isSuccessful() && response.body() != null ? response.body().byteStream() : null;
                    // Returns null when the body is not a decodable image; that case then takes
                    // the same placeholder path as an unsuccessful response.
                    Bitmap bitmap = inputStream != null ? BitmapFactory.decodeStream(inputStream) : null;
                    if (bitmap != null) {

                        // Only the last part of the attachment filename is used, so any directory
                        // parts in the name cannot escape the cache directory. The attachment id
                        // prefix keeps attachments with the same base name in separate files.
                        File storageDir = new File(activity.getCacheDir(),
                                questionnaireAttachment.getId() + "_" + new File(questionnaireAttachment.getFilename()).getName());
                        // For attachment 42 named scans/front.png the cache file is 42_front.png.
                        // The file write runs on its own executor that is not awaited, so the path
                        // is recorded and the thumbnail shown while the bytes may still be in the
                        // middle of being written.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {

                            try {
                                // createNewFile returns false when the file already exists, for
                                // example after an earlier download of the same attachment; the
                                // FileOutputStream below opens and overwrites it either way.
                                if (storageDir.createNewFile()) {
                                    Timber.d("File successfully created");
                                } else {
                                    Timber.d("Error while creating the file");
                                }
                            } catch (IOException e) {
                                Timber.e(e);
                            }

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // The decoded bitmap is re-encoded as PNG whatever the downloaded
                            // format was, so a downloaded jpg is stored as PNG data while keeping
                            // its original file name.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, bos);
                            byte[] bitmapData = bos.toByteArray();

                            //write the bytes in file
                            FileOutputStream outputStream;
                            try {
                                // Errors from opening or writing the file are logged and are not
                                // reported back to this callback or to the user.
                                outputStream = new FileOutputStream(storageDir);
                                outputStream.write(bitmapData);
                                outputStream.flush();
                                outputStream.close();
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        });
                        // Stores the cache path on the attachment row and waits for that update,
                        // so the next setAttachmentsViews call reads a non-null path and loads the
                        // image locally without another download.
                        AppDatabase database = AppDatabase.getDatabase(activity);
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(() -> database.questionnairesDao()
                                .updateQuestionAttachmentFilePath(questionnaireAttachment.getId(), storageDir.getAbsolutePath()));
                        executorService.shutdown();
                        try {
                            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                        } catch (InterruptedException e) {
                        }

                        // The thumbnail is loaded from the bitmap already held in memory, not from
                        // the cache file that may still be being written.
                        ImageView addImageIconView = customImageView.findViewById(R.id.send_image);

                        Glide.with(activity.getApplicationContext()).load(bitmap).into(addImageIconView);
                        // ViewImageActivity receives the cache path in the BitmapImage extra.
                        // Because it is started from the application context rather than the
                        // activity, FLAG_ACTIVITY_NEW_TASK is required for the start to succeed.
                        addImageIconView.setOnClickListener(view -> {
                            Intent viewImageIntent = new Intent(activity, ViewImageActivity.class);
                            viewImageIntent.putExtra("BitmapImage", storageDir.getAbsolutePath());
                            viewImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplicationContext().startActivity(viewImageIntent);
                        });

                        // Passes the spinner and the finished item view to
                        // ViewGroupUtils.replaceView, so the item takes over from the placeholder
                        // that was added to imageLayout before the request.
                        ViewGroupUtils.replaceView(loadingProgressBar, customImageView);

                    } else {
                        ImageView errorImageView = new ImageView(activity);
                        // MarginLayoutParams values are raw pixels: a 100 by 100 icon with 20
                        // pixel margins on every side, not scaled by screen density.
                        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(100, 100);
                        marginLayoutParams.setMargins(20, 20, 20, 20);
                        // Used for any non-2xx response or undecodable body: the placeholder takes
                        // the spinner's place, and tapping it explains that the download failed.
                        Glide.with(activity.getApplicationContext()).load(activity.getApplicationContext().getResources().getDrawable(R.drawable.unavailable)).into(errorImageView);
                        errorImageView.setLayoutParams(marginLayoutParams);
                        ViewGroupUtils.replaceView(loadingProgressBar, errorImageView);
                        // The error icon stays in the layout; tapping it only shows a toast and
                        // does not retry the download.
                        errorImageView.setOnClickListener(view -> {
                            Toast.makeText(activity, activity.getResources().getString(R.string.problem_with_downloading_file), Toast.LENGTH_SHORT).show();
                        });
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ImageView errorImageView = new ImageView(activity);
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(100, 100);
                    marginLayoutParams.setMargins(20, 20, 20, 20);
                    errorImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.unavailable, null));
                    errorImageView.setLayoutParams(marginLayoutParams);
                    ViewGroupUtils.replaceView(loadingProgressBar, errorImageView);
                    errorImageView.setOnClickListener(view -> {
                        Toast.makeText(activity, activity.getResources().getString(R.string.problem_with_downloading_file), Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } else {
            // A cached copy exists, so the bitmap is read from that path and the item view is
            // added straight away, with no spinner and no network call.
            ImageView addImageIconView = customImageView.findViewById(R.id.send_image);
            Bitmap bitmap = BitmapUtils.getBitmap(questionnaireAttachment.getFilePath());
            Glide.with(activity).load(bitmap).into(addImageIconView);
            // Unlike the download branch, the activity itself starts the viewer here; the new-task
            // flag is still added, and the stored path is passed in the same BitmapImage extra.
            addImageIconView.setOnClickListener(view -> {
                Intent viewImageIntent = new Intent(activity, ViewImageActivity.class);
                viewImageIntent.putExtra("BitmapImage", questionnaireAttachment.getFilePath());
                viewImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(viewImageIntent);
            });

            imageLayout.addView(customImageView);
        }

    }

    /**
     * Deletes an attachment on the server first and only then from the local database and the
     * screen, so a failed call leaves the row and its thumbnail in place for another try.
     */
    private static void deleteAttachmentFromApi(Context context, View customView, long attachmentId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Uses the same saved login token and fallback string as the download path.
        String token = sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!");
        Call<ResponseBody> deleteCall = IncaseApiClient.getAuthorizedInstance(token, false).getAttachmentsApi()
                .deleteAttachment(attachmentId);
        deleteCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx status counts as deleted; any other status shows the retry toast and
                // leaves the view where it is.
                if (response.isSuccessful()) {
                    AppDatabase database = AppDatabase.getDatabase(context);
                    // The local delete runs on a worker thread, but this callback waits for it, so
                    // the row is gone before the view is removed and the success toast shown.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.execute(() -> database.questionnairesDao().deleteAttachment(attachmentId));
                    executorService.shutdown();
                    try {
                        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }
                    // Removes the inflated image item whose delete icon was tapped.
                    ViewGroupUtils.removeView(customView);
                    Toast.makeText(context, "File successfully deleted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "There was w problem with deleting the file. Please try again later!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network and processing errors get the same retry message as a delete the server
                // rejected.
                Toast.makeText(context, "There was w problem with deleting the file. Please try again later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the information value for the view
     * @param currentValueJson - JSONObject - the json containing the information
     * @param informationTextView - TextView - the view in which the information will be displayed
     */
    public static void setInformationValue(JSONObject currentValueJson, TextView informationTextView) {
        try {
            // Skipped when the key is missing, holds a JSON null, or holds the literal text null,
            // leaving the view's previous text in place.
            if (currentValueJson.has("information") && !currentValueJson.get("information").toString().equals("null")) {
                informationTextView.setText(currentValueJson.get("information").toString());
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Changes the view state to enabled/disabled. The disabled view will also show a dimmed layout
     * @param view - View - the view whose state is changed, together with its children
     * @param enabled - boolean - true to enable the views, false to disable them
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        // The view itself always takes the new state, even when it is one of the types whose
        // children are skipped further down.
        view.setEnabled(enabled);
        // Only these types are dimmed: alpha 0.8 when disabled and back to 1.0 when enabled.
        // Button and EditText extend TextView, so they are dimmed too, while plain layouts and
        // image views keep their alpha.
        if (view instanceof RecyclerView || view instanceof TextView || view instanceof SegmentedControl || view instanceof ListView) {
            if(enabled) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(0.8f);
            }

        }
        // Children that are AppBarLayout, RecyclerView or FlowLayout are never visited, so they
        // and everything inside them keep their enabled state and alpha. A view of one of these
        // types passed in directly still has its own children walked, because the exclusion only
        // applies to children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                final View child = group.getChildAt(idx);

                if (!(child instanceof AppBarLayout) && !(child instanceof RecyclerView) && !(child instanceof FlowLayout)) {
                    // While enabling, Button children are skipped, so a button disabled by an
                    // earlier call stays disabled and dimmed; while disabling, buttons are handled
                    // like any other child. Example: disabling and then enabling a form leaves its
                    // buttons disabled.
                    if(!(enabled && child instanceof Button)) {
                        setViewAndChildrenEnabled(child, enabled);
                    }
                }
            }
        }
    }

    /**
     * Changes the enabled state of all views inside the given ViewGroup
     * @param enable - boolean - true to enable the views, false to disable them
     * @param vg - ViewGroup - the parent ViewGroup
     */
    public static void disableEnableControls(boolean enable, ViewGroup vg){
        // Unlike setViewAndChildrenEnabled, every descendant is visited with no type exclusions
        // and no alpha change, and vg itself keeps its own enabled state.
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }

    /**
     * Traverses the question list, starting from the current question index to find the first incomplete question
     * @param context - Context - the context of the activity containing the questions
     * @param questionList - List<Question> - all questions of the questionnaire
     * @param thisQuestionnaireName - String - the name of the questionnaire
     * @param currentQuestionIndex - int - the current index of the questionnaire
     * @return the index of the next incomplete question, or 0 if every remaining question is complete
     */
    public static int getNextIncompleteQuestionIndex(Context context,
                                                     List<Question> questionList,
                                                     String thisQuestionnaireName,
                                                     int currentQuestionIndex) {
        // Scans forward from currentQuestionIndex inclusive and returns at the first question that
        // fails its rule. A start index at or past the list size skips the loop and yields 0.
        for (int i = currentQuestionIndex; i < questionList.size(); i++) {
            // Disabled questions are passed over exactly as if they were complete.
            if((questionList.get(i).isEnabled())) {
                // The stored value must parse as a JSON object; Gson throws for text that is not
                // one, and that exception leaves this method.
                JsonObject jsonObject = JsonParser.parseString(questionList.get(i).getValue()).getAsJsonObject();
                // When the question JSON has no value key, or value is JSON null, none of the
                // rules below run and the scan moves on to the next question.
                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                    // structured values are checked per question type; other values only count for file uploads
                    if (jsonObject.get("value") instanceof JsonObject) {
                        // Each case either breaks, which counts the question as complete and
                        // continues the scan, or returns i. The inner checks for the value key
                        // repeat the one above and always pass here. Types that are not listed
                        // reach default and count as complete.
                        switch (questionList.get(i).getType()) {
                            case "bankdetails":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject bankDetailsJson = jsonObject.getAsJsonObject("value");
                                    // Both fields must be non-empty after trimming. Example: a
                                    // filled sort_code with an account_number of three spaces
                                    // returns i.
                                    if (bankDetailsJson.has("sort_code")
                                            && bankDetailsJson.has("account_number")
                                            && !bankDetailsJson.get("sort_code").isJsonNull()
                                            && !bankDetailsJson.get("account_number").isJsonNull()
                                            && !bankDetailsJson.get("sort_code").getAsString().trim().isEmpty()
                                            && !bankDetailsJson.get("account_number").getAsString().trim().isEmpty()) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "addressuk":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject ukAddressJson = jsonObject.getAsJsonObject("value");
                                    // All three parts of the single-line address must be present,
                                    // non-null and non-empty after trimming.
                                    if (ukAddressJson.has("town")
                                            && ukAddressJson.has("postcode")
                                            && ukAddressJson.has("house_number_street_name")
                                            && !ukAddressJson.get("town").isJsonNull()
                                            && !ukAddressJson.get("postcode").isJsonNull()
                                            && !ukAddressJson.get("house_number_street_name").isJsonNull()
                                            && !ukAddressJson.get("town").getAsString().trim().isEmpty()
                                            && !ukAddressJson.get("postcode").getAsString().trim().isEmpty()
                                            && !ukAddressJson.get("house_number_street_name").getAsString().trim().isEmpty()) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "addressuk-split":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject ukAddressJson = jsonObject.getAsJsonObject("value");
                                    // The split form needs four non-blank parts; an address with
                                    // town and postcode filled but an empty street_name returns i.
                                    if (ukAddressJson.has("town")
                                            && ukAddressJson.has("postcode")
                                            && ukAddressJson.has("house_name_or_number")
                                            && ukAddressJson.has("street_name")
                                            && !ukAddressJson.get("town").isJsonNull()
                                            && !ukAddressJson.get("postcode").isJsonNull()
                                            && !ukAddressJson.get("house_name_or_number").isJsonNull()
                                            && !ukAddressJson.get("street_name").isJsonNull()
                                            && !ukAddressJson.get("town").getAsString().trim().isEmpty()
                                            && !ukAddressJson.get("postcode").getAsString().trim().isEmpty()
                                            && !ukAddressJson.get("house_name_or_number").getAsString().trim().isEmpty()
                                            && !ukAddressJson.get("street_name").getAsString().trim().isEmpty()) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "boolean":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject boolJson = jsonObject.getAsJsonObject("value");
                                    // is_yes is read as text without trimming, so a JSON true or
                                    // false becomes the text true or false and counts as answered;
                                    // only a missing key, a JSON null or an empty string fails.
                                    if (boolJson.has("is_yes")
                                            && !boolJson.get("is_yes").isJsonNull()
                                            && !boolJson.get("is_yes").getAsString().isEmpty()) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "date":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject dateJson = jsonObject.getAsJsonObject("value");
                                    // The date text only has to be non-blank after trimming; its
                                    // format is not checked here.
                                    if (dateJson.has("date")
                                            && !dateJson.get("date").isJsonNull()
                                            && !dateJson.get("date").getAsString().trim().isEmpty()) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "fileupload":
                                // An upload question with an object value is judged only by the
                                // number of stored attachment rows, read through the blocking
                                // count query below.
                                if (getNumberOfQuestionAttachments(context, questionList.get(i).getId()) > 0) {
                                    break;
                                } else {
                                    return i;
                                }
                            case "freetext":
                            case "nin":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject freetextJson = jsonObject.getAsJsonObject("value");
                                    // The text must be non-blank after trimming and must not be
                                    // the word null, which covers a null that was saved as text.
                                    // Example: a text of a single space returns i.
                                    if (freetextJson.has("text")
                                            && !freetextJson.get("text").isJsonNull()
                                            && !freetextJson.get("text").getAsString().trim().isEmpty()
                                            && !freetextJson.get("text").getAsString().trim().equals("null")) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;

                            case "radio":
                            case "multiselect":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject radioJson = jsonObject.getAsJsonObject("value");
                                    // A missing choices array counts as unanswered. Every choice
                                    // must carry a numeric selected field, since Gson's get
                                    // returns null for an absent key and getAsInt then throws. One
                                    // selected choice is enough for both radio and multiselect.
                                    if (radioJson.has("choices")) {
                                        JsonArray radioChoices = radioJson.getAsJsonArray("choices");
                                        int requiredFlag = 0;
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                requiredFlag++;
                                            }
                                        }
                                        if (requiredFlag != 0) {
                                            break;
                                        } else {
                                            return i;
                                        }
                                    }
                                }
                                return i;

                            case "freetext-radio-radio-money-freetext":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    // Complete needs a freetext text that is present and non-null,
                                    // where an empty string passes, at least one selected radio
                                    // choice, and at least one selected radio2 choice. radio2's
                                    // last selected index then decides: any index but 0 completes
                                    // the question, while index 0 also needs money with non-blank
                                    // currency and amount plus a non-null freetext2 text.
                                    int freetext1Index = 0;
                                    int radio1SelectedIndex = 0;
                                    int radio2SelectedCount = 0;
                                    int radio2SelectedIndex = 0;
                                    int money1Id = 0;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("freetext")
                                            && !jsonValue.getAsJsonObject("freetext").isJsonNull()) {
                                        JsonObject freetextJson = jsonValue.getAsJsonObject("freetext");
                                        if (freetextJson.has("text")
                                                && !freetextJson.get("text").isJsonNull()) {
                                            freetext1Index = 1;
                                        }
                                    }

                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                radio1SelectedIndex++;
                                            }
                                        }
                                    }

                                    if (jsonValue.has("radio2")
                                            && !jsonValue.getAsJsonObject("radio2").isJsonNull()) {
                                        JsonArray radio2Choices = jsonValue.getAsJsonObject("radio2").getAsJsonArray("choices");
                                        for (int k = 0; k < radio2Choices.size(); k++) {
                                            if (radio2Choices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                radio2SelectedCount++;
                                                radio2SelectedIndex = k;
                                            }
                                        }
                                    }
                                    // Example: freetext filled, radio choice 1 selected, radio2
                                    // choice 0 selected, currency and amount filled and freetext2
                                    // text present completes the question; take away freetext2 and
                                    // control falls through to return i.
                                    if (freetext1Index != 0 && radio1SelectedIndex != 0
                                            && radio2SelectedCount != 0) {
                                        if (jsonValue.has("money")
                                                && !jsonValue.getAsJsonObject("money").isJsonNull()) {
                                            JsonObject moneyJson = jsonValue.getAsJsonObject("money");
                                            if (moneyJson.has("currency")
                                                    && !moneyJson.get("currency").isJsonNull()
                                                    && moneyJson.has("amount")
                                                    && !moneyJson.get("amount").isJsonNull()
                                                    && !moneyJson.get("currency").getAsString().trim().isEmpty()
                                                    && !moneyJson.get("amount").getAsString().trim().isEmpty()) {
                                                money1Id = 1;
                                            }
                                        }
                                        // radio2SelectedIndex keeps its starting 0 only when
                                        // choice 0 was the last one selected, since the gate above
                                        // already ensured radio2 has a selection.
                                        if (radio2SelectedIndex != 0) {
                                            break;
                                        } else if (money1Id != 0 && jsonValue.has("freetext2")
                                                && !jsonValue.getAsJsonObject("freetext2").isJsonNull()) {
                                            JsonObject freetext2Json = jsonValue.getAsJsonObject("freetext2");
                                            if (freetext2Json.has("text")
                                                    && !freetext2Json.get("text").isJsonNull()) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                return i;
                            case "radio-radio-money-freetext":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    // radio1SelectedIndex holds the last selected choice of radio.
                                    // Index 0, or any index above 1, completes the question at
                                    // once; index 1 also needs a radio2 selection; no selection
                                    // returns i. The money and freetext parts are never read for
                                    // this type.
                                    int radio1SelectedIndex = -1;
                                    int radio1SelectedCount = 0;
                                    int radio2SelectedCount = 0;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");

                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                radio1SelectedCount++;
                                                radio1SelectedIndex = k;
                                            }
                                        }
                                    }

                                    if (jsonValue.has("radio2")
                                            && !jsonValue.getAsJsonObject("radio2").isJsonNull()) {
                                        JsonArray radio2Choices = jsonValue.getAsJsonObject("radio2").getAsJsonArray("choices");
                                        for (int k = 0; k < radio2Choices.size(); k++) {
                                            if (radio2Choices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                radio2SelectedCount++;
                                            }
                                        }
                                    }

                                    // Example: radio choice 1 selected with no radio2 choice
                                    // passes none of the branches and falls through to return i.
                                    if (radio1SelectedCount != 0) {
                                        if (radio1SelectedIndex == 0) {
                                            break;
                                        } else if (radio1SelectedIndex == 1 && radio2SelectedCount != 0) {
                                            break;
                                        } else if (radio1SelectedIndex > 1) {
                                            break;
                                        }
                                    }
                                }
                                return i;

                            case "money":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    // Both currency and amount must be non-blank text; an amount
                                    // of 0 passes because only emptiness is checked, not the
                                    // number itself.
                                    if (jsonValue.has("currency")
                                            && !jsonValue.get("currency").isJsonNull()
                                            && jsonValue.has("amount")
                                            && !jsonValue.get("amount").isJsonNull()
                                            && !jsonValue.get("currency").getAsString().trim().isEmpty()
                                            && !jsonValue.get("amount").getAsString().trim().isEmpty()) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "name":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    // title, first_name and last_name must all be non-blank after
                                    // trimming; a name with no title returns i.
                                    if (jsonValue.has("title")
                                            && jsonValue.has("last_name")
                                            && jsonValue.has("first_name")
                                            && !jsonValue.get("title").isJsonNull()
                                            && !jsonValue.get("last_name").isJsonNull()
                                            && !jsonValue.get("first_name").isJsonNull()
                                            && !jsonValue.get("title").getAsString().trim().isEmpty()
                                            && !jsonValue.get("last_name").getAsString().trim().isEmpty()
                                            && !jsonValue.get("first_name").getAsString().trim().isEmpty()) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;

                            case "radio-date":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    // Complete when a radio choice is selected and the last
                                    // selected index is not 0. Index 0 also needs a date object
                                    // whose date field is non-null. Example: choice 0 with no date
                                    // object passes neither branch and reaches return i.
                                    int radioSelectedIndex = 0;
                                    int j = 0;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                j++;
                                                radioSelectedIndex = k;
                                            }
                                        }
                                    }
                                    if (j != 0) {
                                        if (radioSelectedIndex != 0) {
                                            break;
                                        } else if (jsonValue.has("date")
                                                && !jsonValue.getAsJsonObject("date").isJsonNull()) {
                                            JsonObject dateJson = jsonValue.getAsJsonObject("date");
                                            if (dateJson.has("date")
                                                    && !dateJson.get("date").isJsonNull()) {
                                                break;
                                            } else {
                                                return i;
                                            }
                                        }
                                    } else {
                                        return i;
                                    }
                                }
                                return i;

                            case "radio-freetext-attachment-radio":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    int j = 0;
                                    int radioSelectedIndex = -1;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                j++;
                                                radioSelectedIndex = k;
                                            }
                                        }
                                    }
                                    // A radio selection at any index other than 0 completes the
                                    // question. At index 0 it needs a radio2 selection or at least
                                    // one stored attachment; the freetext is not required. No
                                    // radio selection returns i.
                                    if (j != 0) {
                                        if (radioSelectedIndex != 0) {
                                            break;
                                        } else {
                                            // the freetext is read but does not decide completion
                                            if (jsonValue.has("freetext")
                                                    && !jsonValue.getAsJsonObject("freetext").isJsonNull()) {
                                                JsonObject freeTextJson = jsonValue.getAsJsonObject("freetext");
                                                if (freeTextJson.has("text")) {
                                                    freeTextJson.get("text").isJsonNull();
                                                }
                                            }
                                            int k = 0;
                                            if (jsonValue.has("radio2")
                                                    && !jsonValue.getAsJsonObject("radio2").isJsonNull()) {
                                                JsonArray radioChoices = jsonValue.getAsJsonObject("radio2").getAsJsonArray("choices");
                                                for (int i1 = 0; i1 < radioChoices.size(); i1++) {
                                                    if (radioChoices.get(i1).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                        k++;
                                                    }
                                                }
                                            }
                                            long numberOfAttachments = getNumberOfQuestionAttachments(context, questionList.get(i).getId());

                                            // The condition reduces to any radio2 selection or any
                                            // stored attachment. Example: radio 0 selected, no
                                            // radio2 choice, and two attachments completes the
                                            // question.
                                            if (k > 0 || (k == 0 && numberOfAttachments > 0)) {
                                                break;
                                            } else {
                                                return i;
                                            }
                                        }
                                    } else {
                                        return i;
                                    }
                                }
                                return i;

                            case "attachment-checkbox":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    // attachmentId holds the attachment count, not an id. Any
                                    // checked multiselect choice or any stored attachment
                                    // completes the question, and the count query runs even when a
                                    // choice is already checked.
                                    long attachmentId = 0;
                                    int j = 0;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("multiselect")
                                            && !jsonValue.getAsJsonObject("multiselect").isJsonNull()) {
                                        JsonArray multiselectChoices = jsonValue.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                        for (int k = 0; k < multiselectChoices.size(); k++) {
                                            if (multiselectChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                j++;
                                            }
                                        }
                                    }
                                    attachmentId = getNumberOfQuestionAttachments(context, questionList.get(i).getId());
                                    if (j > 0 || (j == 0 && attachmentId > 0)) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "radio-attachment-radio":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    int j = 0;
                                    int radioSelectedIndex = -1;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                j++;
                                                radioSelectedIndex = k;
                                            }
                                        }
                                    }
                                    // Same rule as radio-freetext-attachment-radio without the
                                    // freetext read: a radio index other than 0 completes the
                                    // question, index 0 needs a radio2 selection or an attachment,
                                    // and no radio selection returns i.
                                    if (j != 0) {
                                        if (radioSelectedIndex != 0) {
                                            break;
                                        } else {
                                            int k = 0;
                                            if (jsonValue.has("radio2")
                                                    && !jsonValue.getAsJsonObject("radio2").isJsonNull()) {
                                                JsonArray radioChoices = jsonValue.getAsJsonObject("radio2").getAsJsonArray("choices");
                                                for (int i1 = 0; i1 < radioChoices.size(); i1++) {
                                                    if (radioChoices.get(i1).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                        k++;
                                                    }
                                                }
                                            }
                                            long numberOfAttachments = getNumberOfQuestionAttachments(context, questionList.get(i).getId());
                                            if (k > 0 || (k == 0 && numberOfAttachments > 0)) {
                                                break;
                                            } else {
                                                return i;
                                            }
                                        }
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "radio-attachment-checkbox":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    long attachmentId = 0;
                                    int j = 0;
                                    int radioSelectedIndex = -1;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                j++;
                                                radioSelectedIndex = k;
                                            }
                                        }
                                    }
                                    // A radio index other than 0 completes the question. At index
                                    // 0 a checked multiselect choice or a stored attachment is
                                    // needed. No radio selection returns i.
                                    if (j != 0) {
                                        if (radioSelectedIndex != 0) {
                                            break;
                                        } else {
                                            int checkboxSelected = 0;
                                            if (jsonValue.has("multiselect")
                                                    && !jsonValue.getAsJsonObject("multiselect").isJsonNull()) {
                                                JsonArray multiselectChoices = jsonValue.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                                for (int k = 0; k < multiselectChoices.size(); k++) {
                                                    if (multiselectChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                        checkboxSelected++;
                                                    }
                                                }
                                            }
                                            attachmentId = getNumberOfQuestionAttachments(context, questionList.get(i).getId());
                                            if (checkboxSelected > 0
                                                    || (checkboxSelected == 0 && attachmentId > 0)) {
                                                break;
                                            } else {
                                                return i;
                                            }
                                        }
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "radio-freetext-attachment-checkbox":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    long attachmentId = 0;
                                    int j = 0;
                                    int radioSelectedIndex = -1;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                j++;
                                                radioSelectedIndex = k;
                                            }
                                        }
                                    }
                                    // With a radio selection the rule matches
                                    // radio-attachment-checkbox. Without one, only a questionnaire
                                    // named TA6 whose first question tag is alterations_2_b can
                                    // still be complete, through the same multiselect or
                                    // attachment check; any other questionnaire, or TA6 without
                                    // that tag, returns i.
                                    if (j != 0) {
                                        if (radioSelectedIndex != 0) {
                                            break;
                                        } else {
                                            int checkboxSelected = 0;
                                            // the freetext is read but does not decide completion
                                            if (jsonValue.has("freetext")
                                                    && !jsonValue.getAsJsonObject("freetext").isJsonNull()) {
                                                JsonObject freeTextJson = jsonValue.getAsJsonObject("freetext");
                                                if (freeTextJson.has("text")) {
                                                    freeTextJson.get("text").isJsonNull();
                                                }
                                            }
                                            if (jsonValue.has("multiselect")
                                                    && !jsonValue.getAsJsonObject("multiselect").isJsonNull()) {
                                                JsonArray multiselectChoices = jsonValue.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                                for (int k = 0; k < multiselectChoices.size(); k++) {
                                                    if (multiselectChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                        checkboxSelected++;
                                                    }
                                                }
                                            }
                                            attachmentId = getNumberOfQuestionAttachments(context, questionList.get(i).getId());
                                            if (checkboxSelected > 0
                                                    || (checkboxSelected == 0 && attachmentId > 0)) {
                                                break;
                                            } else {
                                                return i;
                                            }
                                        }
                                    } else if (thisQuestionnaireName.equals("TA6")) {
                                        // tags is read from the question JSON itself, not from its
                                        // value object, and only its first entry is compared; an
                                        // empty tags array falls through to return i.
                                        if (jsonObject.has("tags")) {
                                            if (jsonObject.getAsJsonArray("tags").size() > 0
                                                    && jsonObject.getAsJsonArray("tags").get(0).getAsString().equals("alterations_2_b")) {
                                                int checkboxSelected = 0;
                                                // the freetext is read but does not decide completion
                                                if (jsonValue.has("freetext")
                                                        && !jsonValue.getAsJsonObject("freetext").isJsonNull()) {
                                                    JsonObject freeTextJson = jsonValue.getAsJsonObject("freetext");
                                                    if (freeTextJson.has("text")) {
                                                        freeTextJson.get("text").isJsonNull();
                                                    }
                                                }
                                                if (jsonValue.has("multiselect")
                                                        && !jsonValue.getAsJsonObject("multiselect").isJsonNull()) {
                                                    JsonArray multiselectChoices = jsonValue.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                                    for (int k = 0; k < multiselectChoices.size(); k++) {
                                                        if (multiselectChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                            checkboxSelected++;
                                                        }
                                                    }
                                                }
                                                attachmentId = getNumberOfQuestionAttachments(context, questionList.get(i).getId());
                                                if (checkboxSelected > 0
                                                        || (checkboxSelected == 0 && attachmentId > 0)) {
                                                    break;
                                                } else {
                                                    return i;
                                                }
                                            }
                                        }
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "freetext-radio-money-freetext":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    int money1Id = 0;
                                    int freetext1Id = 0;
                                    int radioSelectedCount = 0;
                                    int radioSelectedIndex = 0;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                radioSelectedCount++;
                                                radioSelectedIndex = k;
                                            }
                                        }
                                    }
                                    if (jsonValue.has("freetext")
                                            && !jsonValue.getAsJsonObject("freetext").isJsonNull()) {
                                        JsonObject freetextJson = jsonValue.getAsJsonObject("freetext");
                                        if (freetextJson.has("text")
                                                && !freetextJson.get("text").isJsonNull()) {
                                            freetext1Id = 1;
                                        }
                                    }
                                    // Needs a radio selection and a non-null freetext text. A last
                                    // selected radio index other than 0 then completes the
                                    // question; index 0 also needs money with non-blank currency
                                    // and amount and a non-null freetext2 text.
                                    if (radioSelectedCount != 0 && freetext1Id != 0) {
                                        if (jsonValue.has("money")
                                                && !jsonValue.getAsJsonObject("money").isJsonNull()) {
                                            JsonObject moneyJson = jsonValue.getAsJsonObject("money");
                                            if (moneyJson.has("currency")
                                                    && !moneyJson.get("currency").isJsonNull()
                                                    && moneyJson.has("amount")
                                                    && !moneyJson.get("amount").isJsonNull()
                                                    && !moneyJson.get("currency").getAsString().trim().isEmpty()
                                                    && !moneyJson.get("amount").getAsString().trim().isEmpty()) {
                                                money1Id = 1;
                                            }
                                        }
                                        if (radioSelectedIndex != 0) {
                                            break;
                                        } else if (money1Id != 0 && jsonValue.has("freetext2")
                                                && !jsonValue.getAsJsonObject("freetext2").isJsonNull()) {
                                            JsonObject freetext2Json = jsonValue.getAsJsonObject("freetext2");
                                            if (freetext2Json.has("text")
                                                    && !freetext2Json.get("text").isJsonNull()) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                return i;
                            case "multiselect-freetext":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    int j = 0;
                                    int freeTextId = 0;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("multiselect")
                                            && !jsonValue.getAsJsonObject("multiselect").isJsonNull()) {
                                        JsonArray multiselectChoices = jsonValue.getAsJsonObject("multiselect").getAsJsonArray("choices");
                                        for (int k = 0; k < multiselectChoices.size(); k++) {
                                            if (multiselectChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                j++;
                                            }
                                        }
                                    }
                                    if (jsonValue.has("freetext")
                                            && !jsonValue.getAsJsonObject("freetext").isJsonNull()) {
                                        JsonObject freetextJson = jsonValue.getAsJsonObject("freetext");
                                        if (freetextJson.has("text")
                                                && !freetextJson.get("text").isJsonNull()) {
                                            freeTextId = 1;
                                        }
                                    }
                                    // Both parts are needed: at least one checked choice and a
                                    // freetext text that is not JSON null; an empty text still
                                    // passes this check.
                                    if (j != 0 && freeTextId != 0) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "phone-number":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject fullNumberJson = jsonObject.getAsJsonObject("value");
                                    // phoneNumber must be non-blank after trimming and must not be
                                    // the word null.
                                    if (fullNumberJson.has("phoneNumber")
                                            && !fullNumberJson.get("phoneNumber").isJsonNull()
                                            && !fullNumberJson.get("phoneNumber").getAsString().trim().isEmpty()
                                            && !fullNumberJson.get("phoneNumber").getAsString().trim().equals("null")) {
                                        break;
                                    } else {
                                        return i;
                                    }
                                }
                                return i;
                            case "id-check":
                            case "sof-check":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject checkJson = jsonObject.getAsJsonObject("value");
                                    // The required flag sits on the question JSON, not inside
                                    // value, and a missing flag returns i. Required checks need a
                                    // non-null completed_at; optional ones pass when completed_at
                                    // is absent or set, and fail only when it is present as JSON
                                    // null. Example: required false with completed_at null returns
                                    // i.
                                    if (jsonObject.has("required") && (jsonObject.get("required").getAsBoolean()
                                            ? checkJson.has("completed_at") && !checkJson.get("completed_at").isJsonNull()
                                            : !checkJson.has("completed_at") || !checkJson.get("completed_at").isJsonNull())) {
                                        break;
                                    }
                                }
                                return i;
                            case "information":
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    JsonObject informationJson = jsonObject.getAsJsonObject("value");
                                    // Same rule as the checks above, using read_at: a required
                                    // item counts as read only with a non-null read_at, and an
                                    // optional one fails only when read_at is present as JSON
                                    // null.
                                    if (jsonObject.has("required") && (jsonObject.get("required").getAsBoolean()
                                            ? informationJson.has("read_at") && !informationJson.get("read_at").isJsonNull()
                                            : !informationJson.has("read_at") || !informationJson.get("read_at").isJsonNull())) {
                                        break;
                                    }
                                }
                                return i;
                            case "nfc-check":
                                // the values are read, but an nfc check never counts as incomplete
                                if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                                    int radioSelectedIndex = 0;
                                    JsonObject jsonValue = jsonObject.getAsJsonObject("value");
                                    if (jsonValue.has("radio")
                                            && !jsonValue.getAsJsonObject("radio").isJsonNull()) {
                                        JsonArray radioChoices = jsonValue.getAsJsonObject("radio").getAsJsonArray("choices");
                                        for (int k = 0; k < radioChoices.size(); k++) {
                                            if (radioChoices.get(k).getAsJsonObject().get("selected").getAsInt() == 1) {
                                                radioSelectedIndex = k;
                                            }
                                        }
                                    }
                                    if (radioSelectedIndex <= 0 && jsonValue.has("completed_at")
                                            && !jsonValue.get("completed_at").isJsonNull()) {
                                        jsonValue.get("completed_at").getAsString().trim().isEmpty();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (questionList.get(i).getType().equals("fileupload")) {
                        long attachmentId = getNumberOfQuestionAttachments(context, questionList.get(i).getId());
                        if (attachmentId <= 0) {
                            return i;
                        }
                    }
                    else {
                        // Any other question type with a non-object value returns i.
                        return i;
                    }
                }
            }
        }
        // Reached when every question from the start index on either passed its rule or was
        // skipped.
        return 0;
    }

    /**
     * Carries the count from the worker lambda back to getNumberOfQuestionAttachments, which
     * resets it to 0 before each query.
     */
    private static long numberOfQuestionAttachment;
    /**
     * Counts stored attachment rows for one question by running the DAO count on a single-thread
     * executor and blocking the caller until it ends. If the wait is interrupted, the method
     * returns the field as it stands, which is 0 when the query had not finished.
     */
    public static long getNumberOfQuestionAttachments(Context context, String questionId) {
        // Reset first so a count left from a previous question is not returned when this query
        // does not complete.
        numberOfQuestionAttachment = 0;
        AppDatabase database = AppDatabase.getDatabase(context);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            numberOfQuestionAttachment = database.questionnairesDao().countNumberOfQuestionAttachments(questionId);
        });
        executor.shutdown();
        try {
            // With Long.MAX_VALUE nanoseconds the wait has no practical limit, so the single
            // queued task always finishes before the field is read, unless the thread is
            // interrupted.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
        }
        return numberOfQuestionAttachment;
    }
}
