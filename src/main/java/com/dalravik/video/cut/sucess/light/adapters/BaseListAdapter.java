/*
 * Keeps list rows in a shared list that subclasses bind in getView; updateItems is the one path
 * that changes it, and it then tells the view to redraw.
 */
package com.dalravik.video.cut.sucess.light.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items = new ArrayList<>();

	public void replaceItems(List<T> items) {
		updateItems(items, true, false);
	}

	/**
	 * Example: holding [a, b], updateItems([c], false, true) gives [c, a, b]. clear and atTop must
	 * be non-null, because unboxing null throws.
	 */
	public void updateItems(List<T> items, Boolean clear, Boolean atTop) {
		if (clear) {
			this.items.clear();
		}
		if (items != null) {
			if (atTop) {
				this.items.addAll(0, items);
			} else {
				this.items.addAll(items);
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int i) {
		return ((i >= 0) && (i < getCount())) ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
}
