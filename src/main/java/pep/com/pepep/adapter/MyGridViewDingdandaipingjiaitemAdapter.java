/*
 * Lists an order's DingDanGoodsBean entries, one row each, with a cover resized to 70 by 90 and a
 * fallback drawable if loading fails, plus the name, price, subject and file size. Each getView
 * call inflates a new row and does not reuse convertView.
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

public class MyGridViewDingdandaipingjiaitemAdapter extends BaseAdapter {
    private Context context;
    private List<DingDanGoodsBean> dangelist;

    public MyGridViewDingdandaipingjiaitemAdapter(Context context,List<DingDanGoodsBean> dangelist) {
        this.context=context;
        this.dangelist=dangelist;
    }

    @Override
    public int getCount() {
        return dangelist.size();
    }

    @Override
    public Object getItem(int i) {
        return dangelist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DingDanGoodsBean bean = dangelist.get(i);
        // Inflates a new row every time, so the passed-in view is discarded.
        view=View.inflate(context,R.layout.item_dingdan_pingjia,null);
        ImageView iv_converImg = (ImageView) view.findViewById(R.id.iv_converImg);
        TextView tv_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
        TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
        TextView tv_fileSize = (TextView) view.findViewById(R.id.tv_fileSize);

        Picasso.with(context)
                .load(bean.getCoverImg())
                .resize(70,90)
                .error(R.drawable.kongbaishu2x)
                .into(iv_converImg);
        tv_goodsName.setText(bean.getGoodsName());
        // For example, an amount of 12.5 shows as "￥12.5元".
        tv_amount.setText("￥"+bean.getAmount()+"元");
        tv_subject.setText("分类:"+bean.getSubject());
        tv_fileSize.setText("大小:"+bean.getFileSize()+"MB");
        return view;
    }
}
