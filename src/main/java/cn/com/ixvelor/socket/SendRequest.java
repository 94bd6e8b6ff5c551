package cn.com.ixvelor.socket;

/**
 * 上传文件时先发送的xml请求头
 */
public class SendRequest {

	/**
	 * @param request  upload(附件) 或 avatar(头像)
	 * @param path     服务器上的相对路径
	 * @param filesize 文件字节数
	 */
	public static String sendRequest(String request, String path, String filesize) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><type>" + request
				+ "</type><path>" + path + "</path><filesize>" + filesize
				+ "</filesize></request>";
	}
}
