/*
 * Only sets the layout_gendu layout as its content, with no behaviour of its own.
 */
package pep.com.pepep.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pep.com.pepep.R;

public class Main2Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gendu);
    }
}
