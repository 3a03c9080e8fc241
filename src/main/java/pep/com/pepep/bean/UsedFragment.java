package pep.com.pepep.bean;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import pep.com.pepep.R;
import pep.com.pepep.activity.MainActivity;

/**
 * Tab page whose only action sends the user to MainActivity.
 */
public class UsedFragment extends Fragment {

    private RadioGroup rg_bottom_tag;
    private ImageView iv_icon;
    private ImageView iv_qushiyong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_used, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_qushiyong = view.findViewById(R.id.iv_qushiyong);
        iv_qushiyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is the String "1", not an int, so MainActivity has to read it with
                // getStringExtra.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("id", "1");
                startActivity(intent);
            }
        });
    }

}
