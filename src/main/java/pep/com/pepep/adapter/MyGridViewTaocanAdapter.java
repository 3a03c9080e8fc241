/*
 * Fills the nested grid inside a cart package row, with one cell for each good in the package at
 * itemPosition. Each cell shows that good's cover, wrapped name and amount. The cell count is the
 * groupSize passed in, which the caller takes from that package's getGoodsDetails().size().
 */
package pep.com.pepep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.bean.ResultShoppingBean;
import pep.com.pepep.util.GoodsNameUtil;

/**
 * 购物车中套餐内商品的适配器
 */
class MyGridViewTaocanAdapter extends BaseAdapter {
	private Context context;
	private int itemPosition;
	private int size;
	private List<ResultShoppingBean> shangpinlist ;

	/**
	 * The whole cart list is kept and indexed at itemPosition on every getView call. Later changes
	 * to the list show up in new cells, but the cell count stays as given here.
	 */
	public MyGridViewTaocanAdapter(int position, Context context, List<ResultShoppingBean> list, int groupSize){
		this.context = context ;
		this.itemPosition =position;
		this.size = groupSize;
		shangpinlist = list;
	}

	@Override
	public int getCount() {
		return size;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call. Picasso shows tupianjiazaizhong while loading and
		// kongbaishu2x if the load fails.
		View view = View.inflate(context, R.layout.layout_gridview_taocan_item, null);
		ImageView imageview2 = view.findViewById(R.id.imageView2);
		TextView tv_taocan_ming_1 = view.findViewById(R.id.tv_taocan_ming_1);
		TextView tv_taocan_goodscont1 = view.findViewById(R.id.tv_taocan_goodscont1);
		TextView tv_taocan_amount1 = view.findViewById(R.id.tv_taocan_amount1);
		for(int i = 0;i < shangpinlist.get(itemPosition).getGoodsDetails().size();i++) {
		//获取套餐内商品的图片、名字和价格
			Picasso.with(context)
					.load(shangpinlist.get(itemPosition).getGoodsDetails().get(position).getCoverImg())
					.resize(70, 100)
					.placeholder(R.drawable.tupianjiazaizhong)
					.error(R.drawable.kongbaishu2x)
					.into(imageview2);
			tv_taocan_ming_1.setText(GoodsNameUtil.getWrapGoodsName(shangpinlist.get(itemPosition).getGoodsDetails().get(position).getGoodsName()));
			tv_taocan_amount1.setText("￥" + shangpinlist.get(itemPosition).getGoodsDetails().get(position).getAmount()+"元");
		}
		return view;
	}
}
