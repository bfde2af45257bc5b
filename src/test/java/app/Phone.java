package app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.MIDletThread;

/**
 * Job-test support: the stand-in server from stubs/ on a free port and MicroEmulator (headless) starting
 * app.HexinMidlet the way the program is started, with its own class loader, so that every start is a new
 * start. The test drives it through the emulator (keys, pointer, commands) and reads what is on the screen
 * through reflection on that class loader's objects. Record stores live in target/mehome (see the pom).
 */
public final class Phone {

    /**
     * MIDP key codes: negative for the soft and navigation keys, while digits and '#' are sent as
     * their own character codes, for example '4' as 52.
     */
    public static final int OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static int port;

    /** The stand-in server, once per test run. */
    static synchronized void server() throws Exception {
        // A port other than 0 means the server was already started by an earlier test.
        if (port != 0) {
            return;
        }
        // Port 0 makes the system pick a free port; it is released again for the server to bind.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        System.setProperty("standin.port", String.valueOf(port));
        System.setProperty("standin.data", "stubs/server-data");
        // the emulator ends an old MIDlet's leftover threads within stop()'s pause, not 5 s later in the next test
        MIDletThread.graceTerminationPeriod = 200;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    standin.StandInServer.main(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.setDaemon(true);
        t.start();
        // Gives the server time to bind before the first start connects to it.
        Thread.sleep(300);
    }

    /** Forgets every record store: the next start is a first run. */
    static void wipe() {
        // The emulator's file record stores sit under user.home, in .microemulator.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    /**
     * Starts the MIDlet with the settings {@code key=value} (config1..n of the descriptor) on top of the
     * server list that points at the stand-in.
     */
    static void start(String... settings) throws Exception {
        server();
        // a unit test's new HexinMidlet() on this thread would hide the phone's MIDlet from MIDletBridge here
        MIDletBridge.setThreadMIDletContext(null);
        stop();
        File jad = new File("target/phone.jad");
        Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        // configCount counts config1, the server list, plus the settings: two settings give 3,
        // written as config2 and config3.
        w.write("MIDlet-1: HexinMidlet, , app.HexinMidlet\nMIDlet-Name: HexinMidlet\nMIDlet-Version: 3.0.1\n"
                + "MIDlet-Vendor: Hexin\nhexin_id: 800\nconfigCount: " + (settings.length + 1) + "\n"
                + "config1: server_info=localhost,127.0.0.1," + port + ",127.0.0.1," + port + "\n");
        for (int i = 0; i < settings.length; i++) {
            w.write("config" + (i + 2) + ": " + settings[i] + "\n");
        }
        w.close();
        // JSR-75 support, as bin/start gives it with -D: MicroEmulator hands JVM properties on to the MIDlet
        System.setProperty("microedition.pim.version", "1.0");
        // Record stores go to files, so they survive from one start to the next until wipe; the
        // device screen is 240x320.
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), "app.HexinMidlet"});
        waitFor("the MIDlet", new Check() {
            // The static instance has to be set too, because every helper reaches the UI through
            // it.
            public boolean ok() { return running() && stat("app.HexinMidlet", "instance") != null; }
        });
    }

    /** Starts with the network and server forms answered by the settings, as after a first run. */
    static void startLoggedIn(String link) throws Exception {
        start("netmode=4", "servermode=4", "blocksocket=" + link, "firstload=false");
        waitFor("the main menu", new Check() {
            public boolean ok() { return menuRows() != null && menuRows().length > 0 && Boolean.TRUE.equals(stat("app.HexinMidlet", "isLogIn")); }
        });
    }

    /** A first start on link 0 (socket) or 2 (HTTP), logged in, the login's tip closed with a tap. */
    static void loggedIn(String link) throws Exception {
        wipe();
        startLoggedIn(link);
        waitFor("the login tip", new Check() {
            public boolean ok() { return Boolean.TRUE.equals(field(ui(), "popupShown")); }
        });
        tap(10, 10);
    }

    /** Ends the MIDlet running now, through its own exit. */
    static void stop() throws Exception {
        if (!running()) {
            return;
        }
        call(stat("app.HexinMidlet", "instance"), "exit");
        waitFor("the exit", new Check() {
            public boolean ok() { return !running(); }
        });
        Thread.sleep(1500);                              // the emulator tears the old MIDlet's threads down
    }

    /**
     * HexinMidlet is the MIDlet on the phone (after notifyDestroyed the emulator's launcher is); one that a unit
     * test made with new HexinMidlet() (in the test's own class loader) was never started.
     */
    static boolean running() {
        // A HexinMidlet made by a unit test shares Phone's class loader; only one started by the
        // emulator has a loader of its own.
        return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("app.HexinMidlet")
                && MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() != Phone.class.getClassLoader();
    }

    static Object ui() {
        return call(stat("app.HexinMidlet", "instance"), "GetUI");
    }

    /** The rows of the list on the screen (menu or table). */
    static String[][] menuRows() {
        Object ui = ui();
        Object list = ui == null ? null : field(ui, "listCtrl");
        return list == null ? null : (String[][]) call(list, "getValues");
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Paints the screen into an image as the phone's repaint would (nothing paints by itself when headless). */
    static Image paint() {
        Displayable ui = (Displayable) ui();
        Image image = Image.createImage(ui.getWidth(), ui.getHeight());
        // Painting under the screen's monitor keeps out any code that also synchronizes on it.
        synchronized (ui) {
            call(ui, "paint", image.getGraphics());
        }
        return image;
    }

    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        // Each key waits 150 ms so that the MIDlet can handle it before the next step.
        Thread.sleep(150);
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** A stroke of the pointer from (x, y1) to (x, y2), as a finger drags over the screen. */
    static void drag(int x, int y1, int y2) throws Exception {
        display().pointerPressed(x, y1);
        for (int i = 1; i <= 8; i++) {
            // Eight even steps: from 100 to 20 the pointer passes 90, 80 … 20, and the last step
            // lands on y2.
            display().pointerDragged(x, y1 + (y2 - y1) * i / 8);
            Thread.sleep(30); // the emulator merges drags that queue up
        }
        display().pointerReleased(x, y2);
        Thread.sleep(150);
    }

    private static final Vector<String> requests = new Vector<String>();

    /** The URLs the MIDlet handed to platformRequest (MicroEmulator reports each as an info message). */
    static synchronized Vector<String> platformRequests() {
        if (!listening) {
            listening = true;
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    if (text != null && text.indexOf("following URL: ") >= 0) {
                        // 15 is the length of "following URL: ", so only the URL is kept.
                        requests.add(text.substring(text.indexOf("following URL: ") + 15));
                    }
                }
            });
        }
        return requests;
    }

    private static boolean listening;

    /** Runs the command labelled {@code label} of the form or dialog on the screen. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                // Runs the command as if it had been picked, then waits for the MIDlet to act on
                // it.
                display().commandAction(c, d);
                Thread.sleep(300);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        // Checks that throw a RuntimeException, as the reflection helpers do while an object is
        // not there yet, count as not ready until the 15 s run out.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what + ", on screen: " + current() + " " + (current() == null ? "" : current().getTitle()));
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A static field of a class of the running MIDlet. */
    static Object stat(String className, String name) {
        try {
            Class<?> c = Class.forName(className, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A static method of a class of the running MIDlet. */
    static Object callStatic(String className, String name, Object... args) throws Exception {
        Class<?> c = Class.forName(className, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        for (Method m : c.getDeclaredMethods()) {
            // Only the name and the parameter count are matched; among overloads with the same
            // count, getDeclaredMethods decides which one runs.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new RuntimeException("no method " + name);
    }

    static Object field(Object target, String name) {
        // Walks up the superclasses, so fields declared in a parent class are found as well.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Arguments arrive boxed and invoke unboxes them, so a char parameter needs a
                // Character; this is why callers cast to char.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    private static void delete(File f) {
        // listFiles gives null for a file or a missing directory. Children go first because a
        // directory is deleted only when it is empty.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
