/*
 * Reads the device's phone book through the PIM API and keeps each contact's name and first phone
 * number as a two-column string array. loadContacts opens the list read-only and counts its
 * entries. It then walks a fresh enumeration to fill rows, trims the array to the rows it kept,
 * and closes the list. getContacts returns the result.
 */
package app;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public final class ContactLoader {
	private ContactList contactList = null;
	private Enumeration items = null;
	/**
	 * Rows of {name, phone}. The field stays null until a loadContacts call gets past
	 * openContactList.
	 */
	private String[][] contacts = null;

	public final void loadContacts() {
		if( !openContactList() ) {
			return;
		}
		// The first pass only counts entries to size the scratch array. It exhausts the
		// enumeration, so refreshItems must run before the second pass.
		int contactNum = 0;
		while( items.hasMoreElements() ) {
			items.nextElement();
			contactNum++;
		}
		String[ ][ ] temp_contacts = new String[contactNum][2];
		int i = 0;
		Contact c = null;
		this.refreshItems();
		while( items.hasMoreElements() ) {
			c = (Contact) items.nextElement();
			if( c != null ) {
				temp_contacts[ i ][ 0 ] = getName( c );
				temp_contacts[ i ][ 1 ] = getPhone(c);
				// A skipped contact leaves i unchanged, so the next kept contact overwrites its
				// row. Rows at or past i are dropped by the copy below.
				if( temp_contacts[ i ][ 0 ] == null || "".equals( temp_contacts[ i ][ 0 ] ) ) {
					continue;
				}
				// A contact is kept only if its first phone value is exactly 11 characters long;
				// the characters themselves are not checked.
				if( temp_contacts[ i ][ 1 ] == null || "".equals( temp_contacts[ i ][ 1 ] ) ||
				temp_contacts[ i ][ 1 ].length() != 11){
					//非11位手机号均过滤
					continue;
				}
				i++;
			}
		}
		
		
		// Example: 5 entries with 3 kept gives i = 3, so contacts receives rows 0 to 2 of the
		// 5-row scratch array.
		contacts = new String[i][2];
		for( int j = 0; j < i; j++ ) {
			contacts[ j ] = temp_contacts[ j ];
		}

		try {
			// Releases the enumeration and the list. Failures while closing are only printed and
			// leave the loaded contacts in place.
			this.items = null;
			if( this.contactList != null ) {
				this.contactList.close();
				contactList = null;
			}
		} catch( PIMException e ) {
			e.printStackTrace();
		} catch( SecurityException e ) {
			e.printStackTrace();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	// 读取手机联系人
	private boolean openContactList() {
		try {
			contactList = (ContactList) PIM.getInstance().openPIMList( PIM.CONTACT_LIST,
					PIM.READ_ONLY );
			items = contactList.items();
			return true;
		} catch( Exception ex ) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public final String[][] getContacts() {
		return this.contacts;
	}
	
	private void refreshItems() {
		try {
			this.items = null;
			this.items = this.contactList.items();
		} catch( PIMException e ) {
			e.printStackTrace();
		}
	}
  
	/**
	 * Returns the contact's first TEL value, or null when it has none or reading fails. The loop
	 * body breaks on its first pass.
	 */
	private static String getPhone( Contact c ) {
		String strReturn = null;
		try {
			int count = c.countValues( Contact.TEL );
			int j = 0;
			for( j = 0; j < count; j++ ) {
				if( count > 0 ) {
					strReturn = c.getString( Contact.TEL, j );
					break;
				}
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		return strReturn;
	}

	private static String getName( Contact c ) {
		String strReturn = null;
		try {
			int count = c.countValues( Contact.FORMATTED_NAME );
			if( count > 0 ) {
				strReturn = c.getString( Contact.FORMATTED_NAME, 0 );
			}
			// Falls back to the structured NAME field and joins its non-empty parts without
			// separators, e.g. {"X", "", "Y"} gives "XY".
			if( strReturn == null || strReturn.trim().length() == 0 ) {
				if( c.countValues( Contact.NAME ) > 0 ) {
					StringBuffer sb_name = new StringBuffer();
					String[] strFieldData = c.getStringArray( Contact.NAME, 0 );
					for( int j = 0; j < strFieldData.length; j++ ) {
						if( strFieldData[ j ] != null && !"".equals( strFieldData[ j ] ) ) {
							sb_name.append( strFieldData[ j ] );
						}
					}
					strReturn = sb_name.toString();
				}
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		return strReturn;
	}

}
