/*
 * A single callback for when the copy-text dialog is dismissed.
 */
package com.lanrarel.xtieba.inter;

public interface OnCopyTextDialogDismiss {
    void onDismiss();
}
