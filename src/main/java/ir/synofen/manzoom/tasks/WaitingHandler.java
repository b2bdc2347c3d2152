/*
 * Drives a loading UI inside a View or a Dialog through four children: wait, loader, messageBox
 * and restart. Callers show wait before a request, hide wait and loader on success, and on failure
 * show messageBox, whose restart button reissues the same request. Every method comes in a View
 * form and a Dialog form that follow the same steps.
 */
package ir.synofen.manzoom.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import ir.synofen.manzoom.R;

public class WaitingHandler {
    /**
     * Returns at once if any argument is null. The toast is shown even when the layout has no
     * loader, but the retry UI is wired only when it does.
     */
    public static void handleFailRequest(final Context context, final View rootView, final GetJsonTask task) {
        if (context == null || rootView == null || task == null) return;
        Toast.makeText(context, "از اتصال اینترنت خود اطمینان یابید.", Toast.LENGTH_SHORT).show();
        View loader = rootView.findViewById(R.id.loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
            rootView.findViewById(R.id.messageBox).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.findViewById(R.id.wait).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.messageBox).setVisibility(View.GONE);
                    rootView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                    // Builds a new task from the failed task's callback, prefName, requestCode,
                    // method and params, because an AsyncTask instance can run only once. The
                    // params list is shared with the failed task.
                    new GetJsonTask(task.callback, task.prefName, context, task.requestCode, task.getMethod(), task.params).execute();
                }
            });
        }
    }

    public static void handleSuccessRequest(View rootView) {
        if (rootView == null || rootView.findViewById(R.id.wait) == null)
            return;
        // Exceptions such as a missing loader view are swallowed, and by then wait has already
        // been hidden.
        try {
            rootView.findViewById(R.id.wait).setVisibility(View.GONE);
            rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Shows only wait and leaves loader and messageBox as they are.
     */
    public static void handleStartWaiting(View rootView) {
        if (rootView == null || rootView.findViewById(R.id.wait) == null)
            return;
        rootView.findViewById(R.id.wait).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the View form, this does not check for a loader first, so the dialog must contain
     * loader, messageBox and restart.
     */
    public static void handleFailRequest(final Context context, final Dialog rootView, final GetJsonTask task) {
        if (context == null || rootView == null || task == null) return;
        Toast.makeText(context, "از اتصال اینترنت خود اطمینان یابید.", Toast.LENGTH_SHORT).show();
        rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        rootView.findViewById(R.id.messageBox).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.wait).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.messageBox).setVisibility(View.GONE);
                rootView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                new GetJsonTask(task.callback, task.prefName, context, task.requestCode, task.getMethod(), task.params).execute();
            }
        });
    }

    public static void handleSuccessRequest(Dialog rootView) {
        if (rootView == null || rootView.findViewById(R.id.wait) == null)
            return;
        try {
            rootView.findViewById(R.id.wait).setVisibility(View.GONE);
            rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public static void handleStartWaiting(Dialog rootView) {
        if (rootView == null || rootView.findViewById(R.id.wait) == null)
            return;
        rootView.findViewById(R.id.wait).setVisibility(View.VISIBLE);
    }

}
