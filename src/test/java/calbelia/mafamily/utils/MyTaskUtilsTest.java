package calbelia.mafamily.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.ClickModuleModel;

@RunWith(RobolectricTestRunner.class)
public class MyTaskUtilsTest {

	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register("13800000001");
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	public void loginStoresTheKeysThen413AndAWrongPasswordGets414() throws Exception {
		MyTaskUtils.getInstance().loginInfo2("13800000001", "wrong", standIn.handler);
		assertEquals(414, standIn.next().what);
		assertEquals("", SPUtils.getMySelf("myurad"));

		MyTaskUtils.getInstance().loginInfo2("13800000001", "13800000001", standIn.handler);
		assertEquals(413, standIn.next().what);
		assertEquals("13800000001", SPUtils.getUID());
		assertEquals(0, SPUtils.getRole());
		assertNotEquals("0", SPUtils.getFID());
		assertFalse(SPUtils.getMySelf("myurad").isEmpty());
		assertFalse(SPUtils.getMySelf("myfrad").isEmpty());
		assertFalse(SPUtils.getMySelf("myirad").isEmpty());
	}

	@Test
	public void levelInfoUploadsTheCountersOnceThen11() throws Exception {
		standIn.login("13800000001");
		ClickModuleModel counters = new ClickModuleModel(FS.getInstance());
		counters.updateClickTimes("_launch_times", "13800000001", 3);

		MyTaskUtils.getInstance().IntegralLevelInfo(standIn.handler);
		assertEquals(11, standIn.next().what);
		assertEquals(0, counters.getClickTimes("_launch_times", "13800000001"));
	}
}
