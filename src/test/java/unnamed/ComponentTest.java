package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppConfig;

public class ComponentTest {

    @BeforeClass
    public static void init() throws Exception {
        NetTestSupport.initEmulator();
    }

    private static class Recorder implements ActionHandler {
        Component source;
        int actionId = -1;

        public boolean onCommand(Component source, int actionId) {
            this.source = source;
            this.actionId = actionId;
            return true;
        }
    }

    @Test
    public void releasingAPressedButtonSendsItsActionIdToTheHandler() {
        Button ok = new Button("OK", 5);
        Recorder handler = new Recorder();
        ok.setActionHandler(handler);
        assertTrue(ok.onKeyPressed(AppConfig.keyOk));
        assertTrue(ok.onKeyReleased(AppConfig.keyOk));
        assertSame(ok, handler.source);
        assertEquals(5, handler.actionId);
    }

    @Test
    public void gridModelKeepsTheLabelsItIsMadeWith() {
        DataModel model = new DataModel(new String[][] {{"7.70"}}, new int[][] {{0}}, new String[] {"\u4E701"});
        assertTrue(model.hasLabels());
        assertEquals("\u4E701", model.getLabel(0));
    }

    @Test
    public void buttonWithoutActionIdSendsTheDefaultAction14AndUnhandledDispatchIsFalse() {
        Button plain = new Button("+", 0);
        assertFalse(plain.dispatchAction(3));           // no handler yet
        Recorder handler = new Recorder();
        plain.setActionHandler(handler);
        plain.onPointerPressed(0, 0);
        plain.onPointerReleased(0, 0);
        assertEquals(14, handler.actionId);
    }
}
