/*
 * Shows attachment file names in a RecyclerView and lets the user delete the eligible ones. Each
 * bound row reports its attachment id to the shared click listener when tapped. The delete button
 * sends a delete request through the authorized API client. On success or a 404, it deletes the
 * local database record on a one-off worker thread, waits for that, then drops the item from the
 * list and redraws. The adapter keeps the caller's list reference rather than a copy, so
 * addFileName, clearFileNameList and deletes all change that list.
 */
package app.evrinor.incase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class OtherAttachmentAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<OtherAttachmentItem> otherAttachmentList;
  private Context context;
  /**
   * View-type value for the footer row; -1 cannot clash with item types, which are the
   * non-negative positions returned by getItemViewType.
   */
  private static final int FOOTER_VIEW = -1;
  /**
   * When false, no row shows a delete button, whatever the item's own permission says.
   */
  private boolean isQuestionnaireEnabled = true;
  private MessagingRecyclerViewClickListener messagingRecyclerViewClickListener;

  public OtherAttachmentAdapter(
      Context context,
      List<OtherAttachmentItem> otherAttachmentList,
      boolean isQuestionnaireEnabled,
      MessagingRecyclerViewClickListener messagingRecyclerViewClickListener
  ) {
    this.otherAttachmentList = otherAttachmentList;
    this.context = context;
    this.isQuestionnaireEnabled = isQuestionnaireEnabled;
    this.messagingRecyclerViewClickListener = messagingRecyclerViewClickListener;
  }

  /**
   * Appends and redraws every row; adding the same item twice gives two rows.
   */
  public void addFileName(OtherAttachmentItem fileName) {
    this.otherAttachmentList.add(fileName);
    notifyDataSetChanged();
  }

  public void clearFileNameList() {
    // Notifies only when something was actually removed; a null or empty list is left untouched.
    if (this.otherAttachmentList != null && this.otherAttachmentList.size() > 0) {
      this.otherAttachmentList.clear();
      notifyDataSetChanged();
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Every view type other than FOOTER_VIEW, including each position number from getItemViewType,
    // gets the attachment row layout.
    if (viewType != FOOTER_VIEW) {
      View view = LayoutInflater
          .from(context)
          .inflate(R.layout.other_attachment_item, parent, false);
      return new OtherAttachmentItemViewHolder(view);
    } else {
      View view = LayoutInflater
          .from(context)
          .inflate(R.layout.process_header_footer_layout, parent, false);
      return new OtherAttachmentHeaderFooterViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Dispatches on the holder's own type so the cast matches the holder built in
    // onCreateViewHolder.
    if (holder.getItemViewType() != FOOTER_VIEW) {
      initItemLayout((OtherAttachmentItemViewHolder) holder, position);
    } else {
      initTitleOrFooter((OtherAttachmentHeaderFooterViewHolder) holder, position);
    }
  }

  private void initItemLayout(@NonNull OtherAttachmentItemViewHolder holder, int position) {
    holder.attachmentFileName.setText(this.otherAttachmentList.get(position).getFileName());
    OtherAttachmentItem attachmentItem = this.otherAttachmentList.get(position);
    long attachmentId = attachmentItem.getId();
    // The id is captured at bind time, so a tap after the list changes still reports the
    // attachment this row showed.
    holder.itemView.setOnClickListener(v -> this.messagingRecyclerViewClickListener.onAttachmentClick(v, attachmentId));

    // Delete needs both the item's own permission and an editable questionnaire. The button is
    // hidden in the other case, so a recycled holder does not keep its earlier visibility.
    if (this.otherAttachmentList.get(position).isAllowDelete() && this.isQuestionnaireEnabled) {
      holder.deleteButton.setVisibility(View.VISIBLE);
      holder.deleteButton.setOnClickListener(view -> {
              // The login token is read from shared preferences at click time, so a token saved
              // after binding is the one sent.
              IncaseApiClient
                  .getAuthorizedInstance(context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN","DEFAULT!!!"), false)
                  .getAttachmentsApi()
                  .deleteAttachment(attachmentId)
                  .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                      AppDatabase appDatabase = AppDatabase.getDatabase(context);
                      // A 404 is handled like success, so the local record and the row are removed
                      // even when the server reports the attachment as not found.
                      if (response.isSuccessful() || response.code() == 404) {
                        // A fresh single-thread executor runs the database delete. It is shut down
                        // right after queuing, so awaitTermination returns once that one task
                        // ends.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();

                        executorService.execute(() -> {
                          appDatabase.questionnairesDao().deleteAttachment(attachmentId);
                        });

                        executorService.shutdown();
                        try {
                          // Blocks until the database delete has finished, so the record is gone
                          // before the row disappears.
                          executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                          // On interruption the error is only logged, and the row is still
                          // removed.
                          Timber.e(e);
                        }
                        // Removes the item this row was bound to, so later shifts in the list do
                        // not change which item is removed.
                        otherAttachmentList.remove(attachmentItem);
                        notifyDataSetChanged();
                        Toast.makeText(context, "File successfully deleted!", Toast.LENGTH_SHORT).show();
                      } else {
                        Toast.makeText(context, "There was w problem with deleting the file. Please try again later!", Toast.LENGTH_SHORT).show();
                      }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                      Toast.makeText(context, "There was w problem with deleting the file. Please try again later!", Toast.LENGTH_SHORT)
                          .show();
                    }
                  });
            }
      );
    } else {
      holder.deleteButton.setVisibility(View.GONE);
      // Clearing the listener stops a recycled holder from sending a delete for the item it showed
      // before.
      holder.deleteButton.setOnClickListener(null);
    }
  }

  private void initTitleOrFooter(@NonNull OtherAttachmentHeaderFooterViewHolder holder, int position) {
    // The footer title is always blank.
    holder.titleTextView.setText("");
  }

  @Override
  public int getItemCount() {
    // A null list shows no rows. Otherwise the count is exactly the number of attachments, with no
    // extra slot added.
    if (otherAttachmentList == null) return 0;

    return otherAttachmentList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Only the position one past the last item maps to FOOTER_VIEW; every other position is
    // returned as its own view type.
    if (position == otherAttachmentList.size()) {
      return FOOTER_VIEW;
    }
    return position;
  }

  @Override
  public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);

    // Resets each row to VISIBLE every time it is attached, whatever visibility it had before.
    holder.itemView.setVisibility(View.VISIBLE);
  }

  /**
   * Holds the file name and delete button of one attachment row, looked up once when the holder is
   * created.
   */
  static class OtherAttachmentItemViewHolder extends RecyclerView.ViewHolder {
    private TextView attachmentFileName;
    private TextView deleteButton;

    OtherAttachmentItemViewHolder(@NonNull View view) {
      super(view);
      attachmentFileName = view.findViewById(R.id.file_name_text_view);
      deleteButton = view.findViewById(R.id.attachment_delete_button);
    }
  }

  /**
   * Holder for the footer layout; only its title view is used.
   */
  static class OtherAttachmentHeaderFooterViewHolder extends RecyclerView.ViewHolder {
    private TextView titleTextView;

    OtherAttachmentHeaderFooterViewHolder(@NonNull View itemView) {
      super(itemView);
      titleTextView = itemView.findViewById(R.id.process_title);
    }
  }
}
