package com.galrodex.privacy;

/** The outcome of the privacy dialog, reported to the game. */
public interface DodPrivacyCallback {
    /** The player agreed (or had agreed before). */
    void agree();

    /** The player declined; the game is about to close. */
    void cancel();
}
