package com.wu.main.tools.haochang.http.task;

import android.os.AsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * A background task like AsyncTask whose execute may be overridden, so subclasses choose the
 * executor (TaskManager, PhotoCompressManager). A task runs once; a second execute throws
 * IllegalStateException.
 */
public abstract class HttpAsyncTask<Params, Progress, Result> {

	public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
	public static final Executor SERIAL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

	private FutureTask<Result> future;

	protected abstract Result doInBackground(Params... params);

	public HttpAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final HttpAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		if (future != null) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				return doInBackground(params);
			}
		});
		executor.execute(future);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future != null && future.cancel(mayInterruptIfRunning);
	}
}
