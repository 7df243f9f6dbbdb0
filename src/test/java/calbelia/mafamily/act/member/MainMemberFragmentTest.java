package calbelia.mafamily.act.member;

import static calbelia.mafamily.utils.StandIn.dialogAfter;
import static calbelia.mafamily.utils.StandIn.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

import calbelia.mafamily.act.eye.WeekPlanActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The member page (我的家庭) of the main screen, logged in as the admin of a family with a parent and a child. */
@RunWith(RobolectricTestRunner.class)
public class MainMemberFragmentTest {

	private static final String ADMIN = "13800000001", PARENT = "13800000002", CHILD = "13800000003",
			OTHER_PARENT = "13800000004";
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
		standIn.login(tel);
		SPUtils.setLoginState(true);
		SPUtils.setDataKeepTag(true);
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
		open(ADMIN);
		assertEquals(2, list.getChildCount());
		assertEquals(PARENT, row(0));
		assertEquals(CHILD, row(1));

		list.getChildAt(1).findViewById(R.id.iconIv).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		MemberInfoActivity infoAct = Robolectric.buildActivity(MemberInfoActivity.class, info).setup().get();
		assertEquals(CHILD, ((TextView) infoAct.findViewById(R.id.tvUID)).getText().toString());
		assertEquals("宝贝", ((TextView) infoAct.findViewById(R.id.roleTv)).getText().toString());

		operate(1, R.id.fl_member_lock);
		assertEquals(WeekPlanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(CHILD, MemberListUtils.getInstance().getCurrentUser().getUid());

		operate(1, R.id.deleteBtn);
		AlertDialog confirm = dialogAfter(null);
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
		child.send("sendLoginRequest", "", "user", CHILD, "pwd", CHILD);
		child.await(30303);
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
}
