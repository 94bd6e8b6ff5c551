package cn.com.ixvelor.baidumap;

/**
 * 地图界面的类型
 */
public enum BMapType {
	/** 便民服务 */
	PERSONSERVICE
}
