/*
 * Adapter over the results list inside a MyOrderBean, with one row per result. getView chooses
 * between a single-item layout and a package layout by item view type. It reuses convertView by
 * storing a holder as the view's tag. Because getItemViewType is not overridden and BaseAdapter
 * returns 0 by default, every row takes the TYPE_ONE path.
 */
package pep.com.pepep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import pep.com.pepep.R;
import pep.com.pepep.bean.MyOrderBean;

public class MyAdapter extends BaseAdapter {
    /**
     * These view type codes are compared with getItemViewType in getView.
     */
    private final int TYPE_ONE = 0;
    private final int TYPE_TWO = 1;
 
    private int currentType;
    private Context context;
    private MyOrderBean orderBean;
    private LayoutInflater inflater;
    public MyAdapter(Context context, MyOrderBean orderBean) {
        super();
        this.context = context;
        this.orderBean = orderBean;
        inflater = LayoutInflater.from(context);
    }
 
    @Override
    public int getCount() {
        // Requires orderBean and its result to be non-null, since the count is read through both.
        return orderBean.getResult().getResults().size();
    }
 
    @Override
    public Object getItem(int i) {
        return orderBean.getResult().getResults().get(i);
    }
 
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public int getViewTypeCount() {
        return 1;
    }
 
 
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolderOrder holderOrder = null;
        ViewHolderTaocan holderTaocan = null;
        // With BaseAdapter's default this is 0 for every position, so the item_type_danpin branch
        // is always the one used.
        currentType=getItemViewType(position);
 
        if(currentType==TYPE_ONE){
            // A null convertView gets a new layout with a new holder attached as its tag; a
            // recycled view gets its holder back from the tag.
            if (view==null){
                holderOrder=new ViewHolderOrder();
                view=inflater.inflate(R.layout.item_type_danpin,null);
                view.setTag(holderOrder);
            }else {
                holderOrder = (ViewHolderOrder) view.getTag();
            }
 
        }else if(currentType==TYPE_TWO){
 
            if (view==null){
                holderTaocan=new ViewHolderTaocan();
                view=inflater.inflate(R.layout.item_type_taocan,null);
                view.setTag(holderTaocan);
            }else {
                holderTaocan = (ViewHolderTaocan) view.getTag();
            }
 
        }
 
        return view;
    }
    /* 订单、套餐的类型 */
    
    class ViewHolderOrder{
        private Button but_topay;
    }
    class ViewHolderTaocan{
 
    }
}
