/*
 * Counts the machine states a parsed pattern needs by walking WrittenPattern and PatternMeaning
 * trees recursively. An anchor, never or symbol set adds one, a sequence adds up its parts, an
 * alternation adds one plus one per arm, and a repeat adds copies times its body plus one. Every
 * sum and product is clamped at PAST, so a result of PAST says only that the budget is passed. The
 * node kind is picked by type-switch call sites built lazily from SwitchBootstraps.typeSwitch and
 * cached in Linkage, so each is linked once and then reused, failures included.
 */
package net.solteria.notation199x.pattern;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.runtime.SwitchBootstraps;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

/// How many states one written pattern needs. Every count is clamped at [#PAST].
final class PatternStates {

    /// How far a count is allowed to reach. One past the machine's budget.
    static final long PAST = PatternRead.Limit.MACHINE_STATES.most() + 1L;

    private PatternStates() {}

    /// {@return the states one written pattern needs}
    ///
    /// @param written the pattern, however deeply the source nested it
    static long of(final WrittenPattern written) {
        // The extra 1 is added once, at the top of the tree: a lone anchor counts 1 inside, so it
        // comes to 1 + 1 = 2.
        return plus(1, in(written));
    }

    /// {@return the states one meaning needs}
    ///
    /// @param meaning the meaning, however deeply the source nested it
    static long of(final PatternMeaning meaning) {
        // Nothing counts 0 inside, so an empty meaning comes to 1.
        return plus(1, in(meaning));
    }

    private static long in(final WrittenPattern written) {
        final var pattern = Objects.requireNonNull(written);
        // Starting index 0 makes the switch return the position of the first label class in
        // writtenSwitch that the node is an instance of, and that position is the case number
        // here.
        switch (writtenSwitch(pattern, 0)) {
            case 0 -> {
                final var it = (WrittenPattern.Meant) pattern;
                return in(it.meaning());
            }
            case 1 -> {
                return 1;
            }
            case 2 -> {
                final var it = (WrittenPattern.InTurn) pattern;
                var total = 0L;
                // A sequence needs its parts' states one after another, so the counts add, and an
                // empty part list gives 0.
                for (final var each : it.parts()) {
                    total = plus(total, in(each));
                }
                return total;
            }
            case 3 -> {
                final var it = (WrittenPattern.EitherOf) pattern;
                // One state of its own plus, for each arm, one more and the arm's states: two arms
                // of one state each give 1 + 2 + 2 = 5.
                var total = 1L;
                for (final var each : it.arms()) {
                    total = plus(total, plus(1, in(each)));
                }
                return total;
            }
            case 4 -> {
                final var it = (WrittenPattern.Repeated) pattern;
                return repeated(in(it.what()), it.least(), it.most());
            }
            // Reached for the index typeSwitch returns when no listed label matches the node.
            default -> throw new MatchException(null, null);
        }
    }

    private static long in(final PatternMeaning meaning) {
        final var current = Objects.requireNonNull(meaning);
        var restart = 0;
        while (true) {
            switch (meaningSwitch(current, restart)) {
                case 0 -> {
                    return 0;
                }
                case 1, 2 -> {
                    if (current instanceof PatternMeaning.Never || current instanceof PatternMeaning.Symbols) {
                        return 1;
                    }
                    // Not matched after all: look again from the labels that follow.
                    restart = 3;
                }
                case 3 -> {
                    final var it = (PatternMeaning.InTurn) current;
                    var total = 0L;
                    for (final var each : it.parts()) {
                        total = plus(total, in(each));
                    }
                    return total;
                }
                case 4 -> {
                    final var it = (PatternMeaning.EitherOf) current;
                    var total = 1L;
                    for (final var each : it.arms()) {
                        total = plus(total, plus(1, in(each)));
                    }
                    return total;
                }
                case 5 -> {
                    final var it = (PatternMeaning.Repeated) current;
                    return repeated(in(it.what()), it.least(), it.most());
                }
                default -> throw new MatchException(null, null);
            }
        }
    }

    /**
     * Example: body 3, least 2 and an open end give copies 3, so 3 × 3 + 1 = 10; with most 4 it is
     * 4 × 3 + 1 = 13.
     */
    private static long repeated(long body, int least, int most) {
        // An open end (-1) is counted as one turn more than the least.
        var copies = most == -1 ? (long) least + 1 : most;
        return plus(times(copies, body), 1);
    }

    /**
     * Once a subtree reaches PAST, every total above it stays at PAST.
     */
    private static long plus(final long one, final long other) {
        return Math.min(PAST, one + other);
    }

    // Clamped at PAST; the division check keeps the product from overflowing.
    private static long times(final long copies, final long body) {
        // A zero on either side returns 0 before the division below, which also keeps PAST / body
        // from dividing by zero.
        if (copies == 0 || body == 0) {
            return 0;
        }
        // If copies exceeds PAST / body, the true product is already above PAST. Were PAST 100 and
        // body 7, copies 15 exceeds 14 and gives 100, while copies 14 falls through to 98.
        if (copies > PAST / body) {
            return PAST;
        }
        return Math.min(PAST, copies * body);
    }

    private static int writtenSwitch(WrittenPattern pattern, int index) {
        // A null cell means not linked yet. Two threads may both link here, and keep hands each of
        // them whichever result was stored first.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(switchBootstrap(), MethodHandles.lookup(), "typeSwitch", writtenSwitchType(),
                    WrittenPattern.Meant.class,
                    WrittenPattern.Anchor.class,
                    WrittenPattern.InTurn.class,
                    WrittenPattern.EitherOf.class,
                    WrittenPattern.Repeated.class), null);
            } catch (LinkageError linkageError) {
                // A linkage failure is stored too, so later calls rethrow the same error instead
                // of linking again.
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs exactly the (WrittenPattern, int) to int shape, which site has
            // already checked against writtenSwitchType.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(pattern, index);
        } catch (Throwable cause) {
            // Any throwable from the call, checked or not, leaves unwrapped.
            throw Linkage.<RuntimeException>pass(cause);
        }
    }

    private static MethodHandle switchBootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SwitchBootstraps.class, "typeSwitch", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // A reflective failure becomes the matching LinkageError, so it is cached and
                // rethrown like the others.
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, Object[].class);
    }

    private static MethodType writtenSwitchType() {
        return MethodType.methodType(int.class, WrittenPattern.class, int.class);
    }

    private static int meaningSwitch(PatternMeaning meaning, int index) {
        // Linked the same way as the written switch, and its label order gives cases 0 to 5 in
        // in(PatternMeaning).
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(switchBootstrap(), MethodHandles.lookup(), "typeSwitch", meaningSwitchType(),
                    PatternMeaning.Nothing.class,
                    PatternMeaning.Never.class,
                    PatternMeaning.Symbols.class,
                    PatternMeaning.InTurn.class,
                    PatternMeaning.EitherOf.class,
                    PatternMeaning.Repeated.class), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(meaning, index);
        } catch (Throwable cause) {
            throw Linkage.<RuntimeException>pass(cause);
        }
    }

    private static MethodType meaningSwitchType() {
        return MethodType.methodType(int.class, PatternMeaning.class, int.class);
    }

    private static final class Linkage {
        /**
         * Slot 0 holds the written switch, 1 the typeSwitch handle, and 2 the meaning switch. Each
         * slot is set once, from null, and never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first stored result win, and the get after it
            // returns that winner, not necessarily the one passed in.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the bootstrap's lookup, name, type and labels, so arguments[2] is the
         * requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The result must be a CallSite whose target type equals the requested type, or
                // the later invokeExact would fail.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError already carried as the cause is used as it is.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // IncompatibleClassChangeError is the default, and the checks below swap in the error
            // matching the exception type. The exception's cause, or the exception itself, becomes
            // the cause.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Throws cause as the unchecked type T, so checked throwables pass without being declared.
         * It never returns, and callers write throw pass(...) so nothing has to follow the call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
