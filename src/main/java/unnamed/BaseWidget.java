/*
 * Base widget state: a highlight flag and a white default colour; paint and setLabel do nothing
 * here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseWidget {
	boolean highlighted = false;
	int color = 0xffffff;

	void paint(Graphics g,int x,int y,int w){
	}
	void setLabel(String s){
	}

}
