package com.lanrarel.xtieba.inter;

/**
 * Interface to listen for Dialog Dismiss event
 */

public interface OnDialogDismissInter {
    /**
     * Notifies the listener when a dialog is dismissed, with no result passed.
     */
    void onDismiss();
}
