package calbelia.mafamily.act.member;

import static calbelia.mafamily.utils.StandIn.dialogAfter;
import static calbelia.mafamily.utils.StandIn.message;
import static calbelia.mafamily.utils.StandIn.click;
import static calbelia.mafamily.utils.StandIn.idle;
import static calbelia.mafamily.utils.StandIn.started;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Base64;

import calbelia.mafamily.act.eye.WeekPlanActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.act.setup.HelperActivity;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.UserLogoManager;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The member page (我的家庭) of the main screen, logged in as the admin of a family with a parent and a child. */
@RunWith(RobolectricTestRunner.class)
public class MainMemberFragmentTest {

	private static final String ADMIN = "13800000001", PARENT = "13800000002", CHILD = "13800000003",
			OTHER_PARENT = "13800000004", OTHER = "13800000005", NEW_CHILD = "13800000006";
	private StandIn standIn;
	private ActivityController<FrameworkActivity> controller;
	private FrameworkActivity main;
	private ListView list;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(ADMIN);
		standIn.addMember(ADMIN, PARENT, "1");
		standIn.addMember(ADMIN, CHILD, "2");
	}

	@After
	public void stop() {
		// the pages are kept (getInstance) for the next main screen
		controller.pause().stop().destroy();
		standIn.stop();
	}

	/** Logs in as tel (keys and family as WelcomeActivity has them) and opens the member page from the menu. */
	private void open(String tel) throws Exception {
		standIn.loggedIn(tel);
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		standIn.next();
		MemberListUtils.getInstance().initCurMember();
		controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.menu_item_manage_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) main.findViewById(R.id.memberListLv);
	}

	private String row(int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.tvUID)).getText().toString();
	}

	/** Taps a row and then an entry of the operation sheet. */
	private void operate(int row, int entry) {
		shadowOf(list).performItemClick(row);
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	@Test
	public void adminSeesTheFamilyAndDeletesTheChild() throws Exception {
		Phone child = new Phone(SPUtils.getUdpPort());
		child.send("sendUpdateIcon", CHILD, "data", Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }));
		child.await(30205);
		child.close();
		open(ADMIN);
		assertEquals(2, list.getChildCount());
		assertEquals(PARENT, row(0));
		assertEquals(CHILD, row(1));
		// the child's avatar is fetched for its row into the logo folder (made on the first run)
		for (int i = 0; i < 250 && !SPUtils.getMD5ImgUrl(CHILD).equals(CHILD + "_1"); i++) {
			idle(20);
		}
		assertTrue(new File(UserLogoManager.getInstance().UserLogoFilesPath(), CHILD + "_1").isFile());

		// "+": the scanner, or one's own code to show
		main.findViewById(R.id.rightFraBtn).performClick();
		shadowOf(FS.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.addmember_popview_code)
				.performClick();
		AlertDialog code = dialogAfter(null);
		assertEquals(ADMIN, ((TextView) shadowOf(code).getView().findViewById(R.id.tv_mycode_uid)).getText().toString());

		list.getChildAt(1).findViewById(R.id.iconIv).performClick();
		Intent info = started(MemberInfoActivity.class);
		MemberInfoActivity infoAct = Robolectric.buildActivity(MemberInfoActivity.class, info).setup().get();
		assertEquals(CHILD, ((TextView) infoAct.findViewById(R.id.tvUID)).getText().toString());
		assertEquals("宝贝", ((TextView) infoAct.findViewById(R.id.roleTv)).getText().toString());

		operate(1, R.id.fl_member_lock);
		started(WeekPlanActivity.class);
		assertEquals(CHILD, MemberListUtils.getInstance().getCurrentUser().getUid());

		operate(1, R.id.deleteBtn);
		AlertDialog confirm = dialogAfter(code);
		assertEquals("确定要删除您的宝贝'宝贝'吗？", message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("删除成功", message(dialogAfter(confirm)));
		for (int i = 0; i < 250 && list.getChildCount() != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getChildCount());
		assertEquals(PARENT, row(0));
		// the deleted child was the member chosen on the pages
		assertEquals(ADMIN, MemberListUtils.getInstance().getCurrentUser().getUid());
	}

	@Test
	public void onlyTheAdminDeletesParentsAndNobodyTheAdmin() throws Exception {
		standIn.addMember(ADMIN, OTHER_PARENT, "1");
		open(PARENT);
		assertEquals(ADMIN, row(0));
		assertEquals(OTHER_PARENT, row(1));
		operate(0, R.id.deleteBtn);
		AlertDialog shown = dialogAfter(null);
		assertEquals("不能删除管理员", message(shown));
		operate(1, R.id.deleteBtn);
		assertEquals("您没有权限，需要管理员才能删除家庭成员。", message(dialogAfter(shown)));
	}

	/** The child's lock password and its protection against uninstalling, with the child's phone online. */
	@Test
	public void childsLockPasswordAndUninstallProtectionReachTheChild() throws Exception {
		Phone child = new Phone(SPUtils.getUdpPort());
		child.login(CHILD, 30303);
		open(ADMIN);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		try {
			AlertDialog shown = null;
			for (String pwd : new String[] { "12a456", "654321" }) {
				operate(1, R.id.eyePassBtn);
				AlertDialog edit = dialogAfter(shown);
				((EditText) shadowOf(edit).getView()).setText(pwd);
				edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shown = dialogAfter(edit);
			}
			assertEquals("修改成功", message(shown));
			assertEquals("654321", child.await(60004).get("pwd").getAsString());

			operate(1, R.id.uninstallBtn);
			AlertDialog ask = dialogAfter(shown);
			assertEquals("请到宝贝端手机启动跟屁虫并点击‘激活’", message(ask));
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			child.await(60005);
			// the child's phone turned it on: the sheet now offers to turn it off
			child.send("AnswerUnInstallLockRequestToServer", CHILD);
			for (int i = 0; i < 250 && !SPUtils.getisdoxiezai(CHILD); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			operate(1, R.id.uninstallBtn);
			AlertDialog cancel = dialogAfter(ask);
			assertEquals("确定要取消宝贝端的手机防卸载吗？", message(cancel));
			cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			child.await(60006);
		} finally {
			service.destroy();
			child.close();
		}
	}

	/** Adding by account (from the main screen's guide): a new phone is added, a registered one invited and its answer shown. */
	@Test
	public void addByAccountAddsANewPhoneAndInvitesARegisteredOne() throws Exception {
		standIn.register(OTHER);
		Phone other = new Phone(SPUtils.getUdpPort());
		other.login(OTHER, 10000);
		open(ADMIN);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		try {
			ActivityController<AddMemberActivity_old> first = Robolectric.buildActivity(AddMemberActivity_old.class).setup();
			AddMemberActivity_old add = first.get();
			((EditText) add.findViewById(R.id.usernameEt)).setText(ADMIN);
			click(add, "添加");
			assertEquals("自己不能添加自己，也没有必要！", ShadowToast.getTextOfLatestToast());
			((EditText) add.findViewById(R.id.usernameEt)).setText(NEW_CHILD);
			((EditText) add.findViewById(R.id.passwordEt)).setText("12345");
			click(add, "添加");
			assertEquals("请输入6~18位的密码！", ShadowToast.getTextOfLatestToast());
			((EditText) add.findViewById(R.id.passwordEt)).setText("");
			click(add, "添加");
			AlertDialog added = dialogAfter(null);
			assertTrue(message(added), message(added).startsWith("添加宝贝 " + NEW_CHILD + "成功"));
			assertEquals(NEW_CHILD, FS.getInstance().mMemberAll.get(FS.getInstance().mMemberAll.size() - 1).getUid());
			added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(add.isFinishing());
			first.pause().stop().destroy();

			add = Robolectric.buildActivity(AddMemberActivity_old.class).setup().get();
			((EditText) add.findViewById(R.id.usernameEt)).setText(OTHER);
			add.findViewById(R.id.addRb1).performClick();
			click(add, "添加");
			assertTrue(message(dialogAfter(added)).startsWith("已发送邀请"));
			assertEquals("1", other.await(60008).get("role").getAsString());

			other.send("sendAnswerInviteRequest", OTHER, "target", ADMIN, "accept", "1");
			ReviewInvitationDialogActivity review = Robolectric.buildActivity(ReviewInvitationDialogActivity.class,
					started(ReviewInvitationDialogActivity.class)).setup().get();
			assertEquals("新用户(" + OTHER + ")已同意您的邀请，加入了家庭",
					((TextView) review.findViewById(R.id.msgTv)).getText().toString());
			review.findViewById(R.id.okBtn).performClick();
			for (int i = 0; i < 250 && !review.isFinishing(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(4, list.getChildCount());
			assertEquals(OTHER, row(1));
			assertEquals(NEW_CHILD, row(3));
		} finally {
			service.destroy();
			other.close();
		}
	}

	/** Waits for the family request dialog of cls that the pushed request opens over the member page. */
	private <T extends FamilyRequestActivity> T request(Class<T> cls, String text) throws Exception {
		T dialog = Robolectric.buildActivity(cls, started(cls)).setup().get();
		assertEquals(text, ((TextView) dialog.findViewById(R.id.msgTv)).getText().toString());
		return dialog;
	}

	/** Runs the main looper until dialog is done with its answer (the family reloaded when it changed). */
	private static void answered(FamilyRequestActivity dialog) throws InterruptedException {
		for (int i = 0; i < 250 && !dialog.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(dialog.isFinishing());
	}

	/** A phone alone in its family scans the code of the admin, who accepts: the phone is in that family. */
	@Test
	public void scannedCodeAppliesToTheFamilyThatTakesThisPhoneIn() throws Exception {
		Phone admin = new Phone(SPUtils.getUdpPort());
		admin.login(ADMIN, 10000);
		standIn.register(OTHER);
		open(OTHER);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		try {
			assertEquals(View.VISIBLE, main.findViewById(R.id.unMemberLayout).getVisibility());
			main.findViewById(R.id.act_help_changjianwenti).performClick();
			assertTrue(started(HelperActivity.class).getStringExtra("position").endsWith("gpc_help.php?os=android&open=3"));
			main.findViewById(R.id.addUserBtn2).performClick();
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started(CaptureActivity.class))
					.setup().get();
			// the camera's preview frame (NV21: the luminance plane first) showing the admin's code
			BitMatrix code = new QRCodeWriter().encode(ADMIN, BarcodeFormat.QR_CODE, 240, 240);
			byte[] frame = new byte[240 * 240 * 3 / 2];
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 240; x++) {
					frame[y * 240 + x] = (byte) (code.get(x, y) ? 0 : 255);
				}
			}
			capture.decodeFrame(frame, 240, 240);
			for (int i = 0; i < 250 && !capture.isFinishing(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("已发送申请，请等待对方同意", ShadowToast.getTextOfLatestToast());
			assertEquals(OTHER, admin.await(60010).get("IDfr").getAsString());

			admin.send("sendAnswerApplyRequest", ADMIN, "target", OTHER, "accept", "1");
			ReviewApplyActivity review = request(ReviewApplyActivity.class, "您加入家庭的申请已被同意");
			review.findViewById(R.id.okBtn).performClick();
			answered(review);
			assertEquals(1, SPUtils.getRole());
			assertEquals(3, list.getChildCount());
			assertEquals(ADMIN, row(0));
		} finally {
			service.destroy();
			admin.close();
		}
	}

	/** Alone in its family, the phone adds a child by account: the page (its view made again meanwhile) shows it. */
	@Test
	public void pageOpenedAloneShowsAChildAddedLater() throws Exception {
		standIn.register(OTHER);
		open(OTHER);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		try {
			Intent msg = new Intent("com.calbelia.MsgBroadcast");
			int receivers = shadowOf(FS.getInstance()).getReceiversForIntent(msg).size();
			MainMemberFragment page = MainMemberFragment.getInstance();
			main.getSupportFragmentManager().beginTransaction().detach(page).commit();
			main.getSupportFragmentManager().executePendingTransactions();
			main.getSupportFragmentManager().beginTransaction().attach(page).commit();
			main.getSupportFragmentManager().executePendingTransactions();
			assertEquals(receivers, shadowOf(FS.getInstance()).getReceiversForIntent(msg).size());
			list = (ListView) main.findViewById(R.id.memberListLv);
			AddMemberActivity_old add = Robolectric.buildActivity(AddMemberActivity_old.class).setup().get();
			((EditText) add.findViewById(R.id.usernameEt)).setText(NEW_CHILD);
			click(add, "添加");
			for (int i = 0; i < 250 && list.getChildCount() != 1; i++) {
				idle(20);
			}
			assertEquals(1, list.getChildCount());
			assertEquals(NEW_CHILD, row(0));
		} finally {
			service.destroy();
		}
	}

	/** The admin of another family invites this phone, alone in its own, which accepts and joins. */
	@Test
	public void invitationIsAcceptedAndThisPhoneJoins() throws Exception {
		Phone admin = new Phone(SPUtils.getUdpPort());
		admin.login(ADMIN, 10000);
		standIn.register(OTHER);
		open(OTHER);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		try {
			admin.send("sendInviteMemberRequest", ADMIN, "target", OTHER, "role", "2");
			InvitationDialogActivity invitation = request(InvitationDialogActivity.class,
					"新用户(" + ADMIN + ")邀请您以宝贝身份加入TA的家庭");
			invitation.findViewById(R.id.okBtn).performClick();
			answered(invitation);
			assertEquals("1", admin.await(60009).get("accept").getAsString());
			assertEquals(2, SPUtils.getRole());
			assertEquals(3, list.getChildCount());
		} finally {
			service.destroy();
			admin.close();
		}
	}

	/** Another phone applies to join the admin's family; the admin refuses and the family stays. */
	@Test
	public void applicationIsRefusedAndTheFamilyStays() throws Exception {
		standIn.register(OTHER);
		Phone other = new Phone(SPUtils.getUdpPort());
		other.login(OTHER, 10000);
		open(ADMIN);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		try {
			other.send("sendApplyForFamilyRequest", OTHER, "target", ADMIN);
			ApplyForActivity apply = request(ApplyForActivity.class, "新用户(" + OTHER + ")申请以家长身份加入您的家庭");
			apply.findViewById(R.id.cancelBtn).performClick();
			answered(apply);
			assertEquals("0", other.await(60011).get("accept").getAsString());
			assertEquals(2, list.getChildCount());
		} finally {
			service.destroy();
			other.close();
		}
	}
}
