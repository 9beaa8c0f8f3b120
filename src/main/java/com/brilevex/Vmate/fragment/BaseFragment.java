/*
 * Empty base class over the platform Fragment that both fragments below extend.
 */
package com.brilevex.Vmate.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
