/*
 * Callbacks for premium activation success and for toggling a waiting indicator.
 */
package ir.synofen.manzoom.premium;

public interface OnSuccessListener {

	void onSuccess();

	void setWait(boolean isWaiting);

}
