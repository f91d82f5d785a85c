/*
 * Stores short text entries per tag in a local SQLite database through ORMLite and offers them as
 * drop-down suggestions in an auto-complete field. InsertTagsTask writes values through the shared
 * helper on a worker thread. QueryTask loads a cursor of every row for a tag, then on the UI
 * thread wraps it in a SimpleCursorAdapter that replaces the field's adapter. Both tasks run an
 * optional callback on the UI thread when done, so a caller can save and then fetch in sequence.
 */
package com.belbemex.core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DbAutoCompleteEditText extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {
	@DatabaseTable(tableName = "AutoCompleteTagTable")
	@Keep
	public static class AutoCompleteTagTable {

		/**
		 * ORMLite builds rows from query results through this no-argument constructor.
		 */
		public AutoCompleteTagTable() {

		}

		AutoCompleteTagTable(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}

		public AutoCompleteTagTable(String tag) {
			this.tag = tag;
		}

		/**
		 * The column is named _id because CursorAdapter needs a column of that name in the cursor
		 * it shows.
		 */
		@DatabaseField(generatedId = true)
		public int _id;

		@DatabaseField(columnName = "tag", canBeNull = false)
		public String tag;

		@DatabaseField(columnName = "text", canBeNull = false)
		public String text;
	}

	private static class AutoCompleteDbHelper extends OrmLiteSqliteOpenHelper {
		/**
		 * Held weakly so the helper can be collected once nothing else references it; getInstance
		 * then builds a fresh one.
		 */
		private static WeakReference<AutoCompleteDbHelper> instance;

		private AutoCompleteDbHelper(Context context) {
			super(context.getApplicationContext(), "autocomplete.db", null, 1);
		}

		/**
		 * Returns the cached helper while it is still reachable and open, otherwise creates one on
		 * the application context and caches it. Synchronized so views created at the same time
		 * share one helper.
		 */
		public static synchronized AutoCompleteDbHelper getInstance(Context context) {
			AutoCompleteDbHelper ret = null;
			if (instance != null)
				ret = instance.get();
			if (ret == null || !ret.isOpen()) {
				ret = new AutoCompleteDbHelper(context.getApplicationContext());
				instance = new WeakReference<>(ret);
			}
			return ret;
		}

		/**
		 * Skips null, empty and whitespace-only values, and any value whose exact tag and text
		 * pair is already stored. The check and the insert use the untrimmed value, so "tea" and "
		 * tea" become two rows.
		 */
		private void insertTagIfMissing(String tag, Dao<AutoCompleteTagTable, Integer> dao, String value) throws SQLException {
			if (value != null && value.trim().length() > 0) {
				if (dao.queryBuilder().where()
						.eq("tag", tag)
						.and()
						.eq("text", value).queryForFirst() == null) {
					dao.create(new AutoCompleteTagTable(tag, value));
				}
			}
		}

		/**
		 * Returns the raw Android cursor under ORMLite's iterator without closing it, so the
		 * adapter can keep reading rows; whoever takes it must close it.
		 */
		Cursor queryCursor(String tag) throws SQLException {
			return (Cursor) ((AndroidDatabaseResults) getTagDao().queryBuilder()
					.where().eq("tag", tag).iterator().getRawResults()).getRawCursor();
		}

		Dao<AutoCompleteTagTable, Integer> getTagDao() {
			try {
				return getDao(AutoCompleteTagTable.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			try {
				TableUtils.createTable(connectionSource, AutoCompleteTagTable.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int i, int i1) {
			try {
				TableUtils.dropTable(connectionSource, AutoCompleteTagTable.class, true);
				onCreate(database, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A single value is checked and inserted directly, two or more run inside one
		 * callBatchTasks call, and an empty array writes nothing.
		 */
		void insertTags(final String tag, final String[] names) throws Exception {
			final Dao dao = getTagDao();
			if (names.length == 1) {
				insertTagIfMissing(tag, dao, names[0]);
			} else if (names.length > 1) {
				dao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws SQLException {
						for (String name : names) {
							insertTagIfMissing(tag, dao, name);
						}
						return null;
					}
				});
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class QueryTask extends AsyncTask<Void, Void, Cursor> {

		private final String tag;
		private final Runnable callback;

		QueryTask(String tag, Runnable callback) {
			this.tag = tag;
			this.callback = callback;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			try {
				return dbHelper.queryCursor(tag);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Cursor result) {
			super.onPostExecute(result);
			if (result != null) {
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(DbAutoCompleteEditText.this.getContext(),
						android.R.layout.simple_list_item_1,
						result,
						new String[] {"text"},
						new int[] {android.R.id.text1}, 0);
				// Each filter pass hands back the loaded cursor unchanged, whatever text has been
				// typed.
				adapter.setFilterQueryProvider(new FilterQueryProvider() {

					@Override
					public Cursor runQuery(CharSequence constraint) {
						return result;
					}
				});
				adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

					@Override
					public CharSequence convertToString(Cursor cursor) {
						return cursor.getString(cursor.getColumnIndex("text"));
					}
				});
				// The old cursor is closed only after the new adapter is set, and only when it is
				// a different object from the new cursor.
				ListAdapter oldAdapter = DbAutoCompleteEditText.this.getAdapter();
				DbAutoCompleteEditText.this.setAdapter(adapter);
				if (oldAdapter instanceof SimpleCursorAdapter) {
					Cursor oldCursor = ((SimpleCursorAdapter) oldAdapter).getCursor();
					if (oldCursor != null && oldCursor != result)
						oldCursor.close();
				}
			}
			// Runs even when the query failed and the adapter was left as it was.
			if (callback != null)
				callback.run();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class InsertTagsTask extends AsyncTask<String, Void, Void> {
		private final String tag;
		private final Runnable callback;

		InsertTagsTask(String tag, Runnable onComplete) {
			this.tag = tag;
			this.callback = onComplete;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				dbHelper.insertTags(tag, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (callback != null)
				callback.run();
		}
	}

	private AutoCompleteDbHelper dbHelper;

	public DbAutoCompleteEditText(Context context) {
		super(context);
		initialize(context);
	}

	public DbAutoCompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public DbAutoCompleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		dbHelper = AutoCompleteDbHelper.getInstance(context);
		// Passing null still installs the wrapping listener, so the drop-down opens on click
		// before any caller sets a listener.
		setOnClickListener(null);
	}

	public void fetchSuggestions(String tag) {
		fetchSuggestionsThen(tag, null);
	}

	public void fetchSuggestionsThen(String tag, Runnable callback) {
		new QueryTask(tag, callback).execute();
	}

	/**
	 * values become the task's params; with none, nothing is written but onComplete still runs.
	 */
	public void saveTagsThen(String tag, Runnable onComplete, String... values) {
		new InsertTagsTask(tag, onComplete).execute(values);
	}

	public void saveTags(String tag, String... values) {
		saveTagsThen(tag, null, values);
	}

	@Override
	public void setOnClickListener(final OnClickListener clickListener) {
		// The caller's listener is wrapped rather than replaced: the drop-down is shown first,
		// then the caller's listener runs.
		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show the auto complete list whenever we are clicked upon
				showDropDown();
				if (clickListener != null)
					clickListener.onClick(v);
			}
		});
	}
}
