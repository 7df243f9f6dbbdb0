package calbelia.mafamily.utils;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calbelia.mafamily.entity.RefreshInterfaceEntity;

@RunWith(RobolectricTestRunner.class)
public class RefreshNotifyUtilsTest {

	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private RefreshInterfaceEntity refresh(String uid, String urad) throws InterruptedException {
		RefreshNotifyUtils.getInstance().getRefreshInterface(uid, urad, standIn.handler);
		Message msg = standIn.next();
		assertEquals(791, msg.what);
		return (RefreshInterfaceEntity) msg.obj;
	}

	@Test
	public void aNotifyOfOneMemberFlagsTheOtherOnceRead() throws Exception {
		standIn.register("13800000001");
		standIn.addMember("13800000001", "13800000003", "1");
		standIn.login("13800000003");
		String uid = SPUtils.getUID();
		String urad = SPUtils.getMySelf("myurad");
		refresh(uid, urad);

		standIn.login("13800000001");
		RefreshNotifyUtils.getInstance().doAddNotify(SPUtils.getUID(), SPUtils.getMySelf("myurad"), "fence", null);
		// the notify posts nothing: ask until it has arrived
		RefreshInterfaceEntity flags = refresh(uid, urad);
		for (int i = 0; i < 50 && flags.getFence() == 0; i++) {
			Thread.sleep(20);
			flags = refresh(uid, urad);
		}
		assertEquals(1, flags.getFence());
		assertEquals(0, flags.getMember());
		assertEquals(0, refresh(uid, urad).getFence());
	}
}
