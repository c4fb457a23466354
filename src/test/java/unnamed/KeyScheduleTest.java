/*
 * Tests for key validation and the key schedule. A valid key is 64 hex digits, and surrounding
 * whitespace is accepted. The ring lists current, next and retired keys in that order. A key can
 * be adopted only if it is well formed and not already in the ring. The phase moves from CURRENT
 * to PROPOSE to DUE over time, and rotation promotes the successor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class KeyScheduleTest {
    /**
     * Each test key repeats one character 64 times, so 'a' to 'f' give well-formed hex keys and
     * 'g' does not.
     */
    static String key(char c) {
        return String.valueOf(c).repeat(64);
    }

    @Test
    public void keyFormat() {
        // Leading and trailing whitespace is tolerated, and upper-case digits count as hex.
        assertNull(KeyFormat.problem(" " + key('A') + "\n"));
        assertEquals("required", KeyFormat.problem(""));
        assertEquals("must be 64 hex digits", KeyFormat.problem(key('g')));
        // Dropping one character leaves 63 digits, which fails the same check as the non-hex key.
        assertEquals("must be 64 hex digits", KeyFormat.problem(key('a').substring(1)));
    }

    @Test
    public void ringAndAdoption() {
        KeySchedule schedule = new KeySchedule(key('a'), key('b'), Arrays.asList(key('c')), 0, 0, 0);
        assertEquals(Arrays.asList(key('a'), key('b'), key('c')), schedule.ring());
        // An empty current or next key contributes nothing to the ring.
        assertEquals(Collections.emptyList(), new KeySchedule("", "", Collections.emptyList(), 0, 0, 0).ring());
        assertTrue(schedule.canAdopt(key('d')));
        // Key c is already retired, so it cannot be adopted again.
        assertFalse(schedule.canAdopt(key('c')));
        assertFalse(schedule.canAdopt("zz"));
    }

    @Test
    public void phases() {
        long day = 24 * 3600000L;
        KeySchedule fresh = new KeySchedule(key('a'), "", Collections.emptyList(), 0, 0, 0);
        // With the first timestamp at 0, proposing starts at exactly 30 days: 29 days is still
        // CURRENT.
        assertEquals(KeyPhase.CURRENT, fresh.phase(29 * day));
        assertEquals(KeyPhase.PROPOSE, fresh.phase(30 * day));
        KeySchedule proposed = fresh.withNext(key('b'));
        assertEquals(key('b'), proposed.next);
        assertEquals(0L, proposed.nextConfirmedAt);
        // A successor that has only been proposed, with 0 confirmation time, stays in PROPOSE
        // rather than becoming DUE.
        assertEquals(KeyPhase.PROPOSE, proposed.phase(31 * day));
        KeySchedule agreed = new KeySchedule(key('a'), key('b'), Collections.emptyList(), 0, 1, day);
        assertEquals(KeyPhase.PROPOSE, agreed.phase(day + 1000));
        // DUE begins SWITCH_DELAY after the last constructor time (one day here); one second after
        // it is still PROPOSE.
        assertEquals(KeyPhase.DUE, agreed.phase(day + KeySchedule.SWITCH_DELAY));
    }

    @Test
    public void rotationRetiresNewestFirstAndKeepsThree() {
        KeySchedule schedule = new KeySchedule(key('a'), key('b'),
                Arrays.asList(key('c'), key('b'), key('d'), key('e')), 1, 2, 3);
        KeySchedule rotated = schedule.rotate(50);
        // Successor b becomes current and old current a heads the retired list. The duplicate b is
        // dropped because it is now current, and e falls off because only three are kept. The
        // first time becomes 50 and the other two reset to 0.
        assertEquals(new KeySchedule(key('b'), "", Arrays.asList(key('a'), key('c'), key('d')), 50, 0, 0), rotated);
    }
}
