package com.quatelin.taipeifoodblogs;

import androidx.fragment.app.Fragment;

/**
 * The base of the older version's fragments.
 */
public class BaseFragment extends Fragment {
}
