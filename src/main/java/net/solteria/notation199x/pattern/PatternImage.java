package net.solteria.notation199x.pattern;

import java.util.List;

/// The written form of one pattern, or a mark that the source held more characters than
/// are kept. [#MOST_CHARACTERS] is where that limit sits.
public sealed interface PatternImage {

    /// The most characters of pattern kept in full.
    int MOST_CHARACTERS = 8388608;

    /// A pattern read in full and kept verbatim.
    ///
    /// @param strings one `String` per line
    record Written(List<String> strings) implements PatternImage {
        public Written {
            // The list is copied so that later changes to the caller's list never reach this
            // pattern; a null list or null element fails here.
            strings = List.copyOf(strings);
        }

        /// {@return this pattern as a [StringPattern]}
        public StringPattern pattern() {
            // Built afresh on each call from the kept lines.
            return StringPattern.of(strings);
        }
    }

    /// The mark that stands in for a pattern too long to keep.
    ///
    /// @param most how many characters the source held
    record MoreCharacters(int most) implements PatternImage {}
}
