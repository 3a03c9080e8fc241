/*
 * Shows a RecyclerView of DowmLoadGoodBean entries, each with a cover, name parts, resource type,
 * size and a button. Tapping the button sets downloadStatus to "1" in the matching goodsInfo row
 * of the local SQLite database for the current user, then drops the entry from the list.
 * onCreateViewHolder inflates a row into the shared view field and opens the database. The
 * ViewHolder constructor then finds its child views through that same field, so the inflation must
 * come before the holder is built. onBindViewHolder fills the row and attaches the click handler,
 * which uses the db opened during view creation.
 */
package pep.com.pepep.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class DeletedAdapter extends RecyclerView.Adapter<DeletedAdapter.ViewHolder> {

    private Context context;
    private SQLiteDatabase db;
    private MySQL mySQL;
    private Button reDownload;
    /**
     * The caller's list is kept by reference, so the removal in the click handler edits the
     * caller's list in place.
     */
    private List<DowmLoadGoodBean> listPoint=new ArrayList<>();
    /**
     * Holds the most recently inflated row; onCreateViewHolder writes it, and initViekw and the
     * ViewHolder constructor read it.
     */
    View view;
    public DeletedAdapter(Context context,List<DowmLoadGoodBean> listPoint) {
        this.context=context;
        this.listPoint=listPoint;
        LogUtil.getInstance().error("Environment.getExternalStorageDirectory()="+ Environment.getExternalStorageDirectory());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // The row must be stored in the field before the holder is created, because the
         // ViewHolder constructor looks up views through this field and not through its own
         // parameter.
         view=View.inflate(context, R.layout.item_deleted,null);
        ViewHolder holder=new ViewHolder(view);
        // Runs after the field is set, since initViekw looks up the button inside it; each call
        // also opens pep.db version 1 again and replaces db.
        initViekw();
        return holder;
    }
    private void initViekw() {
        mySQL=new MySQL(context,"pep.db",null,1);
        db=mySQL.getWritableDatabase();
        reDownload=(Button) view.findViewById(R.id.but_icon);

    }

    /**
     * Maps the goods type code 0, 1 or 2 to its resource label and any other value to the unknown
     * label.
     */
    private String getGoodsTypeName(int id){
        return id==0?"点读资源":id==1?"复读资源":id==2?"视频资源":"未知资源";
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Picasso
                .with(context)
                .load(listPoint.get(position).getGoodsImg())
                .error(R.drawable.kongbaishu2x)
                .into(holder.del_cover);
        holder.del_head.setText(GoodsNameUtil.getHead(listPoint.get(position).getGoodsName()));
        holder.del_title.setText(GoodsNameUtil.getShortName(listPoint.get(position).getGoodsName())+GoodsNameUtil.getSakuji(listPoint.get(position).getGoodsName()));

        // For example, type 2 shows "资源类型:" followed by the video label.
        holder.del_catog.setText("资源类型:"+getGoodsTypeName(listPoint.get(position).getGoodsType()));
        holder.del_size.setText("大小:"+listPoint.get(position).getFileSize()+"MB");
        holder.itemView.findViewById(R.id.but_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips all work if the list is already empty when the click arrives.
                if(listPoint.size()!=0) {
                    DowmLoadGoodBean currentGoods = listPoint.get(position);//点中Item
                    ContentValues cv = new ContentValues();
                    String uid = ParamsHandle.getIdentity(context);
                    String sql = "select * from goodsInfo where goodsId=? and uid=?";
                    // The query matches both goodsId and the identity from ParamsHandle, so rows
                    // stored for other users are not touched.
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(currentGoods.getGoodsId()), String.valueOf(uid)});
                    LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
                    // A missing row only shows a toast; the entry is still removed from the list
                    // below.
                    if (cursor == null || cursor.getCount() == 0) {
                        Toast.makeText(context, "该商品信息不存在！", Toast.LENGTH_SHORT).show();

                    } else {
                        String whereValues[] = new String[]{currentGoods.getGoodsId(), uid};
                        cv.put("downloadStatus", "1");
                        // Only downloadStatus changes, and it changes in every row that matches
                        // this goodsId and uid.
                        db.update("goodsInfo", cv, " goodsId=? and uid=? ", whereValues);
                    }

                    // Removes the entry at the position passed to onBindViewHolder, then refreshes
                    // the whole list so that every row is bound again.
                    listPoint.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listPoint.size();
    }
    /**
     * Keeps the five views of one row so onBindViewHolder can fill them without searching again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView del_cover;
        private TextView del_head;
        private TextView del_title;
        private TextView del_catog;
        private TextView del_size;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looks up through the outer view field, which holds the row inflated just before this
            // holder was created.
            del_cover=(ImageView) view.findViewById(R.id.del_img);
            del_head=(TextView) view.findViewById(R.id.del_head);
            del_title=(TextView) view.findViewById(R.id.del_title);
            del_catog=(TextView) view.findViewById(R.id.del_catog);
            del_size=(TextView) view.findViewById(R.id.del_size);
        }
    }
}
