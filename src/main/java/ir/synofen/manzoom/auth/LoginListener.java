/*
 * Declares one callback that receives a boolean result and its request code.
 */
package ir.synofen.manzoom.auth;

public interface LoginListener {
    void afterResponse(boolean result, int requestCode);
}
