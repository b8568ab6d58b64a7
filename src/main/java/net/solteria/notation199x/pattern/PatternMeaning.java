package net.solteria.notation199x.pattern;

import java.util.List;

/// What some characters of a pattern mean.
sealed interface PatternMeaning
    permits PatternMeaning.Nothing, PatternMeaning.Never, PatternMeaning.Symbols,
    PatternMeaning.InTurn, PatternMeaning.EitherOf, PatternMeaning.Repeated {

    /// Nothing at all: read off without a character.
    record Nothing() implements PatternMeaning {}

    /// What is never read off.
    record Never() implements PatternMeaning {}

    /// One character out of a set of symbols.
    record Symbols() implements PatternMeaning {}

    /// Each part followed in turn, all of them for the reading to be read off.
    record InTurn(List<PatternMeaning> parts) implements PatternMeaning {
        /**
         * Copied so the parts cannot change after construction; null parts fail here.
         */
        public InTurn {
            // A null list throws as well; an empty list passes and stays empty.
            parts = List.copyOf(parts);
        }
    }

    /// Every arm tried until one reads a whole meaning off.
    record EitherOf(List<PatternMeaning> arms) implements PatternMeaning {
        /**
         * Copied so the arms cannot change after construction; null arms fail here.
         */
        public EitherOf {
            // An empty list of arms passes, since nothing here asks for at least one, and a null
            // list throws.
            arms = List.copyOf(arms);
        }
    }

    /// The meaning within read over again, turn after turn — `most` a number or
    /// `-1` where the source left the end open.
    record Repeated(PatternMeaning what, int least, int most) implements PatternMeaning {}
}
