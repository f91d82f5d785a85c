package unnamed;

/**
 * One link found in a text: the url and the range [start, end) it covers.
 */
public class LinkSpan {
    public final int start;
    public final int end;
    public final String url;

    public LinkSpan(int start, int end, String url) {
        this.start = start;
        this.end = end;
        this.url = url;
    }
}
