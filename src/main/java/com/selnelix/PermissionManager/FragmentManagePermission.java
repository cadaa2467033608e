package com.selnelix.PermissionManager;

import android.support.v4.app.Fragment;

/**
 * The base of the fragments that work with runtime permissions.
 */
public class FragmentManagePermission extends Fragment {
}
