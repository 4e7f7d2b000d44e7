package com.dralerio.androidwallpaper.ui.support;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 列表分组项适配器。
 * 
 */
public abstract class SectionAdapter extends BaseAdapter implements
		SectionIndexer {

	private final Context context;
	protected ArrayList sectionPositions;
	protected Map sections;

	public SectionAdapter(Context context, Map sections) {
		super();

		this.context = context;

		if (sections == null) {
			this.sections = new TreeMap();
		} else {
			this.sections = sections;
		}

		// sectionPositions stays empty until notifyDataSetInvalidated fills it, so isHeaderAt
		// reports false before that call.
		this.sectionPositions = new ArrayList(this.sections.size());
	}

	/**
	 * Provides the title for the header at a given position in the list.
	 * 
	 * @param position
	 *            Position of the header
	 * 
	 * @param convertView
	 *            View to recycle.
	 * 
	 * @param parent
	 *            Parent view
	 * 
	 * @return A view containing a textview at the root which will be used to
	 *         identify the divisions between sections.
	 */
	protected abstract View getHeaderView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Get a View object to display the data at the specified position.
	 * 
	 * @param position
	 *            Position of the item
	 * 
	 * @param convertView
	 *            View to recycle.
	 * 
	 * @param parent
	 *            Parent view
	 * 
	 * @return view Get a View object to display the data at the specified
	 *         position.
	 */
	protected abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 获取指定标题的分组对象。
	 * 
	 * @param query
	 * @return
	 */
	public SectionedItem findSection(String query) {
		Set set = sections.keySet();
		Iterator iterator = set.iterator();

		SectionedItem section = null;
		while (iterator.hasNext()) {
			section = (SectionedItem) iterator.next();
			if (TextUtils.equals(section.getTitle(), query)) {
				return section;
			}
		}

		return null;
	}

	/**
	 * 获取给定位置处的所属分组的标题。
	 * 
	 * @param position
	 *            指定项位置。
	 * @return 返回分组标题。
	 */
	public String getTitleAt(int position) {
		// Each section takes one row for its header, followed by one row per item; e.g. sizes
		// [2,3] put headers at 0 and 3.
		Map map = sections;
		int index = 0;
		Iterator i = map.keySet().iterator();
		while (i.hasNext()) {
			SectionedItem section = (SectionedItem) i.next();
			if (position == index)
				return section.getTitle();
			index++;
			List m = (List) map.get(section);
			index += m != null ? m.size() : 0;
		}

		return null;
	}

	/**
	 * 获取给定位置处的分组对象。
	 * 
	 * @param position
	 *            指定项位置。
	 * @return 返回分组对象。
	 */
	public SectionedItem getSectionAt(int position) {
		Iterator i = sections.keySet().iterator();
		int index = 0;
		while (i.hasNext()) {
			SectionedItem section = (SectionedItem) i.next();
			if (position == index)
				return section;
			index++;
			List m = (List) sections.get(section);
			index += m != null ? m.size() : 0;
		}

		return null;
	}

	/**
	 * 获取给定位置处的数据项。
	 * 
	 * @param position
	 *            指定项位置。
	 * 
	 * @return 返回数据项。
	 */
	public Object getItemAt(int position) {
		// Unlike getTitleAt, this assumes every section has a non-null list and throws on a
		// missing one. It returns null for a header position.
		Map map = sections;
		int index = 0;
		Iterator sectionIterator = map.keySet().iterator();
		while (sectionIterator.hasNext()) {
			SectionedItem section = (SectionedItem) sectionIterator.next();
			if (position == index)
				return null;

			index++;

			List m = (List) map.get(section);
			Iterator i = m.iterator();
			while (i.hasNext()) {
				Object s = i.next();
				if (position == index)
					return s;

				index++;
			}
		}

		return null;
	}

	@Override
	public int getCount() {
		int result = 0;
		Set s = sections.keySet();
		result = s.size(); // 加上分组项的数目

		Iterator i = s.iterator();
		while (i.hasNext()) {
			SectionedItem section = (SectionedItem) i.next();

			List items = (List) sections.get(section);
			result += items != null ? items.size() : 0;
		}

		return result;
	}

	/**
	 * 判断指定位置的项是否为分组项。
	 * 
	 * @param position
	 * 
	 * @return 如果指定项为分组项，返回true。
	 */
	public boolean isHeaderAt(int position) {
		return sectionPositions.contains(position);
	}

	public Object getItem(int position) {
		if (isHeaderAt(position))
			return getSectionAt(position);

		return getItemAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return isHeaderAt(position) ? 1 : 0;
	}

	/**
	 * 获取指定分组在列表中的位置。
	 * 
	 * @param sectionIndex
	 *            指定分组序号。
	 * @return 返回项位置。
	 */
	public int getPositionForSection(int sectionIndex) {
		return ((Integer) sectionPositions.get(sectionIndex)).intValue();
	}

	/**
	 * Returns the last header at or before position; a position past every header maps to the
	 * final section.
	 */
	public int getSectionForPosition(int position) {

		ArrayList positions = (ArrayList) sectionPositions;
		int numSections = positions.size();
		// Sorting happens in place, though the positions are already built in ascending order.
		Collections.sort(positions);

		for (int i = 0; i < numSections; i++) {
			int sect = ((Integer) positions.get(i)).intValue();
			if (sect == position) {
				return i;
			} else if (position - sect < 0)
				return Math.max(i - 1, 0);
		}
		return numSections - 1;
	}

	public Object[] getSections() {
		Set s = sections.keySet();
		String[] result = new String[s.size()];

		Iterator i = s.iterator();
		int index = 0;
		while (i.hasNext()) {
			SectionedItem section = (SectionedItem) i.next();
			result[index++] = section.getTitle();
		}

		return result;
	}

	/**
	 * 获取指定位置处的视图对象。
	 * 
	 * @param position
	 *            指定项位置。
	 * @return 返回视图对象。
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeaderAt(position))
			return this.getHeaderView(position, convertView, parent);
		return this.getItemView(position, convertView, parent);
	}

	/**
	 * Two view types match getItemViewType: 1 for headers and 0 for items.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 判断指定位置处的项是否可用。
	 * 
	 * @param position
	 *            指定项位置。
	 * @return 如果项可用，返回true。
	 */
	public boolean isEnabled(int position) {
		return !isHeaderAt(position);
	}

	/**
	 * 刷新列表。通知列表内容已更改，视图需要更新。
	 */
	public void notifyDataSetInvalidated() {
		Map m = sections;
		sectionPositions.clear();

		int i = 0;
		Iterator iterator = m.keySet().iterator();
		while (iterator.hasNext()) {
			SectionedItem section = (SectionedItem) iterator.next();

			sectionPositions.add(i);
			List list = (List) m.get(section);
			i += 1 + (list != null ? list.size() : 0);
		}

		super.notifyDataSetChanged();
	}

}
