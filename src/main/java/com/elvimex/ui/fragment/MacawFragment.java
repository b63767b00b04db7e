/*
 * Empty BasicFragment subclass extended by the help, import, main and license fragments.
 */
package com.elvimex.ui.fragment;

public class MacawFragment extends BasicFragment {

}
