/*
 * Builds the grid cells for a list of ShaiXuan results. getCount shows the whole list when type is
 * 1 or 3 and otherwise caps the grid at three cells. getView picks a video cell when the bean's
 * goodsType is 2 and a book cell for other values, then loads the cover image through Picasso with
 * a fallback drawable. The two-argument constructor leaves type at 0, which gives the three-cell
 * cap.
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
import pep.com.pepep.util.LogUtil;

public class ShaiXuanAdapter extends BaseAdapter {
    private Context context;
    private List<ShaiXuan.ResultsBean> list;
    /**
     * These fields are reassigned on every getView call, so they only point at views in the most
     * recently built cell.
     */
    private ImageView studay_image;
    private TextView textViewGrade;
    private TextView videoName;
    private TextView videoGrade;
    private int type;

    public ShaiXuanAdapter(Context context, List<ShaiXuan.ResultsBean> list) {
        this.context = context;
        this.list = list;
    }

    public ShaiXuanAdapter(Context context, List<ShaiXuan.ResultsBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Example: type 0 with five results returns 3, type 0 with two returns 2, and type 1 with
        // five returns 5.
        int size = 3;
        if (type == 1) {
            size = list.size();
        } else if(type == 3){
            size = list.size();
        }else {
            if (list.size() > 3) {
                size = 3;
            } else if (list.size() <= 3) {
                size = list.size();
            } else if (list.size() > 3 && list.size() <= 0) {
                size = 10000;
            }

        }
        return size;
    }


    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so callers needing a
        // bean must index the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call inflates a new cell.
        View view;
        ShaiXuan.ResultsBean bean = list.get(position);
        if (bean.getGoodsType()==2) {//视频
            view = View.inflate(context, R.layout.layout_gridview_video_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.image_video);
            iv.setImageResource(R.drawable.shipinbofang2x);
            videoGrade = (TextView) view.findViewById(R.id.mall_video_grade);
            videoName = (TextView) view.findViewById(R.id.mall_video_name);
            videoName.setText(bean.getGoodsShortName());
            videoGrade.setText(bean.getSubject());

            // If the cover image fails to load, Picasso shows the play-icon drawable instead.
            Picasso.with(context).load(bean.getCoverImg()).error(R.drawable.shipinbofang2x).into(iv);
        } else {
            //id==1复读 ， id==0点读
            view = View.inflate(context, R.layout.layout_gridview_item_mall, null);
            // This local holds the bean's own type and hides the adapter's type field inside this
            // branch; 1 shows the taocaotupian image, and any other value removes it from layout
            // with GONE.
            int type = bean.getType();

            ImageView iv = (ImageView) view.findViewById(R.id.studay_potint_image);
            // goodsType 1 gets the fudu icon, and every other non-video value, such as 0, gets the
            // diandu icon.
            if(bean.getGoodsType()==1){
                iv.setImageResource(R.drawable.fudu2x);
            }else {
                iv.setImageResource(R.drawable.diandu1x);
            }

            ImageView taocao_image = (ImageView) view.findViewById(R.id.taocaotupian);
            if(type==1){
                taocao_image.setVisibility(View.VISIBLE);//显示
            }else {
                taocao_image.setVisibility(View.GONE);//影藏
            }
            studay_image = (ImageView) view.findViewById(R.id.studay_image);
            textViewGrade = (TextView) view.findViewById(R.id.mall_class_grade);
            textViewGrade.setText(bean.getGoodsShortName());

           Picasso.with(context).load(bean.getCoverImg()).error(R.drawable.kongbaishu2x).into(studay_image);
        }

        // Logs at error level each time cell 0 is built, which shows how often the grid rebuilds
        // its first cell.
        if (position == 0) {
            LogUtil.getInstance().error("重复加载");
        }
        return view;
    }
}
