package com.lanbetor.libfacebook;

/**
 * Events reported back to the game by a ConnectWithFacebook implementation.
 */
public interface ConnectCallback {

	public void invitedSuccess(String request, int times);
	public void setFriendsInformation();
	public void setMeInformation(FacebookUser meUser);
	public void setUserInformation(FacebookUser user);
	public void loggedIn(String user);
	public void loggedOut(String user);
	public void publishedSuccess(String openId);
	public void setScores();
	
}
