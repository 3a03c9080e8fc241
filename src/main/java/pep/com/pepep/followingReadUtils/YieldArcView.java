/*
 * Draws a circular progress dial for follow-reading: a blue disc with a mode icon and tip text, a
 * grey ring, a blue arc growing clockwise from 12 o'clock, a small dot at the arc's end, and fixed
 * A and B markers on the ring. Callers must call setTotalPercent before setNum, because setNum
 * divides by that total; neither setter triggers a redraw. onDraw calls initPaint on every pass to
 * rebuild the paints, stroke width, icon and tip from the current mode, then draws relative to the
 * view centre using the size captured in onSizeChanged.
 */
package pep.com.pepep.followingReadUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import pep.com.pepep.R;

public class YieldArcView extends AppCompatImageView {

    //定义画笔
    private Paint outUnderLine;//画外圆及外圆底线
    private Paint outOnArcLine;//画外圆表面弧线
    private Paint fuHaoPaint;//+-符号
    private Paint inUnderCircle;//圆形底
    private Paint centerImage;//中间图片
    private Paint numPaint;
    private Paint paintButtonA;//点A
    private Paint paintButtonAText;//点A的文字
    private Paint paintButtonB;//点B
    private Paint paintButtonBText;//点B的文字
    private Paint underText;//文字提示
    private Paint smallCircle;//滑动按钮
    private Bitmap bitmap;//中间图片
    private int imgSwitch = 0; //换图开关 0为原音 1为录音 2为播放录音
    private String tip = "";//底部文字提示
    private int bitmapWidth;//图片宽度
    private int bitmapHeight;//图片高度

    /**
     * Ring stroke width in pixels; initPaint overwrites it by screen density, and it also scales
     * the A/B marker radius and letter offsets.
     */
    private int OUTCIRCLEWIDTH = 10;
    // 小圆半径
    private final int SMALLCIRCLERADIUS = 8;

    //定义变量，外圆的半径
    private float outCircleRadius = 0;
    private Matrix matrix;
    //view宽
    private int viewWIdth = 0;
    //view高
    private int viewHeight = 0;

    //开始位置
    private final float STARTPOINT = 270;
    //当前位置
    private float CURRENTPOINT = 0;
    // A点的角度
    private float APOINT_ANGLE = 0;
    // B点的角度
    private float BPOINT_ANGLE = 150;
    //当前完成时的位置
    private float CURRENTFIANLPOINT = 0;
    //滑动总量
    private int mTotalPercent = 0;
    private int canUserAmount = 0;
    //v值 比率
    private float amountPR = 360;

    //PI
    private final double PI = 3.14;

    //当前X Y坐标
    private float X = 0;
    private float Y = 0;

    public YieldArcView(Context context) {
        super(context);
    }

    public YieldArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YieldArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * imgSwitch 的标志 0: 原音  1: 录音  2:播放录音
     *
     * @param current  当前点的比率
     * @param imgSwitch 的标志 0: 原音  1: 录音  2:播放录音
     */
    public void setNum(int current, int imgSwitch) {
        this.imgSwitch = imgSwitch;
        // Maps current onto degrees of a full turn: with a total of 200 and current 50, 50*360/200
        // = 90°, a quarter sweep. Float division means a total of 0 yields an infinite sweep, or
        // NaN when current is also 0, instead of throwing. The new imgSwitch only takes effect at
        // the next initPaint, which runs during onDraw.
        this.CURRENTPOINT = current * 360.0f / mTotalPercent;
    }

    //设置滑动总量
    public void setTotalPercent(int totalPercent) {
        this.mTotalPercent = totalPercent;
    }

    //初始化画笔
    public void initPaint() {
        // Sets the whole view to 80% opacity; because initPaint runs inside onDraw, this is
        // reapplied on every draw.
        this.setAlpha(0.8f);
        //获取屏幕分辨率  120:ldpi  160:mdpi  240:hdpi  320:xhdpi  480:xxhdpi  640:xxxhdpi
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        // Only exact dpi values match: 120 gives 10px and 160 gives 15px, while every other
        // density, such as 213 or 480, gives 20px.
        if (density == 120) {
            OUTCIRCLEWIDTH = 10;
        } else if (density == 160) {
            OUTCIRCLEWIDTH = 15;
        } else {
            OUTCIRCLEWIDTH = 20;
        }

        //中间图片
        centerImage = new Paint();
        // Icon and tip follow the mode last passed to setNum; any value other than 0, 1 or 2 falls
        // back to the mode-0 icon with an empty tip.
        switch (imgSwitch) {
            case 0:
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_ori);
                tip = "正在播放原音";
                break;
            case 1:
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.recording);
                tip = "请跟读";
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_rec);
                tip = "正在播放跟读录音";
                break;
            default:
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_ori);
                tip = "";
                break;
        }
        // Size is cached so onDraw can offset drawBitmap to centre the icon.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        matrix = new Matrix();

        //画外圆线（底部线）
        outUnderLine = new Paint();
        //设置颜色
        outUnderLine.setColor(Color.parseColor("#D8D9D9"));
        //设置样式,空心
        outUnderLine.setStyle(Paint.Style.STROKE);
        //设置画笔的宽度
        outUnderLine.setStrokeWidth(OUTCIRCLEWIDTH);
        //设置画笔结合处为圆弧
        outUnderLine.setStrokeCap(Paint.Cap.ROUND);
        //抗锯齿
        outUnderLine.setAntiAlias(true);

        //画外圆表面滑动的线
        outOnArcLine = new Paint();
        outOnArcLine.setColor(Color.parseColor("#4DA7E5"));//设置颜色
        outOnArcLine.setStyle(Paint.Style.STROKE);//设置样式,空心
        outOnArcLine.setStrokeWidth(OUTCIRCLEWIDTH);//设置画笔的宽度
        outOnArcLine.setStrokeCap(Paint.Cap.ROUND);//设置画笔结合处为圆弧
        outOnArcLine.setAntiAlias(true);//抗锯齿

        //画点A
        paintButtonA = new Paint();
        paintButtonA.setColor(Color.WHITE);//设置颜色
        paintButtonAText = new Paint();
        paintButtonAText.setColor(Color.parseColor("#4DA7E5"));//A文字的颜色
        paintButtonAText.setTextSize(45);//设置字的大小
        paintButtonAText.setTypeface(Typeface.DEFAULT_BOLD);//设置字体加粗

        //画点B
        paintButtonB = new Paint();
        paintButtonB.setColor(Color.WHITE);//设置颜色
        paintButtonBText = new Paint();
        paintButtonBText.setColor(Color.parseColor("#4DA7E5"));
        paintButtonBText.setTextSize(45);//设置字在文本框中的大小
        paintButtonBText.setTypeface(Typeface.DEFAULT_BOLD);//设置字体加粗

        //画圆形底图
        inUnderCircle = new Paint();
        inUnderCircle.setColor(Color.parseColor("#4DA7E5"));
        inUnderCircle.setStyle(Paint.Style.FILL);//实心
        inUnderCircle.setAntiAlias(true);//抗锯齿

        //圆内的提示文字
        underText = new Paint();
        underText.setColor(Color.WHITE);
        underText.setStyle(Paint.Style.FILL);
        underText.setStrokeWidth(1);
        underText.setTextSize(50);//设置字在文本框中的大小
        underText.setAntiAlias(true);
        //圆边的 小 --- 滑动的按钮
        smallCircle = new Paint();
        smallCircle.setColor(Color.parseColor("#4DA7E5"));
        smallCircle.setStyle(Paint.Style.FILL);
        smallCircle.setAntiAlias(true);
    }

    //测量控件大小
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // onDraw centres the canvas and sizes the ring from these values; while they are still 0,
        // the radius is 0 and everything collapses onto the origin.
        viewWIdth = w;  //获取view宽
        viewHeight = h; //获取view高
    }

    //令控件进行绘制功能
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints, ring width, icon and tip are rebuilt here on every draw, so a mode change from
        // setNum appears on the next redraw.
        initPaint();
        //平移坐标系
        canvas.translate(viewWIdth / 2, viewHeight / 2);//调整坐标系原点
        //定义整个画布的区域大小，小于view大小
        outCircleRadius = (viewWIdth >= viewHeight ? viewHeight : viewWIdth) / 11.0f * 4;
        /*RectF先左上，后右下*/
        RectF arcBounds = new RectF(-outCircleRadius, -outCircleRadius, outCircleRadius, outCircleRadius);
        //画圆形底
        canvas.drawCircle((-outCircleRadius + outCircleRadius) / 2, (-outCircleRadius + outCircleRadius) / 2, outCircleRadius / 1.15f, inUnderCircle);
        // Icon is centred horizontally with its bottom edge at radius/8 below centre (20px at
        // radius 160), which places it above the tip baseline.
        canvas.drawBitmap(bitmap, -bitmapWidth / 2.0f, -bitmapHeight + 1 / 8f * outCircleRadius, centerImage);
        //画底环（最外圈）
        canvas.drawCircle((-outCircleRadius + outCircleRadius) / 2, (-outCircleRadius + outCircleRadius) / 2, outCircleRadius, outUnderLine);

        // 画当前进度的圆弧
        canvas.drawArc(arcBounds, STARTPOINT, CURRENTPOINT, false, outOnArcLine);

        // 当前点的坐标
        float circleX = 0;
        float circleY = 0;
        //计算当前点的值 转换为弧度
        double nowPoint = 0;
        // Converts to radians with the PI field: a sweep of 0 gives 270/180*3.14 = 4.71 rad, so
        // cos ≈ 0 and sin ≈ -1, putting the dot at the top; a sweep of 90 gives 6.28 rad, putting
        // it at 3 o'clock. Every branch below computes the same point, so a sweep of 0 or more
        // places the dot at the arc's end, while a negative or NaN sweep leaves it at the centre.
        nowPoint = ((STARTPOINT + CURRENTPOINT) / 180.0) * PI;
        if (CURRENTPOINT >= 0) {
            circleX = (float) (outCircleRadius * Math.cos(nowPoint));
            circleY = (float) (outCircleRadius * Math.sin(nowPoint));
        }
        if (CURRENTPOINT >= 90) {
            circleX = (float) (outCircleRadius * Math.cos(nowPoint));
            circleY = (float) (outCircleRadius * Math.sin(nowPoint));
        }
        if (CURRENTPOINT >= 180) {
            circleX = (float) (outCircleRadius * Math.cos(nowPoint));
            circleY = (float) (outCircleRadius * Math.sin(nowPoint));
        }
        if (CURRENTPOINT >= 270) {
            circleX = (float) (outCircleRadius * Math.cos(nowPoint));
            circleY = (float) (outCircleRadius * Math.sin(nowPoint));
        }
        canvas.drawCircle(circleX, circleY, SMALLCIRCLERADIUS, smallCircle);

        //画A点
        double Apoint = 0;
        float rcircleX = 0;
        float rcircleY = 0;
        // Marker A sits at the start point, 12 o'clock on the ring, with a radius of twice the
        // ring width, for example 40px when the width is 20.
        Apoint = ((STARTPOINT + APOINT_ANGLE) / 180.0) * PI;
        rcircleX = (float) (outCircleRadius* Math.cos(Apoint));
        rcircleY = (float) (outCircleRadius * Math.sin(Apoint));
        canvas.drawCircle(rcircleX, rcircleY, OUTCIRCLEWIDTH * 2, paintButtonA);//A点默认为0度
        // Letter starts 0.8 ring widths left of the marker centre with its baseline one ring width
        // below, for example 16px left and 20px down at width 20, so it sits near the middle at
        // text size 45.
        canvas.drawText("A", rcircleX - OUTCIRCLEWIDTH * 0.8f, rcircleY + OUTCIRCLEWIDTH * 1.0f, paintButtonAText);

        //画B点
        double Bpoint = 0;
        float rcircleBX = 0;
        float rcircleBY = 0;
        // B is fixed 150° clockwise from the top: 420/180*3.14 ≈ 7.33 rad, giving about (0.5r,
        // 0.87r), the lower right of the ring.
        Bpoint = ((STARTPOINT + BPOINT_ANGLE) / 180.0) * PI;
        rcircleBX = (float) (outCircleRadius* Math.cos(Bpoint));
        rcircleBY = (float) (outCircleRadius * Math.sin(Bpoint));
        canvas.drawCircle(rcircleBX, rcircleBY, OUTCIRCLEWIDTH * 2, paintButtonB);
        canvas.drawText("B", rcircleBX - OUTCIRCLEWIDTH * 0.8f, rcircleBY + OUTCIRCLEWIDTH * 1.0f, paintButtonBText);

        //中间底部提示文字
        float tipWidth = underText.measureText(tip);
        // Tip is centred horizontally by its measured width, with its baseline 2/5 of the radius
        // below centre, for example 64px at radius 160; an empty tip draws nothing.
        canvas.drawText(tip, -tipWidth / 2, outCircleRadius / 5 + (outCircleRadius) / 5, underText);

    }
}
