package net.solteria.notation199x.pattern;

import java.util.List;

/// One pattern as the source gave it.
sealed interface WrittenPattern
    permits WrittenPattern.Meant, WrittenPattern.Anchor, WrittenPattern.InTurn,
    WrittenPattern.EitherOf, WrittenPattern.Repeated {

    /// Some characters meaning something.
    record Meant(PatternMeaning meaning) implements WrittenPattern {}

    /// Where the reading is held to the start or to the end.
    ///
    /// @param end whether this anchor is at the end
    record Anchor(boolean end) implements WrittenPattern {}

    /// Each part followed in turn, all of them for the reading to be read off.
    record InTurn(List<WrittenPattern> parts) implements WrittenPattern {
        /**
         * Copied so the parts cannot change after construction; null parts fail here.
         */
        public InTurn {
            parts = List.copyOf(parts);
        }
    }

    /// Every arm tried until one reads a whole pattern off.
    record EitherOf(List<WrittenPattern> arms) implements WrittenPattern {
        /**
         * Copied so the arms cannot change after construction; null arms fail here.
         */
        public EitherOf {
            arms = List.copyOf(arms);
        }
    }

    /// The pattern within read over again, turn after turn — `most` a number or
    /// `-1` where the source left the end open.
    record Repeated(WrittenPattern what, int least, int most) implements WrittenPattern {}
}
