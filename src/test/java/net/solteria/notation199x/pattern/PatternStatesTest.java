/*
 * Checks the state counts that PatternStates.of gives for written patterns and for meanings: how
 * each kind of node adds to the sum, how repetition bounds set the number of copies, that large
 * counts stop at PatternStates.PAST, and that a null argument is refused.
 */
package net.solteria.notation199x.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class PatternStatesTest {

    private static final PatternMeaning SYMBOLS = new PatternMeaning.Symbols();

    @Test
    void writtenPattern() {
        // 1 + 1 + (1 + 2 + 2) + (3 * 1 + 1), and one more for the whole pattern.
        final var written = new WrittenPattern.InTurn(List.of(
            new WrittenPattern.Anchor(false),
            new WrittenPattern.Meant(SYMBOLS),
            new WrittenPattern.EitherOf(List.of(new WrittenPattern.Meant(SYMBOLS), new WrittenPattern.Anchor(true))),
            new WrittenPattern.Repeated(new WrittenPattern.Anchor(true), 2, 3)));
        assertEquals(12, PatternStates.of(written));
    }

    @Test
    void meaning() {
        // 0 + 1 + 1 + (1 + 2 + 1) + (2 * 1 + 1), and one more for the whole meaning.
        final var meaning = new PatternMeaning.InTurn(List.of(
            new PatternMeaning.Nothing(),
            new PatternMeaning.Never(),
            SYMBOLS,
            new PatternMeaning.EitherOf(List.of(SYMBOLS, new PatternMeaning.Nothing())),
            new PatternMeaning.Repeated(SYMBOLS, 1, 2)));
        assertEquals(10, PatternStates.of(meaning));
    }

    @Test
    void repetitionCounts() {
        final var body = new PatternMeaning.InTurn(List.of(SYMBOLS, SYMBOLS));
        // With most 3, the two-state body is counted three times, plus one for the repetition and
        // one for the whole: 8.
        assertEquals(1 + 3 * 2 + 1, PatternStates.of(new PatternMeaning.Repeated(body, 1, 3)));
        // An open end takes least + 1 copies.
        assertEquals(1 + 3 * 2 + 1, PatternStates.of(new PatternMeaning.Repeated(body, 2, -1)));
        // A most of 0 leaves no copies of the body, so only the repetition's own state and the
        // whole remain: 2.
        assertEquals(1 + 1, PatternStates.of(new PatternMeaning.Repeated(body, 0, 0)));
    }

    @Test
    void clampedAtPast() {
        // Integer.MAX_VALUE copies cannot be counted as they stand, so the result stops at PAST.
        final var tooMany = new WrittenPattern.Repeated(new WrittenPattern.Anchor(false), 0, Integer.MAX_VALUE);
        assertEquals(PatternStates.PAST, PatternStates.of(tooMany));
        // PAST symbols of one state each, plus one for the whole, would come to PAST + 1, yet the
        // count is held at PAST.
        final var longSequence = new PatternMeaning.InTurn(Collections.nCopies((int) PatternStates.PAST, SYMBOLS));
        assertEquals(PatternStates.PAST, PatternStates.of(longSequence));
    }

    @Test
    void nullRefused() {
        // The casts pick which overload of PatternStates.of receives the null.
        assertThrows(NullPointerException.class, () -> PatternStates.of((WrittenPattern) null));
        assertThrows(NullPointerException.class, () -> PatternStates.of((PatternMeaning) null));
    }
}
