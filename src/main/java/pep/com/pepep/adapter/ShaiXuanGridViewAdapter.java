package pep.com.pepep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.bean.SubjectFilter;

/**
 * 筛选弹窗的一列选项，点击由调用方处理
 */
public class ShaiXuanGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<SubjectFilter> list;

    public ShaiXuanGridViewAdapter(Context context, List<SubjectFilter> list) {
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
            convertView = View.inflate(context, R.layout.item_shaixuan_grid, null);
        }
        ((TextView) convertView).setText(list.get(position).getSubjectName());
        return convertView;
    }
}
