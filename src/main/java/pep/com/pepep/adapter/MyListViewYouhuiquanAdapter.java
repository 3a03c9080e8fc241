/*
 * Builds the rows of a coupon ListView, choosing one of three row layouts by the type fixed at
 * construction. Type 1 rows show amount, receive time and expiry time and carry a button; type 2
 * and type 3 rows only show text. Every getView call inflates a fresh row from the bean at that
 * position. For type 1, the fromcart flag decides where the button leads: "1" returns the coupon
 * amount and id to ShoppingActivity, and any other value opens MainActivity.
 */
package pep.com.pepep.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.bean.YouhuiquanBean;

public class MyListViewYouhuiquanAdapter extends BaseAdapter {
    private Context context;
    private List<YouhuiquanBean> list;
    /**
     * Set once, so every row of one adapter uses the same layout; values other than 1, 2 or 3
     * match no branch in getView.
     */
    private int type;
    private int totalCount;
    /**
     * Reassigned on every type-1 getView call, so it only reflects the most recently built row,
     * and click handlers must not read it.
     */
    private YouhuiquanBean bean;
    /**
     * Compared with "1" through "1".equals, so a null flag takes the MainActivity branch instead
     * of throwing.
     */
    private String fromcart;

    public MyListViewYouhuiquanAdapter(Context context, List<YouhuiquanBean> list, int type, int totalCount,String fromcart) {
        this.type = type;
        this.context = context;
        this.list = list;
        this.totalCount = totalCount;
        this.fromcart=fromcart;
    }

    @Override
    public int getCount() {
        // The caller's list is kept by reference, so changes to it show once notifyDataSetChanged
        // is called.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each visible row costs a new inflate.
        View view = null;
        if (type == 1) {
            view = View.inflate(context, R.layout.item_used_quan, null);
            bean = list.get(position);
            // the coupon of this row, used when its button is clicked
            final YouhuiquanBean itemBean = bean;

            //未使用
            ImageView iv_qushiyong = (ImageView) view.findViewById(R.id.iv_qushiyong);
            TextView tv_couponAmount = (TextView) view.findViewById(R.id.tv_couponAmount);
            TextView tv_qi = (TextView) view.findViewById(R.id.tv_qi);
            TextView tv_zhi = (TextView) view.findViewById(R.id.tv_zhi);
            //赋值
            tv_couponAmount.setText(bean.getCouponAmount() + "");
            tv_qi.setText("起" + bean.getReceiveTime());
            tv_zhi.setText("至" + bean.getExpTime());


            //去使用
            iv_qushiyong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: fromcart "1" starts ShoppingActivity with extras couponValue and
                    // cpId taken from this row's bean; fromcart "0" or null just opens
                    // MainActivity with no extras.
                    if("1".equals(fromcart)){
                        Intent intent = new Intent(context, ShoppingActivity.class);
                        intent.putExtra("couponValue",itemBean.getCouponAmount());
                        intent.putExtra("cpId",itemBean.getId());
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

        } else if (type == 2) {
            view = View.inflate(context, R.layout.item_been_quan, null);

            //已使用
            TextView tv_yi_couponAmount = (TextView) view.findViewById(R.id.tv_yi_couponAmount);
            TextView tv_yi_name = (TextView) view.findViewById(R.id.tv_yi_name);
            TextView tv_yi_qi = (TextView) view.findViewById(R.id.tv_yi_qi);
            TextView tv_yi_zhi = (TextView) view.findViewById(R.id.tv_yi_zhi);

            //赋值：面额/领取/失效
            tv_yi_couponAmount.setText(list.get(position).getCouponAmount() + "");
            tv_yi_qi.setText("起" + list.get(position).getReceiveTime());
            tv_yi_zhi.setText("至" + list.get(position).getExpTime());
        } else if (type == 3) {
            view = View.inflate(context, R.layout.item_failure_quan, null);
            TextView tv_zhi_shixiao = (TextView) view.findViewById(R.id.tv_zhi_shixiao);
            TextView tv_qi_shixiao = (TextView) view.findViewById(R.id.tv_qi_shixiao);

            //赋值：领取/失效
            tv_zhi_shixiao.setText("起" + list.get(position).getReceiveTime());
            tv_qi_shixiao.setText("至" + list.get(position).getExpTime());
        }
        return view;
    }


}
