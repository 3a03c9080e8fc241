/*
 * Drives the shopping-cart grid, where each entry is either a single item (type 0) or a package
 * (type 1). A single item gets its own layout with a current price, a struck-through original
 * price, an activation-code field and a checkbox. A package gets a checkbox, a package price and a
 * nested MyGridViewTaocanAdapter for its goods. Checkbox states live in a static map keyed by
 * position, which each new instance replaces and fills with true. Each checkbox change updates
 * that map, recomputes getTotalPrice and posts the total and an all-checked flag to the Handler
 * under ShoppingActivity's TOTAL_PRICE and SELECTED_SHOP codes.
 */
package pep.com.pepep.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.bean.GoodsDetailsShoppingBean;
import pep.com.pepep.bean.ResultShoppingBean;
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.LogUtil;

/**
 * 详情：点读单品购物车用的适配器展示图片用的 带界面现实布局
 */
public class MyGridViewShoppingAdapter<T> extends BaseAdapter {
	private Context context;
	private List<ResultShoppingBean> shangpinlist ;
	private Handler mHandler;
	private List<GoodsDetailsShoppingBean> goodslist = new ArrayList<>();
	private ResultShoppingBean resultShoppingBean;
	private MyGridViewTaocanAdapter adapter;
	private static final int DANPIN=0;//单品
	private static final int TAOCAN=1;//套餐
	/**
	 * Public and written by two paths: getTotalPrice recomputes it from the checked entries, while
	 * the activation-code watcher subtracts from it.
	 */
	public double totalPrice;//价格的总数
	/**
	 * Keys are positions in shangpinlist, and each value says whether that entry is counted in the
	 * total. The map is static, so it is shared by every instance and reset by each constructor.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	public int size;
	public View view;
	/**
	 * Holds the last activation code seen, with dashes removed. getView replaces a null or empty
	 * value with "noactive".
	 */
	private String name;
	/**
	 * The list and the handler must not be null, because initData loops over the list and posts
	 * messages before the constructor returns.
	 */
	public MyGridViewShoppingAdapter(Context context, List<ResultShoppingBean> list, Handler mHandler, List<GoodsDetailsShoppingBean> goodslist){
		this.context = context ;
		shangpinlist = list ;
		this.mHandler =mHandler;
		this.goodslist = goodslist;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}
	 private void initData() {
        for (int i = 0; i < shangpinlist.size(); i++)
        {
            // Every entry starts checked. Message 10 carries the total as a Double: entries not
            // yet in the map count as checked, so each of these messages carries the full sum.
            getIsSelected().put(i, true);
            mHandler.sendMessage(mHandler.obtainMessage(ShoppingActivity.TOTAL_PRICE, getTotalPrice()));
        }
    }

	/**
	 * Returns the live map, so a caller such as a select-all control can write to it directly. The
	 * posted total only changes the next time getTotalPrice runs.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map for all instances. getTotalPrice counts any position missing from the new
	 * map as checked.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyGridViewShoppingAdapter.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		return shangpinlist.size();
	}

	@Override
	public Object getItem(int position) {
		return shangpinlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 *激活码输入监听：输入满9位后借助Handler更新总价并保存激活码
	 */
	private TextWatcher watcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			LogUtil.getInstance().error("CharSequence="+s+",start="+start+",count="+ count+",after="+after);
						}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtil.getInstance().error("2222s="+s+",start="+start+",before="+ before+",count="+count);

			}
		@Override
		public void afterTextChanged(Editable editable) {
			LogUtil.getInstance().error("33333="+editable);
			// Dashes are stripped before the length check, so "ABC-DEF-GHI" counts as nine
			// characters.
			name=converActCode(editable.toString());
			// The code fires only at exactly nine characters. Each later edit that again leaves
			// nine characters subtracts and saves once more.
			if(name.length()==9){
				//从总价中减去第一件商品的金额
				totalPrice -= shangpinlist.get(0).getAmount();
				mHandler.sendMessage(mHandler.obtainMessage(10, totalPrice));
				// Saves the code with its dashes already removed.
				inidata(name);
			}
			}
	};
	/**
	 * Stores the code under key "jihuoma" in the private preferences file "jhm". commit writes
	 * synchronously and overwrites any earlier value.
	 */
	public void inidata(String name){
		SharedPreferences pref = context.getSharedPreferences("jhm",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("jihuoma",name);
		editor.commit();
	}
	private String converActCode(String actcode){
		return actcode.replace("-","");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//当前位置的商品
		resultShoppingBean = shangpinlist.get(position);
		//套餐的话加载套餐内的多张图片
		//单品的话只有一张
		if(shangpinlist.size()==0){
			view = View.inflate(context, R.layout.layout_gridview_video_item, null);
		}else if (shangpinlist.get(position).getType() == DANPIN) {//单品
			view = View.inflate(context, R.layout.danpin_shopping, null);
			final TextView tv_danpin_price = view.findViewById(R.id.tv_danpin_price);//现价
			final TextView tv_danpin_amount2 = view.findViewById(R.id.tv_danpin_amount2);//原价
			final TextView tv_danpin_goodsName = view.findViewById(R.id.tv_danpin_goodsName);//物品名
			final TextView tv_danpin_goodsCont = view.findViewById(R.id.tv_danpin_goodsCont);//物品说明
			final ImageView iv_danpin_icon = view.findViewById(R.id.iv_danpin_icon);//物品详情图
			final EditText et_name_danpin = view.findViewById(R.id.et_name_danpin);//输入激活码
			final CheckBox cb_dan = (CheckBox) view.findViewById(R.id.cb_dan);
			// The tag stores the position so that the shared CheckBoxChangedListener knows which
			// map key to update.
			cb_dan.setTag(position);
			if (getIsSelected() != null) {
				// The state is restored before the listener is attached, so redrawing a row does
				// not trigger a recalculation or post any messages.
				cb_dan.setChecked(getIsSelected().get(position));
			}
			//为单选按钮添加状态改变的监听器
			cb_dan.setOnCheckedChangeListener(new CheckBoxChangedListener());
			//获取商品信息
			try {
				// Type 2 gets a landscape 100×70 cover and other types a portrait one. Any
				// exception thrown while starting the load is printed, and the row is still built.
				if(shangpinlist.get(position).getGoodsType() == 2 ){
					Picasso.with(context).
							load(shangpinlist.get(position).getCoverImg())
							.resize(100, 70)
							.error(R.drawable.kongbaishu2x)
							.into(iv_danpin_icon);
				}else{
					Picasso.with(context).
							load(shangpinlist.get(position).getCoverImg())
							.resize(70, 100)
							.error(R.drawable.kongbaishu2x)
							.into(iv_danpin_icon);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			tv_danpin_amount2.setText("￥" + decimalFormat.format(shangpinlist.get(position).getAmount()));
			tv_danpin_amount2.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );// 中划线
			// The current price is amount minus discountAmount. For example, 30.00 and 5.50 show
			// ￥24.50 next to the struck-through ￥30.00.
			tv_danpin_price.setText("￥" +  decimalFormat.format(shangpinlist.get(position).getAmount()-shangpinlist.get(position).getDiscountAmount()));
			tv_danpin_goodsName.setText(GoodsNameUtil.getWrapGoodsName(shangpinlist.get(position).getGoodsName()) + "\n" + getGoodsTypeName(shangpinlist.get(position).getGoodsType()));
			tv_danpin_goodsCont.setText(shangpinlist.get(position).getGoodsCont());
			// Every single-item row registers the same watcher, so editing any row's field feeds
			// the same name and totalPrice.
			et_name_danpin.addTextChangedListener(watcher);
			//没有激活码时保存为noactive
			if("".equals(name)||name==null){
				// "noactive" is filled in only when no code has been captured, so a nine-character
				// code typed earlier is not overwritten when rows are redrawn.
				name="noactive";
				inidata(name);
		}
		} else if (shangpinlist.get(position).getType() == TAOCAN) {//套餐
			view = View.inflate(context, R.layout.taocan_shopping, null);
			final GridView gv_taocan = view.findViewById(R.id.gv_taocan);//套餐内的商品
			CheckBox cb_tao =  view.findViewById(R.id.cb_tao);
			TextView tv_taocan_ming =  view.findViewById(R.id.tv_taocan_ming);
			TextView tv_taocan_pkgamount =  view.findViewById(R.id.tv_taocan_pkgamount);
			cb_tao.setTag(position);
			// As with single items, the state is set before the listener, so restoring it posts
			// nothing.
			cb_tao.setChecked(getIsSelected().get(position));
			cb_tao.setOnCheckedChangeListener(new CheckBoxChangedListener());
			tv_taocan_ming.setText(GoodsNameUtil.getWrapGoodsName(shangpinlist.get(position).getGoodsName()));
			// The package price is concatenated as it is, not formatted to two decimals, and
			// followed by 元.
			tv_taocan_pkgamount.setText("套餐价:" + shangpinlist.get(position).getPkgAmount()+"元");
			// The count is also kept in the public size field. The nested grid gets an adapter
			// only when the package lists at least one good.
			size = shangpinlist.get(position).getGoodsDetails().size();
			if(size!=0){
				// The nested adapter gets the whole cart list plus this position and reads this
				// package's goods details itself.
				adapter = new MyGridViewTaocanAdapter(position,context,shangpinlist, size);
				gv_taocan.setAdapter(adapter);
			}
		}
		return view;
	}
	/**
	 * 计算购物车内商品的总价格
	 */
	public double getTotalPrice() {
		// Starting from zero makes each call a full recount over the current checkbox states.
		totalPrice = 0;//必须设置为0否则一直累加
		for (int i = 0; i < shangpinlist.size(); i++)
		{
			// Boolean.FALSE.equals skips only entries that are explicitly unchecked, so a missing
			// key counts as checked. Example: a single item at 30 with a 5 discount plus an
			// unchecked package at 50 gives 25.
			if (Boolean.FALSE.equals(getIsSelected().get(i))) continue;//只计选中的商品
			//0是单品 1是套餐
			if (shangpinlist.get(i).getType()==DANPIN)
			{
				totalPrice += (shangpinlist.get(i).getAmount()-shangpinlist.get(i).getDiscountAmount());
			}
			else
			{
				// Every type other than 0 adds getPkgAmount, with no discount applied.
				totalPrice += shangpinlist.get(i).getPkgAmount();
			}
			LogUtil.getInstance().error("totalPrice="+totalPrice);
		}
		LogUtil.getInstance().error("return totalPrice="+totalPrice);
		return totalPrice;
	}

	/*
    以下内容全选按钮使用的代码
     */
	private boolean isAllSelected() {
		// Starts true, so an empty list counts as all selected. The loop stops at the first
		// unchecked entry.
		boolean isAllSelected = true;
		for (int i = 0; i < shangpinlist.size(); i++)
		{
			// Stops at the first unchecked entry.
			if (!getIsSelected().get(i))
			{
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}
	/**
	 * 得到当前的商品是什么类型
	 */
	private String getGoodsTypeName(int type) {
	 	// Types 0–2 get their resource labels, and any other value gets the unknown-category
	 	// label.
	 	return type==0?"分类：点读资源":1==type?"分类：复读资源":2==type?"分类：视频资源":"分类：未知分类";
	 }
	/**
	 * 复选框的状态改变监听
	 */
	private final class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// Reads the position stored in the tag by getView.
			int position=(int) compoundButton.getTag();
			getIsSelected().put(position, isChecked);
			//重新计算选中商品的总价
			mHandler.sendMessage(mHandler.obtainMessage(ShoppingActivity.TOTAL_PRICE, getTotalPrice()));
			// The total is posted before the all-checked flag, so the Handler receives the new
			// total first.
			mHandler.sendMessage(mHandler.obtainMessage(ShoppingActivity.SELECTED_SHOP, isAllSelected()));
		}
	}
}
