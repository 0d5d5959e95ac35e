/*
 * Keeps a case's messages in the local database in step with the server. refreshMessagingForCase
 * finds the newest created_at among the case's stored messages and passes it to getMessages, or
 * passes null when none are stored. It then walks the reply on its single-thread executor: an
 * equal updated_at is skipped, a newer local copy has its read_at pushed back, and anything else
 * is written with its user and attachments. Screens observe the stored list through
 * getCaseMessaging, which returns the database's LiveData, so saved rows appear there without a
 * further call.
 */
package app.evrinor.incase.repositories;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Messaging.MessagingAttachmentsDto;
import app.evrinor.incase.apimodel.Messaging.MessagingDto;
import app.evrinor.incase.apimodel.Messaging.MessagingUserDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.MessageApi;
import app.evrinor.incase.roommodel.Attachment;
import app.evrinor.incase.roommodel.Message;
import app.evrinor.incase.roommodel.MessagingUser;
import app.evrinor.incase.utilities.DateUtils;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Messaging {
  /**
   * Single worker thread, so overlapping refreshes run one after another and never interleave
   * their database writes.
   */
  Executor executor = (Executor) Executors.newSingleThreadExecutor();
  AppDatabase db;
  /**
   * Kept for reading the preferences file that holds the login token each time a refresh or
   * read_at update is made.
   */
  Context context;

  private Messaging(Context context) {
    this.db = AppDatabase.getDatabase(context);
    this.context = context;
  }

  /**
   * Built once by getInstance; the context passed on any later call is ignored.
   */
  private static volatile Messaging instance;

  public static Messaging getInstance(Context context) {
    if (instance == null) {
      instance = new Messaging(context);
    }

    return instance;
  }

  public void deleteAllData() {
    executor.execute(() -> {
      db.processDao().deleteAll();
    });

  }

  public LiveData<List<Message>> getCaseMessaging(long caseId) {
    LiveData<List<Message>> caseMessages = db.messageDao().getCaseMessages(caseId);
    return caseMessages;
  }

  /**
   * The token is read from preferences when the refresh is requested, so a refresh started after a
   * new login uses the new token; dialog may be null.
   */
  public void refreshMessagingForCase(long caseId, Dialog dialog) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    final MessageApi messageApi = IncaseApiClient.getAuthorizedInstance(sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!"), false).getMessagingApi();
    executor.execute(new Runnable() {
      @Override
      public void run() {
        List<Message> syncMessages = db.messageDao().getSyncCaseMessages(caseId);

        Call<List<MessagingDto>> caseMessages;
        Date latestSyncDate = null;

        // With no stored messages, latestSyncDate stays null and is passed to getMessages as null.
        if (syncMessages != null && syncMessages.size() > 0) {
          // there is data in the database, we will update the latest one from the current we have saved
          if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            latestSyncDate = syncMessages.get(0).getCreated_at();
            for (Message syncMessage : syncMessages) {
              if (syncMessage.getCreated_at().after(latestSyncDate)) {
                latestSyncDate = syncMessage.getCreated_at();
              }
            }
          } else {
            // The list is known to be non-empty here, so max always yields a value for get.
            latestSyncDate = syncMessages.stream().map(Message::getCreated_at).max(Date::compareTo).get();
          }
        }

        caseMessages = messageApi.getMessages(caseId, latestSyncDate);

        try {
          Response<List<MessagingDto>> responseObject = caseMessages.execute();
          // For a non-2xx reply Retrofit's body() is null, so an error reply writes nothing, just
          // like an empty list.
          List<MessagingDto> messagingDto = responseObject.body();
          // An empty or missing body skips saveProcess entirely.
          if (messagingDto != null && messagingDto.size() != 0) {
            saveProcess(messagingDto);
          }

        } catch (IOException e) {
          Log.e("DeskDrawer", "refreshCaseDataForUser:run: ", e);
        }

        // Dismissed from the executor thread rather than the main thread, whatever the reply.
        if(dialog != null){
          dialog.dismiss();
        }
      }

      // Runs on the executor thread, so its synchronous DAO lookups and inserts happen off the
      // caller's thread.
      private void saveProcess(List<MessagingDto> messagingDto) {
        //get all the items from api, get the new messages , write them
        for (MessagingDto caseMessage : messagingDto) {
          Message newMessage = new Message();
          // The stored copy found by server id decides among three cases: an equal updated_at is
          // skipped, a newer local copy is pushed, and anything else is rewritten from the server.
          Message syncMessage = db.messageDao().getSyncMessage(caseMessage.getId());
          if (syncMessage != null) {
            // Date.equals compares exact millisecond values, so any difference at all falls
            // through to the later checks.
            if (syncMessage.getUpdated_at().equals(caseMessage.getUpdated_at())) {
              continue;
            }
            //the local copy is newer than the server one (e.g. it was marked as read), so we need to update the server
            else if (syncMessage.getUpdated_at().after(caseMessage.getUpdated_at())) {
              //read_at
              Date readAt = syncMessage.getRead_at();
              // Only read_at goes back to the server, and the local row is left as it is; a later
              // refresh again compares it with whatever updated_at the server then reports.
              JsonObject props = new JsonObject();
              props.addProperty("read_at", DateUtils.toISO8601UTC(readAt));

              // enqueue returns at once, so the loop moves on to the next message without waiting
              // for the server's answer.
              IncaseApiClient.getAuthorizedInstance(context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULTVALUE!!!"), false).getMessagingApi().updateMessage(caseMessage.getId(), props).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                  response.isSuccessful();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
              });
              continue;
            }
          }
          // Reached for new messages and for server copies newer than the local one. A message
          // without a user keeps the user_id the server sent with it.
          newMessage = new Message(caseMessage.getId(), caseMessage.getSubject(), caseMessage.getMessage(), caseMessage.getSender_name(),
            caseMessage.getUser() != null ? caseMessage.getUser().getId() : caseMessage.getUser_id(), caseId, caseMessage.getRead_at(), caseMessage.getCreated_at(), caseMessage.getUpdated_at());
          db.messageDao().insert(newMessage);

          if (caseMessage.getUser() != null) {
            MessagingUserDto messagesUserDto = caseMessage.getUser();
            // The user row is linked to its message by the message id passed as the last argument.
            MessagingUser user = new MessagingUser(messagesUserDto.getId(), messagesUserDto.getEmail(), messagesUserDto.getName(),
              messagesUserDto.getCreated_at(), messagesUserDto.getUpdated_at(), caseMessage.getId());
            db.messageDao().insert(user);
          }
          // Each attachment row carries the message id that links it to its message; a null
          // attachment list writes no rows.
          if (caseMessage.getAttachments() != null) {
            for (MessagingAttachmentsDto messagingAttachmentsDto : caseMessage.getAttachments()) {
              Attachment attachment = new Attachment(messagingAttachmentsDto.getId(), messagingAttachmentsDto.getType(),
                messagingAttachmentsDto.getFilename(), caseMessage.getId());
              db.messageDao().insert(attachment);
            }
          }
        }
      }
    });
  }
}
