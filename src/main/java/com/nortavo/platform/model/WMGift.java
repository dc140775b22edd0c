/*
 * Plain data holder for a gift: a numeric id, title, content and a useMethod text that has a
 * setter but no getter. toString prints all four.
 */
package com.nortavo.platform.model;

public class WMGift {
	private int id;
	private String title;
	private String content;
	private String useMethod;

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

	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}

	@Override
	public String toString() {
		return "WMGift{" + "id=" + id + ", " + "title=" + title + ", " + "content=" + content + ", " + "useMethod=" + useMethod + "}";
	}
}
