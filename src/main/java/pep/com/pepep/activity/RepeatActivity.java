/*
 * Runs the follow-along reading screen: it parses the lesson catalogue XML in a package directory
 * into a tree list, plays lesson audio through EncryptedPlayer keyed by sku, and switches among
 * normal, follow and repeat modes held in playMode. A one-second Timer posts to the main-thread
 * handler to refresh the position label and progress bar. Repeat mode swaps in a range slider
 * whose live A/B points (adian/bdian, committed into diana/dianb) bound a looping segment. Follow
 * mode opens a popup whose own timer cycles between playing that segment, recording the microphone
 * and playing the recording back. initDatas must run before initView because it sets the content
 * layout and fills mDatas, and onPause stores the position and package in preferences.
 */
package pep.com.pepep.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fi.peps.EncrypedPlayer.FiPlayerView;
import com.fi.peps.util.EncryptedPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pep.com.pepep.R;
import pep.com.pepep.Utils.FileUtil;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.followingReadUtils.YieldArcView;
import pep.com.pepep.treeviewutil.CataItemBean;
import pep.com.pepep.treeviewutil.Node;
import pep.com.pepep.treeviewutil.SimpleTreeListViewAdapter;
import pep.com.pepep.treeviewutil.TreeListViewAdapter;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.view.SeekBarPressure;

/**
 * 跟读界面
 **/
public class RepeatActivity extends BaseToolBarActivity implements View.OnClickListener, ExoPlayer.EventListener {

    /**
     * jindu shows the current position (or point A while the range slider moves) and time shows
     * the total duration or point B, both as zero-padded minute:second text.
     */
    private TextView jindu, time, genduText, fuduText;
    private ImageView gendu, last, bofang, next, fudubofang;
    private SeekBar progressBar;
    /**
     * Created by the first playM4a call with a non-empty file name and reused for later lessons
     * through setSrc; it stays null until then, which the follow and repeat buttons check.
     */
    private EncryptedPlayer player;
    /**
     * timer and timerTask drive the one-second UI tick; each start replaces both, because a
     * cancelled java.util.Timer rejects new tasks.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Committed end (B) of the repeat range in ms, which the repeat loop compares against; leaving
     * repeat or follow resets it to the full duration.
     */
    private int dianb;
    /**
     * Live A/B points in ms, recomputed by the range slider listener on every move; both start at
     * 0.
     */
    private int adian, bdian;
    /**
     * Committed start (A) of the range, the position that repeat loops and follow playback seek
     * to.
     */
    private int diana = 0;
    /**
     * 0 until a range has been committed; onLoadingChanged overwrites dianb with the duration only
     * while it is 0, and nothing in this class sets it back to 0.
     */
    private int count = 0;
    /**
     * Tracks whether the main player was last told to run; the play button and the follow handler
     * decide on this flag rather than querying the player.
     */
    private boolean isPlaying = false;
    private String rootFileName, restitle, sku;
    public String path;
    private SharedPreferences playbackPrefs;
    private ListView listView;
    private SimpleTreeListViewAdapter<CataItemBean> mAdapter;
    /**
     * mDatas holds every parsed content element in document order; m4aDatas is the subset with a
     * non-empty file name, used by previous/next.
     */
    private List<CataItemBean> mDatas, m4aDatas;
    private CataItemBean playNode;
    private SeekBarPressure seekBarPressure;
    private FiPlayerView fiPlayerView;
    private UMShareListener umShareListener;
    private DowmLoadGoodBean goodBean;
    private ImageView closepop;
    private PopupWindow popupWindow;
    /**
     * Set when a clicked item has a file name and by previous/next; both of those look it up in
     * m4aDatas.
     */
    private int playingId;// 正在播放课文的id
    /**
     * Compared with equals against the exact strings "normal", "follow" and "repeat".
     */
    private String playMode = "normal";// 播放器状态（普通，跟读,复读）
    /**
     * Set by the first playM4a call with a non-empty name; the play button refuses to act until
     * then.
     */
    private boolean isready = false;// 课文是否准备就绪
    /**
     * Length in seconds of the default range that setABPoint places before the current position.
     */
    private int repeatDuration = 20;// 复读初始设定时长20s

    /**
     * Built on the thread that constructs the activity, the main thread, so Timer threads post
     * message 0 here and the views are updated on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    // Example: 75300 ms gives 1 min 15 s and the label "01:15"; 65000 ms takes the
                    // padding branch and gives "01:05".
                    int currentPosition = (int) player.getCurrentPosition();
                    int jindu_min = currentPosition / 1000 / 60;
                    int jindu_sec = currentPosition / 1000 % 60;

                    // Outside normal mode the progress bar is hidden, so only the label is
                    // refreshed.
                    if (playMode.equals("normal")) {
                        progressBar.setProgress(currentPosition);
                    }

                    if (jindu_sec < 10) {
                        jindu.setText("0" + jindu_min + ":0" + jindu_sec);
                    } else {
                        jindu.setText("0" + jindu_min + ":" + jindu_sec);
                    }
                } catch (Exception e) {
                    // Any exception while reading the player or updating views closes the
                    // activity.
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // initDatas also sets the content layout, so it has to run before initView looks up
            // views; a parse failure is only printed.
            initDatas();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        // 防止系统息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 进度条监听事件
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // With no player yet, every progress change only shows a prompt; with one, only
                // user drags seek, so the tick's setProgress calls do not feed back into seekTo.
                if (player != null) {
                    if (fromUser) {
                        player.seekTo(progress); // 通过触摸SeekBar改变播放进度

                    }
                } else {
                    Toast.makeText(RepeatActivity.this, "请先选择资源！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds the control views and routes their clicks to onClick, asks for the microphone
     * permission that follow recording uses, and starts the first catalogue entry.
     */
    public void initView() {
        jindu = (TextView) findViewById(R.id.bofangshichang);// 当前播放时间（分,秒）
        time = (TextView) findViewById(R.id.time_size);// 总时间
        gendu = (ImageView) findViewById(R.id.audio_gendu);// 跟读按钮
        last = (ImageView) findViewById(R.id.audio_last);// 上一首按钮
        bofang = (ImageView) findViewById(R.id.audio_bofang);// 播放按钮
        next = (ImageView) findViewById(R.id.audio_next);// 下一首按钮
        fudubofang = (ImageView) findViewById(R.id.audio_repeat);// 复读按钮
        genduText = (TextView) findViewById(R.id.gendu_text);// 跟读
        fuduText = (TextView) findViewById(R.id.fudu_text);// 复读
        progressBar = (SeekBar) findViewById(R.id.progressBar);// 进度条
        seekBarPressure = (SeekBarPressure) findViewById(R.id.seekbar);// 复读进度
        gendu.setOnClickListener(this);
        last.setOnClickListener(this);
        bofang.setOnClickListener(this);
        next.setOnClickListener(this);
        fudubofang.setOnClickListener(this);

        // Every share callback is empty, so share outcomes are not reported anywhere.
        umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };

        //录音权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //申请录音权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD);
        }


        // Autoplays only the first entry of mDatas; when its file name is empty, playM4a returns
        // without loading anything and no later entry is tried.
        if (mDatas.size() > 0) {
            if (mDatas.get(0).getFilename() != null || "".equals(mDatas.get(0).getFilename())) {
                playM4a(mDatas.get(0).getFilename());
            }
        }

    }


    /**
     * 初始化数据
     **/
    private void initDatas() throws IOException, SAXException, ParserConfigurationException {
        // Two launch routes: a download record in the "goods" extra, whose zip file name minus
        // ".zip" names the package directory (for example book12.zip gives .sys_android/book12
        // under external storage), or a resume intent carrying "path" and "sku" directly.
        goodBean = (DowmLoadGoodBean) getIntent().getSerializableExtra("goods");
        if (goodBean != null) {
            String dirName = FileUtil.getFileNameFromUrl(goodBean.getGoodsFilePath()).replace(".zip", "");
            path = Environment.getExternalStorageDirectory() + "/.sys_android/" + dirName;
            sku = goodBean.getGoodsSku();
        } else if (getIntent().getStringExtra("跳转").equals("恢复播放")) {
            path = getIntent().getStringExtra("path");
            sku = getIntent().getStringExtra("sku");
        }
        // Created before parsing because ergodic appends to it.
        mDatas = new ArrayList<CataItemBean>();
        //创建DocumentBuilderFactory对象
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        //创建DocumentBuilder对象
        DocumentBuilder builder = factory.newDocumentBuilder();
        //通过DocumentBuilder对象的parse方法加载pepep_contents.xml文件
        FileInputStream is = new FileInputStream(path + "/pepep_contents.xml");
        Document document;
        // The stream is closed even when parsing throws; the exception still propagates to
        // onCreate.
        try {
            document = builder.parse(is);
        } finally {
            is.close();
        }
        Element root = document.getDocumentElement();
        // The depth-first walk fills mDatas and restitle, and m4aFileList then derives the
        // playable list from mDatas, so these two calls must stay in this order.
        ergodic(root, 0);
        m4aFileList();
        // The title comes from the parsed contents element, which is why the layout is set only
        // after parsing; listView can be looked up only after this call.
        setTitleAndContentLayoutId(restitle, R.layout.activity_repeat);//设置Activity Title和内容布局ID

        listView = (ListView) findViewById(R.id.listview_repeat);
        try {
            mAdapter = new SimpleTreeListViewAdapter<CataItemBean>(listView, RepeatActivity.this, mDatas, 0);
            listView.setAdapter(mAdapter);
            mAdapter.setOnTreeNodeListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Matches the tree node back to its bean by id; items without a file still
                    // reach playM4a, which ignores empty names and leaves current playback
                    // untouched.
                    for (CataItemBean data : mDatas) {
                        if (node.getId() == data.getId()) {
                            playNode = data;
                            if (!data.getFilename().equals("")) {
                                playingId = node.getId();
                            }
                            playM4a(data.getFilename());
                            break;
                        }
                    }
                    mAdapter.notifyDataSetInvalidated();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放按钮事件
     **/
    public void playM4a(String filename) {
        // Entries with an empty file name are ignored entirely, so mode and playback state stay
        // unchanged.
        if (!"".equals(filename)) {
            // Any lesson change resets the button highlights to the normal-mode look.
            isNormalShow();
            isready = true;
            String filePath = path + "/" + filename;
            // Switching lessons while in repeat mode loads the new file but leaves it paused at 0
            // and returns to normal mode; in the other modes the new file starts playing at once.
            if (playMode.equals("repeat")) {
                if (player != null) {
                    // The repeat loop timer is cancelled first so it cannot seek the new lesson
                    // back to the old A point.
                    timerTask.cancel();
                    timer.cancel();
                    player.stop();
                    player.setSrc(filePath, sku);
                    player.seekTo(0);
                    progressBar.setProgress(0);
                    isPlaying = false;
                    bofang.setImageResource(R.drawable.bofangicon2x);
                    playMode = "normal";
                }

                seekBarPressure.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                LogUtil.getInstance().error("播放切换:" + playMode);
            } else {
                if (player != null) {
                    player.stop();
                    player.setSrc(filePath, sku);
                    player.seekTo(0);
                    progressBar.setProgress(0);
                    // Unlike the repeat branch, playback resumes immediately and the one-second
                    // tick restarts.
                    player.resume();
                    playMode = "normal";
                    isPlaying = true;
                    bofang.setImageResource(R.drawable.zantinglan2x);
                    progressToMove();
                } else {
                    try {
                        // On a construction failure the message is shown as a toast and player
                        // stays null, although isready has already been set to true.
                        player = new EncryptedPlayer(this, filePath, sku);
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    fiPlayerView = new FiPlayerView(this);
                    fiPlayerView.requestFocus();
                    // Registers this activity as the player event listener, so onLoadingChanged
                    // and onPlayerStateChanged start firing for the new source.
                    player.initView(fiPlayerView, false, true, this);
                    playMode = "normal";
                    isPlaying = true;
                    progressBar.setProgress(0);
                    bofang.setImageResource(R.drawable.zantinglan2x);
                    progressToMove();
                }
            }
        }
    }

    /**
     * 上一首
     **/
    public void preM4a() {
        // Finds the playing item's index in m4aDatas; an unknown playingId leaves the index at 0,
        // which is reported as the start. Example: ids [5, 7, 9] with 7 playing select index 0, id
        // 5.
        if (m4aDatas.size() > 0) {
            int playListSize = m4aDatas.size();
            int prelocate = 0;
            for (int i = 0; i < playListSize; i++) {
                if (playingId == m4aDatas.get(i).getId()) {
                    prelocate = i;
                    break;
                }
            }
            if (prelocate == 0) {
                Toast.makeText(this, "已到开头！", Toast.LENGTH_SHORT).show();
                return;
            }
            prelocate = prelocate - 1;
            CataItemBean cb = m4aDatas.get(prelocate);
            // pb is the parent bean of the target, found by matching cb's pid against mDatas ids;
            // if none matches it stays a fresh CataItemBean.
            CataItemBean pb = new CataItemBean();
            for (int n = 0; n < mDatas.size(); n++) {
                if (cb.getPid() == mDatas.get(n).getId()) {
                    pb = mDatas.get(n);
                    break;
                }
            }
            // Expands the grandparent and then the parent so the target row is visible before it
            // is selected and played.
            mAdapter.expendNode(mAdapter.getExpandNum(pb.getPid()));
            mAdapter.expendNode(mAdapter.getExpandNum(cb.getPid()));
            mAdapter.setSelected(mAdapter.currentPosition(cb.getId()));
            mAdapter.notifyDataSetChanged();
            playingId = cb.getId();
            playM4a(cb.getFilename());
        }
    }

    /**
     * 下一首
     **/
    public void nextM4a() {
        // An unknown playingId also counts as index 0, so next moves to the second entry; at the
        // last index only the end prompt shows. With ids [5, 7, 9], having 9 playing stops here.
        if (m4aDatas.size() > 0) {
            int playListSize = m4aDatas.size();
            int prelocate = 0;
            for (int i = 0; i < playListSize; i++) {
                if (playingId == m4aDatas.get(i).getId()) {
                    prelocate = i;
                    break;
                }
            }
            if (prelocate == playListSize - 1) {
                Toast.makeText(this, "已到结尾！", Toast.LENGTH_SHORT).show();
                return;
            }
            prelocate = prelocate + 1;
            CataItemBean cb = m4aDatas.get(prelocate);
            CataItemBean pb = new CataItemBean();
            for (int n = 0; n < mDatas.size(); n++) {
                if (cb.getPid() == mDatas.get(n).getId()) {
                    pb = mDatas.get(n);
                    break;
                }
            }
            // Same expand-and-select sequence as in preM4a, followed by playback of the target.
            mAdapter.expendNode(mAdapter.getExpandNum(pb.getPid()));
            mAdapter.expendNode(mAdapter.getExpandNum(cb.getPid()));
            mAdapter.setSelected(mAdapter.currentPosition(cb.getId()));
            mAdapter.notifyDataSetChanged();
            playingId = cb.getId();
            playM4a(cb.getFilename());
        }
    }

    /**
     * 生成音频列表
     **/
    private void m4aFileList() {
        // Keeps document order, so previous/next follow the XML order of content elements whose
        // file attribute is non-empty.
        m4aDatas = new ArrayList<CataItemBean>();
        for (CataItemBean data : mDatas) {
            if (!"".equals(data.getFilename())) {
                m4aDatas.add(data);
            }

        }
    }

    /**
     * Restarts the tick: the old task and timer are cancelled so two tickers never run together,
     * and a fresh Timer fires the first tick at once, then every second.
     */
    public void progressToMove() {
        // 移动进度条
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {// 线程
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(timerTask, 0, 1 * 1000);
    }

    /**
     * Stops the tick without touching the player; callers pause playback themselves.
     */
    public void progressToStop() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null)
            timer.cancel();
    }

    /**
     * Attaches the range slider listener and seeds a default range ending at the current position:
     * the end is at least 10 s and the start is repeatDuration seconds earlier, floored at 0.
     * Example: at 45000 ms the range is 25000–45000; at 3000 ms the end becomes 10000 and the
     * start 0.
     */
    public void setABPoint() {
        seekBarPressure
                .setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow,
                                                  double progressHigh) {
                        // The slider reports percentages from 0 to 100. Example: duration 200000
                        // with low 25 and high 40 gives A 50000 ms and B 80000 ms, shown as
                        // "00:50" and "01:20".
                        int timesize = (int) player.getDuration();
                        adian = (int) (timesize * (progressLow / 100));
                        bdian = (int) (timesize * (progressHigh / 100));
                        int a_time_min = adian / 1000 / 60;
                        int a_time_sec = adian / 1000 % 60;
                        int b_time_min = bdian / 1000 / 60;
                        int b_time_sec = bdian / 1000 % 60;
                        if (a_time_sec < 10) {
                            jindu.setText("0" + a_time_min + ":0" + a_time_sec);
                        } else {
                            jindu.setText("0" + a_time_min + ":" + a_time_sec);
                        }
                        if (b_time_sec < 10) {
                            time.setText("0" + b_time_min + ":0" + b_time_sec);
                        } else {
                            time.setText("0" + b_time_min + ":" + b_time_sec);
                        }
                    }

                    @Override
                    public void onProgressBefore() {
                    }

                    // Commits the range only when a drag ends; refreshRepeatPosition performs the
                    // same copy before playback.
                    @Override
                    public void onProgressAfter() {
                        diana = adian;
                        dianb = bdian;
                        count = 1;
                    }
                });
        int currentPosition = (int) player.getCurrentPosition();
        if (currentPosition < 10000) {
            currentPosition = 10000;
        }
        int aPosition = currentPosition - repeatDuration * 1000;
        if (aPosition < 0) {
            aPosition=0;
        }
        // These are millisecond values; the slider's maximum is set to the media duration in
        // onLoadingChanged.
        seekBarPressure.setProgressLow(aPosition);
        seekBarPressure.setProgressHigh(currentPosition);

        seekBarPressure.setEdit(false); // 是否可以拖动 true:可以其他false不可以
    }


    /**
     * Copies the live slider points into the committed ones and marks a range as set; called
     * before each repeat or follow playback start so that an uncommitted move is still used.
     */
    private void refreshRepeatPosition() {
        diana = adian;
        dianb = bdian;
        count = 1;
    }

    /**
     * Sets the toolbar colours, the back icon and the share icon whose click
     * getRightOnClickLisener handles.
     */
    @Override
    public void init() {
        setTitleColor("#ff3097fd");
        setLeftIVR(R.drawable.bar_back, true);
        setRightIv(R.drawable.fengxiang2x, true);
        setTitleTextColor("#ffffff");
    }

    /**
     * 解析xml
     **/
    private void ergodic(org.w3c.dom.Node node, int level) {
        int id = 0;					// 序号
        String name = "";				//名称
        String file = "";			// 课文文件名
        if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
            // 遍历各个元素
            if (node.hasAttributes()) {
                NamedNodeMap nnmap = node.getAttributes();
                for (int i = 0; i < nnmap.getLength(); i++) {

                    if (nnmap.item(i).getNodeName().equals("id")) {
                        id = Integer.parseInt(nnmap.item(i).getNodeValue());
                    } else if (nnmap.item(i).getNodeName().equals("name")) {
                        name = nnmap.item(i).getNodeValue();
                    } else if (nnmap.item(i).getNodeName().equals("file")) {
                        file = nnmap.item(i).getNodeValue();
                    }
                }
                // Only content elements that carry attributes become list items. Their parent id
                // is parsed from the first entry of the parent's attribute map, so that entry must
                // be an integer or the exception reaches onCreate.
                if (node.getNodeName().equals("content")) {// 获取课文信息
                    int pid = Integer.parseInt(node.getParentNode().getAttributes().item(0).getNodeValue());
                    mDatas.add(new CataItemBean(id, pid, name, file));
                }
                if (node.getNodeName().equals("contents")) {// 获取课程名称
                    // The title is the second attribute of the contents element; with fewer than
                    // two attributes item(1) returns null and this line throws.
                    restitle = node.getAttributes().item(1).getNodeValue();
                }
            }
            // 遍历子元素
            if (node.hasChildNodes()) {
                level++;
                NodeList nodelist = node.getChildNodes();
                for (int i = 0; i < nodelist.getLength(); i++) {
                    ergodic(nodelist.item(i), level);
                }
                level--;
            }
        }
    }

    @Override
    public View.OnClickListener getBackOnClickLisener() {
        return null;
    }

    @Override
    public View.OnClickListener getRightOnClickLisener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                setRepeatShare();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so its callbacks can complete after the share screen
        // returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the five control buttons; mode switches pause the player and stop the tick
        // before swapping between the progress bar and the range slider.
        switch (v.getId()) {
            case R.id.audio_gendu:
                if (player == null) {
                    Toast.makeText(this, "请先选择要跟读的课程！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Normal to follow: pause if playable, highlight follow, seed the A/B range and
                // show the slider; a second tap returns to normal. Follow cannot be entered from
                // repeat.
                if (playMode.equals("normal")) {
                    if (player.isPlayReady()) {
                        player.pause();
                        isPlaying = false;
                        bofang.setImageResource(R.drawable.bofangicon2x);
                        timerTask.cancel();
                        timer.cancel();
                    }
                    playMode = "follow";
                    isGenduShow();
                    setABPoint();
                    seekBarPressure.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    LogUtil.getInstance().error("播放切换:" + playMode);
                } else if (playMode.equals("follow")) {
                    if (player.isPlayReady()) {
                        player.pause();
                        isPlaying = false;
                        bofang.setImageResource(R.drawable.bofangicon2x);
                        timerTask.cancel();
                        timer.cancel();
                    }

                    seekBarPressure.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    playMode = "normal";
                    isNormalShow();
                    LogUtil.getInstance().error("播放切换:" + playMode);
                } else if (playMode.equals("repeat")) {
                    Toast.makeText(this, "请先退出复读模式！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.audio_last:
                preM4a();
                break;

            case R.id.audio_bofang:
                // Before any lesson has been chosen, the play button only shows a prompt.
                if (isready) {
                    if (playMode.equals("repeat")) {
                        if (isPlaying == false) {
                            // Commits the range, jumps to A and starts a one-second loop timer.
                            refreshRepeatPosition();
                            player.seekTo(diana);
                            player.resume();
                            bofang.setImageResource(R.drawable.zantinglan2x);
                            isPlaying = true;

                            // A dedicated Timer is created here instead of using progressToMove
                            // because each tick also checks for point B.
                            timer = new Timer();
                            timerTask = new TimerTask() {
                                public void run() {
                                    // Whole seconds are compared. Example: with A 50000 and B
                                    // 80000, a tick at 80400 ms sees 80 == 80 and seeks back to
                                    // 50000.
                                    if (player.getCurrentPosition() / 1000 == dianb / 1000) {
                                        player.seekTo(diana);
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            };
                            timer.schedule(timerTask, 0, 1 * 1000);
                        } else {
                            bofang.setImageResource(R.drawable.bofangicon2x);
                            isPlaying = false;
                            progressToStop();
                            player.pause();
                        }
                    } else if (playMode.equals("normal")) {
                        if (isPlaying == false) {
                            bofang.setImageResource(R.drawable.zantinglan2x);
                            isPlaying = true;
                            // Seeks to the current position before resuming, then restarts the
                            // tick.
                            player.seekTo(player.getCurrentPosition());
                            player.resume();
                            progressToMove();
                        } else {
                            bofang.setImageResource(R.drawable.bofangicon2x);
                            isPlaying = false;
                            player.pause();
                            progressToStop();
                        }
                    } else if (playMode.equals("follow")) {
                        if (isPlaying == false) {
                            // In follow mode the play button starts the play-record-compare cycle
                            // in a popup instead of plain playback.
                            openFollowWindow();
                        } else {
                            bofang.setImageResource(R.drawable.bofangicon2x);
                            isPlaying = false;
                            timerTask.cancel();
                            timer.cancel();
                            player.pause();
                        }
                    }
                } else {
                    Toast.makeText(this, "请先选择要播放的课程！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.audio_next:
                nextM4a();
                break;

            case R.id.audio_repeat:
                if (player == null) {
                    Toast.makeText(this, "请先选择要复读的课程！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Normal to repeat: the player is paused and the repeat highlight applied only
                // when it is ready, but the range is seeded either way. Repeat cannot be entered
                // from follow.
                if (playMode.equals("normal")) {
                    if (player.isPlayReady()) {
                        player.pause();
                        isPlaying = false;
                        bofang.setImageResource(R.drawable.bofangicon2x);
                        isFuduShow();
                        progressToStop();
                    }
                    setABPoint();
                    playMode = "repeat";
                    seekBarPressure.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    LogUtil.getInstance().error("播放切换:" + playMode);
                } else if (playMode.equals("follow")) {
                    Toast.makeText(this, "请先退出跟读模式！", Toast.LENGTH_SHORT).show();
                } else {
                    // Leaving repeat: the progress bar returns at the current position, and dianb
                    // and the total-time label are reset to the full duration.
                    if (player.isPlayReady()) {
                        player.pause();
                        isPlaying = false;
                        bofang.setImageResource(R.drawable.bofangicon2x);
                        timerTask.cancel();
                        timer.cancel();
                    }
                    seekBarPressure.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    progressBar.setProgress((int) player.getCurrentPosition());
                    dianb = (int) player.getDuration();
                    int sec = dianb / 1000 % 60;
                    if (sec < 10) {
                        time.setText("0" + dianb / 1000 / 60 + ":0" + sec);
                    } else {
                        time.setText("0" + dianb / 1000 / 60 + ":" + sec);
                    }
                    playMode = "normal";
                    isNormalShow();
                    LogUtil.getInstance().error("播放切换:" + playMode);
                }
                break;
        }
    }

    ////////////////////////录音权限判断
    private static final int MY_PERMISSIONS_REQUEST_RECORD = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the microphone request code is handled, and its outcome changes no state here.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }


    /////////////////////////////////////////跟读实现
    YieldArcView yieldView;
    private View followview;

    /**
     * Shows a full-screen focusable popup and starts a cycle timer whose length comes from the
     * live range: 40% of each cycle plays the original segment, the rest records the learner the
     * first time and plays that recording back on later cycles.
     */
    public void openFollowWindow() {
        followview = View.inflate(this, R.layout.layout_gendu, null);
        popupWindow = new PopupWindow(followview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(followview);
        popupWindow.showAtLocation(followview, Gravity.CENTER, 0, 0);
        yieldView = (YieldArcView) followview.findViewById(R.id.yield_view);
        closepop = (ImageView) followview.findViewById(R.id.closepop);

        closepop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tears down everything the cycle started (popup, cycle timer, main playback,
                // recording playback, any active recording) and resets the counters, so the next
                // open starts from the beginning and records again.
                popupWindow.dismiss();
                mTimer.cancel();
                mTimerTask.cancel();
                player.pause();
                stopPalyer();
                mProgress = 0;
                mRecorded = false;
                if (mRecording) {
                    stopRecording();
                }
                mRecording = false;
                isPlaying = false;
                bofang.setImageResource(R.drawable.bofangicon2x);
                seekBarPressure.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Returns the screen to normal mode with the progress bar at the current position
                // and the label at the full duration.
                progressBar.setProgress((int) player.getCurrentPosition());
                dianb = (int) player.getDuration();
                int sec = dianb / 1000 % 60;
                if (sec < 10) {
                    time.setText("0" + dianb / 1000 / 60 + ":0" + sec);
                } else {
                    time.setText("0" + dianb / 1000 / 60 + ":" + sec);
                }
                playMode = "normal";
                isNormalShow();

            }
        });
        // The Back key dismisses the focusable popup without the close button: run its handler too
        // (after the close button itself, a second run changes nothing).
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closepop.performClick();
            }
        });

        // Example: A 50000 and B 80000 give mDuration 30000 / 0.4 = 75000 ms, interval 75000 / 360
        // = 208 ms by integer division, and mChangeValue 30000, so 30 s of original audio is
        // followed by 45 s of recording or playback.
        mDuration = (int) Math.floor((bdian - adian) / CHANGE_PERSENCENT);
        yieldView.setTotalPercent(mDuration);
        interval = (int) Math.floor(mDuration / 360);
        mChangeValue = (int) Math.floor(mDuration * CHANGE_PERSENCENT);

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Advances by interval each tick and wraps to 0 once past mDuration; the value
                // travels in message.what to the main-thread followhandler. With the numbers above
                // it runs 208, 416, … 74880, 75088, then 0.
                mProgress = mProgress > mDuration ? 0 : (mProgress += interval);

                Message message = Message.obtain();
                message.what = mProgress;
                followhandler.sendMessage(message);
            }
        };
        // interval is 0 when mDuration is under 360 ms, for instance when no range was ever
        // reported and A and B are both still 0; the timer is then not started.
        if (interval == 0) {
            Toast.makeText(this, "请先选择合适的复读时长！", Toast.LENGTH_SHORT).show();
        } else {
            // recordFile is assigned after scheduling, yet it is first needed only once progress
            // passes mChangeValue, roughly 144 ticks later.
            mTimer.schedule(mTimerTask, 0, interval);
            // Fixed file in the external storage root, overwritten by each new recording.
            recordFile = new File(Environment.getExternalStorageDirectory(), "pep_temp.amr");
        }
    }

    /**
     * Opens the share panel with fixed text for three platforms, reporting to the empty
     * umShareListener.
     */
    public void setRepeatShare() {
        new ShareAction(this).withText("你好")
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

    /**
     * Chooses a phase from the tick value: phase one plays the original from A, phase two records
     * once, and on later cycles phase two plays the recording back; the phase index 0, 1 or 2 goes
     * to setNum. Value 0 and values past mDuration match no branch.
     */
    private Handler followhandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Phase one: stop any recording playback and clear the per-cycle flags, then start
                // the original from A only if it is not already playing, so the segment starts
                // once per cycle.
                if (msg.what > 0 && msg.what <= mChangeValue) {
                    stopPalyer();
                    mRecording = false;
                    mPlayRecording = false;
                    if (isPlaying == false) {
                        refreshRepeatPosition();
                        player.seekTo(diana);
                        player.resume();
                        isPlaying = true;
                    }
                    yieldView.setNum(msg.what, 0);
                    yieldView.postInvalidateDelayed(0);
                } else if (!mRecorded && msg.what > mChangeValue && msg.what <= mDuration) {
                    if (isPlaying == true) {
                        player.pause();
                        isPlaying = false;
                    }
                    if (!mRecording) {
                        startRecording();
                        mRecording = true;
                    }
                    yieldView.setNum(msg.what, 1);
                    yieldView.postInvalidateDelayed(0);
                    // The last tick of a cycle is the largest multiple of interval not above
                    // mDuration, which is always greater than mDuration - interval (example: 74880
                    // > 75000 - 208). The recording stops there, and mRecorded switches later
                    // cycles to playback.
                    if (msg.what > mDuration - interval) {
                        mRecording = false;
                        mRecorded = true;
                        stopRecording();
                    }

                } else if (mRecorded && msg.what > mChangeValue && msg.what <= mDuration) {
                    if (isPlaying == true) {
                        player.pause();
                        isPlaying = false;
                    }
                    if (!mPlayRecording) {

                        playRecordFile(recordFile);
                        mPlayRecording = true;
                    }
                    yieldView.setNum(msg.what, 2);
                    yieldView.postInvalidateDelayed(0);
                }
            } catch (Exception e) {
                // Failures in any phase are printed, and the next tick carries on.
                e.printStackTrace();
            }
        }
    };
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Full cycle length in ms.
     */
    private int mDuration = 0;
    /**
     * Elapsed time within the current cycle, in ms.
     */
    private int mProgress = 0;
    private float CHANGE_PERSENCENT = 0.4f;// 自定义的改变的占总的时间的百分比
    /**
     * Boundary between phase one and phase two, in ms.
     */
    private int mChangeValue = 0;
    /**
     * Used both as the timer period and as the progress step, in ms; equals mDuration / 360.
     */
    private int interval;// 时间间隔的计算
    /**
     * 复读处理完标志
     **/
    private boolean mRecorded = false;
    /**
     * 复读器录音状态
     **/
    private boolean mRecording = false;
    /**
     * Whether the recording has been started for playback in the current cycle.
     */
    private boolean mPlayRecording = false;

    private File recordFile;
    /**
     * Static, so one MediaPlayer is shared by all instances of this activity; onDestroy releases
     * it and clears the field.
     */
    private static MediaPlayer replayer;
    private MediaRecorder mediaRecorder;//录音文件

    /**
     * 开始录音
     */
    private void startRecording() {
        // A new recorder is made for each take, and the previous file is deleted so the new one
        // replaces it. MediaRecorder needs the source, then the output format, then the encoder
        // and file before prepare; prepare or start failures are only printed.
        mediaRecorder = new MediaRecorder();
        if (recordFile.exists())
            recordFile.delete();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //麦克风
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); //设置输出格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); //设置编码格式
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // Guarded on recordFile, which openFollowWindow sets whenever the cycle can run; stop then
        // release ends this recorder, and startRecording builds a new one next time.
        if (null != recordFile) {
            mediaRecorder.stop();
            mediaRecorder.release();
        }
    }

    /**
     * 播放录音文件
     */
    public void playRecordFile(File mRecAudioFile) {
        Uri uri = Uri.fromFile(mRecAudioFile);
        // Returns when the file is missing, for example when recording never started.
        if (!mRecAudioFile.exists() || mRecAudioFile == null) {
            return;
        }
        // Created once and reused; each call resets it and loads the file again, which also brings
        // it back from the stopped state that stopPalyer leaves.
        if (replayer == null) {
            replayer = MediaPlayer.create(this, uri);
        }
        try {
            replayer.reset();
            replayer.setDataSource(this, uri);
            replayer.prepare();
            replayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        replayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
    }

    /**
     * 暂停录音文件
     */
    public void pausePalyer() {
        if (replayer != null && replayer.isPlaying())
            replayer.pause();
    }

    /**
     * 停止录音文件
     */
    public void stopPalyer() {
        // Pauses and rewinds if playing, then stops; a stopped MediaPlayer must be prepared again,
        // which playRecordFile does through reset and prepare.
        if (replayer != null) {
            if (replayer.isPlaying()) {
                replayer.pause();
                replayer.seekTo(0);
            }
            replayer.stop();
        }
    }

    ////////////////////////////////////////////////////////////
    private void isGenduShow() {
        // The active mode is shown in blue 0x49a6e8 and the other in grey 0x666666; isFuduShow and
        // isNormalShow use the same two colours.
        fudubofang.setImageResource(R.drawable.fudubofang2x);
        fuduText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        gendu.setImageResource(R.drawable.gendu2x_1);
        genduText.setTextColor(Color.rgb(0x49, 0xa6, 0xe8));
    }

    private void isFuduShow() {
        fudubofang.setImageResource(R.drawable.fudubofang2x_1);
        fuduText.setTextColor(Color.rgb(0x49, 0xa6, 0xe8));
        gendu.setImageResource(R.drawable.gendu2x);
        genduText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
    }

    private void isNormalShow() {
        fudubofang.setImageResource(R.drawable.fudubofang2x);
        fuduText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        gendu.setImageResource(R.drawable.gendu2x);
        genduText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Runs when loading stops. In normal mode the media duration sizes both the progress bar
        // and the range slider and fills the total-time label, and while paused the slider's high
        // point moves to the end.
        if (!isLoading) {
            if (playMode.equals("normal")) {
                long duration = player.getDuration();
                progressBar.setMax((int) duration);
                seekBarPressure.setMaxValues((int) duration);
                int min = (int) (duration / 1000 / 60);
                int sec = (int) (duration / 1000 % 60);

                if (sec < 10) {
                    time.setText("0" + min + ":0" + sec);
                } else {
                    time.setText("0" + min + ":" + sec);
                }
                if (isPlaying == false) {
                    seekBarPressure.setProgressHigh((int) duration);
                }
            } else {
                // In follow or repeat mode a committed B point (count 1) is kept and shown; before
                // any commit, dianb takes the full duration.
                if (count == 0) {
                    dianb = (int) player.getDuration();
                }
                int sec = dianb / 1000 % 60;
                if (sec < 10) {
                    time.setText("0" + dianb / 1000 / 60 + ":0" + sec);
                } else {
                    time.setText("0" + dianb / 1000 / 60 + ":" + sec);
                }
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A resume intent carries the saved position in "time"; it is applied at the first ready
        // state and then removed so that later ready states do not seek again.
        if (playbackState == ExoPlayer.STATE_READY && getIntent().hasExtra("time")) {//恢复播放：到上次的位置
            player.seekTo(getIntent().getLongExtra("time", 0));
            getIntent().removeExtra("time");
        }
        // Only normal mode advances automatically at the end; after the last lesson nextM4a shows
        // its end prompt.
        if (playMode.equals("normal")) {
            // 播放结束后自动播放下一首
            if (playbackState == ExoPlayer.STATE_ENDED) {
                nextM4a();
            }
        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every playback error shows the same decryption-failure toast; mode and flags are left as
        // they are.
        Toast.makeText(this, "资源解密失败。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Drops the current player so that the next playM4a builds a new one; mDatas and path are
        // not reloaded from the new intent.
        player.releasePlayer();
        player = null;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // ExoPlayer's helper requests external storage read access for the package directory when
        // needed; its result is ignored.
        if (Util.maybeRequestReadExternalStoragePermission(this, Uri.fromFile(new File(path)))) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves position, package directory and sku under the preferences "bofangjilu" with type
        // 1; the names match the extras that initDatas and onPlayerStateChanged read on resume.
        if (player != null) {
            playbackPrefs = getSharedPreferences("bofangjilu",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = playbackPrefs.edit();
            editor.putInt("type", 1);
            editor.putLong("time", player.getCurrentPosition());
            editor.putString("path", path);
            editor.putString("sku", sku);
            editor.commit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops both timers, any recording, the shared recording player and the main player; an
        // exception while releasing the main player falls back to finish().
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (handler != null) {
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecording) {
            stopRecording();
        }
        if (replayer != null) {
            replayer.release();
            replayer = null;
        }
        if (player != null) {
            try {
                player.stop();
                player.releasePlayer();
            } catch (Exception e) {
                finish();
            }
        }
        super.onDestroy();
    }
}
