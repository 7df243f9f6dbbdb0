package calbelia.mafamily.entity;

/**
 * A notice shown on the lock screen, the row of newmsgTable; type 3 is an SMS.
 */
public class NewMessageEntity {

	private String pkgname;
	private String title;
	private String text;
	private String time;
	private String content;
	private int type;

	public NewMessageEntity(String pkgname, String title, String text, String time, String content) {
		this.pkgname = pkgname;
		this.title = title;
		this.text = text;
		this.time = time;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setType(int type) {
		this.type = type;
	}
}
