/*
 * Receives Facebook results from a ConnectWithFacebook implementation: invites, login state,
 * published posts, and user, friend and score data.
 */
package com.lanbetor.libfacebook;

public interface ConnectCallback {

	public void invitedSuccess(String source, int friendNumber);
	public void setFriendsInformation();
	public void setMeInformation(FacebookUser meUser);
	public void setUserInformation(FacebookUser user);
	public void loggedIn(String source);
	public void loggedOut(String source);
	public void publishedSuccess(String source);
	public void setScores();
	
}
