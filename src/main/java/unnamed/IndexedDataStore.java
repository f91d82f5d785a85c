/*
 * Pairs the inherited dataStore tree with the inherited valueIndexes map, a sorted set of used
 * indices per name. This lets names like "items[2]" be checked and keeps later indices contiguous
 * after a removal; toString prefixes the parent's text.
 */
package unnamed;

import com.belbemex.core.models.base.DataValue;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class IndexedDataStore extends FilterDataSource {

   private final String prefix;

   public IndexedDataStore(final String prefix) {
      this.prefix = prefix;
   }

   @Override
   public DataValueTree getDataStore() {
      return dataStore;
   }

   public void addIndex(final String name, final int index) {
      // The index goes into both the tree and the per-name set; adding the same one twice leaves
      // the set unchanged.
      dataStore.insertAt(name, index);
      TreeSet<Integer> indexes = valueIndexes.get(name);
      if (indexes == null) {
         indexes = new TreeSet<>();
         valueIndexes.put(name, indexes);
      }
      indexes.add(index);
   }

   public boolean hasIndex(final String index) {
      // Parses "name[n]": "items[2]" gives name "items" and 2. An empty string throws, a
      // non-numeric n throws NumberFormatException, and braceOpen must exceed 1, so "a[0]" returns
      // false.
      final int length = index.length() - 1;
      if (index.charAt(length) == ']') {
         final int braceOpen = index.lastIndexOf('[');
         if (braceOpen > 1) {
            final String name = index.substring(0, braceOpen);
            final TreeSet<Integer> valueIndex = valueIndexes.get(name);
            if (valueIndex == null) {
               return false;
            }
            final String subName = index.substring(braceOpen + 1, length);
            final int integer = Integer.parseInt(subName);
            return valueIndex.contains(integer);
         }
      }
      return false;
   }

   public void setValues(final List<DataValue> values) {
      dataStore.merge(DataValueConverter.fromValues(values));
   }

   public void setValue(final DataValue value) {
      dataStore.add(value);
   }

   public void removeIndex(final String name, final int index) {
      //Remove value from datastore
      dataStore.removeIndex(name, index);

      //Reorder current references
      final TreeSet<Integer> indexes = valueIndexes.get(name);
      // Indices above the removed one shift down by one, so {0, 2, 3, 5} minus 2 gives {0, 2, 4}.
      // The set is rebuilt even if the index was absent.
      if (indexes != null) {
         final TreeSet<Integer> newIndexes = new TreeSet<>();
         final SortedSet<Integer> head = indexes.headSet(index);
         final SortedSet<Integer> tail = indexes.tailSet(index + 1);

         newIndexes.addAll(head);
         for (final Integer i : tail) {
            newIndexes.add(i - 1);
         }
         valueIndexes.put(name, newIndexes);
      }
   }

   @Override
   public String toString() {
      return prefix + super.toString();
   }
}
