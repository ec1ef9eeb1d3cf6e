package com.pelmevel.tools.ypropeditor;

/**
 * One entry of a properties file: name, value, the comment lines before it (joined with "||"),
 * and whether it is stored encrypted or deleted (written behind '#').
 */
public class YProperty {
	private final String name;
	private final String value;
	private final String comment;
	private final boolean encrypted;
	private final boolean deleted;

	public YProperty(String name, String value, String comment, Boolean encrypted, Boolean deleted) {
		this.name = name;
		this.value = value;
		this.comment = comment;
		this.encrypted = encrypted.booleanValue();
		this.deleted = deleted.booleanValue();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getComment() {
		return comment;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public boolean isDeleted() {
		return deleted;
	}
}
