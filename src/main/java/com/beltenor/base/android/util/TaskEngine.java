/*
 * Singleton executor created eagerly at class load: a scheduled pool of 5 daemon threads runs
 * submitted, delayed and periodic tasks, with all times in milliseconds. After shutdown the
 * executor field is null and nothing recreates it, so later submit or schedule calls throw
 * NullPointerException.
 */
package com.beltenor.base.android.util;

import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskEngine {
	private static TaskEngine instance = new TaskEngine();

	public static TaskEngine getInstance() {
		return instance;
	}

	/**
	 * Daemon threads do not keep the JVM alive. Threads are named "work _request1", "work
	 * _request2" and so on, each in a new group whose parent is the creating thread's group.
	 */
	ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(5,
			new ThreadFactory() {
				final AtomicInteger threadNumber = new AtomicInteger(1);

				public Thread newThread(Runnable runnable) {
					Thread thread;

					ThreadGroup group = new IgrsDaemonThreadGroup("igrs",
							Thread.currentThread().getThreadGroup());
					thread = new Thread(group, runnable, "work _request"
							+ threadNumber.getAndIncrement(), 0L);
					thread.setDaemon(true);
					if (thread.getPriority() != Thread.NORM_PRIORITY) {
						thread.setPriority(Thread.NORM_PRIORITY);
					}
					return thread;
				}
			});

	private TaskEngine() {

	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	public Future<?> submitCallable(Callable task) {
		return executor.submit(task);
	}

	public void schedule(Runnable task, long delay) {
		executor.schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Unlike the void overloads, this returns the future, which is the only handle for cancelling
	 * the periodic task. A run that throws stops all later runs.
	 */
	public ScheduledFuture<?> schedule(Runnable task, long delay, long period) {
		return executor.scheduleAtFixedRate(task, delay, period,
				TimeUnit.MILLISECONDS);
	}

	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		executor.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
	}

	public void cancelScheduledTask(TimerTask task) {

	}

	public void shutdown() {
		if (executor != null) {
			// shutdownNow interrupts running tasks and drops queued ones.
			executor.shutdownNow();
			executor = null;
		}
	}

}
