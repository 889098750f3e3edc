package com.dh.framework.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
	/**
	 * Two threads are shared by all tasks, so each long-running or periodic task occupies one of
	 * them.
	 */
	private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

	/**
	 * A null runnable is ignored silently.
	 */
	public static void post(Runnable runnable) {
		if (runnable != null) {
			executor.execute(runnable);
		}
	}

	/**
	 * 延迟执行
	 * 
	 * @param runnable
	 * @param delayTime
	 *            毫秒
	 */
	public static void postDelay(Runnable runnable, long delayTime) {
		if (runnable != null) {
			executor.schedule(runnable, delayTime, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 立即开始，之后每隔 wait 秒执行一次
	 * 
	 * @param runnable
	 * @param wait
	 *            秒
	 */
	public static void scheduleAtFixedRate(Runnable runnable, long wait) {
		if (runnable != null) {
			// wait is in seconds, so wait 5 gives a 5000 ms period. A wait of 0 or less makes the
			// executor throw IllegalArgumentException.
			executor.scheduleAtFixedRate(runnable, 0, 1000 * wait, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 立即开始，每次执行完之后再过 wait 秒执行下一次
	 * 
	 * @param runnable
	 * @param wait
	 *            秒
	 */
	public static void scheduleWithFixedDelay(Runnable runnable, long wait) {
		if (runnable != null) {
			// Same seconds-to-milliseconds conversion; wait must be greater than 0.
			executor.scheduleWithFixedDelay(runnable, 0, 1000 * wait, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 延迟 delay 后开始，每次执行完之后再过 period 执行下一次
	 * 
	 * @param runnable
	 * @param delay
	 * @param period
	 * @param unit
	 */
	public static void scheduleWithFixedDelay(Runnable runnable, long delay, long period, TimeUnit unit) {
		if (runnable != null) {
			executor.scheduleWithFixedDelay(runnable, delay, period, unit);
		}
	}
}
