/*
 * Immutable id and name, returned unchanged.
 */
package com.sromku.simple.fb.entities;

/**
 * Stand-in for the Simple Facebook library's user profile (not served by any registry): a user's
 * id and name.
 */
public class Profile {
	private final String id, name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
