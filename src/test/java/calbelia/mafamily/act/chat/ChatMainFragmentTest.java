package calbelia.mafamily.act.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The family chat: a message that arrives lights the menu's dot and is listed; one typed here reaches the family. */
@RunWith(RobolectricTestRunner.class)
public class ChatMainFragmentTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private StandIn standIn;
	private Phone child;
	private ServiceController<MainService> service;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		standIn.loggedIn(PARENT);
		SPUtils.setLockSetted(true);
		SPUtils.setMAAward(false);
		service = Robolectric.buildService(MainService.class).create();
		child = new Phone(SPUtils.getUdpPort());
	}

	@After
	public void stop() {
		service.destroy();
		child.close();
		standIn.stop();
	}

	@Test
	public void aMessageLightsTheMenuAndIsListedAndOneTypedHereReachesTheFamily() throws Exception {
		UDPSocket.getInstance(FS.getInstance()).sendHeartbeat();
		child.login(CHILD, 30303);
		ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		FrameworkActivity main = controller.get();
		View dot = main.findViewById(R.id.menu_item_chat_img);
		child.send("sendChatMessage", CHILD, "msg", "晚饭好了");
		for (int i = 0; i < 250 && dot.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, dot.getVisibility());

		main.findViewById(R.id.menu_item_chat_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, dot.getVisibility());
		ListView list = (ListView) main.findViewById(R.id.msgLv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(true, list.getAdapter().getItem(0).toString().endsWith("\n晚饭好了"));

		EditText text = (EditText) main.findViewById(R.id.msgEt);
		text.setText("马上回来");
		main.findViewById(R.id.sendBtn).performClick();
		assertEquals("马上回来", child.await(60012).get("msg").getAsString());
		assertEquals("", text.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// the chat page is kept (getInstance) for the next main screen
		controller.pause().stop().destroy();
	}
}
