package calbelia.mafamily.entity;

/**
 * A member with the random key ("urad") that member-scoped requests carry; the row of membersTable.
 */
public class MemberInfoEntity {

	private String uid;
	private String urad;
	private String name;
	private int role;
	private String phone;
	private String avatar;

	public MemberInfoEntity(String uid, String urad, String name, int role, String phone, String avatar) {
		this.uid = uid;
		this.urad = urad;
		this.name = name;
		this.role = role;
		this.phone = phone;
		this.avatar = avatar;
	}

	public String getUid() {
		return uid;
	}

	public String getUrad() {
		return urad;
	}
}
