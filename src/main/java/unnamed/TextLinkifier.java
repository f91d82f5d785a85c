package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds web links in text and turns them into spans that report clicks to a UrlClickListener.
 * One shared instance; hasLinks tells whether the last findLinks found any.
 */
public class TextLinkifier {

    public interface UrlClickListener {
        void onUrlClicked(String url);
    }

    private static final TextLinkifier instance = new TextLinkifier();

    private boolean hasLinks;

    public static TextLinkifier getInstance() {
        return instance;
    }

    public boolean hasLinks() {
        return hasLinks;
    }

    /**
     * @return the links in text in order, or null when there are none (or no text)
     */
    public ArrayList<LinkSpan> findLinks(CharSequence text) {
        ArrayList<LinkSpan> links = null;
        if (text != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                if (links == null) {
                    links = new ArrayList<>();
                }
                links.add(new LinkSpan(matcher.start(), matcher.end(), matcher.group()));
            }
        }
        hasLinks = links != null;
        return links;
    }

    /**
     * The text with each link made clickable; a click hands the link's url to listener. The
     * spans draw in view's link colour.
     */
    public CharSequence applyLinks(ArrayList<LinkSpan> links, CharSequence text, TextView view, final UrlClickListener listener) {
        SpannableString result = new SpannableString(text);
        for (final LinkSpan link : links) {
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onUrlClicked(link.url);
                    }
                }
            }, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * A field edited in place (keepEditing) keeps its caret movement, so taps edit rather than
     * open links; otherwise taps on links open them.
     */
    public static void setLinkMovement(TextView view, boolean keepEditing) {
        linkify(view, !keepEditing);
    }

    /**
     * Switches view between opening links on tap (enabled) and plain text editing.
     */
    public static void linkify(TextView view, boolean enabled) {
        view.setLinksClickable(enabled);
        view.setMovementMethod(enabled ? LinkMovementMethod.getInstance() : ArrowKeyMovementMethod.getInstance());
    }
}
