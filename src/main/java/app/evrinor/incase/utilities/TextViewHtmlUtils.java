/*
 * Helpers for text widgets. setTextViewHTML parses HTML into styled text. It replaces each URL
 * span with a ClickableSpan that opens the link through an ACTION_VIEW intent on the given
 * Context, then installs LinkMovementMethod so that taps reach those spans. setEditTextMaxLength
 * caps input length and forces single-line entry.
 */
package app.evrinor.incase.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewHtmlUtils {

    /**
     * Sets the text of a TextView by converting HTML tags into formatting, applies clickable links
     */
    public static void setTextViewHTML(TextView text, String html, Context context)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every link span across the whole text before any of them is replaced.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for(final URLSpan span : urls)
        {
            makeLinkClickable(strBuilder, span, context);
        }
        text.setText(strBuilder);
        // Without a movement method the TextView does not pass touches to the clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final Context context)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        // Start, end and flags are read before the old span is removed, so the replacement covers
        // exactly the same range with the same span behavior.
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                context.startActivity(intent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public static void setEditTextMaxLength(EditText editText, int length) {
        // setFilters replaces any filters already on the field instead of adding to them.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        editText.setSingleLine();
    }
}
