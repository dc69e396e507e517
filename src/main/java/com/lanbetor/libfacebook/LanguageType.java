/*
 * Lists the languages; toString turns the underscore into a hyphen, so zh_tw prints as zh-tw.
 */
package com.lanbetor.libfacebook;

/**
 * Languages with a detection profile. toString() gives the profile name (zh-tw, zh-cn).
 */
public enum LanguageType {
	en, ko, ja, zh_tw, zh_cn;

	@Override
	public String toString() {
		return name().replace('_', '-');
	}
}
