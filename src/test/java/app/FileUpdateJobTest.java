package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: after login the file lists are asked (at once on the socket); the image list's dated splash shows on the next start. */
public class FileUpdateJobTest {

    @Test
    public void filesAndTheSplashImageArriveAfterLoginAndTheImageShowsOnTheNextStart() throws Exception {
        // Stored files are wiped so all four must arrive after this login.
        Phone.wipe();
        Phone.startLoggedIn("0");
        Phone.waitFor("the files the stand-in holds newer", () -> stored("filelist") && stored("logoinfo") && stored("imagelist") && stored("splash"));
        // Only the second start shows the splash from the stored image list.
        Phone.start();
        // An array, since the lambda can capture only effectively final locals.
        final Object[] image = new Object[1];
        Phone.waitFor("the splash with the image list's image", () -> Phone.current().getClass().getName().equals("app.SplashCanvas")
                && (image[0] = Phone.field(Phone.current(), "config")) != null);
        assertEquals("splash.png", Phone.field(image[0], "name"));
        Phone.waitFor("the main menu after the splash", () -> Phone.current() == Phone.ui());
    }

    private static boolean stored(String name) throws Exception {
        return (Boolean) Phone.callStatic("app.PacketBuffer", "hasStore", name);
    }
}
