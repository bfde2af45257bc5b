/*
 * Element read from an XML pull parser. parse stores the current tag's attributes by name and
 * steps past the start tag. It then lets ContentList read the children and steps past the end tag.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML 元素：名称、属性及子节点
 */
public final class XmlElement extends ContentList {
   String namespace;
   String name;
   private Hashtable attributes = new Hashtable();
   private ContentList parent;

   final void setParent(ContentList parent) {
      this.parent = parent;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * 按名称取属性值，不区分命名空间
    */
   public final String getAttribute(String namespace, String name) {
      // The namespace argument is ignored, so same-named attributes from different namespaces
      // overwrite one another in parse.
      return (String)this.attributes.get(name);
   }

   public final void parse(XmlPullParser reader) throws IOException, XmlPullParserException {
      for(int i = 0; i < reader.getAttributeCount(); ++i) {
         this.attributes.put(reader.getAttributeName(i), reader.getAttributeValue(i));
      }

      reader.nextToken();
      super.parse(reader);
      reader.nextToken();
   }
}
