/*
 * Runs a tree of API tasks on a shared ExecutorService. Each job's call first claims a key in a
 * shared jobMap so that duplicates are skipped, then runs its ApiTask, then builds children from
 * the result and submits them. Children inherit the executor, jobMap, broker and a single Flags
 * object, so pause, resume and cancel on the root reach the whole tree. Completion travels upward
 * as each finished child bumps its parent's count, while errors go up to the root, which logs them
 * and stops the tree. The root needs setExecutor and setJobMap before start.
 */
package com.belbemex.core.communication;

import com.belbemex.core.helpers.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("rawtypes")
public abstract class ApiJob<Result> implements Callable<Boolean>, Comparable<ApiJob<?>> {

    /**
     * Stored in jobMap only to mark a key as claimed; its methods return null and it is never run.
     */
    private static final ApiJob EMPTY_JOB = new ApiJob() {
        @Override
        public int compareTo(Object another) {
            return super.compareTo((ApiJob) another);
        }

        @Override
        protected String getKey() {
            return null;
        }

        @Override
        protected ApiTask createTask() {
            return null;
        }

        @Override
        protected List<ApiJob<?>> createChildren(Object rootResult) {
            return null;
        }
    };

    public enum State {
        NEW,
        RUNNING,
        FINISHED,
        CANCELLED
    }

    private ApiJob<?> parent;
    /**
     * Path of child indexes from the root, used for ordering; the root's list is empty, and the
     * third child of the first child gets [0, 2].
     */
    private ArrayList<Integer> position = new ArrayList<>();
    private Exception failure;
    private State state = State.NEW;
    private ExecutorService executor;
    private List<Future<Boolean>> futures;
    private List<ApiJob<?>> children = null;
    private CommsBroker broker;
    private final CountDownLatch doneLatch = new CountDownLatch(1);
    private int childCount = 0;
    private AtomicInteger finishedCount = new AtomicInteger();
    private ConcurrentSkipListMap<String, ApiJob> jobMap;
    /**
     * Replaced by the parent's instance when a child is created, so the whole tree shares one set
     * of flags.
     */
    private Flags flags = new Flags();

    private static class Flags {
        AtomicBoolean cancelled = new AtomicBoolean(false);
        AtomicBoolean paused = new AtomicBoolean(false);
        AtomicInteger started = new AtomicInteger(0);
    }

    /**
     * Called on a parent once per finished child. With three children, the third call makes agg 3,
     * which reaches childCount, so this job reports to its own parent and runs onFinished; a
     * CANCELLED state is kept.
     */
    private void finishIfDone() {
        int agg = finishedCount.addAndGet(1);
        if (agg >= childCount) {
            if(parent != null) {
                parent.finishIfDone();
            }
            if(state != State.CANCELLED) {
                state = State.FINISHED;
            }
            onFinished();
        }
    }

    /**
     * The error path passes false, which stops the tree without marking it CANCELLED. Only the
     * root sets the shared flag and wakes paused threads, so they leave waitIfPaused and see the
     * cancellation at their next check.
     */
    private void cancelJob(boolean cancelDownloads) {
        if(cancelDownloads) {
            state = State.CANCELLED;
        }
        if(parent == null) {
            flags.cancelled.set(true);
            resume();
        }
        if(children != null) {
            for(ApiJob job : children) {
                job.cancelJob(cancelDownloads);
            }
        }
        if(futures != null) {
            for(Future future : futures) {
                future.cancel(true);
            }
        }
        // Releases awaitAll even if call never reached its finally block.
        doneLatch.countDown();
        if(parent == null && broker != null){
            broker.cancelPendingCalls();
        }
    }

    /**
     * The loop re-checks the flag, so a wakeup without resume keeps waiting. pause only sets the
     * flag, so a job stops at its next checkpoint in call rather than mid-request.
     */
    private void waitIfPaused() throws InterruptedException {
        if(flags.paused.get()) {
            synchronized (flags.paused) {
                while (flags.paused.get()) {
                    flags.paused.wait();
                }
                state = State.RUNNING;
            }
        }
    }

    /**
     * Each level forwards itself, so the root receives its direct child rather than the job that
     * took the step.
     */
    protected void onStep(ApiJob<?> job, String message) {
        if(parent != null) {
            parent.onStep(this, message);
        }
    }

    public void pause() {
        flags.paused.set(true);
    }

    public void resume() {
        if(flags.paused.get()) {
            // The flag is cleared before notifyAll so that woken threads exit their wait loop.
            flags.paused.set(false);
            synchronized (flags.paused) {
                flags.paused.notifyAll();
            }
        }
    }

    public void setBroker(CommsBroker broker) {
        this.broker = broker;
    }

    protected void setJobMap(ConcurrentSkipListMap<String, ApiJob> jobMap) {
        this.jobMap = jobMap;
    }

    protected void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    protected abstract String getKey();

    public void start() {
        executor.submit(this);
    }

    public void cancel() {
        cancelJob(true);
    }

    /**
     * Waits for this job, then for each child future, then recursively for each child's subtree.
     * The first interrupted, failed or cancelled wait is printed and ends the whole wait.
     */
    public void awaitAll() {
        try {
            doneLatch.await();
            if(futures != null) {
                for(Future future : futures) {
                    future.get();
                }
            }
            if(children != null){
                for (ApiJob job : children) {
                    job.awaitAll();
                }
            }
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean call() {
        try {
            if(isCancelled()) return false;

            // Prefixing the concrete class's simple name keeps equal getKey values from different
            // job classes apart.
            String key = getClass().getSimpleName() + "-" + getKey();
            // A key that is already present means another job owns this work, so this one just
            // counts as a finished child and creates no task or children.
            if(jobMap.putIfAbsent(key, EMPTY_JOB) != null) {
                if(parent != null) parent.finishIfDone();
                state = State.FINISHED;
            } else {
                // Claimed by the check above before the task runs, so a duplicate submitted
                // meanwhile is skipped.
                flags.started.incrementAndGet();

                state = State.RUNNING;
                final ApiTask<Result> task = createTask();
                if(broker != null){
                    task.setCustomBroker(broker);
                }
                final ApiControl<Result> control = task.getApiControl();
                control.logRequests = true;
                control.allowOffline = true;
                control.notifyOnUi = false;

                // Cancel and pause are checked around each blocking step: the task call, child
                // creation and every child submission.
                if(isCancelled()) return false;
                waitIfPaused();

                if(isCancelled()) return false;
                Result rootResult = task.call();

                onStep(this, "");

                if(isCancelled()) return false;
                waitIfPaused();

                if(isCancelled()) return false;
                children = createChildren(rootResult);
                // childCount is assigned here so that finishIfDone knows the total before any
                // child is submitted.
                if (null != children && (childCount = children.size()) > 0) {
                    int index = 0;
                    for (ApiJob<?> child : children) {
                        child.parent = this;
                        child.executor = executor;
                        child.jobMap = jobMap;
                        child.broker = broker;
                        child.position.addAll(position);
                        child.position.add(index);
                        child.flags = flags;
                        index++;
                    }
                    futures = new ArrayList<>(children.size());
                    for (ApiJob<?> child : children) {
                        if(isCancelled()) return false;
                        waitIfPaused();

                        if(isCancelled()) return false;
                        Future<Boolean> future = executor.submit(child);
                        futures.add(future);
                    }
                } else {
                    // With no children, the job is complete as soon as its task returns.
                    if (parent != null) parent.finishIfDone();
                    state = State.FINISHED;
                }
            }
        } catch (Exception e) {
            // A failure in the task or in createChildren still counts as a finished child, so the
            // parent's count can reach childCount.
            onError(e);
            if(parent != null) parent.finishIfDone();
            state = State.FINISHED;
            return false;
        } finally {
            // Runs on every exit, including early cancellation and duplicate-key returns, so
            // awaitAll is not left waiting on a job that has returned.
            doneLatch.countDown();
        }
        return true;
    }

    protected void onFinished() {

    }

    @Override
    public int compareTo(ApiJob<?> another) {
        return comparePositions(position, another.position);
    }

    /**
     * Lexicographic order over index paths, where a prefix sorts first. [0, 2] against [0, 2, 1]
     * gives -1, and [1] against [0, 5] gives 1 - 0 = 1, so parents come before their children.
     */
    static int comparePositions(ArrayList<Integer> position, ArrayList<Integer> another) {
        int tsize = position.size(), osize = another.size();
        if(tsize > osize) {
            for(int i = 0; i < tsize; i++){
                if(i >= osize) {
                    return 1;
                }
                int ti = position.get(i);
                int oi = another.get(i);
                if (ti != oi) {
                    return ti - oi;
                }
            }
        } else {
            for(int i = 0; i < osize; i++){
                if(i >= tsize) {
                    return -1;
                }
                int ti = position.get(i);
                int oi = another.get(i);
                if (ti != oi) {
                    return ti - oi;
                }
            }
        }
        return 0;
    }

    public CommsBroker getBroker() {
        return broker;
    }

    public Exception getFailure() {
        return failure;
    }

    public int getFinishedCount() {
        return finishedCount.get();
    }

    public State getState() {
        return state;
    }

    public int getChildCount() {
        return childCount;
    }

    protected boolean isCancelled() {
        return flags.cancelled.get();
    }

    protected abstract ApiTask<Result> createTask();

    protected abstract List<ApiJob<?>> createChildren(Result rootResult) throws Exception;

    /**
     * Every job on the way up keeps the exception; only the root logs it and cancels the tree.
     */
    protected void onError(Exception e) {
        failure = e;
        if (parent != null) {
            parent.onError(e);
        } else {
            LogUtil.errorWithThrowable(this, "error found", e);
            cancelJob(false);
            state = State.FINISHED;
        }
    }
}
