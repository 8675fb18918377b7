/*
 * Contract for moving the work with workId to the foreground with foregroundInfo, returning a
 * value-less future.
 */
package work.foreground;

import android.content.Context;

import java.util.UUID;

import concurrent.ListenableFuture;

public interface ForegroundUpdater
{
    ListenableFuture<Void>  updateForeground
            (
                    Context context,
                    UUID workId,
                    ForegroundInfo foregroundInfo
            );
}
