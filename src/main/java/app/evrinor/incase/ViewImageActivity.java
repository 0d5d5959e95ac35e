/*
 * Shows an image file whose path arrives in the "BitmapImage" extra, loaded with Glide, and offers
 * back and share buttons. Sharing turns the path into a content URI under the authority made of
 * the package name plus ".app.evrinor.incase". It grants the receiving app read access to that
 * URI.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.io.File;

import timber.log.Timber;

/**
 * Shows one stored image full screen. The extra "BitmapImage" holds the image's file path; the
 * share button hands the file to other apps through the app's FileProvider.
 */
public class ViewImageActivity extends AppCompatActivity {

    @BindView(com.chaos.view.R.id.image)
    ImageView image;
    @BindView(R.id.share_button)
    ImageView shareButton;
    @BindView(R.id.image_back_button)
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        // Binding has to follow setContentView, because the fields are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);

        String filePath = getIntent().getStringExtra("BitmapImage");
        // Without a path nothing is loaded and the image stays empty, and the share button does
        // nothing.
        if (filePath != null) {
            Glide.with(this).load(new File(filePath)).into(image);
        }

        backButton.setOnClickListener(v -> finish());
        shareButton.setOnClickListener(v -> {
            if (filePath == null) {
                return;
            }
            try {
                // The authority must equal the one the provider declares, or no URI can be built.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".app.evrinor.incase", new File(filePath));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this flag the chosen app could not open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser asks for the target app on each share instead of using a default.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image_title)));
            } catch (IllegalArgumentException e) {
                // The file lies outside the paths the FileProvider serves.
                Timber.e(e);
            }
        });
    }
}
