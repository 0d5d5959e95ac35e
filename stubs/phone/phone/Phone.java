/*
 * Runs the app under Robolectric and plays both the phone and its user: start() sets up the
 * hardware and launches the app, then run() takes one command line at a time, and most commands
 * end in settle(), which pumps the main looper and acts on what the app asked for. Activities live
 * in the stack list of controllers, and the last one is in the foreground. The requests map links
 * a caller to the intent whose result it awaits. An intent for another app is not started but
 * listed by screen; when the caller awaits its result, it is held in pendingCaller and
 * pendingRequest until pick or cancel answers it. Web views get their pages fetched over HTTP, and
 * these are kept in the pages, shownUrls and askedUrls maps.
 */
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import app.evrinor.incase.utilities.ApiUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part of the start command and of the job tests (not app code): hosts the app inside
 * Robolectric, starts the manifest's launcher activity and carries out one command a line (README
 * lists them). It only does what a phone and a person would: start activities for the app's
 * intents, touch, type, answer other apps' results, hand push messages to the messaging service.
 */
public class Phone {

    private final PrintStream out;

    public Phone(PrintStream out) {
        this.out = out;
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private final List<String> sentOut = new ArrayList<>();
    private Activity pendingCaller;
    private Intent pendingRequest;
    private Toast lastToast;
    // the notification manager keeps no order: the ones shown by `screen`, and the one posted last
    private final java.util.Set<Notification> notificationsSeen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private Notification newestNotification;
    private Application app;

    /** Grants the manifest's permissions, points the app at the backend stand-in and launches it. */
    public void start() throws Exception {
        // The app runs on Android's VM: libraries such as Retrofit pick their platform by this name.
        System.setProperty("java.vm.name", "Dalvik");
        // the phone's clock reads the machine's date and time (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // On a phone the person grants runtime permissions when the app asks for them; here every
        // permission the manifest requests is granted up front, so the app never has to ask and no
        // permission dialog appears.
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        openJavaIo();
        // a camera app answers ACTION_IMAGE_CAPTURE; gallery and file chooser hand out content:// uris
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        pickedFiles = Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        // a fingerprint sensor, with no finger enrolled until the `fingerprint` command enrolls one
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints().setIsHardwareDetected(true);
        // an NFC reader, turned on, to which no chip is ever presented
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowNfcAdapter>extract(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // On a phone an uncaught exception on any thread ends the app's process at once; here only
        // that thread dies, the exception waits in uncaught, and the session ends when the next
        // settle round sees it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught = e);
        String backend = System.getProperty("phone.backend");
        if (backend != null) chooseEnvironment(backend);
        hearSomeoneSpeak();
        launch();
    }

    private PickedFiles pickedFiles;

    /**
     * Robolectric's FileDescriptor interceptor (ParcelFileDescriptor.close, BitmapFactory.decodeFile)
     * reads java.io.FileDescriptor.fd: on JDK 17 that needs java.io opened, as
     * `--add-opens java.base/java.io=ALL-UNNAMED` would do.
     */
    private static void openJavaIo() {
        try {
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Field impl = java.lang.invoke.MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
            java.lang.invoke.MethodHandles.Lookup lookup = (java.lang.invoke.MethodHandles.Lookup) unsafe.getObject(unsafe.staticFieldBase(impl), unsafe.staticFieldOffset(impl));
            lookup.findVirtual(Module.class, "implAddOpens", java.lang.invoke.MethodType.methodType(void.class, String.class))
                    .invoke(java.io.FileDescriptor.class.getModule(), "java.io");
        } catch (Throwable t) {
            throw new IllegalStateException("cannot open java.io", t);
        }
    }

    /** The microphone hears a voice that grows louder and softer; a stopped recording reads silence. */
    private static void hearSomeoneSpeak() {
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                boolean on = rec.getRecordingState() == android.media.AudioRecord.RECORDSTATE_RECORDING;
                double loud = 5000 + 4000 * Math.sin(SystemClock.uptimeMillis() / 250.0);
                for (int i = 0; i < size; i++) data[offset + i] = on ? (short) (loud * Math.sin(i * 0.3)) : 0;
                return size;
            }
        });
    }

    /**
     * Carries out one command line. A mistake in the command is printed and the session goes on; an
     * exception the app did not catch ends it, as it ends the app on a phone: the trace is printed
     * and {@link Crash} thrown.
     */
    public void run(String line) {
        try {
            command(line);
        } catch (Crash c) {
            throw crash(c);
        } catch (Throwable t) {
            if (!phonesOwn(t)) throw crash(new Crash(t));
            out.println("error: " + t);
        }
        out.flush();
    }

    private Crash crash(Crash c) {
        out.println("crash:");
        c.getCause().printStackTrace(out);
        out.flush();
        return c;
    }

    /** The app ended with an exception it did not catch. */
    public static class Crash extends RuntimeException {
        Crash(Throwable cause) {
            super("the app crashed: " + cause, cause);
        }
    }

    /** A mistake in a command: the first frame outside the Java runtime is the phone's. */
    private static boolean phonesOwn(Throwable t) {
        for (StackTraceElement e : t.getStackTrace()) {
            String c = e.getClassName();
            if (c.startsWith("java.") || c.startsWith("sun.") || c.startsWith("jdk.")) continue;
            return c.startsWith("phone.");
        }
        return false;
    }

    /** An exception the app's own threads did not catch, waiting to end the session. */
    private volatile Throwable uncaught;

    /** The foreground activity, for tests. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void command(String line) throws Exception {
        List<String> a = words(line);
        String c = a.get(0);
        String arg = a.size() > 1 ? a.get(1) : null;
        switch (c) {
            case "screen": screen(); return;
            // `tap <id> "<text>"`: the view with that text inside the view with that id
            case "tap": if (followLink(arg)) break; View v = find(arg); if (v != null && a.size() > 2) v = search(v, a.get(2)); if (v != null) tap(v); else if (a.size() > 2) out.println("no view " + a.get(2)); break;
            case "type": v = find(arg); if (v != null) ((TextView) v).setText(a.size() > 2 ? a.get(2) : ""); break;
            case "ime": v = find(arg); if (v != null) ((TextView) v).onEditorAction(imeAction((TextView) v)); break;
            case "set": v = find(arg); if (v != null) set(v, a.get(2)); break;
            case "draw": v = find(arg); if (v != null) draw(v); break;
            case "scroll": v = find(arg); if (v != null) scroll(v, "up".equals(a.size() > 2 ? a.get(2) : null)); break;
            case "swipe": v = find(arg); if (v != null) swipe(v); break;
            case "fingerprint": fingerprints().setDefaultFingerprints(1); fingerprints().setHasEnrolledFingerprints(true); break;
            case "refresh": v = find(arg); if (v != null) refresh(v); break;
            case "back": back(); break;
            case "launch": launch(); return;
            case "pick": pick(a.subList(1, a.size())); break;
            case "cancel": answer(Activity.RESULT_CANCELED, null); break;
            case "open": deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE)); break;
            case "push": push(a.subList(1, a.size())); break;
            case "notification": notification(); break;
            case "token": newToken(arg); break;
            case "shot": shot(arg); return;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg == null ? 1000 : Long.parseLong(arg))); break;
            case "peer": String said = peer.command(a, line, callSessionId(), app); if (said != null) out.println(said); break;
            default:
                out.println("unknown command: " + c);
        }
        settle();
    }

    private static List<String> words(String line) {
        List<String> r = new ArrayList<>();
        // a word may quote a part with spaces: "some text", key="some text"
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|((?:[^\\s\"]|\"[^\"]*\")+)").matcher(line);
        while (m.find()) r.add(m.group(1) != null ? m.group(1) : m.group(2).replace("\"", ""));
        // "type <id> <text>" keeps the rest of the line as the text
        if (r.size() > 3 && r.get(0).equals("type")) {
            String rest = line.substring(line.indexOf(r.get(1)) + r.get(1).length()).trim();
            if (rest.startsWith("\"") && rest.endsWith("\"")) rest = rest.substring(1, rest.length() - 1);
            r = new ArrayList<>(r.subList(0, 2));
            r.add(rest);
        }
        return r;
    }

    private final Peer peer = new Peer();

    /** The session id of the video call the app has open (the newest screen started with one). */
    private String callSessionId() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            String id = stack.get(i).get().getIntent().getStringExtra("VONAGE_SESSION_ID");
            if (id != null) return id;
        }
        return null;
    }

    /** A data message, as the messaging service receives it from the push server. */
    private void push(List<String> pairs) throws Exception {
        com.google.firebase.messaging.RemoteMessage.Builder b = new com.google.firebase.messaging.RemoteMessage.Builder("phone@push");
        for (String kv : pairs) {
            int eq = kv.indexOf('=');
            // notification.title=.. / notification.body=..: the push's notification part, as FCM encodes it
            String key = kv.startsWith("notification.") ? "gcm.n." + kv.substring(13) : kv.substring(0, Math.max(eq, 0));
            if (key.startsWith("gcm.n.")) b.addData("gcm.n.e", "1");
            if (eq > 0) b.addData(key, kv.substring(eq + 1));
        }
        Intent si = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveService(si, 0);
        if (ri == null) { out.println("no messaging service in the manifest"); return; }
        @SuppressWarnings("unchecked")
        Class<? extends com.google.firebase.messaging.FirebaseMessagingService> k =
                (Class<? extends com.google.firebase.messaging.FirebaseMessagingService>) Class.forName(ri.serviceInfo.name);
        List<Notification> before = notifications();
        Robolectric.buildService(k).create().get().onMessageReceived(b.build());
        for (Notification n : notifications()) if (!before.contains(n)) newestNotification = n;
    }

    /** A new registration token, as the push service hands it to the app's messaging service. */
    private void newToken(String token) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (ri == null) { out.println("no messaging service in the manifest"); return; }
        @SuppressWarnings("unchecked")
        Class<? extends com.google.firebase.messaging.FirebaseMessagingService> k =
                (Class<? extends com.google.firebase.messaging.FirebaseMessagingService>) Class.forName(ri.serviceInfo.name);
        // Play services keeps the issued token where firebase-iid 20.1.5 caches it, so that
        // FirebaseInstanceId.getInstanceId() answers with it (this host has no instance-ID service)
        String sender = com.google.firebase.FirebaseApp.getInstance().getOptions().getGcmSenderId();
        long version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|" + sender + "|*",
                "{\"token\":\"" + token + "\",\"appVersion\":\"" + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        Robolectric.buildService(k).create().get().onNewToken(token);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Stores the stand-in's address where the app's environment switcher stores a chosen one, with
     * the identity service and the source of funds provider it plays (the provider under another
     * host name, as it has its own server).
     */
    private void chooseEnvironment(String url) {
        app.getSharedPreferences(ApiUtils.ENVIRONMENT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(ApiUtils.KEY_API_BASE_URL, url)
                .putString(ApiUtils.KEY_SUMSUB_URL, url + "idcheck/")
                .putString(ApiUtils.KEY_DIRECT_ID_URL, url.replace("127.0.0.1", "localhost") + "directid/?customer_ref=").commit();
    }

    // ---- activities ----

    private void launch() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, null);
        settle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        // A phone would open another app for an intent that resolves to no activity of this
        // package, or that names another package; here nothing starts: the intent is only
        // described for screen and, when the caller awaits its result, kept until pick or cancel
        // answers it.
        if (intent.getComponent() == null ? ri == null || ri.activityInfo == null
                || !app.getPackageName().equals(ri.activityInfo.packageName)
                : !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            String what = name(intent) + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getType() != null ? " type=" + intent.getType() : "");
            if (intent.getExtras() != null) what += " extras=" + new java.util.TreeSet<>(intent.getExtras().keySet());
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (inner != null) what = "chooser: " + inner.getAction() + (inner.getType() != null ? " type=" + inner.getType() : "")
                        + (inner.getExtras() != null ? " extras=" + new java.util.TreeSet<>(inner.getExtras().keySet()) : "");
            }
            sentOut.add(what);
            if (caller != null && requests.containsKey(caller)) {
                pendingCaller = caller;
                pendingRequest = intent;
            }
            return;
        }
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : ri.activityInfo.name;
        ActivityInfo ai = activityInfo(cls);
        int flags = intent.getFlags();
        int existing = indexOf(cls);
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean single = ai != null && (ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE);
        boolean singleTop = (ai != null && ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
            existing = -1;
        }
        // Android keeps a singleInstance activity alone in a task of its own, while here it shares
        // the one stack and behaves like singleTask: an existing instance is reused and everything
        // above it is destroyed.
        if (existing >= 0 && (clearTop || single || (singleTop && existing == stack.size() - 1))) {
            while (stack.size() - 1 > existing) destroy(stack.remove(stack.size() - 1));
            if (clearTop && !single && !singleTop && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                destroy(stack.remove(existing));
            } else {
                ActivityController<? extends Activity> c = stack.get(existing);
                c.pause();
                c.newIntent(intent);
                c.resume();
                return;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        try {
            Class<? extends Activity> k = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(k, intent);
            if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
            stack.add(c);
            c.setup();
        } catch (ClassNotFoundException e) {
            out.println("no such activity: " + cls);
        }
    }

    /** An intent's action, or for an explicit one without action the other app's screen. */
    private static String name(Intent intent) {
        return intent.getAction() == null && intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction();
    }

    private ActivityInfo activityInfo(String cls) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private int indexOf(String cls) {
        for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).get().getClass().getName().equals(cls)) return i;
        return -1;
    }

    private void destroy(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already paused or destroyed
        }
    }

    private void deliver(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent, null);
    }

    /** Lets the app's threads and main looper run, and carries out what the app asked of the phone. */
    private void settle() {
        long until = System.currentTimeMillis() + 8000;
        int quiet = 0;
        int advancedMs = 0;
        while (quiet < 5 && System.currentTimeMillis() < until) {
            if (uncaught != null) throw new Crash(uncaught);
            boolean acted = false;
            shadowOf(Looper.getMainLooper()).idle();
            frame();
            // animations and short delays run on: up to 700 ms of the app's clock a command
            Duration nextTask = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            long due = nextTask.toMillis() - SystemClock.uptimeMillis();
            if (!nextTask.isZero() && due <= 100 && advancedMs < 700) {
                long step = Math.max(1, Math.min(due, 16));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                advancedMs += step;
                quiet = 0;
                continue;
            }
            // Robolectric keeps one queue of started activities for all: the caller is the resumed (top) one
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity act = stack.get(i).get();
                ShadowActivity.IntentForResult fr;
                while ((fr = shadowOf(act).getNextStartedActivityForResult()) != null) {
                    // a plain startActivity is recorded with request code -1: it waits for no result
                    if (fr.requestCode >= 0) requests.put(act, fr.intent);
                    start(fr.intent, act);
                    shadowOf(act).getNextStartedActivity();
                    acted = true;
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next, top());
                acted = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                Activity act = c.get();
                if (act.isFinishing() || act.isDestroyed()) {
                    stack.remove(i);
                    boolean wasTop = i == stack.size();
                    destroy(c);
                    Activity below = i > 0 ? stack.get(i - 1).get() : null;
                    if (below != null && requests.containsKey(below)) {
                        Intent req = requests.remove(below);
                        shadowOf(below).receiveResult(req, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    acted = true;
                }
            }
            acted |= pictureInPicture();
            acted |= browse();
            if (acted || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                // a thread of the app still running (not waiting) may yet post to the screen
                quiet = appThreadRunning() ? 0 : quiet + 1;
                try { Thread.sleep(60); } catch (InterruptedException e) { return; }
            }
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement f : t.getValue()) {
                String c = f.getClassName();
                if (c.startsWith("app.evrinor.incase.") || c.startsWith("androidx.room.") || c.contains("RealCall")) return true;
            }
        }
        return false;
    }

    private Activity inPip;

    /** The system's part of picture-in-picture: an activity that entered it is told so. */
    private boolean pictureInPicture() {
        Activity act = top();
        if (act == null || act == inPip || !act.isInPictureInPictureMode()) return false;
        inPip = act;
        act.onPictureInPictureModeChanged(true, act.getResources().getConfiguration());
        return true;
    }

    private Bitmap display;

    /** The display draws the top window each frame (scrolling views finish their scroll in draw). */
    private void frame() {
        Activity act = top();
        if (act == null) return;
        View root = act.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        if (display == null || display.getWidth() != root.getWidth() || display.getHeight() != root.getHeight()) {
            display = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(display));
    }

    // ---- reading the screen ----

    private void screen() {
        Activity act = top();
        out.println("activity: " + (act == null ? "(none)" : act.getClass().getName()));
        if (act != null) dump(act.getWindow().getDecorView(), "");
        Dialog d = shownDialog();
        if (d != null && d.isShowing()) {
            out.println("dialog: " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), "  ");
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = t;
        }
        for (String s : sentOut) out.println("sent to another app: " + s);
        sentOut.clear();
        for (Notification n : notifications()) {
            if (!notificationsSeen.add(n)) continue;
            Bundle e = n.extras;
            out.println("notification: " + e.getCharSequence(Notification.EXTRA_TITLE) + " | " + e.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (pendingRequest != null) out.println("waiting for another app's result: " + name(pendingRequest));
    }

    private void dump(View v, String indent) {
        if (!onScreen(v)) return;
        String id = idName(v);
        CharSequence text = null;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            text = tv.getText();
            if ((text == null || text.length() == 0) && tv.getHint() != null) text = "(hint) " + tv.getHint();
        }
        if (id != null || (text != null && text.length() > 0)) {
            StringBuilder sb = new StringBuilder(indent);
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            if (v instanceof RatingBar) sb.append(" rating=").append(((RatingBar) v).getRating());
            if (v instanceof WebView && pages.containsKey(v)) sb.append(" page ").append(shownUrls.get(v));
            if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" checked");
            if (v.isSelected()) sb.append(" selected");
            if (!v.isEnabled()) sb.append(" disabled");
            out.println(sb);
        }
        if (v instanceof WebView && pages.containsKey(v)) {
            String html = pages.get(v);
            String page = html.replaceAll("(?s)<a [^>]*>.*?</a>", " ").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            out.println(indent + "  text \"" + page + "\"");
            for (String[] link : links(html)) out.println(indent + "  link \"" + link[1] + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }

    // ---- the web view's browser ----

    // the page each web view shows, its address, and the address the app last asked it to load
    private final Map<View, String> pages = new java.util.WeakHashMap<>();
    private final Map<View, String> shownUrls = new java.util.WeakHashMap<>();
    private final Map<View, String> askedUrls = new java.util.WeakHashMap<>();

    /** Loads what the app asked its web views to load, as the browser engine would. */
    private boolean browse() {
        Activity act = top();
        if (act == null) return false;
        boolean acted = false;
        for (WebView web : webViews(act.getWindow().getDecorView(), new ArrayList<>())) {
            String asked = shadowOf(web).getLastLoadedUrl();
            if (asked != null && !asked.equals(askedUrls.get(web))) {
                askedUrls.put(web, asked);
                navigate(web, asked, false);
                acted = true;
            }
        }
        return acted;
    }

    private static List<WebView> webViews(View v, List<WebView> found) {
        if (v instanceof WebView) found.add((WebView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /**
     * Goes to an address: a followed link or a server's redirect is first offered to the app's
     * WebViewClient (shouldOverrideUrlLoading), then the page is fetched and the client told it
     * started and finished; a failed fetch is reported to it as an error.
     */
    private void navigate(WebView web, String url, boolean followed) {
        // Unlike a browser engine, only the page's HTML text is fetched and kept: no script runs,
        // no image or style sheet loads, and every request is a plain GET for the main frame.
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        shownUrls.put(web, url);
        try {
            for (int hop = 0; hop < 10; hop++) {
                if ((followed || hop > 0) && client != null && client.shouldOverrideUrlLoading(web, request(url, hop > 0))) return;
                if (client != null) client.onPageStarted(web, url, null);
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                if (c.getResponseCode() / 100 == 3) {
                    url = new java.net.URL(new java.net.URL(url), c.getHeaderField("Location")).toString();
                    continue;
                }
                // Android's WebView tells the client about an HTTP error status through
                // onReceivedHttpError; here no such call is made: the 4xx or 5xx body becomes the
                // page and onPageFinished follows as it would for any page.
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    pages.put(web, in == null ? "" : new String(org.apache.commons.io.IOUtils.toByteArray(in), java.nio.charset.StandardCharsets.UTF_8));
                }
                shownUrls.put(web, url);
                if (client != null) client.onPageFinished(web, url);
                return;
            }
        } catch (java.io.IOException e) {
            pages.remove(web);
            if (client != null) client.onReceivedError(web, android.webkit.WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
        }
    }

    private static android.webkit.WebResourceRequest request(String url, boolean redirect) {
        return new android.webkit.WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return redirect; }
            @Override public boolean hasGesture() { return !redirect; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** The links of a page: address and text. */
    private static List<String[]> links(String html) {
        List<String[]> found = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html);
        while (m.find()) found.add(new String[]{m.group(1), m.group(2).replaceAll("<[^>]+>", "").trim()});
        return found;
    }

    /** Taps the link with this text on the page a web view on screen shows. */
    private boolean followLink(String text) throws Exception {
        Activity act = top();
        if (act == null || text == null) return false;
        for (WebView web : webViews(act.getWindow().getDecorView(), new ArrayList<>())) {
            if (!pages.containsKey(web) || !onScreen(web)) continue;
            for (String[] link : links(pages.get(web))) {
                if (link[1].equals(text)) {
                    navigate(web, new java.net.URL(new java.net.URL(shownUrls.get(web)), link[0]).toString(), true);
                    return true;
                }
            }
        }
        return false;
    }

    /** Shown and at least partly inside the window (pages of a pager beside the current one are not). */
    private boolean onScreen(View v) {
        // A view that is not yet laid out (width 0) counts as on screen here, though a real
        // display shows nothing of it, so such views can still be listed, found and tapped.
        return v.isShown() && (v.getWidth() == 0 || v.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View find(String key) {
        if (key == null) { out.println("which view?"); return null; }
        List<View> roots = new ArrayList<>();
        Dialog d = shownDialog();
        if (d != null && d.isShowing()) roots.add(d.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View v = search(root, key);
            if (v != null) return v;
        }
        out.println("no view " + key);
        return null;
    }

    private View search(View v, String key) {
        if (!onScreen(v)) return null;
        if (key.equals(idName(v))) return v;
        if (v instanceof TextView && ((TextView) v).getText() != null && key.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = search(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    // ---- touching ----

    private void tap(View v) {
        // A real finger cannot hit a view that has no size; here such a view is clicked directly,
        // so it still answers a tap.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            v.performClick();
            return;
        }
        int[] at = centre(v);
        View root = v.getRootView();
        touch(root, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(root, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    private int[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private long downTime;

    private void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger drags the view's content up by half its height (rows further down come into view);
     * with "up" it drags it down (rows further up come into view).
     */
    private void scroll(View v, boolean up) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        View root = v.getRootView();
        float x = loc[0] + v.getWidth() / 2f;
        float from = up ? 0.25f : 0.75f, step = up ? 0.05f : -0.05f;
        touch(root, MotionEvent.ACTION_DOWN, x, loc[1] + v.getHeight() * from);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            touch(root, MotionEvent.ACTION_MOVE, x, loc[1] + v.getHeight() * (from + step * i));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(root, MotionEvent.ACTION_UP, x, loc[1] + v.getHeight() * (from + step * 10));
    }

    private org.robolectric.shadows.ShadowFingerprintManager fingerprints() {
        return org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
    }

    /** A finger drags the view's content left across most of its width (the next page of a pager). */
    private void swipe(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        View root = v.getRootView();
        float y = loc[1] + v.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, loc[0] + v.getWidth() * 0.9f, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(root, MotionEvent.ACTION_MOVE, loc[0] + v.getWidth() * (0.9f - 0.08f * i), y);
        }
        touch(root, MotionEvent.ACTION_UP, loc[0] + v.getWidth() * 0.1f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void draw(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        View root = v.getRootView();
        int w = v.getWidth(), h = v.getHeight();
        touch(root, MotionEvent.ACTION_DOWN, loc[0] + w * 0.15f, loc[1] + h * 0.6f);
        for (int i = 1; i <= 20; i++) {
            float x = loc[0] + w * (0.15f + 0.7f * i / 20f);
            float y = loc[1] + h * (0.6f - 0.3f * (float) Math.sin(i * Math.PI / 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(root, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(root, MotionEvent.ACTION_UP, loc[0] + w * 0.85f, loc[1] + h * 0.6f);
    }

    private void set(View v, String value) {
        if (v instanceof RatingBar) {
            RatingBar r = (RatingBar) v;
            float f = Float.parseFloat(value);
            int[] loc = new int[2];
            r.getLocationInWindow(loc);
            float x = loc[0] + r.getPaddingLeft() + (r.getWidth() - r.getPaddingLeft() - r.getPaddingRight()) * (f - 0.5f) / r.getNumStars();
            float y = loc[1] + r.getHeight() / 2f;
            touch(r.getRootView(), MotionEvent.ACTION_DOWN, x, y);
            touch(r.getRootView(), MotionEvent.ACTION_UP, x, y);
        } else if (v instanceof DatePicker) {
            String[] p = value.split("-");
            ((DatePicker) v).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        } else if (v instanceof CompoundButton) {
            boolean want = value.equals("on") || value.equals("true") || value.equals("1");
            if (((CompoundButton) v).isChecked() != want) tap(v);
        } else {
            out.println("cannot set " + v.getClass().getSimpleName());
        }
    }

    private int imeAction(TextView v) {
        int a = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        return a == EditorInfo.IME_ACTION_UNSPECIFIED || a == EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : a;
    }

    /** The pull gesture ends in the layout's refresh listener: that is what is called. */
    private void refresh(View v) throws Exception {
        for (Class<?> k = v.getClass(); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals("mListener") || f.getName().equals("mRefreshListener")) {
                    f.setAccessible(true);
                    Object l = f.get(v);
                    if (l == null) continue;
                    for (Method m : l.getClass().getMethods()) {
                        if (m.getName().equals("onRefresh")) {
                            v.getClass().getMethod("setRefreshing", boolean.class).invoke(v, true);
                            m.setAccessible(true);
                            if (m.getParameterCount() == 0) m.invoke(l);
                            else m.invoke(l, m.getParameterTypes()[0].getEnumConstants()[1]);
                            return;
                        }
                    }
                }
            }
        }
        out.println("no refresh listener on " + idName(v));
    }

    /** The dialog shown last that still shows (a screen may create dialogs it never shows). */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return ShadowDialog.getLatestDialog();
    }

    private void back() {
        Dialog d = shownDialog();
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            android.view.KeyEvent e = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
            if (d != null && d.isShowing()) d.dispatchKeyEvent(e);
            else if (top() != null) top().dispatchKeyEvent(e);
        }
    }

    // ---- other apps' results ----

    private void pick(List<String> files) throws Exception {
        if (pendingRequest == null) { out.println("nothing asked for a file"); return; }
        Intent req = pendingRequest;
        Intent inner = Intent.ACTION_CHOOSER.equals(req.getAction()) ? req.getParcelableExtra(Intent.EXTRA_INTENT) : req;
        if (inner == null) inner = req;
        Uri output = inner.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(inner.getAction()) && output != null) {
            try (InputStream is = new FileInputStream(files.get(0));
                 OutputStream os = app.getContentResolver().openOutputStream(output)) {
                org.apache.commons.io.IOUtils.copy(is, os);
            }
            answer(Activity.RESULT_OK, new Intent());
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (String f : files) {
            if (!new File(f).isFile()) { out.println("no file " + f); return; }
            uris.add(pickedFiles.add(new File(f)));
        }
        Intent data = new Intent();
        data.setData(uris.get(0));
        if (uris.size() > 1) {
            android.content.ClipData clip = android.content.ClipData.newRawUri("picked", uris.get(0));
            for (int i = 1; i < uris.size(); i++) clip.addItem(new android.content.ClipData.Item(uris.get(i)));
            data.setClipData(clip);
        }
        answer(Activity.RESULT_OK, data);
    }

    private void answer(int code, Intent data) {
        if (pendingRequest == null) { out.println("nothing is waiting for a result"); return; }
        Activity caller = pendingCaller;
        Intent req = requests.remove(caller);
        pendingCaller = null;
        pendingRequest = null;
        shadowOf(caller).receiveResult(req, code, data);
    }


    // ---- notifications and pictures ----

    private void notification() {
        List<Notification> all = notifications();
        Notification n = all.contains(newestNotification) ? newestNotification : all.isEmpty() ? null : all.get(all.size() - 1);
        if (n == null || n.contentIntent == null) { out.println("no notification"); return; }
        ShadowPendingIntent pi = shadowOf(n.contentIntent);
        Intent[] intents = pi.getSavedIntents();
        for (Intent i : intents) deliver(i);
    }

    private void shot(String file) throws Exception {
        Activity act = top();
        if (act == null) { out.println("nothing on screen"); return; }
        View root = act.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog d = shownDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            canvas.drawARGB(100, 0, 0, 0);
            canvas.save();
            // A real window manager places a dialog by its window's gravity and size; here it is
            // always drawn centred over a dimmed copy of the activity.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("shot: " + file + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }
}
