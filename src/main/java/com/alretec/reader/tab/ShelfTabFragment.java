package com.alretec.reader.tab;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments shown as tabs of the reading-record screen.
 */
public class ShelfTabFragment extends Fragment {
}
