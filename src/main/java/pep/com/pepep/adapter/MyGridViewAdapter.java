/*
 * Grid adapter for a generic list whose elements are cast to GoodsShaiXuanBean when drawn. An
 * empty list yields one "no data" cell, which shows the video icon if the adapter was built with
 * type 2. The two-argument constructor turns on mall mode, and the three-argument one sets type
 * instead. The layout and badge of every cell come from the first element's goods type, not from
 * each element's own. Mall mode labels cells with the short name; the other mode uses the short
 * name and subject for video and the grade name otherwise.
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
import pep.com.pepep.bean.GoodsShaiXuanBean;

public class MyGridViewAdapter<T> extends BaseAdapter {
    /**
     * These codes match the goodsType values found in the list elements: 0 point-read, 1
     * repeat-read, 2 video.
     */
    private static final int POINT_TYPE = 0;
    private static final int REPEAT_TYPE = 1;
    private static final int VIDEO_TYPE = 2;

    private static final int APP_TYPE = 3;
    /**
     * Holds "mall" only when the two-argument constructor is used, and stays null otherwise.
     */
    private String mall;

    private TextView textViewName;
    private TextView textViewGrade;
    private ImageView studay_image;
    private TextView videoName;
    private TextView videoGrade;
    private Context context;
    private List<T> list;
    /**
     * Set to the list's first element on every non-empty getView call; it decides the layout for
     * all cells.
     */
    private Object firstItem;

    public MyGridViewAdapter(Context context, List<T> list,int type){
        this.context=context;
        this.list=list;
        // The type is read only when drawing the empty-list cell.
        this.type=type;
    }
    /**
     * Stays 0 after the two-argument constructor, so an empty mall grid shows the layout's default
     * no-data image.
     */
    private int type;
    public MyGridViewAdapter(Context context, List<T> list){
        this.context=context;
        this.list=list;
        mall="mall";
    }

    @Override
    public int getCount() {
        // For example, 0 elements give 1 placeholder cell and 5 give 5.
        return list.size()==0?1:list.size();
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
        View itemView;

        if(list.size()==0){

            itemView=View.inflate(context, R.layout.layout_gridview_nodata_item,null);
            if(type==VIDEO_TYPE){
                ImageView iv= (ImageView) itemView.findViewById(R.id.nodata_image);
                iv.setImageResource(R.drawable.shipinbofang2x);
            }
        }else {
            firstItem=list.get(0);
            if (mall!=null&&mall.equals("mall")){

                // Mall mode casts the first element without a check, so every element must be a
                // GoodsShaiXuanBean.
                if(((GoodsShaiXuanBean) firstItem).getGoodsType()==VIDEO_TYPE){
                    itemView=View.inflate(context, R.layout.layout_gridview_video_item,null);
                    ImageView iv= (ImageView) itemView.findViewById(R.id.image_video);
                    videoGrade=(TextView) itemView.findViewById(R.id.mall_video_grade);
                    videoName=(TextView) itemView.findViewById(R.id.mall_video_name);
                    videoName.setText(((GoodsShaiXuanBean) list.get(i)).getGoodsShortName());
                    videoGrade.setText(((GoodsShaiXuanBean) list.get(i)).getSubject());
                    // The play icon stays in place until Picasso replaces it with the loaded
                    // cover.
                    iv.setImageResource(R.drawable.shipinbofang2x);
                    Picasso.with(context).load(((GoodsShaiXuanBean) list.get(i)).getCoverImg()).into(iv);


                }else {
                    itemView=View.inflate(context,R.layout.layout_gridview_item_mall,null);

                    // Only the repeat-read type sets a badge here; point-read cells keep the
                    // layout's default badge.
                    if(((GoodsShaiXuanBean) firstItem).getGoodsType()==REPEAT_TYPE){
                        ImageView iv= (ImageView) itemView.findViewById(R.id.studay_potint_image);
                        iv.setImageResource(R.drawable.fudu2x);
                    }

                    studay_image= (ImageView) itemView.findViewById(R.id.studay_image);
                    textViewGrade=(TextView) itemView.findViewById(R.id.mall_class_grade);
                    textViewGrade.setText(((GoodsShaiXuanBean) list.get(i)).getGoodsShortName());
                    Picasso.with(context).load(((GoodsShaiXuanBean) list.get(i)).getCoverImg()).into(studay_image);
                }

            }else {

                // The instanceof check decides only the layout and badge; the name lines that
                // follow still cast list.get(i), so the elements must be GoodsShaiXuanBean here
                // too.
                if (firstItem instanceof GoodsShaiXuanBean&&((GoodsShaiXuanBean) firstItem).getGoodsType()==VIDEO_TYPE){
                    itemView=View.inflate(context, R.layout.layout_gridview_video_item,null);
                    ImageView iv= (ImageView) itemView.findViewById(R.id.image_video);
                    iv.setImageResource(R.drawable.shipinbofang2x);
                    studay_image= (ImageView) itemView.findViewById(R.id.studay_image);
                    videoGrade=(TextView) itemView.findViewById(R.id.mall_video_grade);
                    videoName=(TextView) itemView.findViewById(R.id.mall_video_name);
                    videoName.setText(((GoodsShaiXuanBean) list.get(i)).getGoodsShortName());
                    videoGrade.setText(((GoodsShaiXuanBean) list.get(i)).getSubject());

                }else {
                    itemView=View.inflate(context,R.layout.layout_gridview_item_mall,null);
                    if(firstItem instanceof GoodsShaiXuanBean&&((GoodsShaiXuanBean) firstItem).getGoodsType()==POINT_TYPE){
                        ImageView iv=(ImageView) itemView.findViewById(R.id.studay_potint_image);
                        iv.setImageResource(R.drawable.diandu2x);
                    }
                    if(firstItem instanceof GoodsShaiXuanBean&&((GoodsShaiXuanBean) firstItem).getGoodsType()==REPEAT_TYPE) {
                        ImageView iv = (ImageView) itemView.findViewById(R.id.studay_potint_image);
                        iv.setImageResource(R.drawable.fudu2x);
                    }
                    studay_image= (ImageView) itemView.findViewById(R.id.studay_image);
                    textViewGrade=(TextView) itemView.findViewById(R.id.mall_class_grade);
                    // Outside mall mode, non-video cells show the grade name instead of the short
                    // name.
                    textViewGrade.setText(((GoodsShaiXuanBean) list.get(i)).getGradeName());

                    Picasso.with(context).load(((GoodsShaiXuanBean) list.get(i)).getCoverImg()).into(studay_image);
                }

            }
        }

        return itemView;
    }
    //定义为了重用列表项
    class ViewHolder{
        ImageView iv1,iv2;

    }
}
