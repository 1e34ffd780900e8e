/*
 * Empty abstract base class extending the support-library Fragment.
 */
package com.obsavel.videoeditor.activity;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
