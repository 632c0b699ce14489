// Working replacement for a draggable-grid library's base adapter: a BaseAdapter over the
// caller's list (kept by reference: change the list, then call notifyDataSetChanged()). The
// columns are the grid view's own (GridView.setNumColumns); columnCount is taken and not used.
// Subclasses write getView; getContext() is the adapter's context.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<?> items;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.items = items;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Uses the position as the id; the library keeps a stable id per item instead.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
