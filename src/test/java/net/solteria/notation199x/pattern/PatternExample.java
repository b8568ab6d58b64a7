package net.solteria.notation199x.pattern;

import java.util.List;

/// The library's example: the states of a written pattern and of a meaning, then the
/// arguments, one line each, kept as a [PatternImage.Written] and read back as a [StringPattern].
public final class PatternExample {

    /**
     * Private, so the class is only run through main and never made.
     */
    private PatternExample() {}

    public static void main(final String[] args) {
        final var symbols = new PatternMeaning.Symbols();
        // A most of -1 leaves the end open, so this is one or more symbols.
        final var meaning = new PatternMeaning.Repeated(symbols, 1, -1);
        final var written = new WrittenPattern.InTurn(List.of(
            new WrittenPattern.Anchor(false),
            new WrittenPattern.Meant(meaning),
            new WrittenPattern.EitherOf(List.of(
                new WrittenPattern.Meant(symbols), new WrittenPattern.Anchor(true))),
            new WrittenPattern.Repeated(new WrittenPattern.Meant(symbols), 0, -1)));
        System.out.println("states of the written pattern: " + PatternStates.of(written));
        System.out.println("states of the meaning: " + PatternStates.of(meaning));
        // Each argument becomes one line of the printed pattern, in the order given.
        System.out.println(new PatternImage.Written(List.of(args)).pattern().text());
    }
}
