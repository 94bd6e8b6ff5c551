/*
 * SAX handler that builds a list of EventState items and captures a result code while the parser
 * streams the reply. Read the getters only after parsing ends.
 */
package cn.com.ixvelor.wybl;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * 解析getMsgstate的应答：&lt;result&gt;&lt;resultcode/&gt;&lt;item&gt;&lt;msgid/&gt;&lt;state/&gt;...&lt;/item&gt;...&lt;/result&gt;
 */
public class MsgStateHandler extends DefaultHandler {

	/**
	 * Empty until a resultcode element is closed.
	 */
	private String resultCode = "";
	private final ArrayList<EventState> taskList = new ArrayList<EventState>();
	/**
	 * Non-null only between an item's start and end tags.
	 */
	private EventState current;
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Buffered text is cleared at every start tag, so at an end tag it holds only the text
		// since the latest start.
		text.setLength(0);
		if ("item".equals(qName)) {
			current = new EventState();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one element's text in several pieces, so the text is appended
		// rather than assigned.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString();
		// resultcode is stored wherever it appears, even inside an item.
		if ("resultcode".equals(qName)) {
			resultCode = value;
		} else if ("item".equals(qName)) {
			// The item is added when it closes, after all its child fields have been set.
			taskList.add(current);
			current = null;
		} else if (current != null) {
			if ("msgid".equals(qName)) {
				current.setMsgid(value);
			} else if ("state".equals(qName)) {
				current.setState(value);
			} else if ("fqtype".equals(qName)) {
				current.setFqtype(value);
			} else if ("fqreason".equals(qName)) {
				current.setFqreason(value);
			} else if ("msgresult".equals(qName)) {
				current.setMsgresult(value);
			} else if ("unit".equals(qName)) {
				current.setUnit(value);
			} else if ("dealadvice".equals(qName)) {
				current.setDealadvice(value);
			} else if ("touseradvice".equals(qName)) {
				current.setTouseradvice(value);
			}
		}
	}

	public String getresultCode() {
		return resultCode;
	}

	public ArrayList<EventState> getTaskList() {
		return taskList;
	}
}
