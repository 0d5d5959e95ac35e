/*
 * Turns each incoming push message into a system notification and, for messages not of type
 * "case", first refreshes cached data for the selected case. It also reports refreshed push tokens
 * to the backend and stores them locally. sendNotification reads optional data keys over fixed
 * defaults and builds either a home-screen intent carrying the update type and id, or a
 * case-selection intent for type "case". It then wraps that intent in a back-stack PendingIntent.
 * The selected case id in shared preferences is read before a message's case_id overwrites it, so
 * the refresh targets the previously selected case.
 */
package app.evrinor.incase.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.evrinor.incase.CaseSelectionActivity;
import app.evrinor.incase.HomeActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Device.DeviceDto;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.utilities.ApiUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InCaseFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Firebase_MSG";

    private String questionnaireId = "0";
    private String completedAt = "";

    private JSONObject jsonObject = new JSONObject();

    public InCaseFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage);

        Map<String, String> params = remoteMessage.getData();
        Log.d(TAG, "From: " + remoteMessage.getFrom());

    }

    private void sendNotification(RemoteMessage remoteMessageParam) {
        // Defaults for absent or empty data keys: the notification opens the home screen with type
        // "document" and id "0", titled "InCase message", using the default sound.
        String id = "0";
        String type = "document";
        String msg = "";
        String title = "InCase message";
        String sound = "default";
        String caseId = "";

        // These fields are reset on every message, so a questionnaire id or completion time never
        // carries over from an earlier push.
        questionnaireId = "0";
        completedAt = "";

        // The notification payload is only logged, so title and text come from the data map alone.
        if (remoteMessageParam.getNotification() != null) {
            Log.d("SERVICE_DEBUG", String.valueOf(remoteMessageParam.getNotification().getBody()));
            Log.d("SERVICE_DEBUG", String.valueOf(remoteMessageParam.getNotification().getTitle()));
        }

        if (remoteMessageParam.getData() != null) {
            // Each key overrides its default only when present and non-empty, so a key sent as ""
            // keeps the default.
            if (remoteMessageParam.getData().containsKey("id") && !remoteMessageParam.getData().get("id").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("id"));
                id = remoteMessageParam.getData().get("id");
            }
            if (remoteMessageParam.getData().containsKey("case_id") && !remoteMessageParam.getData().get("case_id").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("case_id"));
                caseId = remoteMessageParam.getData().get("case_id");
            }
            if (remoteMessageParam.getData().containsKey("type") && !remoteMessageParam.getData().get("type").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("type"));
                type = remoteMessageParam.getData().get("type");
            }
            if (remoteMessageParam.getData().containsKey("message") && !remoteMessageParam.getData().get("message").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("message"));
                msg = remoteMessageParam.getData().get("message");
            }
            if (remoteMessageParam.getData().containsKey("title") && !remoteMessageParam.getData().get("title").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("title"));
                title = remoteMessageParam.getData().get("title");
            }
            if (remoteMessageParam.getData().containsKey("sound") && !remoteMessageParam.getData().get("sound").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("sound"));
                sound = remoteMessageParam.getData().get("sound");
            }

            if (remoteMessageParam.getData().containsKey("applicant_id") && !remoteMessageParam.getData().get("applicant_id").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("applicant_id"));
                String applicantId = remoteMessageParam.getData().get("applicant_id");
            }
            if (remoteMessageParam.getData().containsKey("questionnaire_id") && !remoteMessageParam.getData().get("questionnaire_id").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("questionnaire_id"));
                questionnaireId = remoteMessageParam.getData().get("questionnaire_id");
            }
            if (remoteMessageParam.getData().containsKey("completed_at") && !remoteMessageParam.getData().get("completed_at").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessageParam.getData().get("completed_at"));
                completedAt = remoteMessageParam.getData().get("completed_at");
            }
        }

        Log.d("SERVICE_DEBUG", "onMessageReceive");


        Intent intent;

        // Any type other than "case", including the default "document", goes to the home screen.
        if(!type.equals("case")) {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            long caseIdOnShared = sharedPref.getLong("SELECTED_CASE_ID", 0);
            // A stored 0 means no case is selected, so the refresh runs only for a positive id.
            // For example, a stored 7 with case_id "9" refreshes case 7 and then selects 9.
            if (caseIdOnShared > 0) {
                ApiUtils.setEnvironmentSwitcherValues(this);
                DeskDrawer deskDrawer = DeskDrawer.getInstance(this);
                Messaging messaging = Messaging.getInstance(this);
                Processes processes = Processes.getInstance(this);
                deskDrawer.refreshCaseDataForUser(null);
                messaging.refreshMessagingForCase(caseIdOnShared, null);
                processes.refreshProcessForCase(caseIdOnShared);
            }

            if (!caseId.trim().isEmpty()) {
                // Long.valueOf throws NumberFormatException for a non-numeric case_id, which ends
                // sendNotification before any notification is posted.
                Long newCaseId = Long.valueOf(caseId);

                SharedPreferences sharedPref2 = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                sharedPref2.edit().putLong("SELECTED_CASE_ID", newCaseId).apply();
            }

            intent = new Intent(InCaseFirebaseMessagingService.this, HomeActivity.class);
            // With SINGLE_TOP and CLEAR_TOP, an existing HomeActivity has the activities above it
            // cleared and receives this intent through onNewIntent instead of a new instance being
            // created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("updateType", type);
            intent.putExtra("id", id);
            intent.putExtra("requestCode", 924);

            // Only id-check messages pass the questionnaire id on to the home screen.
            if (type.equals("id-check")) {
                intent.putExtra("questionnaire_id", questionnaireId);
            }

        } else {
            // Case messages refresh the user's whole case list rather than one case's data, and
            // open case selection in a new task.
            DeskDrawer deskDrawer = DeskDrawer.getInstance(this);
            deskDrawer.refreshCasesForUser(null);

            intent = new Intent(InCaseFirebaseMessagingService.this, CaseSelectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("requestCode", 924);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The back stack is built from the target activity's declared parent, so pressing Back
        // from the opened screen goes to that parent.
        stackBuilder.addNextIntentWithParentStack(intent);

        // The fixed request code with FLAG_UPDATE_CURRENT means an existing matching PendingIntent
        // is reused and its extras are replaced by this message's extras.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        924,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        String channelId = getString(R.string.default_notification_channel_id);

        Uri soundUri;
        if(sound != null && sound.equals("default")) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            // Resource URIs take the form package/type/name
            String soundResourceStr = "raw/" + sound;
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + soundResourceStr);
        }



        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground))
                        .setSmallIcon(R.drawable.incase_logo_large_text_white)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. There the channel's settings, not setSound or
        // setPriority, decide sound and importance, and re-creating an existing channel does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }



        Date key = new Date();
        // The id is whole seconds since the epoch, wrapped to fit an int. For example,
        // 1,700,000,000,123 ms gives 1,700,000,000, which is below Integer.MAX_VALUE and so
        // unchanged. Two messages within the same second share an id, and the later one replaces
        // the earlier notification.
        int randomizedKey = (int) (key.getTime() / 1000L % Integer.MAX_VALUE);

        notificationManager.notify(randomizedKey /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        sendRegistrationToServer(s);
        saveRegistrationTokenToSharedPrefs(s);
    }

    private void saveRegistrationTokenToSharedPrefs(String s) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPref.edit().putString("FIREBASE_TOKEN", s).apply();
    }

    private void sendRegistrationToServer(String s) {
        DeviceDto device = new DeviceDto("fcm", s);
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The authorized client is built from the stored LOGIN_TOKEN, with a fixed fallback string
        // used when no login token is stored.
        IncaseApiClient incaseApiClient = IncaseApiClient.getAuthorizedInstance(sharedPref.getString("LOGIN_TOKEN", "DEFAULT!!!"), true);

        Call<DeviceDto> call = incaseApiClient.getDevicesApi().sendDeviceToken(device);

        // Retrofit calls onResponse for any HTTP reply, error statuses included, and onFailure
        // only for network or conversion errors. Neither branch retries or stores the outcome.
        call.enqueue(new Callback<DeviceDto>() {
            @Override
            public void onResponse(Call<DeviceDto> call, Response<DeviceDto> response) {
                Log.d("FIREBASE_DEVICE_TOKEN", "Device token has been sent sent");
            }

            @Override
            public void onFailure(Call<DeviceDto> call, Throwable t) {
                Log.d("FIREBASE_DEVICE_TOKEN", "ERROR: Device token not sent");
            }
        });

    }


}
