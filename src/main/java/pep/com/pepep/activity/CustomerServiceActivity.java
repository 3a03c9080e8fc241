/*
 * Customer-service menu. The back icon closes the screen, the feedback row opens FeedbackActivity,
 * and the problems row opens AboutTheActivity with extra id "5". Two buttons each show a
 * CallDialogFragment that receives a phone number under the "phoneNum" argument.
 */
package pep.com.pepep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pep.com.pepep.R;
import pep.com.pepep.fragment.dialogfragment.CallDialogFragment;

public class CustomerServiceActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView bar_back;
	private TextView bar_title;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_problems;
	private Button but_service;
	private Button but_service2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		initViews();
		initView();
	}

	private void initView() {
		bar_back = (ImageView) findViewById(R.id.bar_back);
		bar_back.setOnClickListener(this);

		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("客户服务");

		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		
		rl_problems = (RelativeLayout) findViewById(R.id.rl_problems);
		rl_problems.setOnClickListener(this);
		
		but_service = (Button) findViewById(R.id.but_service);
		but_service.setOnClickListener(this);
		
		but_service2 = (Button) findViewById(R.id.but_service2);
		but_service2.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 意见反馈
		case R.id.rl_feedback:
			openActivity(CustomerServiceActivity.this, FeedbackActivity.class);
			break;
		// 说明
		case R.id.rl_problems:
			Intent intent = new Intent(CustomerServiceActivity.this,AboutTheActivity.class);
			// The id travels as the string "5", not as an int.
			intent.putExtra("id", "5");
			startActivity(intent);
			break;
		case R.id.but_service: //客服电话
			// The number is set as a fragment argument before show. The two service buttons differ
			// only in which number they pass, and both use an empty fragment tag.
			CallDialogFragment callDialogFragment = new CallDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("phoneNum", "010-00000001");
			callDialogFragment.setArguments(bundle);
			callDialogFragment.show(getFragmentManager(), "");
			break;

		case R.id.but_service2:
			CallDialogFragment callDialogFragment1 = new CallDialogFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("phoneNum", "010-00000002");
			callDialogFragment1.setArguments(bundle1);
			callDialogFragment1.show(getFragmentManager(), "");
			break;

		case R.id.bar_back:    //返回按钮
			finish();
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public void openActivity(Context context, Class c) {
		Intent intent = new Intent(context, c);
		startActivity(intent);
	}
}
