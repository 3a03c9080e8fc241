/*
 * Builds mall grid cells from ShaiXuan.ResultsBean entries, one per list element, and inflates a
 * new view on every call. Entries with goods type 2 use the video layout and show only a cover
 * image. Every other type uses the mall layout, which shows the name, a cover resized to 140 by
 * 205, a package marker when getType is 1, and a badge picked from the goods type.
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
import pep.com.pepep.bean.ShaiXuan;

public class MallGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * These view fields hold only the views of the most recently built cell, and each getView call
     * overwrites them.
     */
    private TextView textViewName;
    private TextView textViewGrade;
    private ImageView studay_image;
    private ImageView taocan;
    private List<ShaiXuan.ResultsBean> list;
    private ImageView leixing;
    public MallGridViewAdapter(Context context, List<ShaiXuan.ResultsBean> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        ShaiXuan.ResultsBean sx=list.get(i);
        View itemView;
        if (sx.getGoodsType()==2){
            itemView=View.inflate(context,R.layout.layout_gridview_video_item,null);
            studay_image = (ImageView) itemView.findViewById(R.id.image_video);
            leixing= (ImageView) itemView.findViewById(R.id.studay_potint_image);

            // If starting the Picasso load throws, the play-icon drawable is set instead; failures
            // after the load has started show the error drawable.
            try {
                Picasso.with(context)
                        .load(sx.getCoverImg())
                        .error(R.drawable.kongbaishu2x)
                        .into(studay_image);
            } catch (Exception e) {
                studay_image.setImageResource(R.drawable.shipinbofang2x);
            }

        }else {
            itemView=View.inflate(context,R.layout.layout_gridview_item_mall,null);
            ImageView iv= (ImageView) itemView.findViewById(R.id.studay_potint_image);
            ImageView imageView= (ImageView) itemView.findViewById(R.id.studay_image);
            textViewGrade=(TextView) itemView.findViewById(R.id.mall_class_grade);
            taocan=(ImageView) itemView.findViewById(R.id.taocaotupian);
            // Only type 1 makes the package image visible; for any other value it stays as the
            // layout defines it.
            if(sx.getType()==1){
                taocan.setVisibility(View.VISIBLE);
            }
            textViewGrade.setText(sx.getGoodsName());

            try {
                Picasso.with(context)
                        .load(sx.getCoverImg())
                        .resize(140,205)
                        .error(R.drawable.kongbaishu2x)
                        .into(imageView);
            } catch (Exception e) {
                imageView.setImageResource(R.drawable.shipinbofang2x);
            }

            // Goods type 1 gets the repeat-read badge, and every other non-video type gets the
            // point-read badge.
            if(sx.getGoodsType()==1){
                iv.setImageResource(R.drawable.fudu2x);
            }else {
                iv.setImageResource(R.drawable.diandu1x);
            }

        }

        return itemView;
    }
}
