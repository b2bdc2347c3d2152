/*
 * Receives a task's outcome: either the response text with its request code, or a failure notice
 * together with the task.
 */
package ir.synofen.manzoom.tasks;

import org.json.JSONException;

public interface Callback {
    public void handleJSON(String element, int requestCode) throws JSONException, StringIndexOutOfBoundsException;
    public void onFailRequest(int requestCode, GetJsonTask task);
}
