/*
 * SAX handler that collects the text inside newversion elements. It sets the result to true only
 * when the trimmed text is exactly "true". Read getResult after parsing finishes; it stays false
 * if no such element appears.
 */
package cn.com.ixvelor.huanying;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析checkVersion的应答：&lt;version&gt;&lt;newversion&gt;true|false&lt;/newversion&gt;...&lt;/version&gt;
 */
public class VersionHandler extends DefaultHandler {

	private boolean result = false;
	private boolean inNewVersion = false;
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		inNewVersion = "newversion".equals(qName);
		// The text is reset at every start tag, so only characters inside the latest element
		// count.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inNewVersion) {
			// The parser may deliver characters in several chunks, so they are appended rather
			// than assigned.
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("newversion".equals(qName)) {
			result = "true".equals(text.toString().trim());
			inNewVersion = false;
		}
	}

	/**
	 * true: 服务器上有新版本
	 */
	public boolean getResult() {
		return result;
	}
}
