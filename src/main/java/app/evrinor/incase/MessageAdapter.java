/*
 * Binds chat messages to a RecyclerView, one row each, sorted by creation time. For each row,
 * initItemLayout loads the sender and attachments from the local Room database on a short-lived
 * executor and waits for it. It then fills the name, initials badge, subject, date label, HTML
 * body and attachment views. Images with a saved file path are shown from disk; the rest go
 * through downloadFile, which fetches them from the messaging API, writes them to the cache
 * directory and stores that path back in the database. Unread messages are stamped read locally
 * and on the server.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.Attachment;
import app.evrinor.incase.roommodel.Message;
import app.evrinor.incase.roommodel.MessagingUser;
import app.evrinor.incase.utilities.AutoResizeTextView;
import app.evrinor.incase.utilities.BitmapUtils;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.ViewGroupUtils;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.apmem.tools.layouts.FlowLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for the position just past the last message. It is negative, so it cannot clash
     * with the non-negative positions that getItemViewType returns as view types for message rows.
     */
    private static final int FOOTER_VIEW = -1;
    private static final String DEFAULT_ICON = "document";
    private List<Message> messageList;
    private Context context;
    private MessagingRecyclerViewClickListener messagingRecyclerViewClickListener;
    private AppDatabase db;
    /**
     * Sender of the row most recently bound. Each initItemLayout call overwrites it with whatever
     * getSyncMessageUser returned, and setSenderName reads it again during that same call. It
     * starts as an empty MessagingUser, and the code checks it for null after every load.
     */
    private MessagingUser messagingUser = new MessagingUser();
    /**
     * Attachments of the row most recently bound, replaced by each initItemLayout call and walked
     * by the loop there.
     */
    private List<Attachment> attachment = new ArrayList<>();
    /**
     * Email of the logged-in user from the app's shared preferences, compared with sender emails
     * to tell the user's own messages from others. A placeholder string is used when no EMAIL key
     * is stored, so this is never null.
     */
    private String currentLoginUserEmail;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later sorting reorders the
     * caller's list too. The database is opened through the fragment's activity, so the fragment
     * must be attached when the adapter is built. Stable ids let RecyclerView match rows by
     * message id across notifyDataSetChanged.
     */
    public MessageAdapter( HomeMessageFragment homeMessageFragment, List<Message> messages, Context context, final MessagingRecyclerViewClickListener listener ) {
        this.messageList = messages;
        this.context = context;
        this.messagingRecyclerViewClickListener = listener;
        db = AppDatabase.getDatabase(homeMessageFragment.getActivity().getApplicationContext());
        SharedPreferences sharedPref =
                context.getApplicationContext().getSharedPreferences(context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
        currentLoginUserEmail = sharedPref.getString("EMAIL", "DEFAULT!!!");
        this.setHasStableIds( true );
    }

    @Override
    public long getItemId( int position ) {
        // Each real row uses its message id as its stable id. Positions outside the list fall back
        // to the base adapter's default, NO_ID.
        if( messageList != null && messageList.size() > 0 && position < messageList.size() ) {
            return messageList.get( position ).getMessageId();
        } else {
            return super.getItemId( position );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // Any type other than FOOTER_VIEW is a message row. Because getItemViewType returns the
        // position itself for those rows, many distinct types all inflate message_item.
        if( viewType != FOOTER_VIEW ) {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.message_item, parent, false );
            return new MessageItemViewHolder( view );
        }
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.process_header_footer_layout, parent, false );
        return new ProcessHeaderFooterViewHolder( view );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        if( holder.getItemViewType() != FOOTER_VIEW ) {
            initItemLayout( (MessageItemViewHolder) holder, position );
        } else {
            initTitleOrFooter( (ProcessHeaderFooterViewHolder) holder, position );
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public int getItemViewType( int position ) {
        // Returns FOOTER_VIEW only when position equals the list size. Every other row gets its
        // own position as its view type, so RecyclerView keeps a separate holder pool per position
        // and reuses a holder only for the row at the same index. messageList must be non-null
        // here.
        return position == messageList.size() ? FOOTER_VIEW : position;
    }

    /**
     * Replaces the list and sorts it in place by created_at, oldest first. Every message needs a
     * non-null creation date, or the comparison throws a NullPointerException.
     */
    public void setMessageList( List<Message> messageList ) {
        this.messageList = messageList;
        // Both branches sort the list; the RecyclerView is refreshed after either.
        if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N ) {
            // Uses a plain lambda below API 24, where Comparator.comparing is not available.
            Collections.sort(this.messageList, (item1, item2) -> item1.getCreated_at().compareTo(item2.getCreated_at()));
        } else {
            Collections.sort( this.messageList, Comparator.comparing( Message:: getCreated_at ) );
        }
        // A full refresh. Stable ids still let RecyclerView keep rows whose message id is
        // unchanged.
        notifyDataSetChanged();
    }

    /**
     * Holder for the footer row, which has only a title view.
     */
    static class ProcessHeaderFooterViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;

        ProcessHeaderFooterViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.process_title);
        }
    }

    /**
     * Caches the views of one message row, so binding does not repeat findViewById.
     */
    static class MessageItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextViewCircle;
        private AutoResizeTextView nameTextView;
        private TextView messageTitleTextView;
        private TextView messageBodyTextView;
        private ImageView messageSenderImage;
        private TextView dateTextView;
        private ImageView imageAttachmentImageView;
        /**
         * Filled with image thumbnails and progress spinners by initItemLayout and downloadFile.
         * It is emptied at the start of every bind.
         */
        private FlowLayout imageFlowLayout;
        private RecyclerView otherAttachmentRecycleView;
        private LinearLayout messageLayout;

        MessageItemViewHolder( View itemView ) {
            super( itemView );
            nameTextViewCircle = itemView.findViewById( R.id.messaging_name_circle );
            nameTextView = itemView.findViewById( R.id.messaging_name_tv );
            dateTextView = itemView.findViewById( R.id.messaging_date );
            messageSenderImage = itemView.findViewById(R.id.messaging_send_image);
            messageTitleTextView = itemView.findViewById( R.id.messaging_message_title_tv );
            messageBodyTextView = itemView.findViewById( R.id.messaging_message_body_tv );
            imageAttachmentImageView = itemView.findViewById( R.id.messaging_image_attachment );
            imageFlowLayout = itemView.findViewById(R.id.messaging_image_flow_layout);
            messageLayout = itemView.findViewById( R.id.message_layout );
            otherAttachmentRecycleView = itemView.findViewById(R.id.other_attachment_recycle_view);
        }
    }

    /**
     * Fills one message row. The database reads run on a single-thread executor that is shut down
     * and then awaited with no time limit. So this method blocks until the sender and attachments
     * are in the shared fields, and everything after the wait reads them. Calling shutdown before
     * awaitTermination is required, otherwise the wait could not end.
     */
    private void initItemLayout( MessageItemViewHolder holder, final int position ) {

        ViewGroup.MarginLayoutParams marginLayoutParams;
        // Thumbnails from a previous bind of this holder are removed first, because both
        // attachment branches below only add views.
        holder.imageFlowLayout.removeAllViewsInLayout();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Message message = messageList.get( position );
        final long messageId = messageList.get( position ).getMessageId();
        executorService.execute( () -> {
            messagingUser = db.messageDao().getSyncMessageUser( message.getUser_id() );
            attachment = db.messageDao().getSyncMessageAttachment( messageId );
        } );
        executorService.shutdown();
        try {
            executorService.awaitTermination( Long.MAX_VALUE, TimeUnit.NANOSECONDS );
        } catch( InterruptedException e ) {
            // Catch but don't do anything.
        }

        Log.d("MESSAGE_ADAPTER user", messagingUser == null ? "null" : "user");
        // When a sender record exists, a name is set only if the record has an email. The name is
        // the record's trimmed name, or the default string when the name is null. The subject is
        // shown for other people's messages and hidden for the user's own.
        if( messagingUser != null ) {
            if( messagingUser.getEmail() != null ) {
                setSenderName(
                        holder,
                        messagingUser.getName() != null ?
                                messagingUser.getName().trim() : context.getResources().getString( R.string.default_message_name )
                );
            }
            // True for everyone except a sender whose email equals the logged-in email. A null
            // email counts as someone else.
            if( !(messagingUser.getEmail() != null && messagingUser.getEmail().equals(currentLoginUserEmail)) ) {
                String subject = message.getSubject();
                if (subject != null) {
                    holder.messageTitleTextView.setText(subject);
                    holder.messageTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.messageTitleTextView.setVisibility(View.GONE);
                }
            }
            else {
                holder.messageTitleTextView.setVisibility(View.GONE);
            }
        }

        // A non-blank sender name stored on the message wins over the record's name, because it is
        // written afterwards to the same views.
        if( message.getSender_name() != null && !message.getSender_name().trim().isEmpty() ) {
            setSenderName( holder, message.getSender_name() );
        }

        // Runs after the sender block and decides subject visibility on its own. Example: an own
        // message with subject "Hi" is hidden above and then shown again here. Only a null or
        // blank subject stays hidden.
        if( message.getSubject() == null || message.getSubject().trim().equals( "" ) ) {
            holder.messageTitleTextView.setVisibility( View.GONE );
        } else {
            holder.messageTitleTextView.setText( message.getSubject() );
            holder.messageTitleTextView.setVisibility( View.VISIBLE );
        }

        // Attachments are split by type: "file" entries go to the nested list and "image" entries
        // go to the flow layout. An entry with no saved file path has no copy on disk yet.
        if(attachment != null && (attachment.size() > 0)) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            holder.otherAttachmentRecycleView.setLayoutManager(layoutManager);

            // A new nested adapter is built for each bind, so file entries from earlier binds do
            // not carry over.
            OtherAttachmentAdapter otherAttachmentAdapter = new OtherAttachmentAdapter(context, new ArrayList<>(), false, messagingRecyclerViewClickListener);
            otherAttachmentAdapter.clearFileNameList();
            holder.otherAttachmentRecycleView.setAdapter(otherAttachmentAdapter);
            for (Attachment attachment : attachment) {

                // No local copy: files are listed by name and id for the click listener, and
                // images are downloaded and shown asynchronously.
                if (attachment.getFilePath() == null) {
                    // getType must be non-null, since it is trimmed before it is compared.
                    if (attachment.getType().trim().equals("file")) {
                        otherAttachmentAdapter.addFileName(new OtherAttachmentItem(attachment.getFilename(), attachment.getId(), false));
                        holder.otherAttachmentRecycleView.setVisibility(View.VISIBLE);
                    }
                    if (attachment.getType().trim().equals("image")) {
                        holder.imageAttachmentImageView.setVisibility(View.VISIBLE);
                        downloadFile(holder, attachment);
                    }
                } else {

                    if (attachment.getType().trim().equals("file")) {
                        holder.otherAttachmentRecycleView.setVisibility(View.VISIBLE);
                    }

                    // Cached image: it is decoded from its saved path and shown as a 200x200 px
                    // thumbnail with 20 px margins. Tapping it opens ViewImageActivity with that
                    // path.
                    if (attachment.getType().trim().equals("image")) {

                        holder.imageAttachmentImageView.setVisibility(View.VISIBLE);
                        ImageView imageView = new ImageView(context);

                        marginLayoutParams = new ViewGroup.MarginLayoutParams(200, 200);
                        marginLayoutParams.setMargins(20, 20, 20, 20);

                        Bitmap bitMap = BitmapUtils.getBitmap(attachment.getFilePath());

                        Glide.with(context)
                                .load(bitMap)
                                .into(imageView);

                        imageView.setOnClickListener(l -> {
                            Intent intent = new Intent(context, ViewImageActivity.class);
                            intent.putExtra("BitmapImage", attachment.getFilePath());
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is
                            // not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(intent);
                        });
                        holder.imageFlowLayout.addView(imageView, marginLayoutParams);

                    }
                }
            }
        }
        else {
            // No attachments: both attachment areas are hidden, so a reused holder does not show
            // stale ones.
            holder.imageAttachmentImageView.setVisibility(View.GONE);
            holder.otherAttachmentRecycleView.setVisibility(View.GONE);
        }
        String date;

        // createdAt must be non-null, or the date label below throws.
        Date createdAt = message.getCreated_at();

        // Date label: a message from today shows a 12-hour time such as 09:05 PM. One from
        // yesterday shows the word Yesterday. Anything older shows day, short month name and
        // four-digit year joined by dashes.
        if( android.text.format.DateUtils.isToday( createdAt.getTime() ) ) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "hh:mm aa", Locale.getDefault() );
            date = simpleDateFormat.format( createdAt );
            holder.dateTextView.setText( date );
        } else {
            if( isYesterday( createdAt ) ) {
                holder.dateTextView.setText( "Yesterday" );
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "dd-MMM-yyyy", Locale.getDefault() );
                date = simpleDateFormat.format( createdAt );
                holder.dateTextView.setText( date );
            }
        }

        // The body is treated as HTML. Newlines are turned into <br /> tags first, because
        // Html.fromHtml collapses plain newlines. Linkify then adds web, email, phone and map
        // links, and the touch listener makes links clickable.
        String messageBodyString = message.getMessage();
        Timber.d( "MESSAGE: %s", messageBodyString );
        if( messageBodyString != null ) {
            Spanned messageBody = Html.fromHtml( messageBodyString.replace( "\n", "<br />" ) );
            holder.messageBodyTextView.setText( messageBody );
            holder.messageBodyTextView.setOnTouchListener(getListener());
            LinkifyCompat.addLinks(holder.messageBodyTextView, Linkify.ALL);
        }

        // The first display of an unread message marks it read. The time is set on the in-memory
        // object, saved to the database while this method waits, then sent to the server as an ISO
        // 8601 UTC read_at value. Because the object is updated first, a later bind of the same
        // object skips this block.
        if( message.getRead_at() == null ) {
            message.setRead_at( new Date() );
            executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                db.messageDao().updateReadAt( message.getRead_at(), messageId );
            });
            executorService.shutdown();
            try {
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // Catch but don't do anything.
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty( "read_at", DateUtils.toISO8601UTC( message.getRead_at() ));

            SharedPreferences shared = context.getSharedPreferences( context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String loginToken = shared.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
            // The server response and any failure are not acted on. The local read time stays set
            // either way.
            IncaseApiClient
                    .getAuthorizedInstance(loginToken, false)
                    .getMessagingApi()
                    .updateMessage(messageId, jsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                                 @Override
                                 public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                     response.isSuccessful();
                                 }

                                 @Override
                                 public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                                 }
                             }
                    );
        }
    }

    /**
     * Handles taps on links in the body text without a movement method. The touch point is turned
     * into a character offset, and a ClickableSpan at that offset fires on finger up. Returning
     * true on DOWN over a link keeps the gesture, so the UP event arrives; touches elsewhere
     * return false and pass on to the row.
     */
    private View.OnTouchListener getListener(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                Object parentText = widget.getText();
                // Wraps the text in a new Spannable so that getSpans can be called whatever text
                // type the view holds.
                Spannable text = Spannable.Factory.getInstance().newSpannable((CharSequence) parentText);

                boolean res = false;
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates to layout coordinates by subtracting padding and
                    // adding scroll. Example: a tap at x=50 with 16 px total left padding and no
                    // scroll lands at layout x=34.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);
                    res = link.length != 0;
                    if (res && event.getAction() == MotionEvent.ACTION_UP) {
                        // Only the first span at that offset is clicked.
                        link[0].onClick(widget);
                    }
                }
                return res;
            }
        };
    }

    /**
     * Shows the full name and an initials badge built from the first letter of each
     * whitespace-separated word. Example: " alpha  beta gamma " trims and splits into alpha, beta,
     * gamma, giving ABG. The badge is then coloured, and the sent icon toggled, by whether
     * messagingUser's email is the logged-in email.
     */
    private void setSenderName( MessageItemViewHolder holder, String name ) {
        // This reads the adapter-wide messagingUser, not the message's own sender. It is null
        // when the sender has no user record or no email.
        String messagingUserEmail = messagingUser != null ? messagingUser.getEmail() : null;
        Timber.d(messagingUserEmail);
        Timber.d(currentLoginUserEmail);
        StringBuilder builder = new StringBuilder();
        holder.nameTextView.setText( name );
        // A name that is blank after trimming splits into one empty string, which adds no
        // initial.
        String[] names = name.trim().split( "\\s+" );
        for( String s : names ) {
            if( !s.isEmpty() ) {
                builder.append( s.substring( 0, 1 ).toUpperCase() );
            }
        }
        holder.nameTextViewCircle.setText( builder.toString() );
        // Each of the three drawable kinds is recoloured in its own way. For any other background
        // kind, both the badge colour and the sent icon are left as they were.
        Drawable drawable = holder.nameTextViewCircle.getBackground();

        if ( drawable instanceof ShapeDrawable ) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;

            // Own message: the sent icon is shown with the user colour; otherwise the icon is
            // hidden and the other colour is used. equals with a null argument returns false, so a
            // missing sender email counts as someone else.
            if (currentLoginUserEmail.equals(messagingUserEmail) == true) {
                holder.messageSenderImage.setVisibility(View.VISIBLE);
                shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.general_user_message_icon_background));
            }
            else {
                holder.messageSenderImage.setVisibility(View.GONE);
                shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.general_fee_earner_message_icon_background));
            }

        } else if ( drawable instanceof GradientDrawable ) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            if (currentLoginUserEmail.equals(messagingUserEmail) == true) {
                holder.messageSenderImage.setVisibility(View.VISIBLE);
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.general_user_message_icon_background));
            }
            else {
                holder.messageSenderImage.setVisibility(View.GONE);
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.general_fee_earner_message_icon_background));
            }


        } else if ( drawable instanceof ColorDrawable ) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            if (currentLoginUserEmail.equals(messagingUserEmail) == true) {
                holder.messageSenderImage.setVisibility(View.VISIBLE);
                colorDrawable.setColor(ContextCompat.getColor(context, R.color.general_user_message_icon_background));
            }
            else {
                holder.messageSenderImage.setVisibility(View.GONE);
                colorDrawable.setColor(ContextCompat.getColor(context, R.color.general_fee_earner_message_icon_background));
            }
        }
    }

    /**
     * A date counts as yesterday when adding one day's milliseconds lands it on today. Example:
     * 23:00 yesterday plus 24 hours is 23:00 today, so the result is true. date must be non-null.
     */
    public static boolean isYesterday( Date date ) {
        return android.text.format.DateUtils.isToday(date.getTime() + android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Puts a small spinner in the flow layout at once, then fetches the attachment body
     * asynchronously. On success, the image is decoded and saved as a PNG in the cache directory,
     * and its path is recorded in the database. The spinner is then swapped for a clickable
     * 200x200 thumbnail. An error status, null body, undecodable image or network failure swaps it
     * for a 100x100 unavailable icon, and tapping that icon shows a toast.
     */
    private void downloadFile(MessageItemViewHolder holder, Attachment attachment) {
        SharedPreferences shared = context.getSharedPreferences( context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String loginToken = shared.getString("LOGIN_TOKEN", "DEFAULT!!!");
        ViewGroup.MarginLayoutParams marginLayoutParams;
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);

        // Context.getColor(int) needs API 23, so older versions use the Resources form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.badge_background_color_transparent),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(context.getColor(R.color.badge_background_color_transparent),
                    PorterDuff.Mode.MULTIPLY);
        }

        marginLayoutParams = new ViewGroup.MarginLayoutParams( 100, 100 );
        marginLayoutParams.setMargins( 20, 20, 20, 20 );
        // The spinner is later handed to ViewGroupUtils.replaceView together with the view that
        // shows the result.
        holder.imageFlowLayout.addView(progressBar, marginLayoutParams );

        IncaseApiClient
                .getAuthorizedInstance(loginToken, false)
                .getMessagingApi()
                .getAttachment(attachment.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if(response.isSuccessful() && response.body() != null) {
                            Bitmap bitMap = BitmapFactory.decodeStream(response.body().byteStream());
                            if (bitMap == null) {
                                // A null decode result is routed to onFailure, so every failure
                                // kind ends with the same placeholder.
                                onFailure(call, new IOException("Image could not be decoded"));
                                return;
                            }
                            // Only the last path segment of the filename is used, so the file
                            // stays inside the cache directory. The attachment id prefix keeps
                            // attachments with the same base name in separate files.
                            File file = new File(context.getCacheDir(), attachment.getId() + "_" + new File(attachment.getFilename()).getName());

                            // The file write and the database update run in order on one
                            // executor, so the path is saved only after the write ends.
                            AppDatabase db = AppDatabase.getDatabase(context);
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.execute(() -> {

                                try {
                                    // createNewFile returns false when the file already exists.
                                    // The write below still runs and overwrites it.
                                    if (file.createNewFile()) {
                                        Timber.d( "File successfully created" );
                                    } else {
                                        Timber.d( "Error while creating the file" );
                                    }
                                } catch( IOException ioException ) {
                                    Timber.e( ioException );
                                }

                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument 0 is ignored.
                                bitMap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                                byte[] bb = byteArrayOutputStream.toByteArray();
                                FileOutputStream fos;
                                try {
                                    fos = new FileOutputStream(file);
                                    fos.write(bb);
                                    fos.flush();
                                    fos.close();
                                } catch(Exception e) {
                                    Timber.e( e );
                                }
                            });
                            executorService.execute(() -> {

                                db.messageDao().updateFilePath(
                                        attachment.getId(),
                                        file.getAbsolutePath()
                                );
                            });
                            // Waits for both tasks, so the file and its database path are in place
                            // before the thumbnail below is made clickable.
                            executorService.shutdown();
                            try {
                                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                            } catch (InterruptedException e) {
                                // Catch but don't do anything.
                            }
                            ImageView imageView = new ImageView(context);
                            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(200, 200);
                            lp.setMargins(20, 20, 20, 20);

                            // The decoded bitmap is shown directly; the saved file is used only
                            // later by ViewImageActivity.
                            Glide.with(context).load(bitMap).into(imageView);

                            imageView.setOnClickListener(l -> {
                                Intent intent = new Intent(context, ViewImageActivity.class);
                                intent.putExtra("BitmapImage", file.getAbsolutePath());

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // Starting from the application context relies on the NEW_TASK
                                // flag added above.
                                context.getApplicationContext().startActivity(intent);
                            });
                            imageView.setLayoutParams(lp);
                            ViewGroupUtils.replaceView(progressBar, imageView);
                            // Asks the row to redraw and re-measure, since the 200 px thumbnail is
                            // larger than the 100 px spinner it replaced.
                            holder.messageLayout.invalidate();
                            holder.messageLayout.requestLayout();
                        }
                        else {
                            // Reached for an HTTP error status or a null body.
                            ImageView imageView = new ImageView(context);

                            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams( 100, 100 );
                            lp.setMargins( 20, 20, 20, 20 );

                            Glide.with(context)
                                    .load(context.getResources().getDrawable(R.drawable.unavailable))
                                    .into(imageView);

                            imageView.setLayoutParams(lp);
                            ViewGroupUtils.replaceView( progressBar, imageView );

                            imageView.setOnClickListener(l -> {
                                Toast.makeText(context, context.getResources().getString(R.string.problem_with_downloading_file), Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // Shows the same placeholder as the error branch above, but sets it
                        // directly instead of through Glide.
                        ImageView imageView = new ImageView(context);

                        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams( 100, 100 );
                        lp.setMargins( 20, 20, 20, 20 );

                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unavailable, null));

                        imageView.setLayoutParams(lp);
                        ViewGroupUtils.replaceView(progressBar, imageView);

                        imageView.setOnClickListener(l -> {
                            Toast.makeText(context, context.getResources().getString(R.string.problem_with_downloading_file), Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }

    /**
     * Footer rows show an empty title; position is not used.
     */
    private void initTitleOrFooter( ProcessHeaderFooterViewHolder holder, int position ) {
            holder.titleTextView.setText( "" );
    }

    @Override
    public void onViewAttachedToWindow( RecyclerView.ViewHolder viewHolder ) {
        // Every row is made visible when attached, whatever visibility its view had before.
        super.onViewAttachedToWindow( viewHolder );
        viewHolder.itemView.setVisibility(View.VISIBLE);
    }
}
