/*
 * Shows and edits the signed-in user's profile: nickname, school, grade, gender, phone and avatar.
 * Each onResume posts to the profile-get endpoint, parses the reply with Gson into bean and fills
 * the text views and the avatar. Grade and gender come from an OptionsPickerView fed by the shared
 * options1Items list and are posted straight to the modify endpoint, while nickname, school, phone
 * and password open their own screens. The avatar flow goes camera or gallery, then a crop intent
 * that writes to mImageUri, then Base64 encoding and upload. Logout posts to the server, clears
 * the userInfo preferences and opens the login screen.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.wode.NikeNameActivity;
import pep.com.pepep.activity.wode.PhoneActivity;
import pep.com.pepep.activity.wode.SchoolActivity;
import pep.com.pepep.activity.wode.ThePasswordActivity;
import pep.com.pepep.bean.MyInfo;
import pep.com.pepep.util.BitmapStringUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.Login;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.widget.edittext.SelectPicturePopupWindow;

/**
 * 个人信息页面
 */
public class PersonalInfomationActivity extends BaseActivity implements View.OnClickListener, SelectPicturePopupWindow.PictureCallBack {
    /**
     * Clickable rows of the profile list; each is bound to this activity in initListener and told
     * apart by view id in onClick.
     */
    private RelativeLayout rl_avatar, rl_nick, rl_school, rl_grade, rl_gender, rl_phone, rl_thepassword;
    private ProgressBar progressbar;
    private TextView bar_title;
    private ImageView bar_back;
    private RelativeLayout log_out;
    private CircleImageView civ_avatar;
    private RadioButton rb1;
    private LinearLayout title_bar1;
    private SelectPicturePopupWindow mSelectPicturePopup;
    /**
     * Value views filled from the server profile in updatePersonalInfo; tv_grade and tv_gender are
     * also set locally right after a picker choice.
     */
    private TextView tv_nick, tv_school, tv_grade, tv_gender, tv_phone;
    //照相
    private static final int CODE_TAKE_PICTURE = 101;
    //相册
    private static final int CODE_FROM_GALLERY = 102;


    /**
     * Request codes for the crop step, kept apart from the camera and gallery codes so
     * onActivityResult knows which stage has finished and where the cropped image came from.
     */
    private static final int TAKE_CUT = 998;
    private static final int PHOTO_REQUEST_CUT = 999;

    /**
     * Base64 text of the last cropped avatar, written in onActivityResult and read by updatePhoto.
     */
    private String base64String;


    private JSONObject object;

    /**
     * Last parsed profile response; set to null when Gson rejects the JSON, which sends
     * updatePersonalInfo into its error toast branch.
     */
    private MyInfo bean;
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp_avatar.png";//temp file
    /**
     * One fixed file used three ways: the camera writes the full photo here, and the crop for both
     * camera and gallery writes its output here, so both crop results are decoded from this Uri.
     */
    Uri mImageUri = Uri.parse(IMAGE_FILE_LOCATION);

    private static final int CODE_BASE = 100;

    /**
     * Image picked from the gallery, used only as the crop source.
     */
    private Uri uri;
    OptionsPickerView pvOptions;
    /**
     * Shared by the grade and gender pickers: each picker appends its choices and clears them on
     * select or dismiss, so the next picker starts from an empty list.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfomation);
        // Views must be found before initListener runs, since it calls setOnClickListener on these
        // fields.
        initView();
        initViews();
        initListener();


    }

    /**
     * 控件实例化
     */
    private void initView() {
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        title_bar1 = (LinearLayout) findViewById(R.id.title_bar1);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("个人信息");

        rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        civ_avatar = (CircleImageView) findViewById(R.id.civ_avatar);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        rl_school = (RelativeLayout) findViewById(R.id.rl_school);
        tv_school = (TextView) findViewById(R.id.tv_school);
        rl_grade = (RelativeLayout) findViewById(R.id.rl_grade);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        rl_thepassword = (RelativeLayout) findViewById(R.id.rl_thepassword);
        log_out = (RelativeLayout) findViewById(R.id.log_out);


    }

    /**
     * 点击事件
     */
    private void initListener() {
        rl_avatar.setOnClickListener(this);

        bar_back.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        tv_nick.setOnClickListener(this);
        rl_school.setOnClickListener(this);
        rl_grade.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_thepassword.setOnClickListener(this);
        log_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes every registered click by view id; ids with no case fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.rl_avatar://头像设置
                // The popup is built once on first use and reused; passing this as its callback is
                // what brings onTakePicture and onSelectFromGallery back here.
                if (mSelectPicturePopup == null) {
                    mSelectPicturePopup = new SelectPicturePopupWindow(this, this);
                }
                mSelectPicturePopup.show(v);
                break;
            case R.id.rl_nick://昵称设置
                Intent intent = new Intent(this, NikeNameActivity.class);
                // Hands over the trimmed nickname text under the key "nicheng"; the school row
                // below does the same with "xuexiao".
                intent.putExtra("nicheng", tv_nick.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.rl_school://学校设置
                Intent intent1 = new Intent(this, SchoolActivity.class);
                intent1.putExtra("xuexiao", tv_school.getText().toString().trim());
                startActivity(intent1);
                break;
            case R.id.rl_grade://年级设置
                showGradePicker();
                break;
            case R.id.rl_gender://性别设置
                showPicker();
                break;
            case R.id.rl_phone://手机号修改
                Intent intent2 = new Intent(this, PhoneActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_thepassword://修改密码
                openActivity(PersonalInfomationActivity.this, ThePasswordActivity.class);
                break;
            case R.id.log_out://退出登录
                log_out();
                break;
            case R.id.bar_back://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登出请求
     */
    private void log_out() {
        // Logout request; local login data is cleared only in onSuccess, so on error the failure
        // is just logged and the user stays on this screen.
        OkGo
                .post("http://app.server.example/pep_ucenter/pep/api/user/exit")
                .params("data", ParamsHandle.fromJSON(this, false).toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Clears every key in the userInfo preferences file with a synchronous
                        // commit before leaving for the login screen.
                        SharedPreferences shp = getSharedPreferences("userInfo"
                                , MODE_PRIVATE);
                        SharedPreferences.Editor editor = shp.edit();
                        if (shp != null) {
                            editor.clear();
                            editor.commit();
                        }
                        Login.getBoolean(
                                PersonalInfomationActivity.this, "is_first", true);
                        // Opens the login screen and finishes this one so Back does not return to
                        // the profile.
                        Intent intent = new Intent(PersonalInfomationActivity.this, LoginRegisterActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.getInstance().error(e.toString());
                    }
                });

    }


    /**
     * 年级选择框
     */
    private void showGradePicker() {
        // A new picker is built on each tap, but options1Items is a field, so it must be empty
        // here or the nine grades would be appended after leftover entries.
        pvOptions = new OptionsPickerView(this);
        //选项1

        options1Items.add("一年级");
        options1Items.add("二年级");
        options1Items.add("三年级");
        options1Items.add("四年级");
        options1Items.add("五年级");
        options1Items.add("六年级");
        options1Items.add("七年级");
        options1Items.add("八年级");
        options1Items.add("九年级");


        pvOptions.setPicker(options1Items);

        pvOptions.setCyclic(false);
        //设置默认选中项
        pvOptions.setSelectOptions(0);
        //取消picker
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Clearing on dismiss keeps the list empty for the next open; without it a second
                // tap would show eighteen grades.
                pvOptions.dismiss();
                options1Items.clear();
            }
        });

        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String grade = options1Items.get(options1);
                tv_grade.setText(grade);
                // updateGrade reads the grade back from tv_grade, so the text must be set before
                // this call.
                updateGrade();
                // Emptied after a confirmed choice too, because the get above still needed the
                // entries.
                options1Items.clear();
            }
        });
        pvOptions.show();
    }

    /**
     * 年级修改
     */
    private void updateGrade() {
        // Sends both the grade name and its numeric id derived from the same text; "三年级" becomes
        // gradeName "三年级" and gradeId "3".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("gradeName", tv_grade.getText().toString());
        map.put("gradeId", convertGradeId(tv_grade.getText().toString()));
        OkGo
                .post("http://app.server.example/pep_ucenter/pep/api/user/modify")
                .params("data", ParamsHandle.fromJson(this, map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    // Only success shows feedback; a failed request shows nothing and tv_grade
                    // keeps the new text.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Toast.makeText(PersonalInfomationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 根据不同的年级类型，返回不同的年级id
     *
     * @param gradeName 年级名称
     * @return 年级id，未知年级返回空字符串
     */
    public String convertGradeId(String gradeName) {
        String gradeId;
        // Maps the nine grade names to "1" through "9" by exact string match; any other text,
        // including an empty view, gives "".
        switch (gradeName) {
            case "一年级":
                gradeId = "1";
                break;

            case "二年级":
                gradeId = "2";
                break;

            case "三年级":
                gradeId = "3";
                break;

            case "四年级":
                gradeId = "4";
                break;

            case "五年级":
                gradeId = "5";
                break;

            case "六年级":
                gradeId = "6";
                break;

            case "七年级":
                gradeId = "7";
                break;

            case "八年级":
                gradeId = "8";
                break;

            case "九年级":
                gradeId = "9";
                break;

            default:
                gradeId = "";
                break;
        }
        return gradeId;

    }

    /**
     * 性别弹窗
     */
    private void showPicker() {
        // Same pattern as showGradePicker with two entries, so option index 0 is "男" and 1 is "女".
        pvOptions = new OptionsPickerView(this);
        //选项1

        options1Items.add("男");
        options1Items.add("女");

        pvOptions.setPicker(options1Items);

        pvOptions.setCyclic(false);
        //设置默认选中项
        pvOptions.setSelectOptions(0);
        //取消picker
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                pvOptions.dismiss();
                options1Items.clear();
            }
        });

        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String gender = options1Items.get(options1);
                tv_gender.setText(gender);
                // The chosen label itself is sent as the sex value, with no separate id.
                updategender(gender);
                options1Items.clear();
            }
        });
        pvOptions.show();

    }

    /**
     * 性别
     *
     * @param gender 选中的性别
     */
    private void updategender(String gender) {
        // Posts only the sex field to the same modify endpoint used for the grade.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sex", gender);
        OkGo
                .post("http://app.server.example/pep_ucenter/pep/api/user/modify")
                .params("data", ParamsHandle.fromJson(this, map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Toast.makeText(PersonalInfomationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up edits made in the nickname, school or phone screens
        // when the user comes back.
        updatePersonalInfo();
    }


    /**
     * 获取用户信息
     */
    private void updatePersonalInfo() {

        OkGo
                .post("http://app.server.example/pep_ucenter/pep/api/user/get")
                .params("data", ParamsHandle.fromJSON(this, false).toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // The progress bar is hidden before parsing so it disappears whether the
                        // reply is usable or not.
                        progressbar.setVisibility(View.GONE);
                        try {
                            processData(s);
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON is treated like a failed request: bean becomes null
                            // and the error toast below is shown.
                            bean = null;
                        }

                        // The profile is shown only when the reply carries err_code "200"; any
                        // other code shows the network toast.
                        if (bean != null && "200".equals(bean.getErr_code())) {
                            try {
                                // If getResult() is null, the catch below swallows the
                                // NullPointerException and the views keep their previous text.
                                tv_nick.setText(bean.getResult().getNickName());
                                tv_school.setText(bean.getResult().getSchoolName());
                                tv_grade.setText(bean.getResult().getGradeName());
                                tv_gender.setText(bean.getResult().getSex());
                                tv_phone.setText(bean.getResult().getMobile());
                                //转化头像
                                String headImgUrl = bean.getResult().getHeadImgUrl();
                                // An empty or null avatar string falls back to the default
                                // drawable.
                                if(TextUtils.isEmpty(headImgUrl)){
                                    civ_avatar.setImageResource(R.drawable.wode2x);
                                }else{
                                    //去掉“data:image/jpg;base64,”前缀
                                    String base64 = headImgUrl.replace("data:image/jpg;base64,", "");
                                    Bitmap bitmap = BitmapStringUtils.stringtoBitmap(base64);
                                    civ_avatar.setImageBitmap(bitmap);
                                }

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(PersonalInfomationActivity.this, "网络出问题了", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        progressbar.setVisibility(View.GONE);
                        LogUtil.getInstance().error(e.toString());
                    }
                });

    }

    //json数据
    private void processData(String json) {
        // Any JsonSyntaxException from Gson propagates to the caller, which resets bean.
        bean = parasJson(json);
    }

    /**
     * 解析的json数据
     *
     * @param json json数据
     * @return MyInfo对象
     */
    private MyInfo parasJson(String json) {
        Gson gson = new Gson();
        //第一个参数时json的String数据，第二个参数是要转化的类
        return gson.fromJson(json, MyInfo.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTakePicture() {//照相
        // The camera writes the full-size photo to mImageUri instead of returning a thumbnail in
        // the result Intent.
        Intent takePictureIntent = new Intent().setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(takePictureIntent, CODE_TAKE_PICTURE);
    }

    @Override
    public void onSelectFromGallery() {//相册
        //获取相册
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CODE_FROM_GALLERY);
    }

    @Override
    public void onBackPressed() {
        // Back closes the picture popup first; only when none is showing does the activity handle
        // Back normally.
        if (null != mSelectPicturePopup && mSelectPicturePopup.isShowing()) {
            mSelectPicturePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result is ignored, so backing out of the camera, gallery or crop
        // changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_TAKE_PICTURE://照相
                    if(resultCode == RESULT_OK){
                        // Crops the camera file in place: source and output are both mImageUri,
                        // and the result returns as TAKE_CUT.
                        cutPhoto(1, 1, 420, 420, mImageUri, TAKE_CUT);
                    }
                    break;
                case CODE_FROM_GALLERY://相册
                    if (data != null) {
                        uri = data.getData();
                        if (uri != null) {
                            // A gallery pick is cropped with its own Uri as source, but the output
                            // still goes to mImageUri, leaving the original picture untouched.
                            cutPhoto(1, 1, 420, 420, uri, PHOTO_REQUEST_CUT);
                        }
                    }
                    break;
                case TAKE_CUT: //照相
                    if (mImageUri != null) {
                        // Reads the crop output from the temp file and converts it to Base64 text.
                        Bitmap bitmap = decodeUriAsBitmap(mImageUri);
                        base64String = BitmapStringUtils.bitmaptoString(bitmap);
                    }
                    if (null != base64String) {
                        updatePhoto();
                    }
                    break;
                case PHOTO_REQUEST_CUT: //相册回调
                    // Reads mImageUri rather than uri because cutPhoto wrote the cropped gallery
                    // image there.
                    Bitmap bitmap = decodeUriAsBitmap(mImageUri);

                    base64String = BitmapStringUtils.bitmaptoString(bitmap);
                    if (null != base64String) {
                        updatePhoto();
                    }
                    break;
            }
        }
    }

    /**
     * 更新头像
     */
    private void updatePhoto() {

        //去掉“/n”  将返回的字符串去掉换行
        String s = base64String.replace("\n", "");

        Map<String, Object> map = new HashMap<String, Object>();
        // The "data:image/jpg;base64," prefix added here is the one updatePersonalInfo strips when
        // showing the avatar.
        map.put("headImgUrl", "data:image/jpg;base64," + s);
        OkGo
                .post("http://app.server.example/pep_ucenter/pep/api/user/modify_pic/base64")
                .params("data", ParamsHandle.fromJson(this, map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        try {
                            object = new JSONObject(s);
                            // The success toast appears only when err_code is the string "200";
                            // other codes show nothing, and unparsable JSON is just logged.
                            if (object.get("err_code").equals("200")) {
                                Toast.makeText(PersonalInfomationActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Transport or server failures are reported with a toast, while the local
                        // avatar view is left as it was.
                        Toast.makeText(PersonalInfomationActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    //权限管理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to doNext.
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Only request code 1 is handled: the camera starts if the first permission was granted,
        // otherwise a toast asks the user to enable it in settings; other codes are ignored.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onTakePicture();
            } else {
                Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 由URI获取到Bitmap
     *
     * @param uri 图片的路径
     * @return 位图
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the Uri cannot be opened; BitmapFactory.decodeStream also yields null
        // when the stream is not a decodable image.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;

    }

    /**
     * Starts a crop of uri with the given aspect ratio and pixel size; the calls above pass 1, 1,
     * 420, 420, giving a square 420×420 image, and the result returns under requestCode.
     */
    private void cutPhoto(int aspectX, int aspectY, int outputX, int outputY, Uri uri, int requestCode) {//裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);//aspectX aspectY 是宽高的比例
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);//outputX outputY 是裁剪图片宽高
        intent.putExtra("outputY", outputY);
        // Lets the crop activity enlarge a smaller source to reach the requested 420×420 size.
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);//裁剪结果写入临时文件，不覆盖相册原图
        intent.putExtra("return-data", false);//true 则裁剪返回bitmap  false则指定uri
        intent.putExtra("outputFormat", "jpg");
        intent.putExtra("noFaceDetection", true); //去除人脸检测
        startActivityForResult(intent, requestCode);
    }


}
