/*
 * Public-field holder for two lists and one UserInfoEntity, all null until assigned.
 */
package calbelia.mafamily.entity;

import java.util.List;

public class LoginEntitiy {
	public List<UserInfoEntity> memberInfos;
	public List<EleEntity> myEZones;
	public UserInfoEntity myInfo;
}
