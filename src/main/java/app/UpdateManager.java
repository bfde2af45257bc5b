/*
 * Keeps two cached lists parsed from XML-like text in named stores: resource files (name, version,
 * update time) and dated images. It builds "RES_FILE=...\nVER=..." request strings from them. The
 * single instance loads the file list from the "filelist" store when first created. Callers walk
 * the keys with currentResource and next until getFinished. loadPackage saves each received file
 * to a store and rewrites "filelist", while getMissingImages and getCurrentImage reload the image
 * list each time they run.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import unnamed.Logger;

public final class UpdateManager {
   /**
    * Holds StringTriple entries whose key is the file name, value the version and hint the update
    * time; loadFileList replaces the whole Vector.
    */
   private Vector fileEntries = new Vector();
   /**
    * ImageEntry items from the "imagelist" store; each successful loadImageList swaps in a new
    * Vector.
    */
   private Vector imageEntries = new Vector();
   private static UpdateManager instance;
   /**
    * Set by next once index reaches keyCount; reset leaves it unchanged.
    */
   private boolean finished = false;
   private boolean ended = false;
   private int index = 0;
   /**
    * Walked in order by currentResource and next: "address" lists files whose names contain it,
    * "all" lists every file.
    */
   private String[] keys = new String[]{"address", "all"};
   private int keyCount;
   private String filter = null;
   private Callback listener;

   /**
    * Lazy singleton with no synchronization; the first call reads the filelist store through the
    * constructor.
    */
   public static UpdateManager getInstance() {
      return instance == null?(instance = new UpdateManager()):instance;
   }

   private UpdateManager() {
      this.keyCount = this.keys.length;

      // If the store is absent or unreadable, fileEntries stays as the empty Vector.
      try {
         this.loadFileList();
      } catch (Exception e) {
      }

   }

   public final boolean getFinished() {
      return this.finished;
   }

   /**
    * With two keys, the first call moves index from 0 to 1 and the second moves it to 2, which
    * sets finished.
    */
   public final void next() {
      ++this.index;
      if(this.index >= this.keyCount) {
         this.finished = true;
      }

   }

   public final boolean getEnded() {
      return this.ended;
   }

   public final void markEnded() {
      this.ended = true;
   }

   public final String currentResource() {
      // Returns null once index has moved past the last key.
      return this.index < this.keys.length?this.buildResourceList(this.keys[this.index]):null;
   }

   public final void reset() {
      this.index = 0;
      this.keyCount = this.keys.length;
      this.filter = null;
   }

   public final void setFilter(String filter) {
      this.filter = filter;
      // Jumping to index 1 makes currentResource start at "all"; buildResourceList also returns
      // null for a key equal to the filter.
      if("address".equals(filter)) {
         this.index = 1;
      }

   }

   public final void setListener(Callback listener) {
      this.listener = listener;
   }

   /**
    * For "all" the stored versions are sent; for other keys only names containing the key are
    * listed, each with version "0". Example: entries a.xml v3 and address.dat v5 with key
    * "address" give "RES_FILE=address.dat,\nVER=0,". Every item ends with a comma, and an empty
    * list gives "RES_FILE=\nVER=".
    */
   public final String buildResourceList(String key) {
      if(this.filter != null && this.filter.equals(key)) {
         return null;
      } else {
         StringBuffer names = new StringBuffer("RES_FILE=");
         StringBuffer versions = new StringBuffer("VER=");
         if(this.fileEntries != null && this.fileEntries.size() > 0) {
            int count = this.fileEntries.size();
            if(key.equals("all")) {
               for(int i = 0; i < count; ++i) {
                  StringTriple entry = (StringTriple)this.fileEntries.elementAt(i);
                  names.append(entry.key);
                  names.append(',');
                  versions.append(entry.value);
                  versions.append(',');
               }
            } else {
               for(int i = 0; i < count; ++i) {
                  StringTriple entry;
                  if((entry = (StringTriple)this.fileEntries.elementAt(i)).key.indexOf(key) >= 0) {
                     names.append(entry.key);
                     names.append(',');
                     versions.append("0");
                     versions.append(',');
                  }
               }
            }
         }

         return names.toString() + "\n" + versions.toString();
      }
   }

   public final void loadPackage(InputStream in) {
      if(in != null) {
         try {
            // Each string follows a two-byte value that is halved to get its length; then come a
            // four-byte data length and the data bytes.
            String fileName = PacketBuffer.readStringOf(in, PacketBuffer.readIntFrom(in, 2) / 2);
            String version = PacketBuffer.readStringOf(in, PacketBuffer.readIntFrom(in, 2) / 2);
            int length = PacketBuffer.readIntFrom(in, 4);
            byte[] data = PacketBuffer.readBytesOf(in, length);
            // The store name is the file name up to its first '.'; a name without a dot makes
            // substring throw, and the catch then drops the package silently.
            String storeName = fileName.substring(0, fileName.indexOf(46));
            // a new image list replaces the images stored for the previous one
            if("imagelist".equals(storeName) && this.imageEntries != null) {
               int count = this.imageEntries.size();

               for(int i = 0; i < count; ++i) {
                  ImageEntry entry;
                  String imageStore = (entry = (ImageEntry)this.imageEntries.elementAt(i)).name;
                  // An image's store is likewise named by its name up to the first dot, so every
                  // previously listed image store is deleted before the new list is saved.
                  boolean exists = PacketBuffer.hasStore(imageStore = imageStore.substring(0, imageStore.indexOf(46)));
                  if(exists) {
                     PacketBuffer.deleteStores(imageStore);
                  }
               }
            }

            PacketBuffer.saveToStore(storeName, data, 0, length);
            // The receive time in milliseconds becomes the entry's update field, and
            // recordFileVersion rewrites the "filelist" store.
            this.recordFileVersion(fileName, version, "" + System.currentTimeMillis());
            if(this.listener != null) {
               // The listener hears only about packages that were saved and recorded without an
               // exception.
               this.listener.accept(storeName);
            }

            return;
         } catch (Exception e) {
            return;
         }
      }
   }

   /**
    * Lists images whose store is absent, each with version "0"; returns null when the list is
    * empty or every image is present.
    */
   public final String getMissingImages() {
      try {
         this.loadImageList();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // If loading fails or no imagelist store exists, the previously held entries are used.
      if(this.imageEntries != null && this.imageEntries.size() != 0) {
         StringBuffer names = new StringBuffer("RES_FILE=");
         StringBuffer versions = new StringBuffer("VER=");
         int count = this.imageEntries.size();

         for(int i = 0; i < count; ++i) {
            ImageEntry entry;
            String imageStore = (entry = (ImageEntry)this.imageEntries.elementAt(i)).name;
            boolean exists = PacketBuffer.hasStore(imageStore = imageStore.substring(0, imageStore.indexOf(46)));
            if(!exists) {
               names.append(entry.name);
               names.append(',');
               versions.append("0");
               versions.append(',');
            }
         }

         // Equality with the bare prefix means no image was appended.
         return "RES_FILE=".equals(names.toString())?null:names.toString() + "\n" + versions.toString();
      } else {
         return null;
      }
   }

   private void loadImageList() throws UnsupportedEncodingException {
      byte[] data;
      if((data = PacketBuffer.loadFromStore("imagelist")) != null) {
         String text;
         int length = (text = new String(data, "UTF-8")).length();
         int position = text.indexOf("<image>");
         Vector entries = new Vector();

         String content;
         while(position < length && (content = TextUtil.getTagContentFrom(text, "image", position)) != null) {
            String name = TextUtil.getTagContent(content, "name");
            String version = TextUtil.getTagContent(content, "version");
            String beginTime = TextUtil.getTagContent(content, "begintime");
            String endTime = TextUtil.getTagContent(content, "endtime");
            String color = TextUtil.getTagContent(content, "color");
            Logger.debug("imagelist", "name:" + name);
            Logger.debug("imagelist", "begintime:" + beginTime);
            Logger.debug("imagelist", "endtime:" + endTime);
            Logger.debug("imagelist", "color:" + color);
            ImageEntry entry = new ImageEntry(this, name, version, color, beginTime, endTime);
            // skip the element content plus its opening and closing tags
            position += content.length() + ("image".length() << 1) + 5;
            // An element whose end would lie past the text is not added.
            if(position > length) {
               break;
            }

            entries.addElement(entry);
         }

         this.imageEntries = entries;
      }
   }

   public final ImageEntry getCurrentImage() {
      int validIndex = -1;
      ImageEntry result = null;

      try {
         this.loadImageList();
         if(this.imageEntries != null && this.imageEntries.size() > 0) {
            int count = this.imageEntries.size();

            for(int i = 0; i < count; ++i) {
               ImageEntry entry;
               String beginTime = (entry = (ImageEntry)this.imageEntries.elementAt(i)).beginTime;
               String endTime = entry.endTime;
               String today = null;
               Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
               // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from
               // zero, hence the added 1.
               int year = calendar.get(1);
               int month = calendar.get(2) + 1;
               int day = calendar.get(5);
               String yearText = String.valueOf(year);
               String monthText = String.valueOf(month);
               String dayText = String.valueOf(day);
               // builds the current date as yyyy-MM-dd
               if(month <= 9 && day <= 9) {
                  today = yearText + "-" + "0" + monthText + "-" + "0" + dayText;
               } else if(month > 9 && day > 9) {
                  today = yearText + "-" + monthText + "-" + dayText;
               } else if(month > 9 && day <= 9) {
                  today = yearText + "-" + monthText + "-" + "0" + dayText;
               } else if(month <= 9 && day > 9) {
                  today = yearText + "-" + "0" + monthText + "-" + dayText;
               }

               String current = today;
               Logger.debug("imagelist", "effectTime:" + beginTime);
               Logger.debug("imagelist", "expireTime:" + endTime);
               Logger.debug("imagelist", "current:" + current);
               // compareTo is lexical, so begin and end times must use the same zero-padded
               // yyyy-MM-dd form; both ends of the range count as valid. A null time throws, and
               // the catch below keeps whatever index was found before it.
               int afterBegin = current.compareTo(beginTime);
               int beforeEnd = current.compareTo(endTime);
               Logger.debug("imagelist", "isAfterEffect:" + afterBegin);
               Logger.debug("imagelist", "isBehandExpire:" + beforeEnd);
               if(afterBegin >= 0 && beforeEnd <= 0) {
                  // prefer the valid entry that started most recently
                  if(validIndex != -1) {
                     ImageEntry chosen;
                     String chosenBegin = (chosen = (ImageEntry)this.imageEntries.elementAt(validIndex)).beginTime;
                     // Only a strictly later begin time replaces the chosen entry, so ties keep
                     // the earlier one.
                     if(chosenBegin.compareTo(beginTime) < 0) {
                        validIndex = i;
                     }
                  } else {
                     validIndex = i;
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      Logger.debug("imagelist", "validCount:" + validIndex);
      if(validIndex != -1) {
         result = (ImageEntry)this.imageEntries.elementAt(validIndex);
      }

      return result;
   }

   private void loadFileList() throws UnsupportedEncodingException {
      byte[] data;
      if((data = PacketBuffer.loadFromStore("filelist")) != null) {
         String text;
         int length = (text = new String(data, "UTF-8")).length();
         int position = text.indexOf("<file>");
         Vector entries = new Vector();

         String content;
         while(position < length && (content = TextUtil.getTagContentFrom(text, "file", position)) != null) {
            String name = TextUtil.getTagContent(content, "name");
            String version = TextUtil.getTagContent(content, "version");
            String update = TextUtil.getTagContent(content, "update");
            StringTriple entry = new StringTriple(this, name, version, update);
            // skip the element content plus its opening and closing tags
            position += content.length() + ("file".length() << 1) + 5;
            if(position > length) {
               break;
            }

            entries.addElement(entry);
         }

         this.fileEntries = entries;
      }
   }

   /**
    * Reads "/device.ini" from the midlet's resources and puts cells "cell-1" through "cell-n" into
    * config, where n comes from "cellcount". Each cell splits at its first '=' into a lowercased
    * name and a value. The method returns true in every case that does not throw; a cell without
    * '=' makes substring throw out of this method.
    */
   public static boolean loadDeviceConfig(Hashtable config) {
      InputStream in = HexinMidlet.GetMidlet().getClass().getResourceAsStream("/device.ini");
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      int read;
      try {
         while((read = in.read()) != -1) {
            out.write(read);
         }
      } catch (Exception e) {
         // A read failure, including a missing resource, is printed, and only the bytes read so
         // far are kept.
         e.printStackTrace();
      }

      String text = "";

      try {
         text = new String(out.toByteArray(), "UTF-8");
      } catch (Exception e) {
         e.printStackTrace();
      }

      int cellCount = AppConfig.parseInt(TextUtil.getTagContent(text, "cellcount"));

      for(int i = 1; i <= cellCount; ++i) {
         String cell;
         int separator = (cell = TextUtil.getTagContent(text, "cell-" + i)).indexOf("=");
         String name = cell.substring(0, separator);
         cell = cell.substring(separator + 1, cell.length());
         // A later cell whose lowercased name repeats an earlier one overwrites it in the
         // Hashtable.
         config.put(name.toLowerCase(), cell);
      }

      return true;
   }

   private void recordFileVersion(String fileName, String version, String updateTime) {
      int count;
      int i;
      if(this.fileEntries != null && this.fileEntries.size() > 0) {
         count = this.fileEntries.size();

         for(i = 0; i < count; ++i) {
            StringTriple entry;
            // Only the first exact name match is updated; a file not yet listed is not added.
            if((entry = (StringTriple)this.fileEntries.elementAt(i)).key.equals(fileName)) {
               entry.value = version;
               entry.hint = updateTime;
               break;
            }
         }
      }

      // When the package is the file list itself, the newly saved list replaces the in-memory
      // entries before they are written back.
      if(fileName != null && fileName.indexOf("filelist") >= 0) {
         try {
            this.loadFileList();
         } catch (Exception e) {
         }
      }

      // Writes each entry as a file element of name, version and update, the same tags
      // loadFileList reads back.
      if(this.fileEntries != null && this.fileEntries.size() > 0) {
         StringBuffer xml = new StringBuffer();
         xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
         count = this.fileEntries.size();

         for(i = 0; i < count; ++i) {
            StringTriple entry = (StringTriple)this.fileEntries.elementAt(i);
            xml.append("<file>\n");
            xml.append("<name>");
            xml.append(entry.key);
            xml.append("</name>\n");
            xml.append("<version>");
            xml.append(entry.value);
            xml.append("</version>\n");
            xml.append("<update>");
            xml.append(entry.hint);
            xml.append("</update>\n");
            xml.append("</file>\n");
         }

         byte[] bytes = xml.toString().getBytes();

         try {
            PacketBuffer.saveToStore("filelist", bytes, 0, bytes.length);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
