/*
 * Stand-in for EndlessAdapter of CommonsWare's cwac-endless library
 * (com.commonsware.cwac.adapter), which no package registry serves. Written from its callers:
 * it wraps a list adapter and, while more data may come, adds one row at the end showing the
 * pending view. When that row is shown, cacheInBackground() runs off the main thread; then, on
 * the main thread, appendCachedData() adds what it fetched and the list is refreshed. The row
 * stays as long as cacheInBackground() answers true.
 */
package com.commonsware.cwac.adapter;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
	private final ListAdapter wrapped;
	private View pendingView = null;
	private volatile boolean keepOnAppending = true;
	private boolean isLoading = false;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		// Changes of the wrapped adapter's data reach the list through this one.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** The view of the row shown at the end while more data is being fetched. */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Fetches the next data; runs off the main thread.
	 * 
	 * @return true if there may be more data after this
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Adds what cacheInBackground() fetched to the wrapped adapter; runs on the main thread. */
	protected abstract void appendCachedData();

	/**
	 * cacheInBackground() threw e.
	 * 
	 * @return true to keep the pending row and try again when it is next shown
	 */
	protected boolean onException(View pendingView, Exception e) {
		return false;
	}

	protected ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	private boolean isPendingRow(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isPendingRow(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPendingRow(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return isPendingRow(position) ? false : wrapped.isEnabled(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The pending row is never recycled as a data row.
		return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isPendingRow(position)) {
			// getPendingView is called every time the pending row's view is asked for, whereas the
			// library keeps the first pending view until the fetched data is appended. isLoading
			// still lets only one fetch run at a time.
			pendingView = getPendingView(parent);
			if (!isLoading) {
				isLoading = true;
				new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return pendingView;
		}
		return wrapped.getView(position, convertView, parent);
	}

	private class AppendTask extends AsyncTask<Void, Void, Exception> {
		private boolean more;

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				more = cacheInBackground();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception e) {
			if (e == null) {
				keepOnAppending = more;
				appendCachedData();
			} else {
				keepOnAppending = onException(pendingView, e);
			}
			isLoading = false;
			notifyDataSetChanged();
		}
	}
}
