/*
 * Builds ThreadPoolExecutors whose work queue is a PriorityBlockingQueue, so waiting tasks run in
 * comparison order with the least first. Callables passed to submit are wrapped in a
 * PriorityFuture that compares by the callable itself. Worker threads are created at a chosen
 * thread priority.
 */
package com.belbemex.core.helpers.threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ThreadPool that runs incoming tasks according to priority
 */
public abstract class PriorityExecutors {
    public static ThreadPoolExecutor newFixedPriorityPool(int nThreads) {
        // Core and maximum size are both nThreads, keep-alive is 0 and threads run at
        // Thread.MIN_PRIORITY.
        return newPriorityPool(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, Thread.MIN_PRIORITY);
    }

    public static ThreadPoolExecutor newPriorityPool(int corePoolSize, int maximumPoolSize,
                                                     long keepAliveTime, TimeUnit unit, final int priority) {
        // 2000 is only the initial capacity; the queue is unbounded, so the pool never grows past
        // corePoolSize.
        BlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(2000);

        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue) {
            @Override
            protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                RunnableFuture<T> newTaskFor = super.newTaskFor(callable);
                // The cast throws ClassCastException at submit time if the callable is not
                // Comparable. Plain Runnables from execute or submit(Runnable) are not wrapped and
                // must themselves be comparable once they wait in the queue.
                return new PriorityFuture<>(newTaskFor, (Comparable) callable);
            }
        };

        // Reuses the default factory's threads and changes only their priority.
        ThreadFactory defaultThreadFactory = executor.getThreadFactory();
        executor.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = defaultThreadFactory.newThread(runnable);
                t.setPriority(priority);
                return t;
            }
        });

        return executor;
    }

    /**
     * Delegates every Future operation to the wrapped future and adds only ordering.
     */
    private static class PriorityFuture<T> implements RunnableFuture<T>, Comparable<PriorityFuture<T>> {
        private final RunnableFuture<T> future;
        private final Comparable priority;

        @Override
        public int compareTo(PriorityFuture<T> another) {
            // Raw comparison: the callable's compareTo receives the other callable, and a lower
            // result runs earlier.
            return priority.compareTo(another.priority);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return future.get(timeout, unit);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public void run() {
            future.run();
        }

        private PriorityFuture(RunnableFuture<T> future, Comparable priority) {
            this.future = future;
            this.priority = priority;
        }
    }
}
