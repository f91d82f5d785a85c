/*
 * Shows the current user's offline download tasks from a bound download service as a list, and
 * lets the user pause, resume, stop, cancel, retry or delete them. When the service connects or
 * reports a change, buildItems turns its task list into rows: one row per named worklist group and
 * one per ungrouped task. mergeItems then carries expand and selection state over from the rows on
 * screen, and refreshList swaps the merged rows into the adapter on the UI thread. refreshState
 * sets the toolbar menu flags and the status views from the service's overall state. Binding
 * happens in onResume and unbinding in onPause, so updates arrive only while the screen is in the
 * foreground.
 */
package com.belbemex.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.R;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.services.BoundService;
import com.belbemex.core.services.OfflineBriefcaseService;
import com.belbemex.core.views.ArcProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import unnamed.BriefcaseServiceHelper;
import androidx.core.view.ViewCompat;

public class DownloadManagerActivity extends CoreBaseActivity implements BoundService.ServiceConnectionCallback<OfflineBriefcaseService>, OfflineBriefcaseService.BriefcaseListener {

    /**
     * Padding in pixels for expanded group rows, worked out from 16 dp in onCreate. It is static,
     * so every instance shares the last value written.
     */
    private static int itemPaddingPx;

    /**
     * Handle returned by the bind call in onResume and passed back to unbind in onPause.
     */
    private ServiceConnection serviceConnection;
    /**
     * Set in onConnected. Methods that reach the service check it for null first, because it stays
     * null until the first connection arrives.
     */
    private OfflineBriefcaseService briefcaseService;

    /**
     * Menu visibility flags. refreshState writes them inside UI-thread runnables and then calls
     * invalidateOptionsMenu, which makes onPrepareOptionsMenu read them.
     */
    private boolean pauseVisible;
    private boolean resumeVisible;
    private boolean stopVisible;

    private TextView statusText;

    /**
     * Wall-clock time of the last running-state UI refresh, used to hold those refreshes to at
     * most one per second.
     */
    private long lastUpdateTime;
    /**
     * Set after each onTasksChanged so that the next refreshState also rebuilds the list from the
     * service's full task list.
     */
    private boolean needsReload;
    private int downloadedCount;
    private int failedCount;
    private String currentName;

    // UI components
    private RelativeLayout otherUserNotice;
    private RecyclerView recyclerView;
    /**
     * Created in onCreate. Its synchronized item list is replaced as a whole by refreshList and
     * edited in place by removeItem.
     */
    private DownloadAdapter adapter;

    /**
     * Turns service tasks into rows in first-seen order. Tasks of other users are skipped. A task
     * with a worklist name joins that name's single group row. Any other task gets its own row.
     * For example, worklist W with one SUCCESS, one FAIL and one RUNNING task gives one row with
     * total 3, completed 1 and failed 1. Since failed is not equal to total and one task is
     * running, the row becomes STATE_GROUP_RUNNING with a 1 of 3 arc.
     */
    private List<DownloadItem> buildItems(List<OfflineBriefcaseService.BriefcaseTask> tasks) {
        UserId userId = AuthSession.instance.getCurrentUserId();
        ArrayList<DownloadItem> result = new ArrayList<>();
        HashMap<String, DownloadItem> groupMap = new HashMap<>();
        for (OfflineBriefcaseService.BriefcaseTask task : tasks) {
            // equals is called on the task's id, so every task must carry a non-null user id.
            if (!task.request.userId.equals(userId)) {
                continue;
            }
            // The worklist name is the grouping key. A null name means the task is shown on its
            // own.
            String groupKey = task.request.worklistName;
            if (groupKey != null) {
                // add the download record to its group
                DownloadItem item = groupMap.get(groupKey);
                // The first task of a worklist creates the group row and appends it to the result.
                // Later tasks of the same worklist only update the counts.
                if (item == null) {
                    item = new DownloadItem();
                    item.groupKey = task.request.worklistName;
                    item.title = item.groupKey;
                    item.statusMessage = getString(R.string.download_patient_group);
                    item.showToggle = true;
                    item.showProgress = true;
                    item.downloads = new ArrayList<>();
                    item.totalCount = item.completedCount = item.failedCount = 0;
                    groupMap.put(task.request.worklistName, item);
                    result.add(item);
                }
                // The task goes into both members and downloads. The service calls use members,
                // and the expanded detail rows use downloads.
                item.members.add(task);
                boolean completed = (task.state == OfflineBriefcaseService.BriefcaseTask.TaskState.SUCCESS);
                item.downloads.add(task);
                item.totalCount += 1;
                if (completed) {
                    item.completedCount += 1;
                }
                // Failures are counted apart from completions. The second loop marks the group
                // failed only when every task in it has failed.
                if (task.state == OfflineBriefcaseService.BriefcaseTask.TaskState.FAIL) {
                    item.failedCount += 1;
                }
            } else {
                // does not have a group key, place it directly
                DownloadItem item = new DownloadItem();
                // Ungrouped rows are matched across refreshes by patient id in mergeItems, so two
                // ungrouped tasks for the same patient share one key there.
                item.patientId = task.request.patient.getId();
                item.members.add(task);
                item.title = task.request.patient.getFullName();
                // Default message. Only the FAIL case below replaces it.
                item.statusMessage = getString(R.string.download_tap_to_pause);
                // A SUCCESS task matches no case, so state keeps its default of 0, which equals
                // STATE_WAITING, and no button flag is set.
                switch (task.state) {
                    case WAITING:
                        item.state = ItemState.STATE_WAITING;
                        item.showStop = true;
                        break;
                    case RUNNING:
                        item.state = ItemState.STATE_RUNNING;
                        item.showProgress = true;
                        break;
                    case FAIL:
                        item.state = ItemState.STATE_FAIL;
                        item.showFailIcon = true;
                        item.showRetry = true;
                        item.statusMessage = getString(R.string.download_tap_to_retry);
                        break;
                }
                result.add(item);
            }
        }
        // Group state can only be settled once every task of the group has been counted, so it is
        // done in a second pass over the groups.
        for (DownloadItem item : groupMap.values()) {
            // All tasks failed, for example 2 of 2. The row shows retry and the fail icon, and it
            // opens expanded with the toggle hidden so the failed patients are listed.
            if (item.failedCount == item.totalCount) {
                item.state = ItemState.STATE_FAIL;
                item.showFailIcon = true;
                item.showRetry = true;
                item.expanded = true;
                item.showToggle = false;
                item.showProgress = false;
                item.statusMessage = "One or more patients have failed to download";
            } else {
                // A single RUNNING member is enough to show the group as running, with the
                // progress arc and the cancel button.
                boolean isRunning = false;
                for (OfflineBriefcaseService.BriefcaseTask task : item.members) {
                    if (task.state == OfflineBriefcaseService.BriefcaseTask.TaskState.RUNNING) {
                        isRunning = true;
                        break;
                    }
                }
                if (isRunning) {
                    item.state = ItemState.STATE_GROUP_RUNNING;
                    item.showToggle = true;
                    item.showStop = false;
                    item.showProgress = true;
                } else {
                    // No member is running, so the state stays at the default 0, which binds the
                    // clock icon, and only the stop button is offered.
                    item.showToggle = false;
                    item.showStop = true;
                    item.showProgress = false;
                }
            }
        }
        return result;
    }

    /**
     * Must run after setContentView, because the ids are looked up in the activity layout.
     */
    private void findViews() {
        statusText = findViewById(R.id.text_status);
        otherUserNotice = findViewById(R.id.view_bottom_bar);
        recyclerView = findViewById(R.id.list_downloads);
    }

    /**
     * Builds a PendingIntent that opens this screen. The mutable flag lets the sender fill in the
     * intent, and FLAG_UPDATE_CURRENT updates the extras of an existing match for request code 0.
     */
    public static PendingIntent createPendingIntent(Context context) {
        Intent[] data = new Intent[]{
                new Intent(context, DownloadManagerActivity.class)
        };
        int requestCode = 0;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getActivities(context, requestCode, data, flags);
    }

    /**
     * Binds rows from the item list. The list is read on the UI thread and swapped in refreshList
     * through a posted runnable.
     */
    private class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {
        /**
         * Synchronized because the ItemTouchHelper callbacks, the view holders and refreshList all
         * read or write it. refreshList also locks it while it replaces the contents.
         */
        private final List<DownloadItem> items = Collections.synchronizedList(new ArrayList<DownloadItem>());

        DownloadAdapter() {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            // The holder keeps a reference to the item, so its click handlers change this same
            // object in place.
            holder.bindItem(items.get(position));
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_download, parent, false);
            return new DownloadViewHolder(view);
        }
    }

    /**
     * Row state codes. WAITING is 0, the int default, so a DownloadItem whose state is never set
     * binds like a waiting row.
     */
    private static class ItemState {
        private static final int STATE_WAITING = 0;
        private static final int STATE_FAIL = 3;
        private static final int STATE_RUNNING = 4;
        private static final int STATE_GROUP_RUNNING = 5;
    }

    /**
     * One visible row. It is either a single ungrouped task, keyed by patientId, or a worklist
     * group, keyed by groupKey with counts and a downloads list. The show flags decide which
     * buttons bindItem makes visible.
     */
    private static class DownloadItem {
        int state;

        String patientId;
        /**
         * Every task the row stands for. Cancel, restart and file deletion all act on this list.
         */
        List<OfflineBriefcaseService.BriefcaseTask> members = new ArrayList<>();

        String title;
        String statusMessage;
        boolean showProgress;
        boolean showResume;
        boolean showFailIcon;
        boolean showRetry;
        boolean showToggle;
        boolean showStop;

        // for group only
        String groupKey;
        int totalCount;
        int completedCount;
        int failedCount;
        boolean expanded;
        boolean showDetailsPanel;
        /**
         * Stays null for ungrouped rows. bindItem checks for null before it builds detail rows.
         */
        ArrayList<OfflineBriefcaseService.BriefcaseTask> downloads;

        // set once the user cancelled or swiped the entry
        boolean selected;
    }

    /**
     * Holds one row view. bindItem sets visibility and icons from the item's flags, and onClick
     * changes those flags and rebinds. Some clicks also reach the service through the activity's
     * helper methods.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout headerLayout;
        private LinearLayout contentLayout;
        private ImageView iconView;
        private TextView primaryText;
        private TextView statusText;
        private LinearLayout buttonBar;

        private LinearLayout badgeLayout;
        private ToggleButton expandToggle;
        private Button retryButton;
        private Button failButton;
        private Button restartButton;
        private Button cancelButton;
        private Button resumeButton;
        private ImageButton stopButton;
        private RelativeLayout progressPanel;

        private TextView countText;

        private LinearLayout detailsContainer;
        private View dividerView;

        private ImageView statusIcon;
        private TextView titleText;
        private TextView detailText;
        private ImageView expandIcon;

        private Button removeButton;
        private Button deleteButton;

        // cached entry
        private DownloadItem item;

        DownloadViewHolder(View itemView) {
            super(itemView);
            findItemViews(itemView);
        }

        /**
         * Looks up every child view and sends all button clicks and header taps to this holder's
         * onClick.
         */
        private void findItemViews(View itemView) {
            contentLayout = itemView.findViewById(R.id.layout_content);
            buttonBar = itemView.findViewById(R.id.layout_bottom_bar);
            statusIcon = itemView.findViewById(R.id.image_status);
            titleText = itemView.findViewById(R.id.text_title);
            detailText = itemView.findViewById(R.id.text_details);
            retryButton = itemView.findViewById(R.id.button_retry);
            expandIcon = itemView.findViewById(R.id.image_expand);
            headerLayout = itemView.findViewById(R.id.layout_header);
            iconView = itemView.findViewById(R.id.image_icon);
            primaryText = itemView.findViewById(R.id.text_primary);
            statusText = itemView.findViewById(R.id.text_secondary);
            badgeLayout = itemView.findViewById(R.id.layout_badge);
            failButton = itemView.findViewById(R.id.button_fail);
            restartButton = itemView.findViewById(R.id.button_restart);
            expandToggle = itemView.findViewById(R.id.button_expand);
            cancelButton = itemView.findViewById(R.id.button_cancel);
            resumeButton = itemView.findViewById(R.id.button_resume);
            stopButton = itemView.findViewById(R.id.button_stop);
            detailsContainer = itemView.findViewById(R.id.details_container);
            progressPanel = itemView.findViewById(R.id.layout_progress);
            dividerView = itemView.findViewById(R.id.progress_separator);
            countText = itemView.findViewById(R.id.text_count);
            deleteButton = itemView.findViewById(R.id.button_delete);
            removeButton = itemView.findViewById(R.id.button_remove);

            retryButton.setOnClickListener(this);
            failButton.setOnClickListener(this);
            restartButton.setOnClickListener(this);
            expandToggle.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            resumeButton.setOnClickListener(this);
            stopButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            headerLayout.setOnClickListener(this);
        }

        /**
         * The next row's top padding depends on whether this row is expanded, so it has to be
         * rebound after expand or collapse. Errors from a stale position are swallowed.
         */
        private void refreshNextItem() {
            // refresh next item
            int currentIndex = getAdapterPosition();
            try {
                // The bound check keeps the last row from notifying a position that does not
                // exist. A holder with no position gives -1 and so notifies row 0.
                if (currentIndex + 1 < adapter.items.size()) {
                    adapter.notifyItemChanged(currentIndex + 1);
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        /**
         * Sets every view from the item so a recycled holder shows nothing left over from an
         * earlier row. Expanded rows also rebuild their detail list from downloads on each bind.
         */
        void bindItem(DownloadItem item) {
            this.item = item;
            Drawable icon = null;
            // The running-group icon is an arc showing completed out of total. For example, 1 of 3
            // draws a third of the circle.
            switch (item.state) {
                case ItemState.STATE_WAITING:
                    icon = getResources().getDrawable(R.drawable.ic_sw_type_clock_24dp);
                    break;
                case ItemState.STATE_FAIL:
                    icon = getResources().getDrawable(R.drawable.ic_sw_notice_solid_red_circle_24dp);
                    break;
                case ItemState.STATE_RUNNING:
                    icon = getResources().getDrawable(R.drawable.ic_sw_download_24dp);
                    break;
                case ItemState.STATE_GROUP_RUNNING:
                    ArcProgressDrawable drawable = new ArcProgressDrawable();
                    drawable.setMax(item.totalCount);
                    drawable.setProgress(item.completedCount);
                    icon = drawable;
                    break;
                default:
                    break;
            }
            iconView.setImageDrawable(icon);
            primaryText.setText(item.title);
            statusText.setText(item.statusMessage);
            cancelButton.setVisibility(item.showProgress ? View.VISIBLE : View.GONE);
            resumeButton.setVisibility(item.showResume ? View.VISIBLE : View.GONE);
            failButton.setVisibility(item.showFailIcon ? View.VISIBLE : View.GONE);
            restartButton.setVisibility(item.showRetry ? View.VISIBLE : View.GONE);
            stopButton.setVisibility(item.showStop ? View.VISIBLE : View.GONE);
            expandToggle.setVisibility(item.showToggle ? View.VISIBLE : View.GONE);

            titleText.setText(item.title);
            // A selected row, meaning one that was cancelled, stopped, deleted or swiped once,
            // hides its header and shows the bottom bar with the retry button.
            boolean selected = item.selected;
            if (selected) {
                headerLayout.setVisibility(View.GONE);
                buttonBar.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                expandIcon.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
                buttonBar.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.GONE);
                expandIcon.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
            }

            // Set by the cancel button on a group row and cleared by the resume button.
            if (item.showDetailsPanel) {
                progressPanel.setVisibility(View.VISIBLE);
            } else {
                progressPanel.setVisibility(View.GONE);
            }

            // Collapsed rows drop the detail views from sight and clear all padding. Expanded rows
            // get the padding worked out below.
            if (!item.expanded) {
                expandToggle.setChecked(false);
                detailsContainer.setVisibility(View.GONE);
                itemView.setPadding(0, 0, 0, 0);
            } else {
                // set toggle states
                expandToggle.setChecked(true);

                // At position 0 the lookup of position - 1 throws, and the catch leaves hasHeader
                // false. The position == 0 test below still gives that row bottom padding only.
                int position = getAdapterPosition();
                boolean hasHeader = false;
                try {
                    DownloadItem previousItem = adapter.items.get(position - 1);
                    if (previousItem.expanded) {
                        hasHeader = true;
                    }
                } catch (Throwable t) {
                    // ignore failed
                }
                // The top gap is left out when the row is first or the row above is expanded, so
                // two expanded neighbours are separated by one padding and not two.
                if (position == 0 || hasHeader) {
                    itemView.setPadding(0, 0, 0, itemPaddingPx);
                } else {
                    itemView.setPadding(0, itemPaddingPx, 0, itemPaddingPx);
                }

                // Raises the header above the detail list under it. The value is 8 dp turned into
                // pixels.
                ViewCompat.setElevation(headerLayout, DensityScaler.dpToPx(8));

                // inflate members of this group
                detailsContainer.setVisibility(View.VISIBLE);
                // The first child of the container is kept as its title view. All other detail
                // rows are removed and made again, so repeated binds do not stack duplicates.
                View title = detailsContainer.getChildAt(0);
                detailsContainer.removeAllViews();
                detailsContainer.addView(title);
                ArrayList<OfflineBriefcaseService.BriefcaseTask> downloads = item.downloads;
                if (downloads != null) {
                    int total = downloads.size();
                    for (int i=0;i<total;i++) {
                        OfflineBriefcaseService.BriefcaseTask task = downloads.get(i);
                        // One inflated row per task, showing the patient's name with the national
                        // id in brackets.
                        View child = View.inflate(itemView.getContext(), R.layout.item_download_detail, null);
                        ImageView patientStatusIcon = child.findViewById(R.id.image_patient_status);
                        TextView subStatus = child.findViewById(R.id.text_patient);
                        View splitTop = child.findViewById(R.id.separator_top);
                        View splitBottom = child.findViewById(R.id.separator_bottom);
                        subStatus.setText(String.format(Locale.ENGLISH, "%s(%s)",
                                task.request.patient.getFullName(), task.request.patient.getNationalId()));
                        Drawable drawable = null;
                        // Waiting and running tasks share the clock icon. Success uses a check
                        // tinted with the success colour, and failure uses the red notice icon
                        // with the background cleared.
                        switch (task.state){
                            case WAITING:
                            case RUNNING:
                                drawable = getResources().getDrawable(R.drawable.ic_sw_type_clock_24dp);
                                break;
                            case SUCCESS:
                                drawable = getResources().getDrawable(R.drawable.ic_sw_check_circle_24dp);
                                if (drawable != null) {
                                    drawable.setColorFilter(getResources().getColor(R.color.sw_system_success), PorterDuff.Mode.SRC_IN);
                                }
                                patientStatusIcon.setBackgroundResource(R.drawable.ic_sw_type_clock_24dp);
                                break;
                            case FAIL:
                                drawable = getResources().getDrawable(R.drawable.ic_sw_notice_solid_red_circle_24dp);
                                patientStatusIcon.setBackground(null);
                                break;
                        }
                        patientStatusIcon.setImageDrawable(drawable);

                        // Separators link neighbouring rows. A single row or a failed group shows
                        // none, the first row has no top line, and the last row has no bottom
                        // line.
                        if (total == 1 || item.state == ItemState.STATE_FAIL) {
                            splitTop.setVisibility(View.INVISIBLE);
                            splitBottom.setVisibility(View.INVISIBLE);
                        } else {
                            if (i == 0) {
                                splitTop.setVisibility(View.INVISIBLE);
                                splitBottom.setVisibility(View.VISIBLE);
                            } else if (i == total-1) {
                                splitTop.setVisibility(View.VISIBLE);
                                splitBottom.setVisibility(View.INVISIBLE);
                            } else {
                                splitTop.setVisibility(View.VISIBLE);
                                splitBottom.setVisibility(View.VISIBLE);
                            }
                        }

                        detailsContainer.addView(child);
                    }
                }
            }
        }

        /**
         * Sends each button to its action. Several branches change the item's flags and then
         * rebind, so the row updates at once without waiting for the next service refresh.
         */
        @Override
        public void onClick(View v) {
            if (v == retryButton) {
                retryItem(this, item);
            } else if (v == restartButton) {
                restartItemDownload(this, item);
            } else if (v == expandToggle) {
                item.expanded = expandToggle.isChecked();
                bindItem(item);
                refreshNextItem();
            } else if (item.showToggle  && v == headerLayout) {
                item.expanded = !item.expanded;
                bindItem(item);
                refreshNextItem();
            } else if (v == failButton) {
                item.selected = true;
                cancelItemDownloads(this, item);
                bindItem(item);
            } else if (v == cancelButton) {
                if (item.groupKey != null) {
                    item.expanded = true;
                    item.showDetailsPanel = true;
                    item.showToggle = false;
                    item.showProgress = false;
                    item.showResume = true;
                } else {
                    item.selected = true;
                    item.expanded = false;
                    refreshNextItem();
                    cancelItemDownloads(this, item);
                }
                bindItem(item);
            } else if (v == resumeButton) {
                item.showDetailsPanel = false;
                item.showToggle = true;
                item.showProgress = true;
                item.showResume = false;
                bindItem(item);
            } else if (v == stopButton) {
                item.selected = true;
                item.expanded = false;
                cancelItemDownloads(this, item);
                bindItem(item);
                refreshNextItem();
            } else if (v == deleteButton) {
                item.selected = true;
                item.expanded = false;
                bindItem(item);
                refreshNextItem();
                deleteItemFiles(this, item, true);
            } else if (v == removeButton) {
                item.selected = true;
                item.expanded = false;
                bindItem(item);
                refreshNextItem();
                deleteItemFiles(this, item, false);
            }
        }
    }

    /**
     * Cancels the row's tasks and removes the row from the adapter. The position is read before
     * removal because the notification needs the old index.
     */
    private void removeItem(DownloadViewHolder viewHolder, DownloadItem item) {
        // cancel download task
        cancelItemDownloads(viewHolder, item);

        int position = viewHolder.getAdapterPosition();
        adapter.items.remove(item);
        adapter.notifyItemRemoved(position);
    }

    /**
     * With force true only the cancel runs. Otherwise each member's result is deleted on a
     * background thread through the helper.
     */
    @SuppressLint("StaticFieldLeak")
    private void deleteItemFiles(DownloadViewHolder viewHolder, DownloadItem item, boolean force) {
        cancelItemDownloads(viewHolder, item);
        if (force) {
            return;
        }

        BaseAsyncTask<Void, Void, Void> clearTask = new BaseAsyncTask<Void, Void, Void>(this) {
            @Override
            protected Void doInBackgroundImpl(Void... args) {
                for (OfflineBriefcaseService.BriefcaseTask task : item.members) {
                    BriefcaseServiceHelper.delete(task.result);
                }

                return null;
            }
        };
        clearTask.execute();
    }

    /**
     * Gathers every member's task key and cancels them all in one service call. The view holder
     * argument is not used here.
     */
    private void cancelItemDownloads(DownloadViewHolder viewHolder, DownloadItem item) {
        ArrayList<String> keys = new ArrayList<>(item.members.size());
        for (OfflineBriefcaseService.BriefcaseTask task : item.members) {
            keys.add(task.key);
        }
        briefcaseService.cancelTasks(keys);
    }

    /**
     * Removes the row and cancels its tasks, then resubmits the same task keys under the row's
     * group key and the current user. An ungrouped row passes a null group key.
     */
    private void restartItemDownload(DownloadViewHolder viewHolder, DownloadItem item) {
        removeItem(viewHolder, item);

        int total = item.members.size();
        String[] requests = new String[total];
        for (int i=0;i<total;i++) {
            requests[i] = item.members.get(i).key;
        }
        briefcaseService.startWorklist(requests, item.groupKey, AuthSession.instance.getCurrentUserId());
    }

    /**
     * Retry uses the same path as restart.
     */
    private void retryItem(DownloadViewHolder viewHolder, DownloadItem item) {
        restartItemDownload(viewHolder, item);
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadManagerActivity.class));
    }

    /**
     * Builds rows on the calling thread and merges them with a copy of the current adapter rows.
     * Only the final swap is posted to the list view, so the adapter changes on the UI thread. It
     * does nothing until the service is connected, and a null task list means it fetches all tasks
     * from the service.
     */
    private void refreshList(List<OfflineBriefcaseService.BriefcaseTask> tasks) {
        if (briefcaseService == null) {
            return;
        }

        if (tasks == null) {
            tasks = briefcaseService.getTasks();
        }
        final List<DownloadItem> items = buildItems(tasks);

        // do a diff merge
        final ArrayList<DownloadItem> merged = mergeItems(new ArrayList<DownloadItem>(adapter.items), items);
        // Replaces the contents while holding the list's lock, so a reader that locks the list
        // never sees a half-filled list, and then redraws every row.
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                synchronized (adapter.items) {
                    adapter.items.clear();
                    adapter.items.addAll(merged);
                }
                adapter.notifyDataSetChanged();
            }
        };
        // post returns false when the runnable could not be queued. The list then keeps its old
        // rows until the next refresh.
        if (!recyclerView.post(updater)) {
            LogUtil.error(this, "recycle view not updated");
        }
    }

    /**
     * Uses the new rows, with expand and selection state copied from old rows that have the same
     * key. Old selected rows that are missing from the new list are put back at their old index.
     * For example, old [A selected, B] and new [B] give [A, B]: A is at old index 0 and 0 is less
     * than the new size 1, so it is inserted at 0.
     */
    private ArrayList<DownloadItem> mergeItems(List<DownloadItem> origin, List<DownloadItem> comming) {
        // keep selected items from origin that are gone from the new list
        HashMap<String, DownloadItem> oldItemMap = new HashMap<>();
        // Keys are the group key, or the patient id for ungrouped rows. A group and a patient with
        // the same string would collide here.
        for (DownloadItem item : origin) {
            if (item.groupKey != null) {
                oldItemMap.put(item.groupKey, item);
            } else {
                oldItemMap.put(item.patientId, item);
            }
        }
        // The linked map keeps the new order and folds duplicate keys, so the later row with a key
        // replaces the earlier one.
        LinkedHashMap<String, DownloadItem> freshMap = new LinkedHashMap<>();
        for (DownloadItem item : comming) {
            String key;
            if (item.groupKey != null) {
                key = item.groupKey;
                DownloadItem oldItem = oldItemMap.get(item.groupKey);
                // A failed group keeps the expanded look that buildItems gave it, so only a
                // non-failed group takes the old expand and panel state. Selection is copied in
                // both cases.
                if (oldItem != null) {
                    // copy ui status
                    if (item.state != ItemState.STATE_FAIL) {
                        item.expanded = oldItem.expanded;
                        item.showDetailsPanel = oldItem.showDetailsPanel;
                    }
                    item.selected = oldItem.selected;
                }
            } else {
                key = item.patientId;
                DownloadItem oldItem = oldItemMap.get(item.patientId);
                if (oldItem != null) {
                    // copy ui status
                    item.selected = oldItem.selected;
                }
            }
            freshMap.put(key, item);
        }
        ArrayList<DownloadItem> freshItems = new ArrayList<>(freshMap.values());
        // Walks the old rows in order so each re-inserted row lands near its old place. Earlier
        // insertions shift the indices used for later ones.
        for (int i=0;i<origin.size();i++) {
            DownloadItem item = origin.get(i);
            if (!item.selected) {
                continue;
            }
            boolean appendDeletedItem = false;
            if (item.groupKey != null) {
                if (!freshMap.containsKey(item.groupKey)) {
                    appendDeletedItem = true;
                }
            } else if (item.patientId != null) {
                if (!freshMap.containsKey(item.patientId)) {
                    appendDeletedItem = true;
                }
            }
            // When the old index is past the end of the new list, the row is appended instead.
            if (appendDeletedItem) {
                if (i < freshItems.size()) {
                    freshItems.add(i, item);
                } else {
                    freshItems.add(item);
                }
            }
        }
        return freshItems;
    }

    /**
     * Updates the toolbar flags and the status views from the service state, and may first rebuild
     * the list. It returns false when there is no service or when a running-state update comes
     * within a second of the last one, and true once an update has been queued on the UI thread.
     */
    private boolean refreshState() {
        // The flag is cleared before the reload, so one pending reload runs only once even if this
        // is called again soon after.
        if (needsReload) {
            needsReload = false;
            refreshList(null);
        }

        if (briefcaseService == null) {
            return false;
        }
        final OfflineBriefcaseService.BriefcaseState state = briefcaseService.currentState();

        // Non-running states are applied every time. Running-state updates are limited by
        // lastUpdateTime because progress callbacks may come often.
        if (state != OfflineBriefcaseService.BriefcaseState.RUNNING) {
            Runnable updater = new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case PAUSED: {
                            statusText.setText(R.string.download_manager_paused);
                            statusText.setVisibility(View.VISIBLE);
                            pauseVisible = false;
                            resumeVisible = true;
                            stopVisible = true;
                            break;
                        }
                        case CANCELLED: {
                            statusText.setVisibility(View.GONE);
                            otherUserNotice.setVisibility(View.GONE);
                            pauseVisible = false;
                            resumeVisible = false;
                            stopVisible = false;
                            break;
                        }
                        case FINISHED: {
                            statusText.setVisibility(View.GONE);
                            otherUserNotice.setVisibility(View.GONE);
                            pauseVisible = false;
                            resumeVisible = false;
                            stopVisible = false;
                            break;
                        }
                    }
                    invalidateOptionsMenu();
                }
            };
            runOnUiThread(updater);
        } else {
            // For example, a call 800 ms after the last running update is skipped, and one at 1200
            // ms goes ahead. lastUpdateTime is written inside the runnable, so a second call
            // queued before it runs can pass this check as well.
            if (System.currentTimeMillis() - lastUpdateTime <= 1000) {
                return false;
            }
            Runnable updater = new Runnable() {
                @Override
                public void run() {
                    // Checks whether any task in the service belongs to another user. If so, the
                    // notice at the bottom is shown while downloads run.
                    boolean hasOtherUser = false;
                    List<OfflineBriefcaseService.BriefcaseTask> tasks = briefcaseService.getTasks();
                    for (OfflineBriefcaseService.BriefcaseTask task: tasks) {
                        if (!task.request.userId.equals(AuthSession.instance.getCurrentUserId())) {
                            hasOtherUser = true;
                            break;
                        }
                    }
                    otherUserNotice.setVisibility(hasOtherUser ? View.VISIBLE : View.GONE);
                    statusText.setVisibility(View.GONE);

                    pauseVisible = true;
                    resumeVisible = false;
                    stopVisible = true;
                    invalidateOptionsMenu();
                    lastUpdateTime = System.currentTimeMillis();
                }
            };
            runOnUiThread(updater);
        }
        return true;
    }

    @Override
    public void onStarted() {
    }

    /**
     * Called by the service when downloads resume. Only the toolbar and status need updating.
     */
    @Override
    public void onResumed() {
        this.refreshState();
    }

    @Override
    public synchronized void onTasksChanged(List<OfflineBriefcaseService.BriefcaseTask> tasks) {
        this.refreshState();
        this.refreshList(tasks);
        this.needsReload = true;
    }

    @Override
    public void onConnected(ComponentName name, OfflineBriefcaseService service) {
        briefcaseService = service;
        service.addObserver(this);
        this.refreshState();
        this.refreshList(null);
    }

    @Override
    public void onDisconnected(ComponentName name, OfflineBriefcaseService service) {
        // Only unregisters this observer. The stored service reference is not changed here.
        service.removeObserver(this);
    }

    @Override
    public void onProgress(int nextIndex, int total, int percent, String message) {
        this.downloadedCount = nextIndex;
        this.failedCount = total;
        this.currentName = message;

        this.refreshState();
    }

    @Override
    public void onPaused() {
        this.refreshState();
    }

    @Override
    public void onStoppedChanged(boolean flag) {
        this.refreshState();
        this.refreshList(null);
    }

    @Override
    public void onTaskCompleted(String taskId) {
    }

    @Override
    public void onError(Exception err) {
        this.refreshState();
        this.refreshList(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        findViews();

        // Must be set before the first bind, because expanded rows use it for padding.
        itemPaddingPx = DensityScaler.dpToPx(16);

        adapter = new DownloadAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Content changes fade the old row out and the new one in over 300 ms, instead of the
        // default crossfade. Fill-after keeps each view at its final alpha.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            private AlphaAnimation createFadeInAnimation() {
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                fadeIn.setFillAfter(true);
                return fadeIn;
            }

            private AlphaAnimation createFadeOutAnimation() {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(300);
                fadeOut.setFillAfter(true);
                return fadeOut;
            }

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldItem, RecyclerView.ViewHolder
                    newItem, int fromX, int fromY, int toX, int toY) {
                AlphaAnimation fadeOut = createFadeOutAnimation();
                oldItem.itemView.startAnimation(fadeOut);
                AlphaAnimation fadeIn = createFadeInAnimation();
                newItem.itemView.startAnimation(fadeIn);
                return true;
            }
        });
        recyclerView.setAdapter(adapter);

        // Rows can be swiped left or right but not dragged. A swipe on an unselected row cancels
        // it, and a second swipe on the selected row removes it.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Unselected rows move only their header, so the views under it stay in place. A
                // left swipe shows the expand icon and a right swipe shows the status icon.
                // Selected rows move as a whole.
                final DownloadViewHolder holder = (DownloadViewHolder) viewHolder;
                DownloadItem item = holder.item;
                if (item.selected) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                } else {
                    if (dX < 0) { // swipe delete mode
                        holder.statusIcon.setVisibility(View.GONE);
                        holder.expandIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.expandIcon.setVisibility(View.GONE);
                    }
                    getDefaultUIUtil().onDraw(c, recyclerView, holder.headerLayout, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                try {
                    int pos = ((DownloadViewHolder) viewHolder).getAdapterPosition();
                    DownloadItem item = adapter.items.get(pos);
                    // disable swiping for running tasks, unless the item is already selected
                    boolean disableMove = !item.selected && (item.state == ItemState.STATE_RUNNING || item.state == ItemState.STATE_GROUP_RUNNING);
                    if (disableMove) {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
                final DownloadViewHolder holder = (DownloadViewHolder) viewHolder;
                int position = holder.getAdapterPosition();
                final DownloadItem item = adapter.items.get(position);

                if (item.selected) {
                    removeItem(holder, item);
                } else {
                    item.selected = true;
                    cancelItemDownloads(holder, item);
                    adapter.notifyItemChanged(position);
                }
            }
        };

        ItemTouchHelper mIth = new ItemTouchHelper(callback);
        mIth.attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clears the menu before inflating so items are not added twice when the menu is made
        // again.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Pause and resume act on the service, which reports back through its callbacks, and those
        // callbacks update the menu flags.
        if (id == R.id.pause) {
            if (briefcaseService != null) {
                briefcaseService.pauseAll();
            }
        } else if (id == R.id.resume) {
            if (briefcaseService != null) {
                briefcaseService.resumeAll();
            }
        } else if (id == R.id.stop_all) {
            // Stop all asks for confirmation first, then cancels every task of the current user
            // only. Dismissing the dialog does nothing.
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialog.setTitle("Stop Download")
                    .setMessage("Confirm stop all download?")
                    .setCancelable(true)
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (briefcaseService != null) {
                                briefcaseService.cancelForUser(AuthSession.instance.getCurrentUserId());
                            }
                        }
                    });
            dialog.create().show();

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        BriefcaseServiceHelper.unbind(this, serviceConnection);
        if (briefcaseService != null) {
            briefcaseService.removeObserver(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.pause).setVisible(pauseVisible);
        menu.findItem(R.id.resume).setVisible(resumeVisible);
        menu.findItem(R.id.stop_all).setVisible(stopVisible);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        serviceConnection = BriefcaseServiceHelper.bind(this, this);
    }
}
