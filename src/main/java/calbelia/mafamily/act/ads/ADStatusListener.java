/*
 * Callbacks through which a splash ad reports dismissal or no ad.
 */
package calbelia.mafamily.act.ads;

public interface ADStatusListener {

	void onADDismissed();

	void onNoAD(int code);
}
