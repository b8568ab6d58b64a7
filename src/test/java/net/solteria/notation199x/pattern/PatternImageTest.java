/*
 * Checks that a written image of two lines reads back as one pattern whose text joins them with a
 * newline.
 */
package net.solteria.notation199x.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class PatternImageTest {

    @Test
    void writtenReadBackAsPattern() {
        final var written = new PatternImage.Written(List.of("^a+", "b|c$"));
        assertEquals(new StringPattern("^a+\nb|c$"), written.pattern());
    }
}
