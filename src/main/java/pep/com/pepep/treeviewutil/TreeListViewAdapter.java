/*
 * Backs a ListView that shows a tree as a flat, indented list. The constructor turns the data
 * objects into sorted Node objects through TreeHelper and keeps the visible ones in mVisibleNodes.
 * A row click toggles that node's expansion, refilters the visible list, records the row as
 * selected and then calls the optional listener. Subclasses build each row in getConvertView, and
 * getView adds depth indentation and the selection highlight.
 */
package pep.com.pepep.treeviewutil;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import pep.com.pepep.R;

/**
 * 自定义分级列表控件的适配器
 * @param <T> 数据对象类型
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter
{

	protected Context mContext;
	/**
	 * 存储所有可见的Node
	 */
	protected List<Node> mVisibleNodes;
	/**
	 * 存储所有的Node
	 */
	protected List<Node> mAllNodes;
	/**
	 * 存储填充数据的对象
	 */
	protected LayoutInflater mInflater;
	protected ListView mTree;
	/**
	 * Index into mVisibleNodes, not a node id, so after rows expand or collapse it marks whichever
	 * node now sits there; it starts at 0, so the first row is highlighted before any click.
	 */
	protected int selected;
	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
	/*
	 * 树形treeview的点击事件的回调
	 */
	private OnTreeNodeClickListener mListener;

	public void setOnTreeNodeListener(OnTreeNodeClickListener mListener) {
		this.mListener = mListener;
	}

	/** 整个树形结构的创建*/
	public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException
	{
		mTree=tree;
		mContext = context;
		/**
		 * 所有布局填充
		 */
		mInflater = LayoutInflater.from(mContext);
		/**
		 * 对所有的Node进行排序
		 */
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		/**
		 * 过滤出可见的Node
		 */
		mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				expendOrCollapse(position);
				selected=position;
				if (mListener != null)
				{
					mListener.onClick(mVisibleNodes.get(position), position);
				}
			}
		});
	}
	//点击后展开或折叠节点
	public void expendOrCollapse(int position)
	{
		Node n = mVisibleNodes.get(position);

		if (n != null)
		{
			if (n.isLeaf())
				return;
			Log.e("----------->>>>",n.getName()+", "+n.isExpand());
			n.setExpand(!n.isExpand());
			// The flag change alone leaves mVisibleNodes as it was, so the list is rebuilt from
			// mAllNodes before the redraw.
			mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
			notifyDataSetChanged();
		}

	}
	@Override
	public int getCount()
	{
		return mVisibleNodes.size();
	}
	@Override
	public Object getItem(int position)
	{
		return mVisibleNodes.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		// Returns the row position, not the node's id, so it changes when rows above expand or
		// collapse.
		return position;
	}
	/**
	 * Returns the visible row whose node id matches, or -1 when no visible node matches.
	 */
	public int currentPosition(long id){
		int position=-1;
		for (int i=0;i<mVisibleNodes.size();i++){
			if (id==mVisibleNodes.get(i).getId()){
				position=i;
				break;
			}
		}
		return position;
	}
	/**
	 * Same search as currentPosition, but a miss returns 0, which looks the same as a match on the
	 * first row.
	 */
	public int getExpandNum(long itemId) {
		int selectedPosition = 0;
		for (int i = 0; i < mVisibleNodes.size(); i++) {
			if (mVisibleNodes.get(i).getId() == itemId) {
				selectedPosition = i;
				break;
			}
		}
		return selectedPosition;
	}
	/**
	 * 展开自己
	 *
	 * @param position
	 */
	public void expendNode(int position) {
		Node n = mVisibleNodes.get(position);
		if (n != null) {
			if (n.isLeaf())
				return;
			Log.e("----------->>>>", n.getName() + ", " + n.isExpand());
			n.setExpand(true);

			mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
			notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Node node = mVisibleNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 设置内边距
		convertView
				.setPadding(node.getLevel() * 50, 4, 4, 4);
		convertView.findViewById(R.id.id_item_text).setSelected(true);
		// Both branches set a colour because a recycled row view keeps the background of the row
		// it showed last.
		if (selected==position){
			convertView.setBackgroundColor(Color.parseColor("#FFECEC"));
		}else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	public abstract View getConvertView(Node node, int position,
			View convertView, ViewGroup parent);

	public interface OnTreeNodeClickListener
	{
		void onClick(Node node, int position);
	}
}
