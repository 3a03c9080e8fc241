/*
 * BaseAdapter for a study grid that builds a new cell for each downloaded goods item. Video goods
 * (type 2) use a video layout with a play icon and the goods name. Other goods use the mall
 * layout, with a repeat icon for type 1 and a point-reading icon otherwise, and show the short
 * name. Cover images load through Picasso, with a fallback drawable.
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
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.util.LogUtil;

public class StudyMoreAdapter extends BaseAdapter {

    private Context context;
    private List<DowmLoadGoodBean> list;
    /**
     * These three fields are overwritten on every getView call, so they refer only to the cell
     * built last.
     */
    private ImageView studay_image;
    private TextView textViewGrade;
    private TextView textViewName;

    public StudyMoreAdapter(Context context) {
        super();
        this.context = context;

    }

    /**
     * getCount and getView read this list, so it must be set before the adapter is attached.
     */
    public void setList(List<DowmLoadGoodBean> list) {
        this.list = list;

    }

    @Override
    public int getCount() {

        return list.size();
    }

    /**
     * No item or id is exposed; getItem always returns null and getItemId always returns 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DowmLoadGoodBean goods = list.get(position);
        View view_study = null;

        if (list.get(position).getGoodsType()==2){//视频

            view_study = View.inflate(context, R.layout.layout_gridview_video_item, null);

            ImageView image_video = view_study.findViewById(R.id.image_video);
            image_video.setImageResource(R.drawable.shipinbofang2x);

            TextView mall_video_name = view_study.findViewById(R.id.mall_video_name);
            mall_video_name.setText(goods.getGoodsName());

            Picasso.with(context).load(goods.getGoodsImg()).error(R.drawable.shipinbofang2x).into(image_video);

        }else {

            view_study = View.inflate(context, R.layout.layout_gridview_item_mall, null);

            ImageView studay_potint_image = view_study.findViewById(R.id.studay_potint_image);
            if (list.get(position).getGoodsType()==1) {
                studay_potint_image.setImageResource(R.drawable.fudu2x);
            }else
              studay_potint_image.setImageResource(R.drawable.diandu1x);

             ImageView taocaotupian = view_study.findViewById(R.id.taocaotupian);
            // The extra image in the mall layout stays hidden for these cells.
            taocaotupian.setVisibility(View.GONE);

            studay_image = (ImageView) view_study.findViewById(R.id.studay_image);

            textViewGrade = (TextView) view_study.findViewById(R.id.mall_class_grade);//年级
            textViewGrade.setText(goods.getGoodsShortName());

            Picasso.with(context).load(goods.getGoodsImg()).error(R.drawable.kongbaishu2x).into(studay_image);
        }
        // Logs each time the first cell is built, which shows how often the grid rebuilds its
        // cells.
        if (position ==0){
            LogUtil.getInstance().error("重复加载");

        }

        return view_study;
    }
}
