/*
 * A camera scanner screen: preview frames are decoded with ZXing on a background thread, one at a
 * time, and the result is handled on the UI thread. Without the qrfile extra, a decoded code opens
 * SouSuoActivity as an ISBN search and the screen closes. With it, the text names a file under
 * qrpath, which is played through EncryptedPlayer with the goods SKU. The camera is opened in
 * onResume once permission is granted and released in onPause; the preview starts once both the
 * camera and the surface exist.
 */
package pep.com.pepep.zxing.scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fi.peps.EncrypedPlayer.FiPlayerView;
import com.fi.peps.util.EncryptedPlayer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.SouSuoActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.util.LogUtil;

/**
 * 扫一扫：无参数时扫图书条码（ISBN）去搜索；qrfile 模式扫书中二维码，播放 qrpath 下对应的音频
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    /**
     * The preview needs both a camera and a surface; whichever of openCamera and surfaceCreated
     * comes second starts it.
     */
    private boolean hasSurface;
    private Camera camera;
    private int previewWidth, previewHeight;
    /**
     * True while a frame is being decoded. onPreviewFrame sets it, and the UI thread clears it
     * after the result is handled.
     */
    private volatile boolean decoding;
    private String qrpath;
    private DowmLoadGoodBean goods;
    private EncryptedPlayer player;
    /**
     * The last code handled in qrfile mode; holding the camera on the same code doesn't restart
     * playback.
     */
    private String lastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initViews();
        initTitleBar(1, "扫一扫", 0);
        if (Camera.getNumberOfCameras() == 0) {
            Toast.makeText(this, "未检测到摄像头", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Any other value leaves qrpath null, which onDecoded treats as ISBN mode.
        if ("qrfile".equals(getIntent().getStringExtra("qrfile"))) {
            qrpath = getIntent().getStringExtra("qrpath");
            goods = (DowmLoadGoodBean) getIntent().getSerializableExtra("goods");
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        holder = ((SurfaceView) findViewById(R.id.sv_capture)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openCamera() {
        // openCamera is reached both from onResume and from the permission result, so a second
        // call returns here.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(0);
            Camera.Parameters parameters = camera.getParameters();
            // The focus mode is set only when it is listed, since setParameters fails on an
            // unsupported value.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read back after setParameters; decode uses these sizes to read each frame.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        } catch (RuntimeException e) {
            LogUtil.getInstance().error("打开相机失败=" + e);
            // Camera.open may have succeeded before the failure, so the camera is released here.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // This rotates only what the user sees. Frame data keeps the sensor orientation, which
            // is why decode also tries a rotated copy.
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.getInstance().error("预览失败=" + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches a released camera.
            // Setting camera to null lets onResume open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.releasePlayer();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding) {
            return;
        }
        decoding = true;
        // The sizes are copied so the worker uses the ones that belong to this frame.
        final int w = previewWidth;
        final int h = previewHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, w, h);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No result is handled once the activity is finishing. decoding is cleared
                        // only after onDecoded has run, so the next frame waits for it.
                        if (text != null && !isFinishing()) {
                            onDecoded(text);
                        }
                        decoding = false;
                    }
                });
            }
        }).start();
    }

    /**
     * 解码一帧（NV21 的亮度部分），先按原方向，再旋转 90 度
     */
    private String decode(byte[] data, int w, int h) {
        // The luminance plane is the first w × h bytes; shorter data cannot hold it.
        if (data == null || w <= 0 || h <= 0 || data.length < w * h) {
            return null;
        }
        String text = decodeLuminance(data, w, h);
        if (text == null) {
            byte[] rotated = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Rotates clockwise: pixel (x, y) lands at row x, column h-1-y of an image h
                    // wide. With w 4 and h 2, pixel (3, 1) goes to index 3 × 2 + 0 = 6.
                    rotated[x * h + h - 1 - y] = data[y * w + x];
                }
            }
            text = decodeLuminance(rotated, h, w);
        }
        return text;
    }

    private String decodeLuminance(byte[] yuv, int w, int h) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            // decodeWithState declares only NotFoundException, which means no code was found in
            // the frame.
            return null;
        } finally {
            // The shared reader is reset after every attempt. Only one decode runs at a time,
            // because the decoding flag guards it.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        LogUtil.getInstance().error("扫描结果=" + text);
        if (qrpath == null) {
            //图书条码：按 ISBN 搜索
            Intent intent = new Intent(this, SouSuoActivity.class);
            // Any decoded text is passed on as the ISBN search term.
            intent.putExtra("isbn", text);
            startActivity(intent);
            finish();
            return;
        }
        // The same code seen again is ignored until a different one is scanned.
        if (text.equals(lastText)) {
            return;
        }
        lastText = text;
        String name = text.trim();
        // Blank text and text containing ".." are not looked up and are reported as not found.
        File file = name.isEmpty() || name.contains("..") ? null : findFile(new File(qrpath), name);
        if (file == null) {
            Toast.makeText(this, "未找到二维码对应的资源", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The first file found creates the player; later ones stop it, swap the source and
            // resume.
            if (player == null) {
                player = new EncryptedPlayer(this, file.getPath(), goods.getGoodsSku());
                player.initView(new FiPlayerView(this), false, true, null);
            } else {
                player.stop();
                player.setSrc(file.getPath(), goods.getGoodsSku());
                player.resume();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 二维码内容为 qrpath 下的相对路径，或不带扩展名的文件名
     */
    private File findFile(File dir, String name) {
        // The text is first tried as a path relative to dir.
        File file = new File(dir, name);
        if (file.isFile()) {
            return file;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // Otherwise the first file whose name is the text plus an extension is returned, searched
        // depth-first in listFiles order: "u1" matches u1.mp3 but not u10.mp3.
        for (File f : files) {
            if (f.isDirectory()) {
                File found = findFile(f, name);
                if (found != null) {
                    return found;
                }
            } else if (f.getName().startsWith(name + ".")) {
                return f;
            }
        }
        return null;
    }
}
