package calbelia.mafamily.utils;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;

@RunWith(RobolectricTestRunner.class)
public class MemberListUtilsTest {

	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void membersComeAs360AndAreKeptOnThePhone() throws Exception {
		standIn.register("13800000001");
		standIn.addMember("13800000001", "13800000002", "2");
		standIn.login("13800000001");

		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		Message msg = standIn.next();
		assertEquals(360, msg.what);
		List<UserInfoEntity> members = (List<UserInfoEntity>) msg.obj;
		assertEquals(2, members.size());
		assertEquals(2, FS.getInstance().mMemberAll.size());
		// kept on the phone for the next start
		FS.getInstance().updateDBData();
		assertEquals(2, FS.getInstance().mMemberAll.size());
	}
}
