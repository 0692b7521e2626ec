/*
 * Runnable that performs one of several background jobs for a context, chosen by taskId. Job 0
 * prunes the work-time log to recent segments and rewrites it through a temporary file. Job 1
 * stamps an open shift as last seen and refreshes ShiftMonitor. Job 2 wipes the saved shift
 * preferences and deletes the log. Jobs 3 and 4 hand off to MarketWatch and OfferLedger. Job 7
 * queues job 8 on a new single-thread executor, and every other id, 8 included, writes the app
 * profile.
 */
package shift;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.example.smartdriver.history.MarketWatch;
import com.example.smartdriver.history.OfferLedger;
import app.shift.ShiftMetaUtils;
import monitor.ShiftMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.profileinstaller.ProfileInstaller;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ShiftTask implements Runnable {
    /**
     * Picks the job in run; ids 5, 6 and any unlisted value fall through to the profile write.
     */
    public final int taskId;
    public final Context context;

    public ShiftTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        switch (this.taskId) {
            case 0: {
                // Lê o campo só para garantir que o ShiftTracker está inicializado.
                ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                List<TimeSegment> segments = ShiftTracker.readWorkTimes(context);
                // Cinco anos (5 × 365 dias) para trás.
                long cutoff = System.currentTimeMillis() - 157680000000L;
                ArrayList recent = new ArrayList();
                Iterator<TimeSegment> it = segments.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    // A segment is kept when it ends at or after the cutoff, so one that began
                    // before the window but ended inside it survives.
                    if (((TimeSegment) next).to >= cutoff) {
                        recent.add(next);
                    }
                }
                List kept = recent;
                // When more than 200000 segments remain, only the last 200000 are
                // written back.
                if (recent.size() > 200000) {
                    kept = CollectionsKt.takeLast(recent, 200000);
                }
                // Filtering and trimming only remove entries, so equal sizes mean nothing changed,
                // and the file is then left untouched.
                if (kept.size() != segments.size()) {
                    try {
                        // Writing to a .tmp file first leaves the existing log intact if the write
                        // fails.
                        File file = new File(context.getFilesDir(), "work_time.jsonl.tmp");
                        // The empty separator works because each formatted line already ends with
                        // a newline.
                        ShiftMetaUtils.writeText(file, CollectionsKt.joinToString(kept, "", "", "", -1, "...", LineFormatter.segmentLineFormatter));
                        // If the rename fails, the temporary content is copied over the log file
                        // and the temporary file is deleted; that fallback writes in place.
                        if (!file.renameTo(ShiftTracker.workTimeFile(context))) {
                            ShiftMetaUtils.writeText(ShiftTracker.workTimeFile(context), ShiftMetaUtils.readFileText(file));
                            file.delete();
                        }
                    } catch (Exception ex) {
                        // Any failure is only logged, and the task ends normally.
                        Log.w("ShiftLog", "Não foi possível limpar o registo antigo: " + ex.getMessage());
                    }
                }
                break;
            }
            case 1:
                SharedPreferences prefs = context.getSharedPreferences("smartdriver_shift_prefs", 0);
                // openStart holds a positive start time only while a shift is open; 0 is the
                // default when the key is absent.
                if (prefs.getLong("openStart", 0L) > 0L) {
                    prefs.edit().putLong("openLastSeen", System.currentTimeMillis()).apply();
                    try {
                        ShiftMonitor.refresh(context);
                    } catch (Throwable error) {
                        // A failing refresh is wrapped and discarded, so the last-seen stamp
                        // written above stays in place.
                        ResultKt.createFailure(error);
                    }
                }
                break;
            case 2: {
                Intrinsics.checkNotNull(context);
                // All shift keys are removed in one apply, which updates memory immediately and
                // writes to disk asynchronously.
                context.getSharedPreferences("smartdriver_shift_prefs", 0).edit().remove("openStart")
                        .remove("openLastSeen").remove("lastCloseAt").remove("lastCloseReason").remove("shiftStart")
                        .remove("autoClosedShift").remove("autoClosedAt").remove("autoClosedReason").apply();
                // Lê o campo só para garantir que o ShiftTracker está inicializado.
                ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                try {
                    // The boolean result of delete is ignored, so a missing file passes silently.
                    ShiftTracker.workTimeFile(context).delete();
                } catch (Exception ex) {
                    Log.w("ShiftLog", "Não foi possível apagar o registo de turnos: " + ex.getMessage());
                }
                break;
            }
            case 3:
                MarketWatch.loadBaseline(context);
                break;
            case 4:
                OfferLedger.INSTANCE.clear(context);
                break;
            case 7:
                // With zero core threads and a keep-alive of 0 ms, the single worker exits as soon
                // as job 8 finishes and the queue is empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new ShiftTask(context, 8));
                break;
            default:
                // Reached by taskId 8 and by any id not matched above.
                ProfileInstaller.writeProfile(context);
                break;
        }
    }
}
