/*
 * XML document node list that records its element child's index as the root and parses through
 * ContentList, requiring the document to end afterwards.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlDocumentParser extends ContentList {

  private int rootIndex;

  public XmlDocumentParser() {
    super();
    rootIndex = -1;
  }

  public final void insertItem(int offset, int type, Object child) {
    if (type == 2) { //element
      rootIndex = offset;
    } else {
      // Inserting a non-element at or before the root shifts it right, e.g. a root at 1 and an
      // insert at 0 give 2.
      if (rootIndex >= offset) {
        ++rootIndex;
      }
    }
    super.insertItem(offset, type, child);
  }

  public final void parse(XmlPullParser reader) throws IOException, XmlPullParserException {
    reader.require(XmlPullParser.START_DOCUMENT, null, null);
    reader.nextToken();
    reader.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");
    super.parse(reader);
    if (reader.getEventType() != XmlPullParser.END_DOCUMENT) {
      throw new RuntimeException("Document end expected!");
    }
  }

  public final XmlElement getRootElement() {
    // -1 means no element has been inserted, so asking for the root throws.
    if (rootIndex == -1) {
      throw new RuntimeException("Document has no root element!");
    }
    return (XmlElement) getItem(rootIndex);
  }
}
