package app.evrinor.incase.sourceoffunds;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.R;
import app.evrinor.incase.networking.NetworkConfiguration;

/**
 * The source of funds check of a questionnaire, run on the provider's (Direct ID) pages in a web
 * view. The questionnaire id (extra QUESTIONNAIRE_ID) is the customer reference, so the backend
 * can match the provider's result to the questionnaire. When the provider sends the browser back
 * to the backend, the check is over: the screen finishes with 13, or with 15 when that address
 * carries an "error" parameter or a page fails to load. Back leaves with RESULT_CANCELED.
 */
public class SourceOfFunds extends AppCompatActivity {

    /**
     * The caller tells these apart from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER
     * (1), which they do not collide with.
     */
    public static final int RESULT_COMPLETED = 13;
    public static final int RESULT_ERROR = 15;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_of_funds);
        progressBar = findViewById(R.id.source_of_funds_progress);
        WebView webView = findViewById(R.id.source_of_funds_webview);

        // 0 when the extra is missing; the page then loads with customer reference 0.
        long questionnaireId = getIntent().getLongExtra("QUESTIONNAIRE_ID", 0);
        // Only the host is compared later, so any path or scheme on the backend host counts as
        // completion.
        String backendHost = Uri.parse(NetworkConfiguration.INCASE_API_BASEURL).getHost();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // True keeps the web view from loading the backend address; finishWith has already
                // ended the screen.
                return isCompletion(request.getUrl());
            }

            // This older signature is the one called below API 24.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return isCompletion(Uri.parse(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect the page makes itself does not always pass shouldOverrideUrlLoading.
                if (!isCompletion(Uri.parse(url))) {
                    // At the completion address finishWith has already run, so no spinner is
                    // shown.
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failing images or scripts inside a page do not end the check; only the page
                // itself does.
                if (request.isForMainFrame()) {
                    finishWith(RESULT_ERROR);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback reports only failures of the main page, so each call ends
                // the check.
                finishWith(RESULT_ERROR);
            }

            private boolean isCompletion(Uri uri) {
                // With no host in the base URL, no address ever counts as completion.
                // equalsIgnoreCase(null) is false.
                if (backendHost == null || !backendHost.equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                finishWith(uri.getQueryParameter("error") != null ? RESULT_ERROR : RESULT_COMPLETED);
                return true;
            }
        });
        // The id is appended as is, so DIRECT_ID_URL must end where the id belongs.
        webView.loadUrl(NetworkConfiguration.DIRECT_ID_URL + questionnaireId);
    }

    private void finishWith(int resultCode) {
        // The same completion can arrive from both shouldOverrideUrlLoading and onPageStarted, and
        // errors can follow. The first result wins.
        if (!isFinishing()) {
            setResult(resultCode);
            finish();
        }
    }
}
