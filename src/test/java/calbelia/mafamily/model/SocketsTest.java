package calbelia.mafamily.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** UDPSocket against the backend stand-in: what the screens' handlers get of a reply. */
@RunWith(RobolectricTestRunner.class)
public class SocketsTest {

	private static final String PARENT = "13800000001";

	/** A handler that keeps the obj of each member list (11101) it gets. */
	private static Handler lists(final List<Object> box) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 11101) {
					box.add(msg.obj);
				}
			}
		};
	}

	/** Each screen may change what it got: every handler gets its own object of the reply. */
	@Test
	@SuppressWarnings("unchecked")
	public void aReplyReachesEveryHandlerAsItsOwnObject() throws Exception {
		StandIn standIn = new StandIn();
		standIn.register(PARENT);
		standIn.login(PARENT);
		UDPSocket udp = UDPSocket.getInstance(FS.getInstance());
		List<Object> first = new ArrayList<Object>(), second = new ArrayList<Object>();
		Handler one = lists(first), two = lists(second);
		udp.registerCallBackHandler(one);
		udp.registerCallBackHandler(two);
		try {
			udp.sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
			for (int i = 0; i < 250 && (first.isEmpty() || second.isEmpty()); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(PARENT, ((List<UserInfoEntity>) first.get(0)).get(0).getUid());
			assertTrue(!second.isEmpty());
			assertNotSame(first.get(0), second.get(0));
		} finally {
			udp.unregisterCallBackHandler(one);
			udp.unregisterCallBackHandler(two);
			standIn.stop();
		}
	}
}
