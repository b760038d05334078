/*
 * Callable that, when enabled, hands a report-sending task for the given controller and settings
 * to the controller's k executor and returns at once without waiting for it.
 */
package app.analytics;

import i5.ReportExecutors;
import i5.ReportSendTask;
import i5.TaskRunnable;
import i5.w;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import q3.i_2;
import settings.SessionSettings;

public class SendReportsCallable implements Callable<Object> {
    public final boolean enabled;
    public final w controller;
    public final SessionSettings report;

    public SendReportsCallable(boolean enabled, w controller, SessionSettings report) {
        this.enabled = enabled;
        this.controller = controller;
        this.report = report;
    }

    @Override
    public Object call() {
        // When disabled nothing is scheduled; both paths return null, so the result carries no
        // outcome.
        if (this.enabled) {
            w crashlyticsController = controller;
            SessionSettings sessionSettings = this.report;
            Executor lowPriorityExecutor = crashlyticsController.k;
            ReportSendTask sendTask = new ReportSendTask(crashlyticsController, sessionSettings);
            ExecutorService executorService = ReportExecutors.executorService;
            i_2 taskSource = new i_2<>();
            // The send task and the new i_2 are paired in a TaskRunnable; the i_2 is not kept, so
            // this callable gives no handle on completion.
            lowPriorityExecutor.execute(new TaskRunnable(sendTask, taskSource));
        }
        return null;
    }

}
