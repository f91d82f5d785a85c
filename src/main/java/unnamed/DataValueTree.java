/*
 * Stores DataValue entries in a tree keyed by dot-separated paths, where a segment like name[key]
 * picks one entry of an ordered per-name group and the last segment names a leaf value. Values
 * enter through add, which splits the path and lets insert descend, creating groups and nodes on
 * demand while trimming each value's path to its remaining suffix; flatten and toMap rebuild full
 * paths on the way out. findChildren resolves a path to a group that the list operations
 * (insertAt, removeIndex, removeRange, findIndexes, sortIndexes) then edit or read in place. merge
 * combines trees by sharing subtrees rather than copying them.
 */
package unnamed;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.DataValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Operator codes used by the match methods:
 * 0 - not equal, 1 - equal, 2 - greater, 3 - greater or equal, 4 - less, 5 - less or equal,
 * 6 - starts with, 7 - is any of, 1001 - is same day as.
 */
public class DataValueTree {

	/**
	 * Used to extract some info from segment like:
	 * adsf[3] or adsf[hello]
	 * group 1 - name: adsf
	 * group 2 - index specification: 3 or hello
	 */
	private final static Pattern INDEX_PATTERN = Pattern.compile("(.+?)\\[(.+?)]");

	/**
	 * Per child name, that name's entries ordered by IndexKey; a segment without brackets is
	 * stored under DEFAULT_KEY. Stays null until the first non-leaf insert.
	 */
	protected HashMap<String, TreeMap<IndexKey, DataValueTree>> children;

	/**
	 * Leaf values of this node, keyed by the value's path at insert time, which by then is only
	 * the final segment. Stays null until the first leaf insert.
	 */
	protected HashMap<String, DataValue> values;

	protected DataValueTree() {

	}

	/**
	 * Main worker method to insert data value into structure
	 */
	private void insert(DataValue value, String[] segs, int idx) {
		// At this depth the path is the remaining suffix, e.g. "a[2].b" at the root but "b" in the
		// child.
		String path = value.getPath();
		// Last segment: store here under the trimmed path, replacing any earlier value with the
		// same name.
		if (segs.length == idx + 1) {
			//this is a leaf node.
			if (values == null) {
				values = new HashMap<>();
			}
			values.put(path, value);
		} else {
			String segment = segs[idx];
			IndexKey key;
			String name;
			// "a[2]" splits into name "a" and key "2"; a plain segment goes under DEFAULT_KEY.
			Matcher matcher = INDEX_PATTERN.matcher(segment);
			if (matcher.matches()) {
				name = matcher.group(1);
				key = new IndexKey(matcher.group(2));
			} else {
				key = IndexKey.DEFAULT_KEY;
				name = segment;
			}
			if (children == null) {
				children = new HashMap<>();
			}
			TreeMap<IndexKey, DataValueTree> pgroup = children.get(name);
			if (pgroup == null) {
				pgroup = new TreeMap<>();
				children.put(name, pgroup);
			}
			DataValueTree group = pgroup.get(key);
			if (group == null) {
				group = new DataValueTree();
				pgroup.put(key, group);
			}
			// Drops this segment and its dot so the child sees only the rest, e.g. "a[2].b"
			// becomes "b". The DataValue itself is changed, so after add the caller's value holds
			// only its leaf name as path.
			value.setPath(path.substring(segment.length() + 1, path.length()));
			group.insert(value, segs, idx + 1);
		}
	}

	private static boolean matchBoolean(String value, int op, String val) {
		Boolean b1 = ValueParser.parseBoolean(value);
		Boolean b2 = ValueParser.parseBoolean(val);
		switch (op) {
			case 1:
				return Objects.equals(b1, b2);
			case 0:
				return !Objects.equals(b1, b2);
			default:
				LogUtil.error(DataValueTree.class, "unknown operator: " + op);
				return false;
		}
	}

	/**
	 * Dispatches on value type: 0 and 1 numeric, 2 boolean, 3 date, 4 string. A missing source
	 * matches only the not-equal operator, and any exception is logged and counts as no match.
	 */
	private static boolean matchValue(int valueType, String source, int op, String value, boolean matchCase) {
		if (source == null) {
			return op == 0;
		}
		try {
			switch (valueType) {
				case 0:
				case 1:
					// numbers
					return matchNumber(source, op, value);
				case 2:
					return matchBoolean(source, op, value);
				case 3:
					return matchDate(source, op, value);
				case 4:
					return matchString(source, op, value, matchCase);
				default:
					LogUtil.error(DataValueTree.class, "Unknown type found: " + valueType);
			}
			return false;
		} catch (Exception ex) {
			LogUtil.logException(DataValueTree.class, ex);
			return false;
		}
	}

	/**
	 * Compares dates as epoch milliseconds; equality compares their decimal strings, which agrees
	 * with comparing the longs. If parsing yields null, getTime throws and matchValue turns that
	 * into false.
	 */
	private static boolean matchDate(String value, int op, String val) {
		Date d1 = DateUtils.parseDate(value);
		long v1 = d1.getTime();
		if (op == 7) {
			boolean hasAny = false;
			// Operator 7 splits the list on commas with optional spaces around them, e.g. "a ,
			// b,c" gives a, b and c.
			for (String val_item : val.split(" *, *")) {
				val_item = DateUtils.parseDate(val_item).getTime() + "";
				if (Objects.equals(v1 + "", val_item)) {
					hasAny = true;
					break;
				}
			}
			return hasAny;
		}
		Date d2 = DateUtils.parseDate(val);
		long v2 = d2.getTime();
		switch (op) {
			case 0:
				return !Objects.equals(v1 + "", v2 + "");
			case 1:
				return Objects.equals(v1 + "", v2 + "");
			case 2:
				return v1 > v2;
			case 3:
				return v1 >= v2;
			case 4:
				return v1 < v2;
			case 5:
				return v1 <= v2;
			// Same year, month and day in the default time zone, ignoring time of day.
			case 1001:
				return isSameDay(d2, d1);
			default:
				LogUtil.error(DataValueTree.class, "unknown operator: " + op);
				return false;
		}
	}

	/**
	 * Both sides parse to Double; equality uses Double.equals, while the ordering cases unbox, so
	 * a null parse result throws there and matchValue catches it.
	 */
	private static boolean matchNumber(String value, int op, String val) {
		boolean result;
		Double num1 = ValueParser.parseDoubleOrNull(value);
		if (op == 7) {
			boolean matched = false;
			for (String subval : val.split(" *, *")) {
				if (Objects.equals(num1, ValueParser.parseDoubleOrNull(subval))) {
					matched = true;
					break;
				}
			}
			return matched;
		} else {
			Double num2 = ValueParser.parseDoubleOrNull(val);
			switch (op) {
				case 1:
					return Objects.equals(num1, num2);
				case 0:
					return !Objects.equals(num1, num2);
				case 4:
					return num1 < num2;
				case 5:
					return num1 <= num2;
				case 3:
					return num1 >= num2;
				case 2:
					return num1 > num2;
				default:
					LogUtil.error(DataValueTree.class, "unknown operator: " + op);
					result = false;
					break;
			}
		}
		return result;
	}

	private static boolean isSameDay(Date dt1, Date dt2) {
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(dt1);
		cal2.setTime(dt2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Without matchCase both sides are lowercased first, so "Abc" with operator 6 and "ab"
	 * matches. Only operators 0, 1, 6 and 7 are handled; the rest log and return false.
	 */
	private static boolean matchString(String value, int op, String val, boolean matchCase) {
		if (!matchCase) {
			value = value.toLowerCase();
			val = val.toLowerCase();
		}
		boolean r;
		switch (op) {
			case 1:
				return Objects.equals(value, val);
			case 0:
				return !Objects.equals(value, val);
			case 7: {
				boolean r2 = false;
				for (String v : val.split(" *, *")) {
					if (Objects.equals(value, v)) {
						r2 = true;
						break;
					}
				}
				r = r2;
				break;
			}
			case 6:
				r = value.startsWith(val);
				break;
			default:
				LogUtil.error(DataValueTree.class, "unknown operator: " + op);
				r = false;
				break;
		}
		return r;
	}

	/**
	 * Orders rows by the value each row's own leaf map holds under key, parsed by sort type:
	 * boolean, string, number or date. A row lacking the map or the entry sorts before one that
	 * has it, an unrecognised sort type leaves rows equal, and asc false negates the result for
	 * descending order.
	 */
	private Comparator<DataValueTree> newRowComparator(final String key, final String sort, final boolean asc) {
		return new Comparator<DataValueTree>() {
			@Override
			public int compare(DataValueTree left, DataValueTree rigth) {
				int result = 0;
				HashMap<String, DataValue> lvs = left.getValues();
				HashMap<String, DataValue> rvs = rigth.getValues();
				if (lvs != null && rvs != null) {
					DataValue lv = lvs.get(key);
					DataValue rv = rvs.get(key);
					if (lv != null && rv != null) {
						String lvalue = lv.getValue();
						String rvalue = rv.getValue();
						try {
							switch (sort) {
								case "boolean":
									Boolean lb = ValueParser.parseBooleanOrNull(lvalue);
									Boolean rb = ValueParser.parseBooleanOrNull(rvalue);
									result = lb.compareTo(rb);
									break;

								case "string":
									result = lvalue.compareTo(rvalue);
									break;

								case "number":
									result = Double.compare(Double.parseDouble(lvalue), Double.parseDouble(rvalue));
									break;

								case "date":
									Date ldt = DateUtils.parseDate(lvalue);
									Date rdt = DateUtils.parseDate(rvalue);
									if (ldt != null && rdt != null) {
										result = ldt.compareTo(rdt);
									} else if (ldt == null && rdt != null) {
										result = -1;
									} else if (ldt != null) {
										result = 1;
									} else {
										result = 0;
									}
									break;
							}
						} catch (Throwable ex) {
							LogUtil.errorWithThrowable(this, "sort error, use string compare instead", ex);
							// If parsing throws, e.g. "abc" under number, the pair falls back to
							// plain string order with null values first.
							result = lvalue == null ? (rvalue == null ? 0 : -1) : (rvalue == null ? 1 : lvalue.compareTo(rvalue));
						}
					} else if (lv == null && rv != null) {
						result = -1;
					} else if (lv != null) {
						result = 1;
					} else {
						result = 0;
					}
				} else if (lvs == null && rvs != null) {
					result = -1;
				} else if (lvs != null) {
					result = 1;
				} else {
					result = 0;
				}

				return asc ? result : -result;
			}
		};
	}

	/**
	 * Adapts the row comparator to IndexKeys by looking each key's row up in idxMap.
	 */
	private Comparator<IndexKey> newKeyComparator(final TreeMap<IndexKey, DataValueTree> idxMap, final String key, final String sort, final boolean asc) {
		return new Comparator<IndexKey>() {
			Comparator<DataValueTree> rowComparator = newRowComparator(key, sort, asc);

			@Override
			public int compare(IndexKey lIndex, IndexKey rIndex) {
				DataValueTree lrow = idxMap.get(lIndex);
				DataValueTree rrow = idxMap.get(rIndex);
				return rowComparator.compare(lrow, rrow);
			}
		};
	}

	/**
	 * Delete range of indexes 'from [idx] where 'from <= to' to 'to [idx] inclusive.
	 *
	 * @return true if remove operation was performed (one or more elements deleted from path), otherwise false
	 */
	public boolean removeRange(String path, int from, int to, boolean keepEmpty) {
		// Keys in [from, to] are removed through a view of the map, so clearing the view deletes
		// those entries. Later indexes are not shifted, e.g. removing 1..2 from 0..4 leaves 0, 3,
		// 4.
		TreeMap<IndexKey, DataValueTree> idxMap = findChildren(path);
		if (idxMap != null && from <= to && from >= 0) {
			NavigableSet<IndexKey> sub = idxMap.navigableKeySet().subSet(new IndexKey(from), true, new IndexKey(to), true);
			boolean res = !sub.isEmpty();
			sub.clear();
			return res;
		}
		return false;
	}

	public void add(DataValue v) {
		String path = v.getPath();
		// Splits on literal dots; insert rewrites v's path as it descends.
		insert(v, path.split("\\."), 0);
	}

	public DataValueTree removeIndex(String path, int idx) {
		TreeMap<IndexKey, DataValueTree> pgroup = findChildren(path);
		if (pgroup != null) {
			IndexKey key = new IndexKey(idx);
			// Removes the entry, then renumbers every later key down by one: removing 1 from
			// 0,1,2,3 puts old 2 and 3 at 1 and 2. Entries are staged in a separate map because
			// re-keying while iterating the tail view would disturb it. Non-numeric keys get an
			// underscore prefix instead of a lower number.
			DataValueTree removed = pgroup.remove(key);
			Iterator<Entry<IndexKey, DataValueTree>> iterator = pgroup.tailMap(key, false).entrySet().iterator();
			HashMap<IndexKey, DataValueTree> map = new HashMap<>();
			while (iterator.hasNext()) {
				Entry<IndexKey, DataValueTree> entry = iterator.next();
				map.put(entry.getKey().previous(), entry.getValue());
				iterator.remove();
			}
			pgroup.putAll(map);
			return removed;
		} else {
			return null;
		}
	}

	/**
	 * Returns children groups.
	 */
	public TreeMap<IndexKey, DataValueTree> findChildren(String path) {
		String[] segs = path.split("\\.");
		return findNode(path, segs, 0);
	}

	/**
	 * Recursive walk where ff is the remaining path text and idx the current segment. Intermediate
	 * segments are parsed as name[key] and descended; the last is looked up as a plain name and
	 * its whole group returned, so the path must end at a list name, not an element. Any missing
	 * step gives null.
	 */
	protected TreeMap<IndexKey, DataValueTree> findNode(String ff, String[] segs, int idx) {
		boolean terminal = segs.length == idx + 1;
		if (terminal) {
			String item = segs[idx];
			if (children != null) {
				TreeMap<IndexKey, DataValueTree> n = children.get(item);
				if (n != null) {
					return n;
				}
			}
		} else {
			IndexKey key;
			String name;
			String item = segs[idx];
			Matcher matcher = INDEX_PATTERN.matcher(item);
			if (matcher.matches()) {
				name = matcher.group(1);
				key = new IndexKey(matcher.group(2));
			} else {
				key = IndexKey.DEFAULT_KEY;
				name = item;
			}
			if (children != null) {
				TreeMap<IndexKey, DataValueTree> pn = children.get(name);
				if (pn != null) {
					DataValueTree n = pn.get(key);
					if (n != null) {
						int nidx = idx + 1;
						// Strips the consumed segment and its dot, matching the trimming done in
						// insert.
						String sub = ff.substring(item.length() + 1, ff.length());
						return n.findNode(sub, segs, nidx);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Next append index: 0 for a missing or empty list, otherwise the last key's index plus one,
	 * e.g. keys 0,1,2 give 3. When an unbracketed entry is present the last key's index is
	 * returned without adding one.
	 */
	int lastIndex(String path) {
		TreeMap<IndexKey, DataValueTree> pgroup = findChildren(PathUtil.normalizePath(path));
		if (pgroup == null || pgroup.isEmpty()) {
			return 0;
		} else {
			if (pgroup.get(IndexKey.DEFAULT_KEY) != null) {
				return pgroup.lastKey().index;
			}
			return pgroup.lastKey().index + 1;
		}
	}

	/**
	 * Find single value on given path.
	 *
	 * @param path to value.
	 */
	public DataValue getValue(String path) {
		// Flattens the whole tree on every call, so cost grows with tree size; the normalised path
		// must match a flattened path exactly, original indexes included.
		String normalizedPath = PathUtil.normalizePath(path);
		return toMap().get(normalizedPath);
	}

	public HashMap<String, DataValue> toMap() {
		// Keys are full paths with the original, unremapped indexes.
		List<DataValue> vals = flatten(false);
		HashMap<String, DataValue> map = new HashMap<>(vals.size());
		for (DataValue v : vals) {
			map.put(v.getPath(), v);
		}
		return map;
	}

	/**
	 * Returns list containing all direct and nested values in this sub-root.
	 *
	 * @param remapIdx - if true, then all indexes on array elements are re-mapped to be numeric sequence 0..n *inside this node*
	 */
	public List<DataValue> flatten(boolean remapIdx) {
		// Values with null content are skipped; copies are returned so callers can rewrite paths
		// without touching the tree.
		List<DataValue> vals = new ArrayList<>();
		if (values != null) {
			for (DataValue value : values.values()) {
				if (value.getValue() == null) {
					continue;
				}
				vals.add(value.createCopy());
			}
		}
		if (children != null) {
			for (Entry<String, TreeMap<IndexKey, DataValueTree>> l : children.entrySet()) {
				String group = l.getKey();
				Set<Entry<IndexKey, DataValueTree>> pn = l.getValue().entrySet();
				// Sequential number used when remapping, advanced only after a subtree produced
				// values, so empty subtrees take no number: keys 0, 3, 7 with 3 empty come out as
				// [0] and [1].
				int idx = 0;
				for (Entry<IndexKey, DataValueTree> n : pn) {
					IndexKey index = n.getKey();
					DataValueTree t = n.getValue();
					String gg;
					// Unbracketed entries get the bare name and a dot, no index.
					if (index.isDefault()) {
						gg = group + ".";
					} else if (remapIdx) {
						gg = group + "[" + idx + "].";
					} else {
						gg = group + "[" + index.toString() + "].";
					}
					List<DataValue> inner = t.flatten(remapIdx);
					if (remapIdx && !inner.isEmpty()) {
						idx++;
					}
					for (DataValue v : inner) {
						DataValue copy = v.createCopy();
						// Prefixing rebuilds the full path from the leaf name that insert left in
						// each value.
						copy.setPath(gg + copy.getPath());
						vals.add(copy);
					}
				}
			}
		}
		return vals;
	}

	/**
	 * Search method to find indexes where there is element with key having the value.
	 */
	public List<Integer> findIndexes(String listPath, int valueType, String key, int operator, String value, boolean matchCase) {
		// Returns null when the list does not exist. Each entry is tested in key order against the
		// value its own leaf map holds under key; entries with no leaf map are skipped, even for
		// operator 0.
		String path = PathUtil.normalizePath(listPath);
		TreeMap<IndexKey, DataValueTree> pn = findChildren(path);
		if (pn == null) {
			return null;
		}
		List<Integer> res = new ArrayList<>();
		for (IndexKey index : pn.keySet()) {
			DataValueTree n = pn.get(index);
			HashMap<String, DataValue> values = n.values;
			if (values != null) {
				DataValue v = values.get(key);
				String source = v == null ? null : v.getValue();
				// value holds alternatives separated by "||"; an index is added once per matching
				// alternative, so "a||a" can add it twice. Non-numeric keys add -1 and "*" adds 0.
				for (String subvalue : value.split("\\|\\|")) {
					if (matchValue(valueType, source, operator, subvalue, matchCase)) {
						res.add(index.index);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the live map, possibly null; edits to it change this tree.
	 */
	public HashMap<String, TreeMap<IndexKey, DataValueTree>> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		if (children != null && values != null) {
			return values + "; " + children;
		} else if (children != null) {
			return children.toString();
		} else if (values != null) {
			StringBuilder vals = new StringBuilder();
			vals.append("{");
			Iterator<Entry<String, DataValue>> vs = values.entrySet().iterator();
			while (vs.hasNext()) {
				Entry<String, DataValue> v = vs.next();
				// Prints each DataValue without its map key.
				vals.append(v.getValue().toString());
				if (vs.hasNext()) {
					vals.append(", ");
				}
			}
			vals.append("}");
			return vals.toString();
		}
		return "";
	}

	public HashMap<String, DataValue> getValues() {
		return values;
	}

	/**
	 * Returns the names of the children in this tree.
	 *
	 * @return set of children names
	 */
	public Set<String> getKeys() {
		// The live key set when children exist, otherwise a new empty set.
		if (children != null) {
			return children.keySet();
		}
		return new HashSet<>();
	}

	/**
	 * Sorts a list's entries by comma-separated keys, each paired by position with a
	 * comma-separated sort type and order, and maps new positions to original indexes; returns
	 * null when the list is missing.
	 */
	public HashMap<Integer, Integer> sortIndexes(String listPath, String keys, String sorts, String order) {
		String path = PathUtil.normalizePath(listPath);
		TreeMap<IndexKey, DataValueTree> idxMap = findChildren(path);
		if (idxMap == null) {
			return null;
		}
		String skeys[] = keys.split(",");
		String sdorts[] = sorts.split(",");
		String sorder[] = order.split(",");
		ArrayList<IndexKey> keyList = new ArrayList<>(idxMap.keySet());
		// Sorts by the last key first; Collections.sort is stable, so earlier keys take priority
		// and later keys break ties, e.g. "age,name" orders by age, then by name.
		for (int i = skeys.length - 1; i > -1; i--) {
			String key = skeys[i];
			// A missing sort type for a key falls back to string order.
			String sort = "string";
			if (i < sdorts.length) {
				//protections from broken params input
				sort = sdorts[i];
			}
			boolean asc = false;
			// sort descending unless ascending order is given
			if (i < sorder.length && "asc".equalsIgnoreCase(sorder[i])) {
				asc = true;
			}
			Comparator<IndexKey> comparator = newKeyComparator(idxMap, key, sort, asc);
			Collections.sort(keyList, comparator);
		}
		// New position to original index, e.g. if original entry 2 sorts first, 0 maps to 2.
		HashMap<Integer, Integer> originalMap = new HashMap<>();
		int size = keyList.size();
		for (int j = 0; j < size; j++) {
			IndexKey indexKey = keyList.get(j);
			originalMap.put(j, indexKey.index);
		}
		return originalMap;
	}

	/**
	 * Insert point.
	 * Path should always point to list, not to element inside list.
	 *
	 * @param listPath to list of items to which insert should occur
	 */
	public void insertAt(String listPath, int idx) {
		// listPath is used as given, without normalising.
		TreeMap<IndexKey, DataValueTree> tm = findChildren(listPath);
		if (tm != null) {
			IndexKey key = new IndexKey(idx);
			// Every entry at or after idx moves up one, staged in a map as in removeIndex, then an
			// empty node fills idx: inserting at 1 into 0,1,2 leaves old 1 at 2 and old 2 at 3.
			Iterator<Entry<IndexKey, DataValueTree>> iterator = tm.tailMap(key, true).entrySet().iterator();
			HashMap<IndexKey, DataValueTree> map = new HashMap<>();
			while (iterator.hasNext()) {
				Entry<IndexKey, DataValueTree> entry = iterator.next();
				map.put(entry.getKey().next(), entry.getValue());
				iterator.remove();
			}
			tm.put(key, new DataValueTree());
			tm.putAll(map);
		} else {
			// No group yet: adding a throwaway value at listPath[0].test creates the group,
			// removing its entry leaves the group empty, and the retry then finds it.
			DataValue v = new DataValue();
			v.setPath(listPath + "[0].test");
			v.setValue("");
			add(v);
			removeIndex(listPath, 0);
			insertAt(listPath, 0);
		}
	}

	/**
	 * Query method to determine that something exists on given path.
	 */
	boolean exists(String path) {
		// True when the path resolves to a child group, even an empty one.
		return findChildren(PathUtil.normalizePath(path)) != null;
	}

	/**
	 * Merge source into this node.
	 * Sub-trees are referenced in case there is no conflict.
	 */
	public void merge(DataValueTree source) {
		if (source == null) {
			return;
		}
		if (source.children != null) {
			if (children == null) {
				// Copies only the outer map; the per-name groups and their subtrees stay shared
				// with source, so later edits through either tree reach both.
				children = new HashMap<>(source.children);
			} else {
				for (Entry<String, TreeMap<IndexKey, DataValueTree>> certId : source.children.entrySet()) {
					String keySource = certId.getKey();
					TreeMap<IndexKey, DataValueTree> srcTree = certId.getValue();
					TreeMap<IndexKey, DataValueTree> trgTree = children.get(keySource);
					if (trgTree == null) {
						// A new group map, but the subtrees inside it are still shared with
						// source.
						TreeMap<IndexKey, DataValueTree> copy = new TreeMap<>(srcTree);
						children.put(keySource, copy);
					} else {
						for (Entry<IndexKey, DataValueTree> trgSubtree : srcTree.entrySet()) {
							IndexKey key = trgSubtree.getKey();
							DataValueTree src = trgSubtree.getValue();
							DataValueTree trg = trgTree.get(key);
							if (trg == null) {
								// No clash: the source subtree is adopted as is; on a clash the
								// two are merged recursively.
								trgTree.put(key, src);
							} else {
								trg.merge(src);
							}
						}
					}
				}
			}
		}
		if (source.values != null) {
			if (values == null) {
				values = new HashMap<>(source.values);
			} else {
				// Same-named leaf values from source replace this tree's.
				values.putAll(source.values);
			}
		}
	}

	/**
	 * Class wrapping index over path fragment.
	 * It recognize indexes in form:
	 * * alpha value
	 * * number
	 * Keys are kept inside index in 'key' string; numeric keys are also kept as numbers.
	 */
	public static class IndexKey implements Comparable<IndexKey> {
		/**
		 * Marker for unbracketed segments, built with index -2. isDefault tests identity, while
		 * equals compares key text, so any key "-2" equals this one in maps.
		 */
		static final IndexKey DEFAULT_KEY = new IndexKey();

		public final int index;
		/**
		 * Cached hash of key, consistent with equals.
		 */
		final int hash;
		final String key;

		private IndexKey() {
			//Magic number to be able to determine default key.
			this(-2);
		}

		private IndexKey(int idx) {
			index = idx;
			hash = ("" + idx).hashCode();
			key = "" + idx;
		}

		/**
		 * "*" gives index 0, numeric text parses, anything else gives -1. key keeps the text, so
		 * "03" has index 3 but is not equal to "3".
		 */
		private IndexKey(String key) {
			this.key = key;
			hash = key.hashCode();
			int idx;
			if (key.equals("*")) {
				idx = 0;
			} else {
				try {
					idx = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					idx = -1;
				}
			}
			index = idx;
		}

		/**
		 * Numeric keys shift by one; keys with a negative index get an underscore prefix instead,
		 * e.g. "x" becomes "_x", so re-keyed entries stay distinct.
		 */
		private IndexKey previous() {
			if (index < 0) {
				return new IndexKey("_" + key);
			} else {
				return new IndexKey(index - 1);
			}
		}

		private IndexKey next() {
			if (index < 0) {
				return new IndexKey(key + "_");
			} else {
				return new IndexKey(index + 1);
			}
		}

		@Override
		public int compareTo(IndexKey o) {
			// Two positive indexes compare numerically, so "2" precedes "10"; otherwise keys
			// compare as strings, as for "0" against "10" or any alphabetic key.
			if (index > 0 && o.index > 0) {
				return index - o.index;
			}
			return key.compareTo(o.key);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof IndexKey && key.equals(((IndexKey) o).key);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		public boolean isDefault() {
			return this == DEFAULT_KEY;
		}

		@Override
		public String toString() {
			return key;
		}
	}
}
