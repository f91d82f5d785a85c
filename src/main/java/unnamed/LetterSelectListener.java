package unnamed;

/**
 * Told which row of the letters grid was picked, so the letter in it can be opened.
 */
public interface LetterSelectListener {
    void openDocumentAt(int position);
}
