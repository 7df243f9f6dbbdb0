/*
 * Mutable record of two ids, a nickname, a phone number, a role, a tag and a long time value;
 * final accessors keep subclasses from overriding them.
 */
package calbelia.mafamily.entity;

public class OnlineUser
{
	private int Fid = 0;
	private long Uid = 0;
	private String NickName = "";
	private String TelNO = "";
	/**
	 * Unset values are -1 or empty strings rather than null, so string getters return "" until a
	 * setter stores something else.
	 */
	private int Role = -1;
	/**
	 * userTag starts as a fixed non-empty placeholder instead of an empty string.
	 */
	private String userTag = "n-o-t-a-g";
	private long millTime = 0;
	
	public final int getFid()
	{
		return Fid;
	}
	
	public final void setFid( int fid )
	{
		Fid = fid;
	}
	
	public final long getUid()
	{
		return Uid;
	}
	
	public final void setUid( long uid )
	{
		Uid = uid;
	}
	
	public final String getNickName()
	{
		return NickName;
	}
	
	public final void setNickName( String nickName )
	{
		NickName = nickName;
	}
	
	public final String getTelNO()
	{
		return TelNO;
	}
	
	public final void setTelNO( String telNO )
	{
		TelNO = telNO;
	}
	
	public final int getRole()
	{
		return Role;
	}
	
	public final void setRole( int role )
	{
		Role = role;
	}
	
	public final String getUserTag()
	{
		return userTag;
	}

	public final void setUserTag( String userTag )
	{
		this.userTag = userTag;
	}
	
	public final long getMillTime()
	{
		return millTime;
	}

	public final void setMillTime( long millTime )
	{
		this.millTime = millTime;
	}
}
