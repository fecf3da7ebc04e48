/*
 * Declares the two callbacks fired when an ad load fails or succeeds.
 */
package main;

public interface EvtabexAdListener {
	void onAdLoadFailure();
	void onAdLoadSuccess();
}
