/*
 * Base for study-screen tests that puts device, licence rows, package files and goods rows in
 * place before a test acts. device runs before each test: it fixes the device id, empties T001,
 * logs in, and makes MediaPlayer add the plain text of every file it opens to played while
 * reporting a 2000 ms length. Tests then call licence, write or zip, serve and goodsRow as needed.
 * The HTTP server started lazily by serve and the cached pep.db handle are shared across one
 * test's calls, and stopFiles stops the server afterwards.
 */
package pep.com.pepep;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.fi.peps.EncrypedPlayer.Al;
import com.fi.peps.util.Du;
import com.fi.peps.util.SourceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.ParamsHandle;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** State past the licence check, set up as the app itself would have stored it: T001, goodsInfo, packages on disk. */
public abstract class StudyFixture extends AppTest {
    /**
     * DEVICE is the id set on the telephony shadow and the key licence passes to Al.encrypt.
     * PASSWORD appears in both licence and media, which ties stored sku rows to media files.
     */
    static final String DEVICE = "866123456789012", PASSWORD = "1122334455667788";
    /**
     * The count of leading bytes media passes to Al.encrypt; licence stores the same number for
     * each sku.
     */
    static final int HEAD = 48;
    /**
     * A two-lesson tree: Lesson 1 has Part A and Part B, and Lesson 2 has a single Part A. Each
     * part names an audio file under audio/.
     */
    static final String CONTENTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contents id=\"0\" name=\"Unit One\">"
            + "<content id=\"1\" name=\"Lesson 1\"><content id=\"2\" name=\"Part A\" file=\"audio/l1a.m4a\"/>"
            + "<content id=\"3\" name=\"Part B\" file=\"audio/l1b.m4a\"/></content>"
            + "<content id=\"4\" name=\"Lesson 2\"><content id=\"5\" name=\"Part A\" file=\"audio/l2a.m4a\"/></content></contents>";

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Packages are written under the .sys_android folder of external storage.
     */
    protected final File store = new File(Environment.getExternalStorageDirectory(), ".sys_android");
    /** Plain text of each media file handed to MediaPlayer (the stand-in's decrypted temp copy). */
    protected final List<String> played = new ArrayList<>();
    private HttpServer files;

    @Before
    public void device() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
        // Clearing T001 leaves only the rows that licence writes during this test.
        Du.getDbHelper(app).getWritableDatabase().delete("T001", null, null);
        // The provider runs for each data source MediaPlayer is given. It reads the private
        // dataSource field as a file path, adds the file's UTF-8 text to played, and reports a
        // 2000 ms duration with no preparation delay. A read failure becomes an AssertionError.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                played.add(new String(Files.readAllBytes(new File((String) ReflectionHelpers.getField(ds, "dataSource")).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        loginAs("13800000000");
    }

    @After
    public void stopFiles() {
        // files is non-null only if serve ran; stop(0) closes it without waiting.
        if (files != null) files.stop(0);
    }

    /** The app validated and each sku's key stored, as SourceUtil.saveSourceInfo writes them (no private key). */
    protected void licence(String... skus) throws Exception {
        SQLiteDatabase db = Du.getDbHelper(app).getWritableDatabase();
        List<String> ids = new ArrayList<>(Arrays.asList(skus));
        // A C007 row is always appended after the skus, with validate and 0 in place of the
        // password and HEAD, so licence("SKU1002") inserts two rows.
        ids.add("C007");
        for (String id : ids) {
            ContentValues v = new ContentValues();
            v.put("C001", id);
            v.put("C005", Al.encrypt(DEVICE, id.equals("C007") ? "validate" : PASSWORD));
            v.put("C008", Al.encrypt(DEVICE, id.equals("C007") ? "0" : String.valueOf(HEAD)));
            // DEVICE + null appends the text null to the device id before hashing, giving the same
            // value for every row.
            v.put("C010", SourceUtil.md5Hex(DEVICE + null));
            db.insert("T001", null, v);
        }
    }

    /** A media file whose first HEAD bytes are encrypted with the sku password; its plain form is the text. */
    protected static byte[] media(String text) {
        // Padding with HEAD dots makes the plain bytes at least HEAD long, so copyOf never adds
        // zeros. "L1A" gives 3 + 48 = 51 bytes; the first 48 are overwritten by arraycopy and the
        // last 3 stay dots.
        byte[] plain = (text + new String(new char[HEAD]).replace('\0', '.')).getBytes(StandardCharsets.UTF_8);
        byte[] head = Al.encrypt(PASSWORD, Arrays.copyOf(plain, HEAD));
        System.arraycopy(head, 0, plain, 0, HEAD);
        return plain;
    }

    /** Writes name/content pairs (String or byte[]) under the folder. */
    protected static File write(File dir, Object... entries) throws Exception {
        // Entries alternate name, then content, so an odd count throws on the missing content.
        // Parent folders such as audio/ are created as needed, and existing files are overwritten.
        for (int i = 0; i < entries.length; i += 2) {
            File f = new File(dir, (String) entries[i]);
            f.getParentFile().mkdirs();
            Object c = entries[i + 1];
            Files.write(f.toPath(), c instanceof byte[] ? (byte[]) c : ((String) c).getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /** A zip as the download server hands it: entry names in GBK. */
    protected static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Entry names are written in GBK while contents stay UTF-8 bytes. Closing the stream in
        // try-with-resources finishes the archive before toByteArray reads it.
        try (ZipOutputStream out = new ZipOutputStream(bytes, Charset.forName("GBK"))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object c = entries[i + 1];
                out.write(c instanceof byte[] ? (byte[]) c : ((String) c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** Serves the body at path from 127.0.0.1 (length -1: no Content-Length); returns the URL. */
    protected String serve(String path, byte[] body, int length) throws Exception {
        // The server is created on the first call, on an ephemeral port with a backlog of 5, and
        // reused afterwards; each call adds one context.
        if (files == null) {
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
            files.start();
        }
        files.createContext(path, ex -> {
            // For HttpServer, a length of 0 means chunked transfer, so -1 sends the whole body
            // without Content-Length. A length below the body size sends only that many bytes:
            // length 10 with a 100-byte body sends the first 10.
            ex.sendResponseHeaders(200, length < 0 ? 0 : length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, 0, Math.min(body.length, length < 0 ? body.length : length));
            }
        });
        return "http://127.0.0.1:" + files.getAddress().getPort() + path;
    }

    /** A goodsInfo row of the logged-in user, as the detail screens and DownLoadTask leave it. */
    protected DowmLoadGoodBean goodsRow(String goodsId, int type, String status, String filePath, String down) {
        ContentValues v = new ContentValues();
        // uid is taken from ParamsHandle.getIdentity at call time, so the row belongs to whoever
        // is logged in then.
        v.put("uid", ParamsHandle.getIdentity(app));
        v.put("goodsId", goodsId);
        v.put("goodsType", String.valueOf(type));
        v.put("goodsSku", "SKU" + goodsId);
        // Type 2 names the row 视频版, and any other type 点读版; the name's parts are joined with #.
        v.put("goodsName", "义务教育教科书#第" + goodsId + "册#" + (type == 2 ? "视频版" : "点读版"));
        v.put("downloadStatus", status);
        v.put("goodsFilePath", filePath);
        v.put("goodsDown", down);
        v.put("fileSize", "1.5");
        // The seconds of updateTime are the goodsId from its third character on, so 1002 gives 02;
        // a goodsId shorter than two characters throws.
        v.put("updateTime", "2024-01-01 10:00:" + goodsId.substring(2));
        pepDb().insert("goodsInfo", null, v);
        // The returned bean copies only id, type, sku, name, path and status; goodsDown, fileSize
        // and updateTime exist only in the database row.
        DowmLoadGoodBean b = new DowmLoadGoodBean();
        b.setGoodsId(goodsId);
        b.setGoodsType(type);
        b.setGoodsSku("SKU" + goodsId);
        b.setGoodsName(v.getAsString("goodsName"));
        b.setGoodsFilePath(filePath);
        b.setDownloadStatus(status);
        return b;
    }

    protected static RecyclerView list(Activity a, int id) {
        // The looper is idled first so posted adapter updates land. measure(0, 0) uses unspecified
        // specs, and layout at 1080x1920 makes the layout manager bind the rows that button later
        // finds by position.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = a.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected static Button button(RecyclerView list, int row, int id) {
        // findViewByPosition returns null for a row that was not laid out, so list must run first.
        return list.getLayoutManager().findViewByPosition(row).findViewById(id);
    }

    private SQLiteDatabase pep;

    protected SQLiteDatabase pepDb() {
        // The helper is opened once per test instance, then reused by goodsRow and column.
        return pep != null ? pep : (pep = new MySQL(app, "pep.db", null, 1).getWritableDatabase());
    }

    /** A column of the goodsInfo row. */
    protected String column(String goodsId, String column) {
        // The column name goes into the SQL text, while goodsId is bound as an argument. Only the
        // first matching row is read, and no row gives null.
        try (Cursor c = pepDb().rawQuery("select " + column + " from goodsInfo where goodsId=?", new String[]{goodsId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
