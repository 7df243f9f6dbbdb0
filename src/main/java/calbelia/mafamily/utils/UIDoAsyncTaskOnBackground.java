package calbelia.mafamily.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask whose steps are named doBeforeTask, doTask (background), doProgressUpdate,
 * doAfterTask and doBeforeCanceled.
 */
public abstract class UIDoAsyncTaskOnBackground extends AsyncTask<Object, Object, Object> {

	public abstract Object doTask(Object... params);

	public abstract void doBeforeTask();

	public abstract void doProgressUpdate(Object... progress);

	public abstract void doAfterTask(Object result);

	public abstract void doBeforeCanceled();

	@Override
	protected void onPreExecute() {
		doBeforeTask();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doTask(params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		doProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		doAfterTask(result);
	}

	@Override
	protected void onCancelled() {
		doBeforeCanceled();
	}
}
