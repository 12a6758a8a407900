/*
 * Result of the templates dialog builder: the dialog and its featured-badge layouts.
 */
package vsin.utils;

import android.app.AlertDialog;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public final class DialogState {
	public AlertDialog dialog = null;
	
	public ArrayList<RelativeLayout> layouts = null;
	
}
