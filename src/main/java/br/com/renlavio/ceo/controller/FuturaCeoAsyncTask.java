/*
 * Runs a listener's doInBackground on a new thread. It then posts either the result to
 * onPostExecute or a thrown Exception to onError, through a Handler on the main looper, so either
 * callback runs on the main thread.
 */
package br.com.renlavio.ceo.controller;

import android.os.Handler;
import android.os.Looper;

/** Executa uma tarefa em segundo plano e entrega o resultado na thread principal. */
public class FuturaCeoAsyncTask {

    public interface Listener<T> {
        T doInBackground() throws Exception;

        void onPostExecute(T result);

        void onError(Exception error);
    }

    public static <T> void execute(final Listener<T> listener) {
        // The Handler is bound to the main looper, not to the caller's thread, so execute can be
        // called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = listener.doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPostExecute(result);
                        }
                    });
                } catch (final Exception e) {
                    // The exception is handed to onError on the main thread instead of ending the
                    // worker thread's run with it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
