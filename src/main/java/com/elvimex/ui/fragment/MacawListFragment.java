/*
 * Empty BasicListFragment subclass that ColorSchemesFragment extends.
 */
package com.elvimex.ui.fragment;

public class MacawListFragment extends BasicListFragment {

}
