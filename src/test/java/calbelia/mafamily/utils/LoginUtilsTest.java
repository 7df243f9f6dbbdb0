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
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.UserInfoEntity;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

	private static final String CHILD = "13800000002";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register("13800000001");
		standIn.addMember("13800000001", CHILD, "2");
		standIn.login("13800000001");
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		standIn.next();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** Fences of the child, listed, added and deleted by the parent under the child's key. */
	@Test
	@SuppressWarnings("unchecked")
	public void fencesOfAMemberAreListedAddedAndDeleted() throws Exception {
		MemberListUtils.getInstance().setCurrentUser(new UserInfoEntity(CHILD, "", "", 2, CHILD));
		String urad = MemberListUtils.getInstance().getCurMemberURAD(FS.getInstance()).getUrad();
		LoginUtils.getInstance().getEle(FS.getInstance(), CHILD, urad, standIn.handler);
		assertEquals(646, standIn.next().what);

		EleListUtils.getInstance().doAddEle(CHILD, "116397000", "39909000", "0", "到家提醒", "1", standIn.handler);
		assertEquals(752, standIn.next().what);
		EleListUtils.getInstance().doAddEle(CHILD, "116397000", "39909000", "300", "到家提醒", "1", standIn.handler);
		Message added = standIn.next();
		assertEquals(751, added.what);

		LoginUtils.getInstance().getEle(FS.getInstance(), CHILD, urad, standIn.handler);
		Message listed = standIn.next();
		assertEquals(647, listed.what);
		List<EleEntity> eles = (List<EleEntity>) listed.obj;
		assertEquals(1, eles.size());
		assertEquals(added.obj, eles.get(0).getCid());
		assertEquals("到家提醒", eles.get(0).getDesc());
		assertEquals("39909000", eles.get(0).getLatitude());

		EleListUtils.getInstance().doDeleteEle(CHILD, (String) added.obj, standIn.handler);
		Message deleted = standIn.next();
		assertEquals(755, deleted.what);
		assertEquals(added.obj, deleted.obj);
		LoginUtils.getInstance().getEle(FS.getInstance(), CHILD, urad, standIn.handler);
		assertEquals(646, standIn.next().what);
	}
}
