/*
 * Downloads one goods file on a background thread, shows the percentage on a button, then unzips
 * archives and marks the goods row as downloaded. When no URL is given, download() builds one
 * through getUrl, which also writes it into goodsInfo with status 1 through updateUrl. Bytes go
 * through copy into ProgressReportingOutputStream, which adds up downloadedBytes and publishes
 * progress. onPostExecute first removes the task from AsyncTaskManager by goodsId and releases the
 * WifiLockManager lock. It then checks the byte total against the server's content length before
 * extracting .zip files under basePath and setting status 2.
 */
package pep.com.pepep.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.fi.peps.util.Du;
import com.fi.peps.util.SourceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import pep.com.pepep.Utils.FileUtil;

public class DownLoadTask extends AsyncTask<Void, Integer, Long> {

    private URL mUrl;
    private File mFile;
    private Button originalBtn;
    private final String TAG = "DownLoaderTask";
    /**
     * sku is the key for the activation-code and order-number preferences that getUrl reads.
     */
    private String sku;
    private String url;
    /**
     * goodsId is the key for both the goodsInfo row and the AsyncTaskManager entry.
     */
    private String goodsId;
    /**
     * Running total of bytes written through ProgressReportingOutputStream; onPostExecute compares
     * it with fileLength.
     */
    private int downloadedBytes = 0;
    private SQLiteDatabase db;
    private Context context;
    /**
     * Content length reported by the connection, or -1 when the server sends none; progress and
     * the final length check both divide by or compare against this value.
     */
    private int fileLength;
    private String fileName;
    /**
     * Downloaded files and extracted archive contents both land directly in this hidden directory
     * on external storage.
     */
    private String basePath = Environment.getExternalStorageDirectory() + "/.sys_android/";
    /**
     * Set on the worker thread by download or getUrl and read in onPostExecute to choose the
     * failure toast.
     */
    private Exception catchException;

    /**
     * With a non-empty url the target is fixed now; for example, a path ending in /res/book.zip
     * saves as basePath + book.zip. With a null or empty url, download() resolves the URL and the
     * file later.
     */
    public DownLoadTask(String sku, String url, String goodsId, Button but_icon, Context appContext,SQLiteDatabase db)
            throws MalformedURLException {
        originalBtn = but_icon;
        this.goodsId = goodsId;
        this.sku = sku;
        this.url = url;
        this.context = appContext;
        this.db=db;
        if (url != null && !url.equals("")) {
            mUrl = new URL(url);
            fileName = new File(mUrl.getFile()).getName();
            mFile = new File(basePath, fileName);
            LogUtil.getInstance().error("out=" + basePath + ", name=" + fileName + ",mUrl.getFile()=" + mUrl.getFile());
        }
    }

    /**
     * Swaps the button that receives status text; updateBtnText skips a null button, so the task
     * keeps running without one.
     */
    public void setOriginalBtn(Button but_icon) {
        this.originalBtn = but_icon;
    }

    /**
     * Shown until the first progress update replaces it.
     */
    @Override
    protected void onPreExecute() {
        //设置下载按钮显示消息和状态
        updateBtnText("等待下载");
    }

    @Override
    protected Long doInBackground(Void... params) {
        return download();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the whole-number percentage computed in
        // ProgressReportingOutputStream.write.
        updateBtnText("下载中 " + values[0] + "%");
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        //移除任务
        AsyncTaskManager.removeTask(goodsId);

        //下载任务结束，释放WifiLock
        WifiLockManager.getInstance(context).releaseWifiLock();

        // 下载失败
        if (result == 0) {
            // A result of 0 covers a failed URL lookup, an IOException anywhere in the transfer
            // (downloadSize is assigned only after copy returns) and an empty body. catchException
            // stays null when getUrl returned nothing without throwing, so then only the button
            // text changes.
            if (catchException != null) {
                // A SecurityException gets a fixed permission message instead of the exception's
                // own text.
                if (catchException instanceof SecurityException)
                    Toast.makeText(context, "权限错误，请确认本应用程序有电话权限。", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, catchException.getMessage(), Toast.LENGTH_LONG).show();
            }
            updateBtnText("下载失败");
        }
        // 下载成功
        else {
            // A nonzero result still counts as failed unless downloadedBytes equals fileLength; in
            // that case the partial file is deleted.
            String filePath = basePath + fileName;
            // 文件长度不相等，下载失败
            if (downloadedBytes != fileLength) {
                LogUtil.getInstance().error("下载失败，文件长度不对");
                updateBtnText("下载失败");
                FileUtil.deleteFile(filePath);
            }
            /**先判断文件是否为压缩包，是则需要解压。*/
            else {
                // Archives are recognized by ".zip" anywhere in the file name. An IOException
                // during extraction, including an entry that resolves outside basePath, shows a
                // toast and returns before the database update. The button then still shows the
                // last progress text.
                if (fileName.contains(".zip")) {
                    boolean isUnzipped = false;
                    try {
                        isUnzipped = doZipExtractorWork(filePath);
                    } catch (IOException e1) {
                        Toast.makeText(context, "解压文件失败。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!isUnzipped) {
                        LogUtil.getInstance().error("解压失败");
                        updateBtnText("解压失败");
                        return;
                    }
                }
                /** 更新下载后的商品信息*/
                ContentValues cv = new ContentValues();
                String uid = ParamsHandle.getIdentity(context);
                String sql="select * from goodsInfo where goodsId=? and uid=?";
                // Existence is checked for this goodsId under the current identity, while the
                // update below matches on goodsId alone.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsId), String.valueOf(uid)});
                LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
                if (cursor != null && cursor.getCount() != 0) {
                    String[] whereArgs = new String[]{goodsId};
                    cv.put("goodsFilePath", filePath);
                    // Status 2 marks a finished download; updateUrl sets 1 once the link is
                    // obtained.
                    cv.put("downloadStatus", "2");
                    cv.put("updateTime", DateUtils.getNow());
                    db.update("goodsInfo", cv, " goodsId=? ", whereArgs);
                    // The button switches to its study label only after the row is updated.
                    updateBtnText("学习");
                }else{
                    Toast.makeText(context, "该商品信息不存在！", Toast.LENGTH_SHORT).show();
                }
                cursor.close();
            }
        }
    }

    /*下载文件*/
    private long download() {
        // Lookup deferred from the constructor happens here on the worker thread, and it also
        // derives fileName and mFile from the resolved link.
        if (url == null || url.equals("")) {
            url = getUrl(sku, goodsId);
            if (url == null || url.equals(""))
                return 0;
            try {
                mUrl = new URL(url);
            } catch (MalformedURLException e) {
                catchException = new Exception("获取下载链接失败。");
                return 0;
            }
            fileName = new File(mUrl.getFile()).getName();
            mFile = new File(basePath, fileName);
            LogUtil.getInstance().debug("out=" + basePath + ", name=" + fileName + ",mUrl.getFile()=" + mUrl.getFile());
        }

        OutputStream output = null;
        URLConnection connection = null;
        int downloadSize = 0;
        // 下载
        try {
            connection = mUrl.openConnection();
            int length = connection.getContentLength();
            // getContentLength gives -1 when the length is unknown; that value is kept for the
            // progress math and the final comparison.
            fileLength = length;
            // 目标文件已存在,并且文件长度相等
            if (mFile.exists() && length == mFile.length()) {
                LogUtil.getInstance().error("file " + mFile.getName() + " already exits!!");
                mFile.delete();
                return 0;
            } else {// 目标文件不存在或长度不相等
                output = new ProgressReportingOutputStream(mFile);
                // copy closes both the response stream and output in its finally block;
                // downloadSize stays 0 if copy throws.
                downloadSize = copy(connection.getInputStream(), output);
                output.close();
            }
        } catch (IOException e) {
            catchException = new Exception("下载失败。");
            e.printStackTrace();
        }
        return downloadSize;
    }

    /**
     * Each call signs with a fresh UUID: sign is the uppercase MD5 of the uppercase MD5 of key +
     * uuid, and the same uuid is passed next to it. Activation code and order number come from
     * preferences keyed by sku and are empty when missing.
     */
    private String getUrl(String sku, String goodsId) {
        String downUrl = null;
        UUID uuid = UUID.randomUUID();//获取UUID
        String key = "YOUR_SIGN_KEY";
        String str = key + uuid;
        String md5Key = MD5.MD5Encode(str, "UTF-8").toUpperCase();
        String sign = MD5.MD5Encode(md5Key, "UTF-8").toUpperCase();

        try {
            LogUtil.getInstance().error("sku==" + sku);
            String primary = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("primary", "");
            String actCode = context.getSharedPreferences("skuAct", Context.MODE_PRIVATE).getString(sku, "");
            String orderNo = context.getSharedPreferences("skuOrder", Context.MODE_PRIVATE).getString(sku, "");
            downUrl = SourceUtil.getFileUrl(context, "0101", "01", String.valueOf(uuid), sign, sku, actCode, orderNo, primary);
            LogUtil.getInstance().error("下载0地址=" + downUrl);
            // downUrl is relative; both the stored link and the returned link are the configured
            // host plus downUrl.
            String host = Du.getAppConfig(context, "downloadUrl");

            if (downUrl != null) {
                //将带有域名的完整下载链接存入数据库
                updateUrl(goodsId,host + downUrl);

                // Asynchronous POST carrying the nested utoken JSON from
                // ParamsHandle.fromJSON(context, false); its response is ignored and does not
                // affect the returned link.
                PostRequest request = OkGo.post("http://app.example/shop/api/goods/down/" + goodsId)
                        .params("data", ParamsHandle.fromJSON(context, false).toString());
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                    }
                });
                return (host + downUrl);
            }
        } catch (Exception e) {
            LogUtil.getInstance().error("异常=" + e.toString());
            catchException = e;
        }
        return null;
    }

    /**
     * 执行解压文件。
     */
    private boolean doZipExtractorWork(String key_filePath) throws IOException {
        String inFilePath = basePath + fileName;
        String outFileBasePath = basePath;
        unzip(inFilePath, outFileBasePath);
        FileUtil.deleteFile(inFilePath);
        return true;
    }

    /**
     * 解压文件
     */
    private long unzip(String zipFilePath, String outFileBasePath) throws IOException {
        long totalSize = 0;
        ZipFile zipFile = new ZipFile(zipFilePath, "GBK");
        Enumeration<? extends ZipEntry> entries = zipFile.getEntries();
        try {
            String basePrefix = new File(outFileBasePath).getCanonicalPath();
            // The trailing separator makes the prefix test exact, so a sibling such as
            // /x/.sys_android2 does not match /x/.sys_android/.
            if (!basePrefix.endsWith(File.separator)) {
                basePrefix = basePrefix + File.separator;
            }
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    File file = new File(outFileBasePath, entry.getName());
                    if (!file.getCanonicalPath().startsWith(basePrefix)) {
                        throw new ZipException("Entry is outside of the target dir: " + entry.getName());
                    }

                    if (!file.getParentFile().exists()) {
                        Log.e(TAG, "make=" + file.getParentFile().getAbsolutePath());
                        file.getParentFile().mkdirs();
                    }
                    OutputStream output = new FileOutputStream(file);
                    totalSize += copy(zipFile.getInputStream(entry), output);
                    output.close();
                }
            }
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // zipFile is closed on every path; a failure while closing is only printed.
            if (zipFile != null)
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return totalSize;
    }

    /**
     * Moves 8 KB chunks and returns the byte count as an int. Both buffered wrappers are closed in
     * finally, which also closes the passed-in input and output.
     */
    private int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024 * 8];
        BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
        BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 1024 * 8)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            out.close();
            in.close();
        }
        return count;
    }

    private void updateBtnText(String str) {
        if (originalBtn != null) {
            originalBtn.setText(str);
        }
    }

    /**
     * Each write adds byteCount to downloadedBytes and publishes a percentage; for example, 4096
     * of 8192 bytes gives (4096/8192)*100 = 50. copy wraps this stream in an 8 KB
     * BufferedOutputStream, so updates arrive per flushed chunk, not per read.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            DownLoadTask.this.downloadedBytes += byteCount;
            int progress = (int) (((float) downloadedBytes / fileLength) * 100);
            publishProgress(progress);
        }
    }

    /**
     * Stores the full link and status 1 for this goodsId; getUrl calls it on the worker thread
     * before the transfer starts.
     */
    public void updateUrl(String goodsId, String goodsDown) {
        String uid = ParamsHandle.getIdentity(context);
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsId), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor != null||cursor.getCount() != 0) {
            ContentValues values = new ContentValues();
            values.put("goodsDown", goodsDown);
            values.put("downloadStatus", "1");
            values.put("updateTime", DateUtils.getNow());//更新时间
            String[] whereArgs = new String[]{goodsId};
            db.update("goodsInfo", values, "goodsId = ?", whereArgs);
        }
        cursor.close();
    }
}
