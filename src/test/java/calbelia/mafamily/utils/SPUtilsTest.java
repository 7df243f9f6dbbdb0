package calbelia.mafamily.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calbelia.mafamily.entity.UserInfoEntity;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

	@Test
	public void unknownAccountReadsAsVisitor() {
		assertEquals("", SPUtils.getMySelf("myuid"));
		assertEquals("", SPUtils.getMySelf("myurad"));
		assertEquals("0", SPUtils.getUID());
		assertEquals(-1, SPUtils.getRole());
		assertTrue(SPUtils.isWeekPlanClose("1", "1,3", "08,00", "09,00"));
		assertEquals(900, Integer.parseInt(SPUtils.getLockTime("13800000001")));
	}

	@Test
	public void savedSelfIsReadBack() {
		SPUtils.saveSelf(new UserInfoEntity("13800000001", "7", "新用户", 2, "13800000001"));
		SPUtils.setMySelf("myurad", "r1");
		assertEquals("13800000001", SPUtils.getUID());
		assertEquals("13800000001", SPUtils.getMySelf("myuid"));
		assertEquals("7", SPUtils.getFID());
		assertEquals("7", SPUtils.getMySelf("myfid"));
		assertEquals(2, SPUtils.getRole());
		assertEquals("r1", SPUtils.getMySelf("myurad"));
	}

	@Test
	public void perUidValuesStayWithTheirUid() {
		SPUtils.setIsLaunch("13800000001", true);
		SPUtils.setLockUid("13800000001", true);
		SPUtils.setWeekPlanClose("1", "1,3", "08,00", "09,00", false);
		assertTrue(SPUtils.getIsLaunch("13800000001"));
		assertFalse(SPUtils.getIsLaunch("13800000002"));
		assertFalse(SPUtils.isLockUid("13800000002"));
		assertFalse(SPUtils.isWeekPlanClose("1", "1,3", "08,00", "09,00"));
		assertTrue(SPUtils.isWeekPlanClose("2", "1,3", "08,00", "09,00"));
	}

	@Test
	public void serverSettingDefaultsToConfigAndCanBeChanged() {
		assertEquals("127.0.0.1", SPUtils.getServerHost());
		assertEquals(8601, SPUtils.getUdpPort());
		assertEquals(8602, SPUtils.getTcpPort());
		assertEquals(8603, SPUtils.getHttpPort());
		SPUtils.setServer("localhost", 1, 2, 3);
		assertEquals("localhost", SPUtils.getServerHost());
		assertEquals(1, SPUtils.getUdpPort());
		assertEquals(2, SPUtils.getTcpPort());
		assertEquals(3, SPUtils.getHttpPort());
	}
}
