/*
 * Plain bean for one main-screen function: its label, the name of its icon resource and whether it
 * is shown. It holds no logic.
 */
package cn.com.ixvelor.main;

/**
 * 主页的一个功能：名称、图标的资源名、是否显示
 */
public class GridInfo {

	private String text;
	private String drawsrcname;
	private boolean isshow;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDrawsrcname() {
		return drawsrcname;
	}

	public void setDrawsrcname(String drawsrcname) {
		this.drawsrcname = drawsrcname;
	}

	public boolean isIsshow() {
		return isshow;
	}

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}
}
