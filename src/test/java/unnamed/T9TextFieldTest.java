package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class T9TextFieldTest {

    @BeforeClass
    public static void init() throws Exception {
        NetTestSupport.initEmulator();
    }

    /**
     * Each release is a separate tap of the key.
     */
    private static void tap(T9TextField field, char key, int times) {
        for (int i = 0; i < times; i++) {
            field.onKeyReleased(key);
        }
    }

    @Test
    public void sameKeyCyclesItsLettersUntilCommitTaskCommitsTheCharacter() {
        T9TextField field = new T9TextField();          // lower-case key map, max length 6
        tap(field, '2', 4);                             // a, b, c, then wraps to a
        assertEquals("a", field.getLabel());
        tap(field, '2', 1);
        assertEquals("b", field.getLabel());
        new CommitTask(field).run();                    // what the timer runs 1 s after the last tap
        tap(field, '2', 1);                             // a new character, not the next letter of "b"
        assertEquals("ba", field.getLabel());
        tap(field, '3', 1);                             // another key starts a new character at once
        assertEquals("bad", field.getLabel());
        tap(field, '1', 1);                             // a one-letter key, committed: the next key taps cycle
        new CommitTask(field).run();
        tap(field, '2', 2);
        // The committed 1 stays, and two taps of 2 give b, so the label reads bad, 1, b.
        assertEquals("bad1b", field.getLabel());
    }

    @Test
    public void starTypesADecimalPointOnlyWhereTheFieldAllowsIt() {
        T9TextField price = new T9TextField();
        price.setInputMode(1);                          // digits, as OrderPanel's number fields
        // With decimals off, the star must add nothing to the label.
        price.allowDecimal(false);
        tap(price, '1', 1);
        tap(price, '*', 1);
        assertEquals("1", price.getLabel());
        price.allowDecimal(true);
        tap(price, '*', 1);
        assertEquals("1.", price.getLabel());
    }
}
