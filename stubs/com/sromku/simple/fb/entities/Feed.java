/*
 * Builder setters chain; build copies the fields into an immutable Feed whose toString prints
 * them, unset ones as null.
 */
package com.sromku.simple.fb.entities;

/**
 * Stand-in for the Simple Facebook library's feed post (not served by any registry): the values
 * of a post, put together by its Builder.
 */
public class Feed {
	private final String name, description, picture, link, actionName, actionLink;

	private Feed(Builder builder) {
		name = builder.name;
		description = builder.description;
		picture = builder.picture;
		link = builder.link;
		actionName = builder.actionName;
		actionLink = builder.actionLink;
	}

	@Override
	public String toString() {
		return name + ": " + description + " " + link + " [" + actionName + " " + actionLink + "] " + picture;
	}

	public static class Builder {
		private String name, description, picture, link, actionName, actionLink;

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setPicture(String picture) {
			this.picture = picture;
			return this;
		}

		public Builder setLink(String link) {
			this.link = link;
			return this;
		}

		public Builder addAction(String name, String link) {
			actionName = name;
			actionLink = link;
			return this;
		}

		public Feed build() {
			return new Feed(this);
		}
	}
}
