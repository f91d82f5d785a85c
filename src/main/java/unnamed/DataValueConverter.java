package unnamed;

import com.belbemex.core.models.base.DataValue;

import java.util.List;

/**
 * Builds value trees from flat lists of data values, each placed by its dotted, indexed path.
 */
public final class DataValueConverter {

    private DataValueConverter() {
    }

    public static DataValueTree createEmpty() {
        return new DataValueTree();
    }

    /** A null list gives an empty tree. The tree holds copies: adding rewrites a value's path, and the list stays as given. */
    public static DataValueTree fromValues(List<DataValue> values) {
        DataValueTree tree = new DataValueTree();
        if (values != null) {
            for (DataValue value : values) {
                tree.add(value.createCopy());
            }
        }
        return tree;
    }
}
