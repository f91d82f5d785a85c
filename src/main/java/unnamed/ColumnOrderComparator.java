package unnamed;

import com.belbemex.core.models.components.letterscomponent.LettersColumn;

import java.util.Comparator;

/**
 * Orders letters columns by their configured Order, lowest first.
 */
public class ColumnOrderComparator implements Comparator<LettersColumn> {

    public int compare(LettersColumn a, LettersColumn b) {
        return Integer.compare(a.getOrder(), b.getOrder());
    }
}
