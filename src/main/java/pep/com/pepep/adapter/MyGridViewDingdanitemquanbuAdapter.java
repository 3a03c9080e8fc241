/*
 * Builds the rows of a grid that lists one order's items, with single goods first and package
 * goods after them, all drawn into the same row layout. getCount adds the sizes of goodsList and
 * pkgList. getView sends a position below the goods count into goodsList, and any other position
 * into pkgList after subtracting that count. Each row gets a cover loaded through Picasso, a
 * wrapped name, a price with two decimals, a type label and a size in MB.
 */
package pep.com.pepep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.bean.DingDanGoodsBean;
import pep.com.pepep.bean.ResultssBean;
import pep.com.pepep.util.GoodsNameUtil;

/**
 * 订单详情图片
 */

public class MyGridViewDingdanitemquanbuAdapter extends BaseAdapter {

    private Context context;
    List<DingDanGoodsBean> quanbuitemlist ;//订单条目
    List<ResultssBean> quanbudingdanList ;//全部订单数据
    List<ResultssBean.GoodsListBean> goodsList;//单品订单数据
    List<ResultssBean.PkgListBeanX.PkgListBean> pkgList;//套餐订单数据

    /**
     * Keeps the given list references as they are. Either goodsList or pkgList may be null, and a
     * null list then counts as empty in getCount and getView.
     */
    public MyGridViewDingdanitemquanbuAdapter(Context context, List<DingDanGoodsBean> quanbuitemlist, List<ResultssBean> quanbudingdanList, List<ResultssBean.GoodsListBean> goodsList,List<ResultssBean.PkgListBeanX.PkgListBean> pkgList){
        this.context = context;
        this.quanbuitemlist = quanbuitemlist;
        this.quanbudingdanList = quanbudingdanList;
        this.goodsList = goodsList;
        this.pkgList = pkgList;
    }
    @Override
    public int getCount() {
        // One row per item of this order: its goodsList, then its package's pkgList.
        return (goodsList == null ? 0 : goodsList.size()) + (pkgList == null ? 0 : pkgList.size());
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

        // Inflates a new row on every call instead of reusing convertView, so no row content
        // carries over from one position to another.
        View view = View.inflate(context, R.layout.item_type_taocan, null);
        ImageView iv_converImg = (ImageView)view.findViewById(R.id.iv_converImg);//图片
        TextView tv_taocan_goodsName = (TextView)view.findViewById(R.id.tv_taocan_goodsName);//标题
        TextView tv_taocan_amount = (TextView)view.findViewById(R.id.tv_taocan_amount);//价钱
        TextView tv_taocan_subject = (TextView)view.findViewById(R.id.tv_taocan_subject);//类型
        TextView tv_taocan_fileSize = (TextView)view.findViewById(R.id.tv_taocan_fileSize);//大小

        //判断单品资源和套餐资源
            // Row position shows goodsList's item first, then pkgList's.
            int goodsCount = goodsList == null ? 0 : goodsList.size();
            // Example: with 2 goods and 3 package items, positions 0–1 read goodsList and
            // positions 2–4 read pkgList at index position−2, which is 0–2.
            if (position < goodsCount) {
                {
                    int i = position;
                    // Goods type 2, which goodsTypeName labels as video, gets a landscape 100×70
                    // cover. Every other type gets a portrait 70×100 cover, and a failed load
                    // shows kongbaishu2x.
                    if (goodsList.get(i).getGoodsType() == 2) {
                        Picasso.with(context).
                                load(goodsList.get(i).getCoverImg())
                                .resize(100, 70)
                                .error(R.drawable.kongbaishu2x)
                                .into(iv_converImg);
                    } else {
                        Picasso.with(context).
                                load(goodsList.get(i).getCoverImg())
                                .resize(70, 100)
                                .error(R.drawable.kongbaishu2x)
                                .into(iv_converImg);
                    }
                    tv_taocan_goodsName.setText(GoodsNameUtil.getWrapGoodsName(goodsList.get(i).getGoodsName()));
                    tv_taocan_amount.setText("￥" + convertDouble(goodsList.get(i).getAmount()));
                    // The type label comes from goodsTypeName, while package rows below use the
                    // fixed label 分类:套餐.
                    tv_taocan_subject.setText("类型:" + goodsTypeName(goodsList.get(i).getGoodsType()));
                    tv_taocan_fileSize.setText("大小: " + goodsList.get(i).getFileSize() + "MB");
                }
            }else if(pkgList != null ) {
                {
                    // Example: position 3 with goodsCount 2 reads pkgList index 1.
                    int i = position - goodsCount;
                    // Package covers are sized 70×90, which differs from both sizes used for
                    // single goods.
                    Picasso.with(context)
                            .load(pkgList.get(i).getCoverImg())
                            .resize(70, 90)
                            .error(R.drawable.kongbaishu2x)
                            .into(iv_converImg);
                    tv_taocan_goodsName.setText(GoodsNameUtil.getWrapGoodsName(pkgList.get(i).getGoodsName()));
                    tv_taocan_amount.setText("￥" + convertDouble(pkgList.get(i).getAmount()));
                    tv_taocan_subject.setText("分类:套餐");
                    tv_taocan_fileSize.setText("大小: " + pkgList.get(i).getFileSize() + "MB");
                }
            }

            return view;

    }
    /**
     * Maps 0, 1 and 2 to the three resource labels. Any other value, negative ones included, falls
     * through to 套餐.
     */
    private String goodsTypeName(int goodsType) {
        return ((goodsType==0)?"点读资源":(1==goodsType)?"复读资源":(2==goodsType)?"视频资源":"套餐");
    }
    /**
     * 转换金额
     * @param price
     * @return
     */
    private String convertDouble(double price){
        // This pattern always prints at least one integer digit and exactly two decimals. For
        // example, 5 becomes "5.00" and 0.456 becomes "0.46", using DecimalFormat's default
        // half-even rounding.
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(price);
    }
}
