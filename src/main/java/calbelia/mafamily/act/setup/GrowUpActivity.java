package calbelia.mafamily.act.setup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import calbelia.mafamily.utils.ImageTask;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 新手上路: the guide pictures (extra "bundle", string list "imagesurl"), one page each, loaded and
 * cached by ImageTask.
 */
public class GrowUpActivity extends BaseActivity {

	private ArrayList<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_grow_up);
		images = getIntent().getBundleExtra("bundle").getStringArrayList("imagesurl");
		((ViewPager) findViewById(R.id.growupVp)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView iv = new ImageView(GrowUpActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				new ImageTask(new ImageTask.ImageTaskCallBack() {
					@Override
					public Bitmap getBitmap(Bitmap bitmap) {
						iv.setImageBitmap(bitmap);
						return bitmap;
					}
				}).execute(images.get(position));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
