package calbelia.mafamily.act.setup;

import static calbelia.mafamily.utils.StandIn.idle;
import static calbelia.mafamily.utils.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.lockscreen.SetGuideActivity;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.SystemUtils;

/** The feedback page (帮助与反馈) of the main screen and the help screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

	private static final String ME = "13800000001";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(ME);
		standIn.loggedIn(ME);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private static HelperActivity help() {
		return Robolectric.buildActivity(HelperActivity.class).setup().get();
	}

	@Test
	public void feedbackIsSentAndTheFieldsCleared() throws Exception {
		ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		try {
			FrameworkActivity main = controller.get();
			main.findViewById(R.id.menu_item_feedback_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			EditText text = (EditText) main.findViewById(R.id.feedbackEt), tel = (EditText) main.findViewById(R.id.telEt);
			text.setText("  ");
			main.findViewById(R.id.okBtn).performClick();
			assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
			text.setText("定位不准");
			tel.setText("13800000009");
			main.findViewById(R.id.okBtn).performClick();
			for (int i = 0; i < 250 && text.length() != 0; i++) {
				idle(20);
			}
			assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
			assertEquals(0, tel.length());
			main.findViewById(R.id.questionBtn).performClick();
			started(HelperActivity.class);
			// sent again, and the page left before the answer comes
			text.setText("耗电快");
			int toasts = ShadowToast.shownToastCount();
			main.findViewById(R.id.okBtn).performClick();
			main.findViewById(R.id.menu_item_manage_btn).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
			for (int i = 0; i < 250 && text.length() != 0; i++) {
				idle(20);
			}
			assertEquals(0, text.length());
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		} finally {
			// the pages are kept (getInstance) for the next main screen
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void faqLinkOpensItsPageAndTheWayBackShowsTheSetupChecklist() throws Exception {
		HelperActivity help = help();
		WebView faq = (WebView) help.findViewById(R.id.act_help_growup_webView1);
		assertTrue(shadowOf(faq).getLastLoadedUrl().endsWith("/page/gpc_help.php?os=android"));
		// a link of the page: only one whose value is "blank" opens a page of its own
		assertTrue(shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq,
				"http://client.service.example/page/gpc_help.php?id=3&open=blank"));
		Intent detail = shadowOf(help).getNextStartedActivityForResult().intent;
		assertEquals(HelpActivityDetail.class.getName(), detail.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(HelpActivityDetail.class, detail).setup().get();
		assertEquals("http://127.0.0.1:" + SPUtils.getHttpPort() + "/page/gpc_help.php?id=3&open=blank",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.finish();
		shadowOf(help).receiveResult(detail, shadowOf(page).getResultCode(), null);

		ListView checklist = (ListView) help.findViewById(R.id.lv_stupid);
		assertNotNull(checklist);
		shadowOf(checklist).performItemClick(0);
		// the system's screen, with the guide picture over it (the latest first)
		assertEquals(SetGuideActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(help).getNextStartedActivity().getAction());
	}

	@Test
	public void growthPicturesComeFromTheServerAndStayForOffline() throws Exception {
		HelperActivity help = help();
		help.findViewById(R.id.act_help_growup).performClick();
		help.findViewById(R.id.act_help_growup_iv_parent).performClick();
		Intent pictures = started(GrowUpActivity.class);
		ArrayList<String> urls = pictures.getBundleExtra("bundle").getStringArrayList("imagesurl");
		assertEquals(3, urls.size());
		GrowUpActivity growUp = Robolectric.buildActivity(GrowUpActivity.class, pictures).setup().get();
		ViewPager pager = (ViewPager) growUp.findViewById(R.id.growupVp);
		ImageView first = null;
		for (int i = 0; i < 250 && (first == null || first.getDrawable() == null); i++) {
			idle(20);
			first = (ImageView) pager.getChildAt(0);
		}
		assertNotNull(first.getDrawable());

		// offline, the list kept from the last time
		shadowOf((ConnectivityManager) FS.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// (the list is written to the cache file in the background)
		Intent again = null;
		for (int i = 0; i < 250 && again == null; i++) {
			idle(20);
			help.findViewById(R.id.act_help_growup_iv_parent).performClick();
			again = shadowOf(help).getNextStartedActivity();
		}
		assertEquals(urls, again.getBundleExtra("bundle").getStringArrayList("imagesurl"));
	}

	/** On a Meizu phone without its security app, that app's checklist entry opens nothing and the screen stays. */
	@Test
	public void meizuSecurityEntryWithoutTheAppOpensNothing() throws Exception {
		ShadowBuild.setManufacturer("Meizu");
		ReflectionHelpers.setStaticField(SystemUtils.class, "instance", null);
		try {
			HelperActivity help = help();
			help.findViewById(R.id.act_help_stupid).performClick();
			ListView checklist = (ListView) help.findViewById(R.id.lv_stupid);
			assertEquals("安全中心-应用清理", ((Map<?, ?>) checklist.getAdapter().getItem(1)).get("text"));
			shadowOf(checklist).performItemClick(1);
			assertNull(shadowOf(help).getNextStartedActivity());
		} finally {
			// the vendor is read once: the next tests get the plain phone again
			ReflectionHelpers.setStaticField(SystemUtils.class, "instance", null);
		}
	}
}
