/*
 * Shows one case update's documents and questionnaires as a single list of tappable buttons,
 * documents first and questionnaires after them, with rounded outer corners on the first and last
 * rows. Binding a document row loads its signatories from the local database into the shared
 * signatureList field, and checkSignatures and isFullySigned read that field to pick colours,
 * texts and icons. Tapping a document reloads that data. Once nothing is left to sign or answer,
 * the tap marks the whole update completed locally and on the server, then opens the witness,
 * party selection or document viewer screen. Tapping a questionnaire opens the questionnaire
 * screen.
 */
package app.evrinor.incase.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.PartySelectionActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.ViewDocumentActivity;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.CaseUpdatesApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.otp.OTPActivity;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.videocall.VideoCallListener;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class UpdateItemsAdapter extends RecyclerView.Adapter<DocumentButtonsViewHolder> {

    /**
     * Documents are in first and questionnaires in second; either half may be null, and a null
     * pair shows an empty list.
     */
    private Pair<List<Document>, List<Questionnaires>> updateItemList;
    /**
     * Signatories of whichever document was loaded most recently; each document bind and each
     * document tap overwrites it, so it must be loaded just before checkSignatures or
     * isFullySigned reads it.
     */
    private List<DocumentSignature> signatureList;
    private VideoCallListener videoCallListener;

    /**
     * Witness count for the last tapped document, written on a worker thread and read only after
     * that thread has finished.
     */
    private int numberOfWitnessesForDocumentId = 0;
    /**
     * Id of the case update whose items are shown; it is used for the update-wide signature and
     * questionnaire counts and for the server call.
     */
    private long updateId;

    private Context context;

    /**
     * The pair is kept as given; the context is used for the database and the shared preferences.
     */
    public UpdateItemsAdapter(Pair<List<Document>, List<Questionnaires>> updateItemList, long updateId, Context context) {
        this.updateItemList = updateItemList;
        this.updateId = updateId;
        this.context = context;
    }

    @Override
    public DocumentButtonsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_button_list_item, parent, false);
        return new DocumentButtonsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentButtonsViewHolder holder, int position) {

        // documents come first, questionnaires follow them
        if (updateItemList == null) {
            return;
        } else if (updateItemList.first != null && position < updateItemList.first.size()) {
            bindDocumentHolder(holder, position);
        } else if (updateItemList.second != null) {
            bindQuestionnaireHolder(holder, position);
        }
    }

    private void bindDocumentHolder(DocumentButtonsViewHolder holder, int position) {

        if (updateItemList.first != null) {

            Document document = updateItemList.first.get(position);

            AppDatabase appDatabase = AppDatabase.getDatabase(context);
            // The query runs on a new single-thread executor and the bind thread then waits for
            // it, so signatureList holds this document's signatories before checkSignatures reads
            // it below.
            ExecutorService executorService = Executors.newSingleThreadExecutor();

            executorService.execute(() -> {
                // get the signatories for document id
                signatureList = new ArrayList<>(
                        appDatabase
                                .signatoriesDao()
                                .getSyncSignatoriesForDocument(document.getId())
                );
            });

            executorService.shutdown();

            try {
                // Waits with no practical time limit; if interrupted, binding goes on with
                // whatever signatureList holds.
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // nothing to do here
            }

            String filename = document.getFilename();

            holder.filename.setText(filename);

            // check the signed status and apply the correct
            // background gradient to the item.
            GradientDrawable gradientDrawable = checkSignatures(holder, position);

            // Corners follow the overall list position, so a document that is also the last item
            // gets rounded bottom corners.
            setGradient(holder, position, gradientDrawable);

            // button view listener for the items in the list
            holder.itemView.setOnClickListener(v -> {

                // Counts are read fresh on each tap, because signing or completing items in the
                // opened screens changes them after the row was bound.
                ExecutorService executor = Executors.newSingleThreadExecutor();

                executor.execute(() -> {

                    // Reloads the signatories so the routing below sees the current signed state
                    // rather than the state at bind time.
                    signatureList = new ArrayList<>(
                            appDatabase
                                    .signatoriesDao()
                                    .getSyncSignatoriesForDocument(document.getId())
                    );

                    // Document and witness signature counts for the whole update are summed, and
                    // the completion check below treats a sum of zero as nothing left to sign.
                    long sigCount = appDatabase
                            .documentDao()
                            .countRequiredSignaturesNumberForUpdate(updateId);

                    sigCount = sigCount + appDatabase
                            .witnessDao()
                            .countRequiredWitnessSignaturesNumberForUpdate(updateId);

                    long numberOfQuestionnaires = appDatabase
                            .questionnairesDao()
                            .countNumberOfQuestionnairesForUpdate(updateId);

                    long completedQuestionnairesCount = appDatabase
                            .questionnairesDao()
                            .countCompletedQuestionnairesForUpdate(updateId);

                    // This count alone decides below whether the tap goes to the witness flow.
                    numberOfWitnessesForDocumentId = appDatabase.witnessDao().countWitnessesForDocumentId(document.getId());

                    // The update is marked done only when no signatures remain and every
                    // questionnaire is complete. With 0 questionnaires, 0 == 0 also passes. An
                    // update already completed keeps its completion date.
                    if (sigCount == 0 && numberOfQuestionnaires == completedQuestionnairesCount
                            && appDatabase.updateDao().getSyncUpdate(updateId).getCompleted_at() == null) {

                        // One timestamp serves the local row and all three server fields, so they
                        // match exactly.
                        Date currentDate = new Date();

                        // update updates to read and completed
                        appDatabase
                                .updateDao()
                                .updateToDoAndCompleted(currentDate.getTime(), updateId);

                        // update server
                        SharedPreferences pref = context.getSharedPreferences(
                                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        // The login token saved in preferences authorizes the server call; the
                        // default value is used when none is stored.
                        String authToken = pref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

                        // Example: a tap at one moment sends read_at, completed_at and updated_at
                        // all equal to that moment, in ISO 8601 UTC form.
                        JsonObject updateJson = new JsonObject();
                        updateJson.addProperty("read_at", DateUtils.toISO8601UTC(currentDate));
                        updateJson.addProperty("completed_at", DateUtils.toISO8601UTC(currentDate));
                        updateJson.addProperty("updated_at", DateUtils.toISO8601UTC(currentDate));

                        CaseUpdatesApi updatesApi = IncaseApiClient.getAuthorizedInstance(authToken, false).getCaseUpdatesApi();
                        Call<ResponseBody> bodyCall = updatesApi.updateCaseUpdate(updateId, updateJson);

                        // The call runs asynchronously, and its result does not change local
                        // state, which is already marked completed; a failure is only logged.
                        bodyCall.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                response.isSuccessful();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d("DESK DRAWER", "Case updated failed!!!");
                            }
                        });
                    }

                });

                // The tap handler waits for the worker, so signatureList and
                // numberOfWitnessesForDocumentId are current before routing.
                executor.shutdown();

                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    // nothing to do here
                }

                // Computed from the signatureList reloaded just above.
                boolean isFullySigned = isFullySigned();

                // Routing order: any witness on the document sends it to OTPActivity with the TR1
                // flag set, whatever its signatures; otherwise several signatories with some
                // unsigned go to party selection; every other case opens the viewer.
                if (numberOfWitnessesForDocumentId > 0) {
                    openActivity(holder.itemView.getContext(), document.getId(), isFullySigned, true, OTPActivity.class);
                }
                else if (signatureList.size() > 1 && !isFullySigned) {
                    // Example: 3 signatories with 2 signed give isFullySigned false and a size
                    // above 1, so party selection opens; with all 3 signed, the viewer opens
                    // instead.
                    openActivity(holder.itemView.getContext(), document.getId(), false, false, PartySelectionActivity.class);
                } else {

                    Date currentDate = new Date();

                    ExecutorService executor1 = Executors.newSingleThreadExecutor();

                    executor1.execute(() -> {
                        // The read date and updated_at are written only while the document's
                        // update has no completion date, so opening a document of a completed
                        // update leaves its stored dates unchanged.
                        if (appDatabase
                                .updateDao()
                                .getSyncUpdate(document.getCaseUpdateId())
                                .getCompleted_at() == null) {

                            // update the read date on this document/update only if the
                            // update has been not marked as complete
                            appDatabase
                                    .documentDao()
                                    .updateReadAt(currentDate.getTime(), document.getId());

                            // update the updates updated_at column
                            appDatabase
                                    .updateDao()
                                    .updateUpdatedAt(currentDate.getTime(), document.getCaseUpdateId());
                        }
                    });

                    executor1.shutdown();
                    try {
                        // Waits for these writes, so they finish before the viewer is started.
                        executor1.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);

                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }

                    openActivity(holder.itemView.getContext(), document.getId(), isFullySigned, false, ViewDocumentActivity.class);
                }
            });
        }
    }

    /**
     * Rounds only the outer corners of the list: the first row gets rounded top corners, the last
     * row rounded bottom corners, a single row all four corners, and middle rows none.
     */
    private void setGradient(DocumentButtonsViewHolder holder, int position, GradientDrawable gradientDrawable) {
        if (position == 0) {
            // first in list
            gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 00, 00, 00, 00});

            // check if it is all there is! e.g. only one item
            // in the list!
            if (position == getItemCount() - 1) {
                // Example: getItemCount 1 makes position 0 also the last position, so all corners
                // are rounded.
                gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 30, 30, 30, 30});
            } else {
                // top of list
                gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 00, 00, 00, 00});
            }

            holder.itemView.setBackground(gradientDrawable);
        } else if (position == getItemCount() - 1) {
            // last in list
            gradientDrawable.setCornerRadii(new float[]{00, 00, 00, 00, 30, 30, 30, 30});

            holder.itemView.setBackground(gradientDrawable);
        } else {
            // somewhere in middle
            holder.itemView.setBackground(gradientDrawable);
        }
    }

    /**
     * Every target screen receives the same three extras; the two flags are added with plus, which
     * equals a bitwise or because they are separate bits.
     */
    private void openActivity(Context context, long id, boolean isFullySigned, boolean isTR1Document, Class<?> activity) {
        Intent activityIntent = new Intent(context, activity);
        activityIntent.putExtra("DOCUMENT_ID", id);
        activityIntent.putExtra("IS_FULLY_SIGNED", isFullySigned);
        activityIntent.putExtra("IS_TR1_DOCUMENT", isTR1Document);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(activityIntent);
    }

    /**
     * Questionnaire rows follow the documents, so the list position is shifted back by the number
     * of documents to index the questionnaire list.
     */
    private void bindQuestionnaireHolder(DocumentButtonsViewHolder holder, int position) {

        int pos;

        if (this.updateItemList.first != null && !this.updateItemList.first.isEmpty()) {
            // Example: with 2 documents, list position 3 maps to questionnaire index 1.
            pos = position - this.updateItemList.first.size();
        } else {
            pos = position;
        }

        if (updateItemList.second != null) {

            Questionnaires questionnaire = updateItemList.second.get(pos);

            holder.filename.setText(questionnaire.getName());

            // Colour and texts come from the questionnaire index, while setGradient below takes
            // the list position so the corner rounding matches the whole list.
            GradientDrawable gradientDrawable =  checkCompletedAt(holder, pos);

            setGradient(holder, position, gradientDrawable);

            // Only the questionnaire id and name are passed; the document extras used by
            // openActivity are not sent.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(holder.itemView.getContext(), QuestionnaireActivityNew.class);

                intent.putExtra("MESSAGE_ID", questionnaire.getId());
                intent.putExtra("MESSAGE_TITLE", questionnaire.getName());

                holder.itemView.getContext().startActivity(intent);
            });
        }

    }

    /**
     * Chooses the row colour, action text and icons from signatureList, which must already hold
     * this document's signatories; position indexes the document list for the read date check.
     */
    private GradientDrawable checkSignatures(DocumentButtonsViewHolder holder, int position) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        boolean isSigned = isFullySigned();

        // Covers zero or one signatory; an empty list counts as signed in isFullySigned and so
        // gets the complete colour.
        if (signatureList.size() < 2) {
            if (!isSigned) {
                // Context.getColor exists only from API 23 (M), so older versions look the colour
                // up through the resources.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    gradientDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_background));
                } else {
                    gradientDrawable.setColor(holder.itemView.getContext().getColor(R.color.action_background));
                }
            } else {
                // single signatory  -> fully signed
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    gradientDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_complete_background) );
                } else {
                    gradientDrawable.setColor(holder.itemView.getContext().getColor(R.color.action_complete_background) );
                }
            }
        }
        if (signatureList.size() > 1) {
            // multiple signatories!
            if (isSigned) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    gradientDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_complete_background));
                } else {
                    gradientDrawable.setColor(holder.itemView.getContext().getColor(R.color.action_complete_background));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    gradientDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_background));
                } else {
                    gradientDrawable.setColor(holder.itemView.getContext().getColor(R.color.action_background));
                }
            }
        }

        if (isSigned) {
            holder.actionTitle.setText(R.string.tap_to_view_text);
            holder.completedIcon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_document);
        } else {
            holder.actionTitle.setText(R.string.tap_to_sign_text);
            holder.completedIcon.setVisibility(View.INVISIBLE);
            holder.icon.setImageResource(R.drawable.item_document);
        }

        // if there are no signatories
        if (signatureList.size() == 0) {
            // no signatories: show a letter icon
            holder.icon.setImageResource(R.drawable.item_letter);

            // The tick follows the document's read date, overriding the signed state set above,
            // since an empty list always counts as signed.
            if (updateItemList != null && updateItemList.first != null) {
                if (updateItemList.first.get(position).getRead_at() != null) {
                    holder.completedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.completedIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.completedIcon.setVisibility(View.INVISIBLE);
            }
        }

        return gradientDrawable;
    }

    /**
     * Example: 3 signatories with 2 signed dates give a score of 2, not 3, so the result is false;
     * a single signatory without a date also gives false.
     */
    private boolean isFullySigned() {
        // fully signed when every signatory has a signed date
        boolean isSigned = false;

        if (signatureList.size() == 1) {
            isSigned = signatureList.get(0).getSigned_at() != null;
        }
        if (signatureList.size() > 1) {
            int score = 0;
            for (DocumentSignature signature : signatureList) {
                if (signature.getSigned_at() != null) {
                    score++;
                }
            }

            if (score == signatureList.size()) {
                isSigned = true;
            }

        }

        if (signatureList.size() == 0) {
            // no signatories counts as fully signed
            isSigned = true;
        }
        return isSigned;
    }

    /**
     * Questionnaire counterpart of checkSignatures: position is the index into the questionnaire
     * list, not the list position, and a completion date gives the complete colour, the view text
     * and the tick.
     */
    private GradientDrawable checkCompletedAt(DocumentButtonsViewHolder holder, int position) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        if (updateItemList.second != null) {
            Questionnaires questionnaire = updateItemList.second.get(position);

            if (questionnaire.getCompleted_at() != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    gradientDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_complete_background));
                } else {
                    gradientDrawable.setColor(holder.itemView.getContext().getColor(R.color.action_complete_background));
                }
                holder.actionTitle.setText(R.string.tap_to_view_text);
                holder.completedIcon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.item_questionnaire);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    gradientDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_background));
                } else {
                    gradientDrawable.setColor(holder.itemView.getContext().getColor(R.color.action_background));
                }
                holder.actionTitle.setText(R.string.tap_to_complete_text);
                holder.completedIcon.setVisibility(View.INVISIBLE);
                holder.icon.setImageResource(R.drawable.item_questionnaire);
            }
        }

        return gradientDrawable;
    }

    @Override
    public int getItemCount() {

        // Documents plus questionnaires, with a null pair or a null half counting as zero; for
        // example, 2 documents and a null questionnaire list give 2.
        int count = 0;

        if (this.updateItemList == null) {
            return count;
        }
        if (this.updateItemList.first != null) {
            count = count + updateItemList.first.size();
        }

        if (this.updateItemList.second != null) {
            count = count + updateItemList.second.size();
        }

        return count;
    }

    /**
     * Replaces the shown pair; RecyclerView redraws only after a notify call on this adapter.
     */
    public void setUpdateItemList(Pair<List<Document>, List<Questionnaires>> updateItemList) {
        this.updateItemList = updateItemList;
    }
}
