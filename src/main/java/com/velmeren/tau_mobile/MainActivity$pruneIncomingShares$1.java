/*
 * The check that pruneIncomingShares runs, through PruneIncomingSharesPredicate, on each entry of
 * the incoming-share folder: it deletes the entry's tree and answers whether all of it went.
 */
package com.velmeren.tau_mobile;

import java.io.File;
import kotlin.io.FilesKt;

final class MainActivity$pruneIncomingShares$1 {
    static final MainActivity$pruneIncomingShares$1 INSTANCE = new MainActivity$pruneIncomingShares$1();

    Object invoke(Object file) {
        return FilesKt.deleteRecursively((File) file);
    }
}
