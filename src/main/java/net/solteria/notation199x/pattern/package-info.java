/**
 * Types in this package are non-null unless marked nullable.
 */
@NullMarked
package net.solteria.notation199x.pattern;

import org.jspecify.annotations.NullMarked;
