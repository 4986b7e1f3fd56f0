/*
 * Predicate whose test passes each candidate file to MainActivity$pruneIncomingShares$1.j and
 * unboxes the Boolean it returns.
 */
package com.velmeren.tau_mobile;

import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;

public final class PruneIncomingSharesPredicate implements Predicate {
    @Override
    public final boolean test(Object file) {
        ExecutorService executorService = MainActivity.executor;
        return (Boolean) MainActivity$pruneIncomingShares$1.j.d(file);
    }
}
