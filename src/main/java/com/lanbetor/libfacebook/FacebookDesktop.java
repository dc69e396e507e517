/*
 * No-op ConnectWithFacebook: it stores the game callback and answers queries with fixed values,
 * while every action, login and publish method does nothing. No method here invokes the stored
 * callback, so callers waiting on ConnectCallback events receive none.
 */
package com.lanbetor.libfacebook;

import com.facebook.widget.FacebookDialog;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Story;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookDesktop implements ConnectWithFacebook {

	/**
	 * The only state kept; it is set and returned but never called here.
	 */
	private ConnectCallback game;
	@Override
	public void setGameCallback(ConnectCallback gameCallback) {
		game = gameCallback;
	}
	
	@Override
	public ConnectCallback getGameCallback() {
		return game;
	}
	@Override
	public void clearActions() {
		
	}

	@Override
	public void addAction(Runnable action) {
		
	}

	@Override
	public void runNextAction() {
		
	}

	@Override
	public boolean isConnected() {
		// Fixed false; the login method here does nothing, so this never changes.
		return false;
	}

	@Override
	public void printKeyHash(String packageName) {
		
	}

	@Override
	public void postScore(int score) {
		
	}

	@Override
	public void getScore() {
		
	}

	@Override
	public void getMeInformation() {
		
	}

	@Override
	public void getFriendsInformation() {
		
	}

	@Override
	public void checkIncomingNotification() {
		
	}

	@Override
	public void getRequestData(String inRequestId) {
		
	}

	@Override
	public void deleteRequest(String inRequestId) {
		
	}

	@Override
	public ArrayList<FacebookUser> getUserList(boolean onlyNewOnes) {
		// Returns null rather than an empty list, so callers must check for null before iterating.
		return null;
	}

	@Override
	public FacebookUser getUser(String id) {
		// No users are known, so the result is null for any id.
		return null;
	}

	@Override
	public void logger(String message, String error) {
		
	}

	@Override
	public LanguageType getLanguage() {
		// Language is fixed to English.
		return LanguageType.en;
	}

	@Override
	public void addActions(List<Runnable> runnables) {
		
	}

	@Override
	public void showToast(final String message) {
		
	}

	@Override
	public void login(final String loggedIn) {
		
	}

	@Override
	public void logout(final String loggedOut) {
	}

	@Override
	public void inviteFriends(String title, String message, final String invited) {
	}

	@Override
	public void publishFeed(final Feed feed, boolean runNext,
			final String posted) {
	}

	@Override
	public boolean hasFacebookFeatures(FacebookDialog.ShareDialogFeature... features) {
		// Reports every requested share-dialog feature as available, though the publish methods
		// here do nothing.
		return true;
	}

	@Override
	public void publishStory(final Story story, final String posted) {
	}

	@Override
	public String getAccessToken() {
		// No session exists, so there is no token to return.
		return null;
	}

	@Override
	public void publishPhoto(String message, final byte[] photo,
			boolean runNext, final String posted) {
	}

	@Override
	public void publishStoryWithPhoto(final Map<String, Object> properties, final byte[] thumbnails,
			final String posted) {
	}

	@Override
	public String getAppVersionName() {
		// Fixed version string, independent of the installed package.
		return "1.0.0";
	}

}
