/*
 * Declares the Facebook operations the game asks of a platform: login and logout, user and friend
 * data, scores, app requests, invites, and publishing feeds, stories and photos. Results are
 * reported through the ConnectCallback registered with setGameCallback. It also declares a list of
 * Runnable actions that callers add, clear and step through with runNextAction. There are helpers
 * for toasts, logging, language, the access token and the app version as well.
 */
package com.lanbetor.libfacebook;

import com.facebook.widget.FacebookDialog;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Story;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ConnectWithFacebook {

	
	public void setGameCallback(ConnectCallback gameCallback);
	public ConnectCallback getGameCallback();
	public void clearActions();
    public void addAction(Runnable r);
    public void runNextAction();
    public boolean isConnected();
    public void printKeyHash(String packageName);
    public void postScore(int score);
    public void getScore();
    public void getMeInformation();
	public void getFriendsInformation();
	public void checkIncomingNotification();
	public void getRequestData(String requestId);
	public void deleteRequest(String requestId);
	public ArrayList<FacebookUser> getUserList(boolean onlyNewOnes);
	public FacebookUser getUser(String id);
	public void logger(String message, String error);
	public LanguageType getLanguage();
	public void addActions(List<Runnable> runnables);
	public void showToast(final String message);
	public void login(final String loggedIn);
	public void logout(final String loggedOut);
	public void inviteFriends(String title, String message,final String invited);
	public String getAppVersionName();
	public void publishFeed(final Feed feed, boolean runNext, final String posted);
	public boolean hasFacebookFeatures(FacebookDialog.ShareDialogFeature... features);
	public void publishStory(final Story story, final String posted);
	public String getAccessToken();
	public void publishPhoto(final String message, final byte[] photo, boolean runNext, final String posted);
	public void publishStoryWithPhoto( final Map<String, Object> properties, final byte[] thumbnails, final String posted);
}
