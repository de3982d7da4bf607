/*
 * Generic list adapter base that holds the item list, the context and an optional image loader for
 * the row adapters; subclasses only supply getView. Count and item lookup treat a null list as
 * empty. Every method that changes the list calls notifyDataSetChanged so the attached list view
 * redraws. checkString and formatString give subclasses one placeholder rule for empty text.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.StringUtil;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	/**
	 * Held by reference, so addData and deleteItem change the same list object the caller passed
	 * in.
	 */
	protected List<T> listItems;// 数据集合
	protected Context mContext;
	protected ImageLoader mImageLoader;

	public BaseAdapter(Context context, List<T> listItems) {
		// This form leaves mImageLoader null, so adapters that load images must use the
		// three-argument constructor.
		this(context, null, listItems);
	}

	public BaseAdapter(Context context, ImageLoader imageLoader, List<T> listItems) {
		this.mContext = context;
		this.mImageLoader = imageLoader;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return null == listItems ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null == listItems ? null : listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row order, not the item.
		return position;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Description: 刷新列表数据;
	 */
	public void refreshData(List<T> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	/**
	 * Description: 添加列表数据;
	 */
	public List<T> addData(List<T> listItems) {
		// Creates the list on first add when none was given.
		if (this.listItems == null)
			this.listItems = new ArrayList<T>();
		this.listItems.addAll(listItems);
		notifyDataSetChanged();
		return this.listItems;
	}

	/**
	 * 增加单条item
	 * 
	 * @param data
	 */
	public void addData(T data) {
		if (this.listItems == null)
			this.listItems = new ArrayList<T>();
		// A single item is inserted at index 0, so it shows at the top, while the list form of
		// addData appends at the end.
		this.listItems.add(0, data);
		notifyDataSetChanged();
	}
	
	/**
	 * Description: 删除item，返回列表；
	 */
	public List<T> deleteItem(int currentItem){
		this.listItems.remove(currentItem);
		notifyDataSetChanged();
		return this.listItems;
	}
	

	/**
	 * Description: 获取列表;
	 */
	public List<T> getData() {
		return listItems;
	}
	
	/**
	 * Returns the placeholder text when the value is empty.
	 */
	protected String checkString(String value) {
		if (StringUtil.isEmpty(value)) {
			return mContext.getResources().getString(R.string.money_null);
		}
		return value;
	}
	
	public String formatString(int resId, String params) {
		String content = mContext.getResources().getString(resId);
		// The resource text must hold one format specifier. The argument passes through
		// checkString first, so an empty argument puts the placeholder text in that slot.
		content = String.format(content, checkString(params));
		return content;
	}
}
