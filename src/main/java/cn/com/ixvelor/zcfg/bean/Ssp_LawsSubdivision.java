/*
 * Serializable holder of one law's id, name and server path, filled by Gson from the list JSON and
 * passed to the detail screen in a Bundle.
 */
package cn.com.ixvelor.zcfg.bean;

import java.io.Serializable;

/**
 * 一条法律法规：名称和原文在服务器上的路径
 */
public class Ssp_LawsSubdivision implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String path;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
