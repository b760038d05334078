/*
 * Loads one work spec by id and, if it exists and its b() check passes, records it in the
 * tracker's t and u and passes u to v.b, all under the tracker's q lock.
 */
package app.foreground;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.a_2;

import f2.p_2;
import f2.q_2;
import f2.s_2;

/**
 * 条件を満たす作業エントリをトラッカーに登録し、トラッカーを更新するタスク
 */
public class ForegroundTrackTask implements Runnable {
    public final a_2 foregroundTracker;
    public final WorkDatabase workDatabase;
    public final String workSpecId;

    public ForegroundTrackTask(a_2 foregroundTracker, WorkDatabase workDatabase, String workSpecId) {
        this.foregroundTracker = foregroundTracker;
        this.workDatabase = workDatabase;
        this.workSpecId = workSpecId;
    }

    @Override
    public void run() {
        q_2 workSpecDao = workDatabase.q();
        p_2 workSpec = ((s_2) workSpecDao).k(workSpecId);
        // A missing spec or a false b() ends the task without touching the tracker.
        if (workSpec == null || !workSpec.b()) {
            return;
        }

        // The lock makes the three updates one step for other code synchronized on q.
        synchronized (foregroundTracker.q) {
            foregroundTracker.t.put(workSpecId, workSpec);
            foregroundTracker.u.add(workSpec);
            foregroundTracker.v.b(foregroundTracker.u);
        }
    }
}
