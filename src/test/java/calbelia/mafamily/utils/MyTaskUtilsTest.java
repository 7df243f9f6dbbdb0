package calbelia.mafamily.utils;

import static org.junit.Assert.assertEquals;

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
	public void levelInfoUploadsTheCountersOnceThen11() throws Exception {
		standIn.login("13800000001");
		ClickModuleModel counters = new ClickModuleModel(FS.getInstance());
		counters.updateClickTimes("_launch_times", "13800000001", 3);

		MyTaskUtils.getInstance().IntegralLevelInfo(standIn.handler);
		assertEquals(11, standIn.next().what);
		assertEquals(0, counters.getClickTimes("_launch_times", "13800000001"));
	}
}
