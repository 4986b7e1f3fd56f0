/*
 * Predicate whose test passes each candidate file to MainActivity$pruneIncomingShares$1.INSTANCE
 * and unboxes the Boolean it returns.
 */
package com.velmeren.tau_mobile;

import java.util.function.Predicate;

public final class PruneIncomingSharesPredicate implements Predicate {
    @Override
    public final boolean test(Object file) {
        return (Boolean) MainActivity$pruneIncomingShares$1.INSTANCE.invoke(file);
    }
}
