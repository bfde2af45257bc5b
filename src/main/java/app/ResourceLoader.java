/*
 * Loads a jar image by path; any failure to create it yields null instead of an exception.
 */
package app;

import javax.microedition.lcdui.Image;

/**
 * jar 资源图片的加载
 */
final class ResourceLoader {
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
