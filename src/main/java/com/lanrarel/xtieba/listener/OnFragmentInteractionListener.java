/*
 * Callback interface that hands a Uri from a fragment to its host.
 */
package com.lanrarel.xtieba.listener;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
