/*
 * Tutorial kinds; each ordinal selects a row in the BoardScreenResources tutorial tables.
 */
package com.lanbetor.pocketrailroad.popup;

public enum TutorialTypes {
	original,
	bridge,
	branch,
	bend,
	obstacle,
	timeattack,
	hint
}
