/*
 * Contract for reporting progress data for the work with workId, returning a value-less future.
 */
package work.foreground;

import android.content.Context;

import java.util.UUID;

import concurrent.ListenableFuture;

public interface ProgressUpdater
{
    ListenableFuture<Void>  updateProgress(
            Context context,
            UUID workId,
            androidx.work.b_2 data
    );
}
