package calbelia.mafamily.entity;

/**
 * An installed security or cleaner app that may stop the app in the background.
 */
public class SecurityAppEntity {

	private String pkName;

	public SecurityAppEntity(String pkName) {
		this.pkName = pkName;
	}

	public String getPkName() {
		return pkName;
	}
}
