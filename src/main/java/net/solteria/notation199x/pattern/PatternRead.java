package net.solteria.notation199x.pattern;

/// How far one reading of a pattern may go.
final class PatternRead {

    /// The limits that one reading keeps to.
    enum Limit {
        /// The most states one pattern's machine may hold.
        MACHINE_STATES(1_000_000);

        /**
         * Set once per constant; MACHINE_STATES allows at most 1,000,000 states.
         */
        private final int most;

        Limit(final int most) {
            this.most = most;
        }

        /// {@return the most this limit allows}
        int most() {
            return most;
        }
    }
}
