/*
 * Lists the user's downloaded goods in a RecyclerView and lets each row be deleted, downloaded
 * again or opened for study. Rows come from the caller's DowmLoadGoodBean list, and row actions
 * read and update the goodsInfo table through one writable database that is opened when view
 * holders are created. The downloadStatus text picks the action button's label, and that label is
 * what the click listener later checks. Downloads first check for Wi-Fi, then go through
 * AsyncTaskManager, which keeps one DownLoadTask per goodsId.
 */
package pep.com.pepep.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.R;
import pep.com.pepep.Utils.FileUtil;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.PointReadItemActivity;
import pep.com.pepep.activity.RepeatActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.AsyncTaskManager;
import pep.com.pepep.util.DateUtils;
import pep.com.pepep.util.DownLoadTask;
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.util.WifiLockManager;
import pep.com.pepep.zxing.scanner.CaptureActivity;

/***
 * 已下载
 */
public class SmartServicePagerAdapter extends RecyclerView.Adapter<SmartServicePagerAdapter.ViewHolder> {
    private Context context;
    /**
     * The helper and the database are assigned in initViekw, so they are null until the first view
     * holder is created.
     */
    private MySQL mySQL;
    private SQLiteDatabase db;
    /**
     * Holds the most recently created holder; onBindViewHolder uses its own parameter instead.
     */
    private ViewHolder holder;
    /**
     * Root folder for downloaded content on external storage; doDownLoadWork creates it when it is
     * missing.
     */
    private String basePath = Environment.getExternalStorageDirectory() + "/.sys_android/";
    private List<DowmLoadGoodBean> listPoint = new ArrayList<>();
    /**
     * The row view inflated last; ViewHolder's field initializers read it, so it must be set
     * before each ViewHolder is constructed.
     */
    View view;

    /**
     * Keeps the caller's list object itself, so rows removed by the delete button also disappear
     * from the caller's list.
     */
    public SmartServicePagerAdapter(Context context, List<DowmLoadGoodBean> listPoint) {
        this.context = context;
        this.listPoint = listPoint;
        LogUtil.getInstance().error("Environment.getExternalStorageDirectory()=" + Environment.getExternalStorageDirectory());
        this.notifyDataSetChanged();
    }

    /**
     * Assigns view before constructing the holder because the holder's fields look up their
     * widgets in that field.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = View.inflate(context, R.layout.item_downloaded, null);
        holder = new ViewHolder(view);
        initViekw();

        return holder;
    }
    private void initViekw() {
        // Opens "pep.db" at version 1; this runs again for every holder created.
        mySQL = new MySQL(context, "pep.db", null, 1);
        db = mySQL.getWritableDatabase();
    }
    /**
     * Maps the goodsType code to a category label, for example 2 gives "视频资源"; any code other than
     * 0, 1 or 2 gives "未知资源".
     */
    private String getGoodsTypeName(int code) {
        if (code == 0) {
            return "点读资源";
        }else if (code == 1) {
            return "复读资源";
        }else if (code == 2) {
            return "视频资源";
        }
        return "未知资源";
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Picasso shows the blank-book drawable when the cover image fails to load.
        Picasso.with(context).load(listPoint.get(position).getGoodsImg()).error(R.drawable.kongbaishu2x).into(holder.iv_converImg);
        holder.tv_goodsHead.setText(GoodsNameUtil.getHead(listPoint.get(position).getGoodsName()));
        // The displayed name joins two pieces that GoodsNameUtil derives from the full goods name.
        holder.tv_goodsName.setText(GoodsNameUtil.getShortName(listPoint.get(position).getGoodsName())+GoodsNameUtil.getSakuji(listPoint.get(position).getGoodsName()));
        holder.tv_subject.setText("资源分类:" +getGoodsTypeName(listPoint.get(position).getGoodsType()));
        holder.tv_fileSize.setText("大小:" + listPoint.get(position).getFileSize() + " MB");

        // Deleting cancels any running download, removes the local files, marks the database row
        // as status "3" and drops the row from the list.
        holder.delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against a click arriving after the list has already been emptied.
                if (listPoint.size() == 0) {
                    return;
                }
                DowmLoadGoodBean currentGoods = listPoint.get(position);
                if (currentGoods == null) {
                    Toast.makeText(context, "系统错误。", Toast.LENGTH_SHORT).show();
                    return;
                }

                ContentValues cv = new ContentValues();

                String uid = ParamsHandle.getIdentity(context);
                String sql = "select * from goodsInfo where goodsId=? and uid=?";
                // Rows are keyed by goodsId together with the current user identity, so another
                // user's copy of the same goods is left alone.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(currentGoods.getGoodsId()), String.valueOf(uid)});
                LogUtil.getInstance().error("数据库是否存在数据:" + cursor+","+cursor.getCount());
                // When no database row is found, the user sees a toast, yet the row is still
                // removed from the list below.
                if (cursor == null || cursor.getCount() == 0) {
                    Toast.makeText(context, "该商品信息不存在！", Toast.LENGTH_SHORT).show();
                } else {
                    // Cancels a pending or running task and unregisters it, so a later download
                    // for this goodsId builds a fresh task instead of reusing a cancelled one.
                    if (AsyncTaskManager.getTaskByGoodsId(currentGoods.getGoodsId()) != null) {

                        DownLoadTask task = (DownLoadTask) AsyncTaskManager.getTaskByGoodsId(currentGoods.getGoodsId());
                        if (task.getStatus() == AsyncTask.Status.PENDING || task.getStatus() == AsyncTask.Status.RUNNING) {
                            task.cancel(true);
                        }

                        AsyncTaskManager.removeTask(currentGoods.getGoodsId());
                    }

                    String filePath = currentGoods.getGoodsFilePath();
                    if (filePath != null) {
                        // A zip path is deleted as its unpacked folder:
                        // "/sd/.sys_android/book.zip" becomes "/sd/.sys_android/book".
                        if (filePath.endsWith(".zip")) {
                            String unzippedPath = filePath.replace(".zip", "");
                            if (FileUtil.deleteFolder(unzippedPath)) {
                            } else {
                                Toast.makeText(context, "删除文件失败，请手动删除。", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (FileUtil.deleteFolder(filePath)) {
                            } else {
                                Toast.makeText(context, "删除文件失败，请手动删除。", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    // Status "3" shows as "重新下载" the next time the row is bound, and the download
                    // URL is cleared.
                    String[] whereValues = {currentGoods.getGoodsId(), uid};
                    cv.put("downloadStatus", "3");
                    cv.put("goodsDown", "");
                    cv.put("updateTime",DateUtils.getNow());
                    db.update("goodsInfo", cv, " goodsId=? and uid=? ", whereValues);
                }
                cursor.close();
                // position is the value captured at bind time; notifyDataSetChanged rebinds every
                // row so the remaining listeners capture their new positions.
                listPoint.remove(position);

                notifyDataSetChanged();

            }
        });
        // The action button is driven by its label: download labels start a download, and "学习"
        // opens the content that matches goodsType.
        holder.but_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                // The label changes to "等待下载" before the network check, so a second tap while the
                // dialog is open still counts as a download label.
                if ("下载".equals(btn.getText()) || "重新下载".equals(btn.getText()) || "等待下载".equals(btn.getText()) || "下载失败".equals(btn.getText())) {
                    btn.setText("等待下载");
                    checkBeforeDownload(listPoint.get(position).getGoodsSku(), listPoint.get(position).getGoodsDown(),listPoint.get(position).getGoodsId(), btn);
                }
                if ("学习".equals(btn.getText())){
                    DowmLoadGoodBean gs = selectGoods(listPoint.get(position).getGoodsId());
                    SharedPreferences sp;
                    SharedPreferences.Editor editor;
                    // Stores R.id.rb_video under "exitFragment" before leaving, presumably so the
                    // calling screen can tell which tab to restore.
                    sp = context.getSharedPreferences("exitFragment", Context.MODE_PRIVATE);
                    editor = sp.edit();
                    editor.putInt("exitFragment", R.id.rb_video);
                    editor.commit();
                    // Type 0 opens point reading, passing the goods reloaded from the database
                    // rather than the list entry.
                    if (listPoint.get(position).getGoodsType()==0){   //点读
                        Intent intent=new Intent(context, PointReadItemActivity.class);
                        intent.putExtra("跳转","学习");
                        intent.putExtra("goods", gs);
                        context.startActivity(intent);

                    }else if (listPoint.get(position).getGoodsType()==1){    //复读
                        // Type 1 derives a folder from the stored file path minus ".zip"; when
                        // FileUtil finds a QR file there, it opens the scanner, and otherwise it
                        // opens RepeatActivity.
                        DowmLoadGoodBean dlg =selectGoods(listPoint.get(position).getGoodsId());
                        String folderName = FileUtil.getFileNameFromUrl(dlg.getGoodsFilePath()).replace(".zip", "");
                        String qrpath = Environment.getExternalStorageDirectory() + "/.sys_android/" + folderName;
                        if (FileUtil.isQrFile(qrpath)){
                            Intent intent=new Intent(context, CaptureActivity.class);
                            intent.putExtra("qrfile","qrfile");
                            intent.putExtra("qrpath",qrpath);
                            intent.putExtra("goods",listPoint.get(position));
                            context.startActivity(intent);
                        }else {
                            Intent intent=new Intent(context, RepeatActivity.class);
                            intent.putExtra("跳转","学习");
                            intent.putExtra("goods", gs);
                            context.startActivity(intent);
                        }

                    }else if (listPoint.get(position).getGoodsType()==2){    //视频
                        // Type 2 opens the player with the goods id, its sku and the database
                        // copy's file path.
                        Intent intent=new Intent(context, PlayerActivity.class);
                        intent.putExtra("shopstatus","xx");
                        intent.putExtra("type",0);
                        intent.putExtra("id",listPoint.get(position).getGoodsId());
                        intent.putExtra("goods", gs);
                        intent.putExtra("studySku",listPoint.get(position).getGoodsSku());
                        intent.putExtra("studyPath",gs.getGoodsFilePath());
                        context.startActivity(intent);
                    }else {
                        // Any other type falls back to the main screen.
                        Intent intent=new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Sets the label from the status: "0" download, "1" waiting, "2" study, "3" download
        // again.
        if (listPoint.get(position).getDownloadStatus().equals("0")) {
            holder.but_icon.setText("下载");
        }
        if (listPoint.get(position).getDownloadStatus().equals("1")) {
            holder.but_icon.setText("等待下载");
            // callOnClick runs the listener attached above, so a row stored as waiting resumes its
            // download whenever it is bound; the listener therefore has to be attached first.
            holder.but_icon.callOnClick();
        }
        if (listPoint.get(position).getDownloadStatus().equals("2")) {
            holder.but_icon.setText("学习");
        }
        if (listPoint.get(position).getDownloadStatus().equals("3")){
            holder.but_icon.setText("重新下载");
        }

    }

    /***
     * @Item数量
     * @return
     */
    @Override
    public int getItemCount() {
        // The row count follows the shared list, including removals made by the delete button.
        return listPoint.size();
    }

    /**
     * The field initializers run during construction and read the adapter's view field, not
     * itemView, so they bind to the view that was inflated last.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_converImg = (ImageView) view.findViewById(R.id.iv_converImg);
        private TextView tv_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
        private TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
        private TextView tv_fileSize = (TextView) view.findViewById(R.id.tv_fileSize);
        private Button delete_button = (Button) view.findViewById(R.id.delete_button);
        private TextView tv_goodsHead = (TextView) view.findViewById(R.id.tv_goodsHead);
        private Button but_icon = (Button) view.findViewById(R.id.but_icon);


        ViewHolder(View itemView) {
            super(itemView);

        }
    }

    //----------------------------------------------->>>>>>>>>>>>>>>下载的方法开始<<<<<<<<<<<<<<<<<<<<-----------------------------------
    private void doDownLoadWork(String sku, String url, String goodsId,  Button btn) throws MalformedURLException {
        //创建文件夹
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdir();
        }
        WifiLockManager.getInstance(context).acquireWifiLock();
        if (AsyncTaskManager.getTaskByGoodsId(goodsId) == null) {

            // The task is registered before execute, so later lookups by goodsId find it while it
            // runs.
            DownLoadTask task = new DownLoadTask(sku, url, goodsId, btn,context,db);
            AsyncTaskManager.putTask(goodsId, task);
            task.execute();
        } else {

            DownLoadTask task = (DownLoadTask) AsyncTaskManager.getTaskByGoodsId(goodsId);
            // An AsyncTask can run only once, so an existing task is executed only while it is
            // still PENDING; otherwise only its button reference is swapped, so progress shows on
            // the current row.
            task.setOriginalBtn(btn);//替换button ，回调button 更新
            if (task.getStatus() == AsyncTask.Status.PENDING) {
                task.execute();
            }
        }
    }

    /***
     * @Desc 下载前验证网络
     * @param sku
     * @param url
     * @param btn
     */
    private void checkBeforeDownload(String sku, String url, String goodsId, final Button btn) {
        // Downloads on Wi-Fi start at once; any other state shows a dialog, and its continue
        // button starts the same work through ContinueListener.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (wifi == NetworkInfo.State.CONNECTED) {
            try {

                doDownLoadWork(sku, url, goodsId,  btn);
            } catch (MalformedURLException e) {
                Toast.makeText(context, "启动下载失败，请重试。", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The listener carries the download arguments until the user confirms; cancelling only
            // dismisses the dialog and leaves the label at "等待下载".
            ContinueListener listener = new ContinueListener(sku, url, goodsId,btn);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("网络提示信息");
            builder.setMessage("您正在使用移动网络，继续下载会使用流量，是否继续？");
            builder.setPositiveButton("继续", listener);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.create();
            builder.show();
        }
    }

    /***
     * @DESC 数据库更新Url
     * @param goodsId 商品ID
     * @param downloadUrl 下载路徑
     */
    public void updateUrl(String goodsId,String downloadUrl){
        String uid = ParamsHandle.getIdentity(context);
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsId), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:"+cursor+","+cursor.getCount());
        if((cursor!=null)&&(cursor.getCount()!=0)){
            ContentValues values=new ContentValues();
            values.put("goodsDown", downloadUrl);
            values.put("downloadStatus", "1");
            values.put("updateTime", DateUtils.getNow());
            String[] args = new String[] { goodsId };
            db.update("goodsInfo", values, "goodsId = ?", args);


        }
        cursor.close();
    }

    /**
     * Returns null when no row matches the goodsId and current user; otherwise it builds a bean
     * from the first row, filling both goodsDown and downLoadUrl from the goodsDown column.
     */
    private DowmLoadGoodBean selectGoods(String goodsId) {

        DowmLoadGoodBean gs=null;
        String uid = ParamsHandle.getIdentity(context);
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsId), String.valueOf(uid)});
        if (cursor == null || cursor.getCount() == 0) {

            if (cursor != null) {
                cursor.close();
            }
        } else {
            cursor.moveToNext();
            gs = new DowmLoadGoodBean();
            gs.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
            gs.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
            gs.setGoodsType(cursor.getInt(cursor.getColumnIndex("goodsType")));
            gs.setGoodsImg(cursor.getString(cursor.getColumnIndex("goodsImg")));
            gs.setGoodsDown(cursor.getString(cursor.getColumnIndex("goodsDown")));
            gs.setGoodsSku(cursor.getString(cursor.getColumnIndex("goodsSku")));
            gs.setGoodsFilePath(cursor.getString(cursor.getColumnIndex("goodsFilePath")));
            gs.setDownLoadName(cursor.getString(cursor.getColumnIndex("downLoadName")));
            gs.setDownLoadUrl(cursor.getString(cursor.getColumnIndex("goodsDown")));
            gs.setSubject(cursor.getString(cursor.getColumnIndex("goodsSubject")));
            gs.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
            gs.setDownloadStatus(cursor.getString(cursor.getColumnIndex("downloadStatus")));
            cursor.close();
        }
        return gs;
    }

    /**
     * Holds the download arguments chosen at click time so that the continue button can start the
     * download later.
     */
    private class ContinueListener implements DialogInterface.OnClickListener {

        String sku;
        String url;
        String goodsId;
        Button btn;


        private ContinueListener(String sku, String url, String goodsId,Button btn) {
            this.sku = sku;
            this.url = url;
            this.goodsId=goodsId;
            this.btn = btn;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {

                doDownLoadWork(sku, url, goodsId, btn);
            } catch (MalformedURLException e) {
                Toast.makeText(context, "启动下载失败，请重试。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //----------------------------------------------->>>>>>>>>>>>>>>下载的方法结束<<<<<<<<<<<<<<<<<<<<-----------------------------------
}
