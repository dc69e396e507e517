/*
 * Lets callers read and set whether an actor is disabled.
 */
package com.lanbetor.gdx.extensions;

/**
 * An actor that can be greyed out.
 */
public interface Disableable {
	public boolean isDisabled();
	public void setDisabled(boolean disabled);
}
