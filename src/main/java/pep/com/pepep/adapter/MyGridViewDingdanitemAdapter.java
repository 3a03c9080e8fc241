/*
 * Lists an order's single goods and its packages in one column using the item_type_taocan layout.
 * Rows from 0 up to the goods count come from goodsList, and the remaining rows come from pkgList.
 * Either list may be null and then counts as empty. Goods rows show a type label made by
 * convertGoodsType, while package rows show the subject.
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
import pep.com.pepep.bean.DingDanGoodsBean;
import pep.com.pepep.bean.ResultsBean;
import pep.com.pepep.util.GoodsNameUtil;

public class MyGridViewDingdanitemAdapter extends BaseAdapter {
    private Context context;
    private List<DingDanGoodsBean> list;
    List<ResultsBean.GoodsListBean> goodsList;
    List<ResultsBean.PkgListBeanX.PkgListBean> pkgList;
    public int size;

    public MyGridViewDingdanitemAdapter(Context context,ResultsBean resultDingdanBean,List<DingDanGoodsBean> list,List<ResultsBean.GoodsListBean> goodsList
    ,List<ResultsBean.PkgListBeanX.PkgListBean> pkgList) {
        this.context=context;
        this.list=list;
        this.goodsList=goodsList;
        this.pkgList=pkgList;
    }

    @Override
    public int getCount() {
        // For example, 2 goods and 1 package give 3 rows; a missing list gives none.
        return (goodsList == null ? 0 : goodsList.size())+(pkgList == null ? 0 : pkgList.size());
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Goods rows and package rows share this layout; only the texts placed into it differ.
        view=View.inflate(context,R.layout.item_type_taocan,null);
        ImageView iv_converImg = (ImageView) view.findViewById(R.id.iv_converImg);
        TextView tv_taocan_goodsName = (TextView) view.findViewById(R.id.tv_taocan_goodsName);
        TextView tv_taocan_amount = (TextView) view.findViewById(R.id.tv_taocan_amount);
        TextView tv_taocan_subject = (TextView) view.findViewById(R.id.tv_taocan_subject);
        TextView tv_taocan_fileSize = (TextView) view.findViewById(R.id.tv_taocan_fileSize);

        // Row i shows goodsList's item first, then pkgList's.
        int goodsCount = goodsList == null ? 0 : goodsList.size();
        if (i < goodsCount){
            {
                int j = i;

                Picasso.with(context)
                        .load(goodsList.get(j).getCoverImg())
                        .resize(70,90)
                        .error(R.drawable.kongbaishu2x)
                        .into(iv_converImg);
                // getWrapGoodsName formats the name before it is shown.
                tv_taocan_goodsName.setText(GoodsNameUtil.getWrapGoodsName(goodsList.get(j).getGoodsName()));
                tv_taocan_amount.setText("￥"+goodsList.get(j).getAmount()+"元");
                // Goods rows label the converted type, whereas package rows below label the
                // subject.
                tv_taocan_subject.setText("类型:"+convertGoodsType(goodsList.get(j).getGoodsType()));
                tv_taocan_fileSize.setText("大小:"+goodsList.get(j).getFileSize()+"MB");
            }

        }else if (this.pkgList!=null){
            {
                // Shifts the row index past the goods rows; for example, with 2 goods, row 2
                // becomes package index 0.
                int j = i - goodsCount;

                Picasso.with(context)
                        .load(pkgList.get(j).getCoverImg())
                        .resize(70,90)
                        .error(R.drawable.kongbaishu2x)
                        .into(iv_converImg);
                tv_taocan_goodsName.setText(GoodsNameUtil.getWrapGoodsName(pkgList.get(j).getGoodsName()));
                tv_taocan_amount.setText("￥"+pkgList.get(j).getAmount()+"元");
                tv_taocan_subject.setText("分类:"+pkgList.get(j).getSubject());
                tv_taocan_fileSize.setText("大小:"+pkgList.get(j).getFileSize()+"MB");
            }
        }

        return view;
    }

    /**
     * Compares strings, so a null goodsType and any code other than "0", "1" or "2" map to the
     * unknown label.
     */
    private String convertGoodsType(String goodsType) {
        return "0".equals(goodsType)?"点读资源":"1".equals(goodsType)?"复读资源":"2".equals(goodsType)?"视频资源":"未知资源";
    }

}
