/*
 * Declares an empty subclass of the support library Fragment that adds no fields or behavior.
 */
package com.calrolin.omnimoto.fragments.parent;

import android.support.v4.app.Fragment;

public class CommonFragment extends Fragment {

}
