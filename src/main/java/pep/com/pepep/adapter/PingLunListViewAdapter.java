package pep.com.pepep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.bean.PingLunBean;

/**
 * 评论列表：每行一条评价（昵称、内容、时间）
 */
public class PingLunListViewAdapter extends BaseAdapter {
    private Context context;
    private List<PingLunBean> list;

    public PingLunListViewAdapter(Context context, List<PingLunBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pinglun, null);
        }
        PingLunBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_pinglun_name)).setText(bean.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_pinglun_cont)).setText(bean.getEvalCont());
        ((TextView) convertView.findViewById(R.id.tv_pinglun_time)).setText(bean.getGmtCreate());
        return convertView;
    }
}
