/*
 * Parses a report reply with the platform DOM parser; one resultcode call reads the result code
 * and keeps eventid and score for the getters, which return null until it has run.
 */
package cn.com.ixvelor.wybl;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 解析上报应答：&lt;result&gt;&lt;resultcode/&gt;&lt;eventid/&gt;&lt;score/&gt;&lt;/result&gt;
 */
public class xmlhelp {

	private String eventid;
	private String score;

	/**
	 * 返回应答中的结果码("1"为成功)，解析失败返回null
	 */
	public String resultcode(String xml) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			eventid = text(doc, "eventid");
			score = text(doc, "score");
			return text(doc, "resultcode");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String text(Document doc, String tag) {
		// The first element with the tag gives its text, and a missing tag gives null, so a reply
		// without resultcode looks like a parse failure to the caller.
		return doc.getElementsByTagName(tag).getLength() > 0
				? doc.getElementsByTagName(tag).item(0).getTextContent() : null;
	}

	public String getEventid() {
		return eventid;
	}

	public String getScore() {
		return score;
	}
}
