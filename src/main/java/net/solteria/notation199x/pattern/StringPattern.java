package net.solteria.notation199x.pattern;

import java.util.List;

/// The text of one kept pattern, its lines joined by `"\n"`.
///
/// @param text the whole pattern
public record StringPattern(String text) {

    /// {@return the pattern of these lines, joined in order}
    ///
    /// @param strings one `String` per line
    static StringPattern of(final List<String> strings) {
        // Lines "a" and "b" give "a\nb", with no newline after the last line.
        return new StringPattern(String.join("\n", strings));
    }
}
