/*
 * Feeds a grid with at most three download entries, and shows a single placeholder cell when the
 * list is empty. getCount caps the number of cells, and getView builds a new cell on each call
 * based on the entry's goods type: type 2 gets the video layout, while types 0 and 1 get the study
 * layout with a matching badge. setList replaces the data and asks the grid to redraw.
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

public class DownLoadAdapter extends BaseAdapter {

    private Context context;
    private List<DowmLoadGoodBean> list;
    public DownLoadAdapter(Context context,List<DowmLoadGoodBean> list) {
        this.context=context;
        this.list=list;
    }
    public void setList(List<DowmLoadGoodBean> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 0 entries give 1 placeholder cell, 2 give 2 cells and 7 give 3, so entries
        // after the third are never shown.
        return list.size()==0?1:(list.size()>0&&list.size()<=3)?list.size():3;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view=null;

        // An empty list reaches here only with i 0, which comes from getCount returning 1, and it
        // shows the plain layout_gridview_item cell.
        if(list.size()==0){
             view=View.inflate(context,R.layout.layout_gridview_item,null);
        }else{
            DowmLoadGoodBean goods=list.get(i);
            if(goods.getGoodsType()==2){
                view=View.inflate(context, R.layout.layout_gridview_video_item,null);
                ImageView image_cover= (ImageView) view.findViewById(R.id.image_video);
                ImageView image_play=(ImageView) view.findViewById(R.id.video_study);
                TextView videoName= (TextView) view.findViewById(R.id.mall_video_name);
                TextView videoText= (TextView) view.findViewById(R.id.mall_video_grade);
                videoName.setText(goods.getGoodsName());
               // Hides the grade text when the name is null or empty.
               if(goods.getGoodsName()==null||"".equals(goods.getGoodsName())){
                   videoText.setVisibility(View.GONE);
               }
                // "noPic" marks an entry that has no image, and the cover then keeps whatever the
                // layout sets. The play icon is hidden in both branches.
                if (!goods.getGoodsImg().equals("noPic") ){
                    image_play.setVisibility(View.GONE);
                    Picasso.with(context)
                            .load(goods.getGoodsImg())
                            .into(image_cover);
                }else {
                    image_play.setVisibility(View.GONE);

                }


            }else if(goods.getGoodsType()==1||goods.getGoodsType()==0){
                view=View.inflate(context,R.layout.layout_gridview_item,null);
                ImageView image_cover= (ImageView) view.findViewById(R.id.studay_image);
                ImageView image_type= (ImageView) view.findViewById(R.id.studay_potint_image);
                // Uses the same "noPic" check as the video branch; in that case the cover keeps
                // the layout's default image.
                if (!goods.getGoodsImg().equals("noPic") ){
                    Picasso.with(context)
                            .load(goods.getGoodsImg())
                            .into(image_cover);
                }

                // Type 0 gets the point-read badge and type 1 the repeat-read badge.
                if(goods.getGoodsType()==0){
                    image_type.setImageResource(R.drawable.diandu1x);
                }else if(goods.getGoodsType()==1){
                    image_type.setImageResource(R.drawable.fudu2x);
                }

            }


        }
        return view;
    }




}
