/*
 * Runs a computation on a plain new thread and returns its T1 result, along with any T2 progress
 * lists, to the activity's UI thread.
 */
package no.qualaza.android.vegviseren.util.tasks;

import android.app.Activity;

import java.util.List;

public abstract class BackgroundTask<T1, T2> {
        private final Activity activity;

        public BackgroundTask(Activity activity) {
            this.activity = activity;
        }

        public abstract T1 doInBackground();

        public abstract void onPostExecute(T1 result);

        public abstract void onProgressUpdate(List<T2> progress);

        /**
         * Runs doInBackground on a new thread and delivers the result on the UI thread
         */
        private void startBackground() {
                // Each call to execute starts its own thread, and onPostExecute then runs once for
                // that call through runOnUiThread.
                new Thread(() -> {
                        T1 result = doInBackground();
                        activity.runOnUiThread(() -> onPostExecute(result));
                }).start();
        }

        public void execute() {
                startBackground();
        }

        public void updateProgress(List<T2> progress) {
                activity.runOnUiThread(() -> onProgressUpdate(progress));
        }
}
