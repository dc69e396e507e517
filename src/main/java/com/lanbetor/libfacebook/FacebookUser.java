/*
 * Holds one Facebook profile with its score and a picture file path. A saved flag is cleared by
 * each setter, so callers can tell when the data changed after it was last marked saved.
 */
package com.lanbetor.libfacebook;

import com.sromku.simple.fb.entities.Profile;

public class FacebookUser {

	

	private Profile profile;
	private boolean saved;
	private int score;
	private String pictureFile;
	
	public FacebookUser(Profile profile) {
		score = 0;
		this.profile = profile;
		saved = false;
	}

	@Override
	public boolean equals(Object another) {
		// Two users are equal when their profile ids match. The argument must be a FacebookUser
		// with a profile, or the cast or id lookup fails.
		return this.profile.getId().equals(((FacebookUser)another).getProfile().getId());
	}
	
	public boolean isSaved() {
		return saved;
	}
	/**
	 * The only way to set the flag back to true; every other setter clears it.
	 */
	public void setSaved(boolean saved) {
		this.saved = saved;
	}
	public Profile getProfile() {
		return profile;
	}
	public void setProfile(Profile profile) {
		this.profile = profile;
		saved = false;
	}
	
	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
		saved = false;
	}
	
	public void resetScore(){
	    score = 0;
	    saved = false;
	}
	
	public String getPictureFile() {
		return pictureFile;
	}
	public void setPictureFile(String pictureFile) {
		this.pictureFile = pictureFile;
		saved = false;
	}
}
