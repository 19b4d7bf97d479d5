/*
 * Converts the first signal-strength callback into a single level and tells the owning
 * SignalAction that it is known. GSM readings are mapped on a log scale. Otherwise, CDMA or EVDO
 * readings are each graded 1-5 on two measures; the weaker grade wins and is scaled by 20. All of
 * this runs while holding the action's lock.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class SignalStrengthListener extends PhoneStateListener {

	final SignalAction action;
	/**
	 * -100 means not yet measured, -1 means no usable reading, and anything else lies from 0 to
	 * 100.
	 */
	public int signalLevel = -100;

    SignalStrengthListener(SignalAction action) {
        this.action = action;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        synchronized (action) {
            // Only the first callback computes a level. Later ones leave it alone unless something
            // sets it back to -100.
            if (signalLevel == -100) {
                TelephonyManager tm = (TelephonyManager) this.action.context.getSystemService(Context.TELEPHONY_SERVICE);

                if (signalStrength.isGsm()) {
                    int asu = signalStrength.getGsmSignalStrength();
                    if (asu >= 0 && asu <= 31) {
                        // The level is log2(asu+1)*20, capped at 100: asu 0 gives 0, asu 15 gives
                        // log2(16)*20 = 80, and asu 31 gives 100. Any value outside 0-31 yields
                        // -1.
                        signalLevel = Math.min((int) Math.round(Math.log(asu + 1) / Math.log(2) * 20), 100);
                    } else {
                        signalLevel = -1;
                    }
                } else {
                    int lteLevel = -1;
                    // getNetworkType decides the branch: NETWORK_TYPE_CDMA uses the CDMA grading,
                    // and every other non-GSM type uses the EVDO thresholds.
                    int phoneType = tm.getNetworkType();
                    if (phoneType == TelephonyManager.NETWORK_TYPE_CDMA) {
                        int cdmaRssi = signalStrength.getCdmaDbm();
                        int cdmaEcio = signalStrength.getCdmaEcio();

                        int levelDbm;
                        int levelEcio;

                        if (cdmaRssi >= -60) {
                            levelDbm = 5;
                        } else if (cdmaRssi >= -75) {
                            levelDbm = 4;
                        } else if (cdmaRssi >= -85) {
                            levelDbm = 3;
                        } else if (cdmaRssi >= -95) {
                            levelDbm = 2;
                        } else if (cdmaRssi >= -100) {
                            levelDbm = 1;
                        } else {
                            levelDbm = -1;
                        }

                        if (cdmaEcio >= -85) {
                            levelEcio = 5;
                        } else if (cdmaEcio >= -90) {
                            levelEcio = 4;
                        } else if (cdmaEcio >= -110) {
                            levelEcio = 3;
                        } else if (cdmaEcio >= -130) {
                            levelEcio = 2;
                        } else if (cdmaEcio >= -150) {
                            levelEcio = 1;
                        } else {
                            levelEcio = -1;
                        }

                        // The lower grade is kept, so a strong dBm cannot hide a poor Ec/Io. For
                        // example, -80 dBm grades 3 and Ec/Io -120 grades 2, so the level is 2 and
                        // then 40.
                        lteLevel = (levelDbm < levelEcio) ? levelDbm : levelEcio;

                        // -1 is left unscaled so it still marks an unusable reading; grades 1-5
                        // become 20-100.
                        if (lteLevel > 0) {
                            lteLevel *= 20;
                        }

                        signalLevel = lteLevel;

                    } else {
                        int evdoDbm = signalStrength.getEvdoDbm();
                        int evdoSnr = signalStrength.getEvdoSnr();

                        int levelEvdoDbm;
                        int levelEvdoSnr;

                        if (evdoDbm >= -60) {
                            levelEvdoDbm = 5;
                        } else if (evdoDbm >= -65) {
                            levelEvdoDbm = 4;
                        } else if (evdoDbm >= -75) {
                            levelEvdoDbm = 3;
                        } else if (evdoDbm >= -90) {
                            levelEvdoDbm = 2;
                        } else if (evdoDbm >= -105) {
                            levelEvdoDbm = 1;
                        } else {
                            levelEvdoDbm = -1;
                        }

                        if (evdoSnr >= 9) {
                            levelEvdoSnr = 5;
                        } else if (evdoSnr >= 7) {
                            levelEvdoSnr = 4;
                        } else if (evdoSnr >= 5) {
                            levelEvdoSnr = 3;
                        } else if (evdoSnr >= 3) {
                            levelEvdoSnr = 2;
                        } else if (evdoSnr > 0) {
                            levelEvdoSnr = 1;
                        } else {
                            // An SNR of 0 or below counts as unusable.
                            levelEvdoSnr = -1;
                        }

                        // Same rule as the CDMA branch: -70 dBm grades 3 and SNR 8 grades 4, so
                        // the level is 3, scaled to 60.
                        lteLevel = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;

                        if (lteLevel > 0) {
                            lteLevel *= 20;
                        }

                        signalLevel = lteLevel;

                    }
                }
                // Called inside the lock and only on the first computation, so the action is
                // notified once, with signalLevel already set.
                action.onSignalLevelKnown();
            }
        }
    }
}
