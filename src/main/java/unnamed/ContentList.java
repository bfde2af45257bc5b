/*
 * Keeps an ordered list of child items, each a String or an XmlElement, with a one-char type code
 * per item, and fills that list from an XmlPullParser. parse starts at the reader's current event.
 * A start tag becomes a child element that is appended and then handed the reader through its own
 * parse. Other events with text become string items. An end tag or end of document stops the loop
 * without moving the reader, so the caller still sees that event. insertItem keeps the items
 * vector and the types buffer aligned index for index.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析辅助类
 */
public class ContentList {
   /**
    * Stays null until the first insert; size() reports 0 in that case, so callers should check
    * size() before getItem or getElement.
    */
   private Vector items;
   // 与 items 一一对应的类型码
   private StringBuffer types;

	/**
	 * Type code 2 requires an XmlElement, which is adopted by setting its parent to this list; any
	 * other code requires a String. The index must lie in 0..size(), because
	 * Vector.insertElementAt rejects positions past the end.
	 */
	public void insertItem(int index, int type, Object item) {
      if(item == null) {
         throw new NullPointerException();
      } else {
         // Both containers are created together so an index into one is always valid in the other.
         if(this.items == null) {
            this.items = new Vector();
            this.types = new StringBuffer();
         }

         if(type == 2) {
            if(!(item instanceof XmlElement)) {
               throw new RuntimeException("Element obj expected)");
            }

            ((XmlElement)item).setParent(this);
         } else if(!(item instanceof String)) {
            throw new RuntimeException("String expected");
         }

         this.items.insertElementAt(item, index);
         // The code is inserted as a single char at the same index as the item, so types.charAt(i)
         // gives the type of items.elementAt(i).
         this.types.insert(index, (char)type);
      }
   }

   public final void addItem(int type, Object item) {
      this.insertItem(this.size(), type, item);
   }

   /**
    * A null namespace is stored as an empty string, so element namespaces are never null.
    */
   public XmlElement newElement(String namespace, String name) {
      XmlElement element = new XmlElement();
      element.namespace = namespace == null?"":namespace;
      element.name = name;
      return element;
   }

   public final Object getItem(int index) {
      return this.items.elementAt(index);
   }

   public final int size() {
      return this.items == null?0:this.items.size();
   }

   /**
    * Returns null for string items, so callers can tell elements apart without checking the type
    * code.
    */
   public final XmlElement getElement(int index) {
      Object item;
      return (item = this.getItem(index)) instanceof XmlElement?(XmlElement)item:null;
   }

   /**
    * The reader must already be on an event, because getEventType is read before any advance.
    */
   public void parse(XmlPullParser reader) throws IOException, XmlPullParserException {
      boolean done = false;

      do {
    	  int type;
         switch(type = reader.getEventType()) {
         case XmlPullParser.END_DOCUMENT:
         case XmlPullParser.END_TAG:
            done = true;
            break;
         case XmlPullParser.START_TAG:
            XmlElement child = this.newElement(reader.getNamespace(), reader.getName());
            // The child is added before it parses, so it already has its parent while its own
            // content is read.
            this.addItem(2, child);
            child.parse(reader);
            break;
         default:
            if(reader.getText() != null) {
               // An entity reference whose text was resolved is stored as plain TEXT. Other events
               // such as comments or whitespace keep their own event code.
               this.addItem(type == XmlPullParser.ENTITY_REF?XmlPullParser.TEXT:type, reader.getText());
            } else if(type == XmlPullParser.ENTITY_REF && reader.getName() != null) {
               this.addItem(XmlPullParser.ENTITY_REF, reader.getName());
            }

            // nextToken rather than next, so comments, entity references and ignorable whitespace
            // also reach this branch instead of being skipped or merged.
            reader.nextToken();
         }
      } while(!done);

   }
}
