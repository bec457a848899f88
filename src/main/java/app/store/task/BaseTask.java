/*
 * Runs a job in two steps: start() calls runInBackground on a new thread and, once it returns,
 * posts onComplete to the host activity's main thread. onComplete can therefore read fields set by
 * runInBackground and touch views. An exception thrown out of runInBackground ends the thread
 * before onComplete is posted.
 */
package app.store.task;

import android.app.Activity;

public abstract class BaseTask {
    public final Activity host;

    public BaseTask(Activity host) {
        this.host = host;
    }

    public abstract void runInBackground();

    public abstract void onComplete();

    // executa runInBackground numa thread separada e depois onComplete na thread da interface
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runInBackground();
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onComplete();
                    }
                });
            }
        }).start();
    }
}
