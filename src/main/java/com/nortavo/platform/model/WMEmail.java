/*
 * One mail in the mailbox list. When has_read is 0 the list prefixes the title with an unread tag,
 * and tapping the mail sets it to 1 locally.
 */
package com.nortavo.platform.model;

public class WMEmail {
	private int id;
	private String title;
	private String content;
	/**
	 * 0 means unread; any other value shows no tag.
	 */
	private int has_read;
	private String add_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHas_read() {
		return has_read;
	}

	public void setHas_read(int has_read) {
		this.has_read = has_read;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	@Override
	public String toString() {
		return "WMEmail{" + "id=" + id + ", " + "title=" + title + ", " + "content=" + content + ", " + "has_read=" + has_read + ", " + "add_time=" + add_time + "}";
	}
}
