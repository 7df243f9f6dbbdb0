package calbelia.mafamily.db.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickModuleModelTest {

	@Test
	public void counterIsCreatedThenSetPerUid() {
		ClickModuleModel model = new ClickModuleModel(RuntimeEnvironment.getApplication());
		assertEquals(0, model.getClickTimes("_launch_times", "13800000001"));
		model.updateClickTimes("_launch_times", "13800000001", 1);
		model.updateClickTimes("_ele_times", "13800000001", 4);
		model.updateClickTimes("_launch_times", "13800000001", model.getClickTimes("_launch_times", "13800000001") + 1);
		assertEquals(2, model.getClickTimes("_launch_times", "13800000001"));
		assertEquals(4, model.getClickTimes("_ele_times", "13800000001"));
		assertEquals(0, model.getClickTimes("_launch_times", "13800000002"));
	}
}
