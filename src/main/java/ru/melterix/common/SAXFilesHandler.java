/*
 * Builds a fresh list of CloudFile objects from the file elements of one document and hands it to
 * TVCloud only at the end. TVCloud.cloudFiles is replaced whole and never seen half filled by this
 * handler.
 */
package ru.melterix.common;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.melterix.tv.sync.CloudFile;
import ru.melterix.tv.sync.TVCloud;

/**
 * Reads the cloud's file list (getFiles): one CloudFile per file element, devices (type 1) and
 * the channel file (type 2, its version in md5). The list replaces TVCloud.cloudFiles when the
 * document ends.
 */
public class SAXFilesHandler extends DefaultHandler{

	Context context;

	private List<CloudFile> files;

	public SAXFilesHandler(Context con) {
		super();
		this.context = con;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		// A new list per document, so results of an earlier parse are not mixed in.
		files = new ArrayList<CloudFile>();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (qName.equals("file")) {
			CloudFile file = new CloudFile();
			// A file element without a numeric type throws NumberFormatException; the other
			// attributes are simply null when absent.
			file.type = Integer.parseInt(atts.getValue("type"));
			file.id = atts.getValue("id");
			file.model = atts.getValue("model");
			file.md5 = atts.getValue("md5");
			file.created = atts.getValue("created");
			file.updated = atts.getValue("updated");
			files.add(file);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		TVCloud.cloudFiles = files;
	}
}
