/*
 * Collects each element's text and, at its end tag, finds the TvConfig key whose name part matches
 * the tag and stores the text as that key's type. Tags without a key, the root among them, are
 * read and dropped. The only state is the text buffer, which startElement and endElement both
 * clear.
 */
package ru.melterix.common;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the settings document that TVCloud.generateSettingFile writes: one element per setting,
 * named as its TvConfig key, holding the value as text.
 */
public class SAXSettingHandler extends DefaultHandler{

	private StringBuilder builder;

	private String[] keys;

	public SAXSettingHandler() {
		// Each key has colon-separated fields: the second is the element name, and the third,
		// Integer or Boolean, decides how the text is parsed.
		super();
		// CHANEL_SW_TYPE is read here, because TVControl may change its default.
		keys = new String[] {
				"101:last_chanel:Integer:10", "102:global_timeshift:Integer:0", "104:start_day_hour:Integer:21600",
				"105:present_count:Integer:2", "106:pcalendars_index:Integer:1", "107:start_screen:Integer:1",
				"110:reminder_time:Integer:180", "112:theme:Integer:0", "113:auto_global_timeshift:Boolean:1",
				"114:alternative_volume_key:Boolean:1", "115:load_description:Boolean:1", "116:filter_icon_type:Integer:0",
				"117:chanel_line_count:Integer:0", TvConfig.CHANEL_SW_TYPE,
				"129:help_index_0:Boolean:1", "130:help_index_1:Boolean:1", "131:help_index_2:Boolean:1",
				"132:help_index_3:Boolean:1", "133:he lp_index_4:Boolean:1", "134:help_index_5:Boolean:1",
				"135:help_index_6:Boolean:1", "136:help_index_7:Boolean:1", "137:help_index_8:Boolean:1",
				"144:theme_select:Boolean:0", "145:desc_search:Boolean:1", "146:load_past:Boolean:0",
				"147:past_search:Boolean:0", "149:view_channel_type:Integer:1", "150:reminder_q_alert:Boolean:1",
				"155:auto_update_internet:Integer:0", "156:auto_sync_internet:Integer:1", "158:enable_notofication:Boolean:0",
				"160:get_data_imdb:Boolean:0", "161:view_present_type:Integer:0", "163:channel_list:Integer:1",
				"164:auto_order_channel_type:Integer:3", "165:last_channel_list:Integer:-1", "166:font_scale:Integer:10",
				"167:component_scale:Integer:10"
		};
	}

	/**
	 * The documents name an external DTD (xmltv.dtd) that is not at hand; it is read as empty.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = builder.toString().trim();
		for (int i = 0; i < keys.length; i++) {
			// The key is split anew for every end tag. "105:present_count:Integer:2" gives the
			// name present_count and the type Integer, so <present_count>3</present_count> sets
			// that key to 3.
			String[] split = keys[i].split(":");
			// The element help_index_4 belongs to the key spelt "he lp_index_4".
			if (split[1].replace(" ", "").equals(qName)) {
				if (split[2].equals("Integer")) {
					// Empty or non-numeric text throws NumberFormatException and stops the parse.
					TvConfig.set(keys[i], Integer.parseInt(value));
				} else {
					// Every type other than Integer is read as Boolean: "true" in any case is
					// true, and any other text is false.
					TvConfig.set(keys[i], Boolean.parseBoolean(value));
				}
				// Only the first matching key is set.
				break;
			}
		}
		builder.setLength(0);
	}
}
