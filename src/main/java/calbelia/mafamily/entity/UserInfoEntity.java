/*
 * Serializable profile bean whose fields start from fixed defaults (uid and fid "0", empty
 * strings, role -1, a preset scLockPwd) and are replaced through two constructors or the setters.
 * The five-argument constructor sets only identity and contact fields, and the thirteen-argument
 * one sets every scalar field. Neither sets the eCalls or WeekPlans lists, which stay null until
 * their setters run. getVisitorInfo returns an instance with every default, and toString prints
 * most of the scalar fields.
 */
package calbelia.mafamily.entity;

import java.io.Serializable;
import java.util.List;

public class UserInfoEntity implements Serializable {

	/**
	 * An explicit serialVersionUID keeps streams compatible across builds while the value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -1215504007516738118L;
	private String uid = "0";
    private String fid = "0";
    private String nickname = "";
    private String icon = "";
    private String birthday = "";
    private String gender = "";
    private int eCallNum;									//可选择紧急联系人的数量
    private List<ECall> eCalls;								//选择的紧急联系人列表
    private int weekNum;									//可选择的周计划数量
    private List<WeekPlanBean> WeekPlans;					//周计划列表
    private boolean scLockState;								//手机锁定状态    true 锁定  false 未锁定
    private int durationTime;								//计划时长间隔 
    private int role = -1;
    private String scLockPwd = "123456";
    private String telephone = "";

    /**
     * Leaves every field default in place; getVisitorInfo relies on this.
     */
    public UserInfoEntity() {

    }

    /**
     * Leaves icon, birthday and gender empty, eCallNum, weekNum and durationTime at 0, scLockState
     * false and scLockPwd at its default.
     */
    public UserInfoEntity(String uid, String fid, String nickname, int role, String telephone) {
        this.uid = uid;
        this.fid = fid;
        this.nickname = nickname;
        this.role = role;
        this.telephone = telephone;
    }

    /**
     * The parameter order differs from the field order: role comes after gender and scLockPwd
     * before telephone. Several parameters are adjacent Strings, so a swapped pair compiles
     * without error.
     */
    public UserInfoEntity(String uid, String fid, String nickname,
                          String icon, String birthday, String gender, int role,
                          String scLockPwd, String telephone, int eCallNum, int weekNum, boolean scLockState,int durationTime) {
        super();
        this.uid = uid;
        this.fid = fid;
        this.nickname = nickname;
        this.icon = icon;

        this.birthday = birthday;
        this.gender = gender;
        this.role = role;
        this.scLockPwd = scLockPwd;
        this.telephone = telephone;
        this.eCallNum = eCallNum;
        this.weekNum = weekNum;
        this.scLockState = scLockState;
        this.durationTime = durationTime;
    }

    /**
     * Each call builds a new instance, so no visitor object is shared.
     */
    public static UserInfoEntity getVisitorInfo() {
        return new UserInfoEntity();
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }


    public String getScLockPwd() {
        return scLockPwd;
    }


    public void setScLockPwd(String scLockPwd) {
        this.scLockPwd = scLockPwd;
    }


    public String getTelephone() {
        return telephone;
    }


    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }


    @Override
    public String toString() {
        // Leaves out eCalls, WeekPlans, eCallNum, weekNum, scLockState and durationTime, but
        // includes scLockPwd.
        return "{uid:'" + uid + "', fid:'" + fid + "', nickname:'" + nickname
                + "', icon:'" + icon
                + "', birthday:'" + birthday + "', gender:'" + gender + "', role:'"
                + role + "', scLockPwd:'" + scLockPwd + "', telephone:'" + telephone + "}";
    }

    public List<WeekPlanBean> getWeekPlans() {
        return WeekPlans;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show up here.
     */
    public void setWeekPlans(List<WeekPlanBean> weekPlans) {
        WeekPlans = weekPlans;
    }

    public List<ECall> geteCalls() {
        return eCalls;
    }

    public void seteCalls(List<ECall> eCalls) {
        this.eCalls = eCalls;
    }

    public int geteCallNum() {
        return eCallNum;
    }

    public void seteCallNum(int eCallNum) {
        this.eCallNum = eCallNum;
    }

    public int getWeekNum() {
        return weekNum;
    }

    public void setWeekNum(int weekNum) {
        this.weekNum = weekNum;
    }

	public boolean isScLockState() {
		return scLockState;
	}

	public void setScLockState(boolean scLockState) {
		this.scLockState = scLockState;
	}

	public int getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(int durationTime) {
		this.durationTime = durationTime;
	}
}
