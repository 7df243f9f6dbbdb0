/*
 * Shows a tips dialog layout whose single OK text closes the screen; it keeps no state and returns
 * no result to the screen that opened it.
 */
package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calbelia.mafamily.R;

import calbelia.mafamily.widgets.BaseActivity;

/**
 * 提示对话框界面，点击确定后关闭
 */
public class LockAuthActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_nofloat_tips);
		TextView tv_nofloat_ok = (TextView) findViewById(R.id.tv_nofloat_ok);
		tv_nofloat_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
