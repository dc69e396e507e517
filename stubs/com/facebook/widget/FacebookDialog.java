/*
 * Only lists two share features.
 */
package com.facebook.widget;

/**
 * Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt): only the dialog
 * features that the game asks about.
 */
public class FacebookDialog {
	public enum ShareDialogFeature {
		SHARE_DIALOG, PHOTOS
	}
}
