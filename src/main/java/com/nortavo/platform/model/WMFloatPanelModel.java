/*
 * Plain data holder for one floating panel entry: a numeric id, name, pic, path and activity
 * strings, width, height and an int hasNew.
 */
package com.nortavo.platform.model;

public class WMFloatPanelModel {
	private int id;
	private String name;
	private String pic;
	private String path;
	private String activity;
	private int width;
	private int height;
	private int hasNew;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHasNew() {
		return hasNew;
	}

	public void setHasNew(int hasNew) {
		this.hasNew = hasNew;
	}

	@Override
	public String toString() {
		// toString prints every field, width and height included.
		return "WMFloatPanelModel{" + "id=" + id + ", " + "name=" + name + ", " + "pic=" + pic + ", " + "path=" + path + ", " + "activity=" + activity + ", " + "width=" + width + ", " + "height=" + height + ", " + "hasNew=" + hasNew + "}";
	}
}
