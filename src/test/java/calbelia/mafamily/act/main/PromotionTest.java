package calbelia.mafamily.act.main;

import static calbelia.mafamily.utils.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import calbelia.mafamily.act.setup.MainDeedbackFragment;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The promotion of the menu: it opens once by itself, and its page's lottery pays or leads to the feedback page. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	private static final String PARENT = "13800000001";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.loggedIn(PARENT);
		SPUtils.setLockSetted(true);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	public void thePromotionOpensOnceAndItsScriptDrawsOrLeadsToFeedback() throws Exception {
		ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		FrameworkActivity main = controller.get();
		Intent opened = AccountTest.next(main);
		assertEquals(MAActivityActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_item_new_activity_btn).getVisibility());
		assertEquals("抽奖", text(main, R.id.menu_item_new_activity_tv));

		MAActivityActivity promotion = Robolectric.buildActivity(MAActivityActivity.class, opened).setup().get();
		WebView page = (WebView) promotion.findViewById(R.id.wvCalbelia);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(SPUtils.getTagStringValue("HasMoannActivity_full_url"), url);
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, url, null);
		assertEquals("加载中......", text(promotion, R.id.newTitleTv));
		client.onPageFinished(page, url);
		assertEquals("幸运抽奖", text(promotion, R.id.newTitleTv));

		// what the page's script calls
		promotion.startfunction2("99");
		assertEquals("oops!", ShadowToast.getTextOfLatestToast());
		promotion.startfunction2(SPUtils.getTagStringValue("MoannActivityId"));
		for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog award = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("获奖提示", shadowOf(award).getTitle().toString());
		assertTrue(shadowOf(award).getMessage().toString().matches("恭喜获得\\d+金币"));

		promotion.startfunction("choujiang", "anzhuo", "2.0");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainDeedbackFragment);
		promotion.backOnClick(null);
		assertEquals(224, shadowOf(promotion).getResultCode());
		assertTrue(promotion.isFinishing());
		// the feedback page is kept (getInstance) for the next main screen
		controller.pause().stop().destroy();
	}
}
