package pep.com.pepep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hhl.library.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.R;

/**
 * FlowTagLayout 的文字标签
 */
public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {

    private Context mContext;
    private List<T> mDataList;

    public TagAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_item_fankui, null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);

        T data = mDataList.get(position);

        if (data instanceof String) {
            tv.setText((String) data);
        }
        return convertView;
    }

    /**
     * 只增加，不清除
     */
    public void onlyAddAll(List<T> datas) {
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 清除并且增加
     */
    public void clearAndAddAll(List<T> datas) {
        mDataList.clear();
        onlyAddAll(datas);
    }

    @Override
    public boolean isSelectedPosition(int position) {
        return false;
    }
}
