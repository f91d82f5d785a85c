/*
 * Gathers error messages, and the callbacks waiting on failed sources, into one alert dialog for
 * an activity. updateErrors flags the activity and can build the dialog at once; onClick builds it
 * later. The third button hands each bound source back to its callback through detachSources, then
 * dismiss clears all state. The second button finishes the activity. Only the latest dialog is
 * held, weakly, and the last text shown lets hasNewErrors tell whether that dialog is stale.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ErrorDialogManager
  implements View.OnClickListener
{
  /**
   * Stored in place of a null source so null bindings are kept per callback; detachSources turns
   * it back into null.
   */
  private static final Object NULL_KEY = new Object();
  private final CorePortalBaseActivity activity;
  private final AlertBuilder dialogFactory;
  private String lastMessage;
  /**
   * Insertion-ordered and free of duplicates, so a repeated error appears once, in arrival order.
   */
  private final Set<String> errorMessages = Collections.synchronizedSet(new LinkedHashSet<>());
  /**
   * Weak keys let a callback that is no longer referenced elsewhere drop out together with its
   * sources.
   */
  private final Map<ResultCallback, HashSet<Object>> errorSources = Collections.synchronizedMap(new WeakHashMap<>());
  private WeakReference<AlertDialog> dialogRef;

  public ErrorDialogManager(CorePortalBaseActivity activity)
  {
    this.activity = activity;
    this.dialogFactory = new AlertBuilder(activity);
  }

  /**
   * Flattens the error lists of all items. When the item's data source has a non-empty name, each
   * message is prefixed: name "Labs" and error "timeout" give "Labs error: timeout". Null or empty
   * input yields an empty list.
   */
  public static List<String> collectErrorMessages(List<APIDataSourceData> dataList)
  {
    ArrayList<String> messages = new ArrayList<>();
    if ((dataList == null) || (dataList.isEmpty()))
      return messages;
    Iterator<APIDataSourceData> dataIterator = dataList.iterator();
    while (dataIterator.hasNext())
    {
      APIDataSourceData data = dataIterator.next();
      List<String> errors = data.getErrorMessages();
      if ((errors != null) && (!errors.isEmpty()))
        if (data.getApiHubDataSource() != null)
        {
          String sourceName = data.getApiHubDataSource().getName();
          if ((sourceName != null) && (!sourceName.isEmpty()))
          {
            ArrayList<String> namedErrors = new ArrayList<>();
            Iterator<String> errorIterator = errors.iterator();
            while (errorIterator.hasNext())
              namedErrors.add(sourceName + " error: " + errorIterator.next());
            messages.addAll(namedErrors);
          }
          else
          {
            messages.addAll(errors);
          }
        }
        else
        {
          messages.addAll(errors);
        }
    }
    return messages;
  }

  private String buildMessage()
  {
    String message = "No error messages to show";
    if (!this.errorMessages.isEmpty())
    {
      // Iterating a synchronized wrapper needs its lock held by hand. Each message is followed by
      // a newline, so ["A", "B"] becomes "A\nB\n".
      synchronized (this.errorMessages)
      {
        Iterator<String> iterator = this.errorMessages.iterator();
        message = "";
        while (iterator.hasNext())
        {
          String s = iterator.next();
          message = message + s + "\n";
        }
        return message;
      }
    }
    return message;
  }

  private void detachSources()
  {
    HashMap<ResultCallback, HashSet<Object>> snapshot;
    // Sources are copied under the map lock and the callbacks run outside it, so a callback may
    // bind or unbind without disturbing the loop. Each stored source yields one onResult call.
    synchronized (this.errorSources)
    {
      snapshot = new HashMap<>();
      for (Map.Entry<ResultCallback, HashSet<Object>> e : this.errorSources.entrySet())
        snapshot.put(e.getKey(), new HashSet<>(e.getValue()));
    }
    Iterator<Object> sourceIterator;
    for (Map.Entry<ResultCallback, HashSet<Object>> entry : snapshot.entrySet()) {
        ResultCallback resultCallback = entry.getKey();
        sourceIterator = entry.getValue().iterator();

        while (sourceIterator.hasNext())
        {
          Object source = sourceIterator.next();
          if (source == NULL_KEY) {
            resultCallback.onResult(null);
          } else {
            resultCallback.onResult(source);
          }
        }
      }
    this.errorSources.clear();
  }

  private void showDialog() {

    // True only when the sole message is the one from addPatientContextError; the reference test
    // matches because identical string literals share one instance. In that case the button that
    // releases sources and dismisses is hidden.
    boolean patientContextError =
            this.errorMessages.size() == 1 &&
            "One or more Patient Contexts failed to load" == this.errorMessages.iterator().next();

    this.dialogFactory.setThirdButtonVisible(!patientContextError);
    this.dialogFactory.setSecondButtonListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          activity.finish();
      }
    });
    this.dialogFactory.setThirdButtonListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        detachSources();
        dismiss();
      }
    });

    this.lastMessage = buildMessage();
    this.dialogFactory.setMessage(this.lastMessage);
    // Closes any earlier dialog still alive, so only one error dialog is on screen.
    if (dialogRef != null) {
      AlertDialog previousDialog = dialogRef.get();
      if (previousDialog != null) {
        previousDialog.dismiss();
      }
    }

    AlertDialog newDialog = this.dialogFactory.create();
    dialogRef = new WeakReference<>(newDialog);
    newDialog.show();
  }

  public void addErrors(List<String> messages)
  {
    if (messages != null)
      this.errorMessages.addAll(messages);
  }

  public void addPrefixedErrors(List<String> messages, String prefix) {
    if (messages == null || messages.isEmpty()) {
      return;
    }
    if (prefix != null && !prefix.isEmpty()) {
      // The prefix sits on its own line above each message: prefix "Load" and message "x" give
      // "Load\nx". A null or empty prefix adds the messages unchanged.
      String prefixedMessageBase = prefix + "\n";
      ArrayList<String> filteredMessages = new ArrayList<>();
      for (String message : messages) {
        filteredMessages.add(prefixedMessageBase + message);
      }
      addErrors(filteredMessages);
    } else {
      addErrors(messages);
    }
  }

  public void addPatientContextError()
  {
    this.errorMessages.add("One or more Patient Contexts failed to load");
  }

  /**
   * Creates the callback's set on first use; binding the same source twice stores it once.
   */
  public synchronized void bindSource(ResultCallback resultCallback, Object source) {
      HashSet<Object> hashSet = this.errorSources.get(resultCallback);
      if (hashSet == null) {
          hashSet = new HashSet<>();
          this.errorSources.put(resultCallback, hashSet);
      }
      Object key = source;
      if (source == null) {
          key = NULL_KEY;
      }
      hashSet.add(key);
  }

  /**
   * Drops messages and sources without calling any callback, unlike the third button, which runs
   * detachSources first. It does not itself close an open dialog.
   */
  public void dismiss()
  {
    this.activity.setErrorState(false, null);
    this.errorSources.clear();
    this.errorMessages.clear();
  }

  public boolean hasErrors()
  {
    return !this.errorMessages.isEmpty();
  }

  public boolean hasNewErrors()
  {
    // True before any dialog was shown, or when the text that would now be built differs from the
    // last one shown.
    return (this.dialogRef == null) || (!buildMessage().equals(this.lastMessage));
  }

  public void removeErrors(Collection<String> messages)
  {
    if (messages != null)
      this.errorMessages.removeAll(messages);
    // Once the queue is empty the activity leaves error state, whether or not anything was
    // removed.
    if (this.errorMessages.isEmpty())
      this.activity.setErrorState(false, null);
  }

  /**
   * Removes a callback's entry once its last source is gone, so detachSources skips it.
   */
  public synchronized void unbindSource(ResultCallback resultCallback, Object source) {
      HashSet<Object> hashSet = this.errorSources.get(resultCallback);
      if (hashSet != null) {
          if (source == null) {
              hashSet.remove(NULL_KEY);
          } else {
              hashSet.remove(source);
          }
          if (hashSet.isEmpty()) {
              this.errorSources.remove(resultCallback);
          }
      }
  }

  public void setCloseEnabled(boolean enabled) {
      this.dialogFactory.setSecondButtonVisible(enabled);
  }

  @Override
  public void onClick(View view) {
      showDialog();
  }

  public void showErrors()
  {
    // Only flags the activity; the dialog is built later, for example through onClick.
    updateErrors(false, true);
  }

  public void updateErrors(boolean showNow, boolean flagActivity)
  {
    if (flagActivity)
      this.activity.setErrorState(true, this);
    if (showNow)
      showDialog();
  }
}
