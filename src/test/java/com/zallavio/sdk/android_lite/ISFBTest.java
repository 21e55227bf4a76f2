/*
 * Drives every ISFB job end to end under Robolectric and checks what reaches the game's callback.
 * Each test calls ISFB from a started game activity and builds the ISFBActivity that the call
 * launched. It then waits for the Facebook screen that activity opens, answers the screen with a
 * result intent, and reads the Recorder's last string. setUp writes a fake graph to a temporary
 * file, points the facebook.graph property at it, and logs in with a read-only token; tests that
 * need another token call logIn before the ISFB call.
 */
package com.zallavio.sdk.android_lite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.SecondActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Each test runs a job as a game does: ISFB call, ISFBActivity, Facebook's screen answered here,
 * then the game's callback. Graph requests are answered from the graph file written in setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class ISFBTest
{
    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so each
     * test writes and reads its own graph file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File graph;
    private Activity game;
    private ISFBActivity fb;
    /**
     * Each callback overwrites this, so only the latest result can be checked; expect reads it
     * after ISFBActivity finishes.
     */
    private String got;

    /** Records the last callback as "name:argument". */
    private class Recorder implements ISFBLoginCallback, ISFBLogoutCallback, ISFBShareCallback
    {
        /**
         * One class implements all three callback interfaces, so the same cb serves every ISFB
         * call. The two onSuccess overloads tell a login with a token apart from a logout.
         */
        public void onSuccess(String token) { got = "onSuccess:" + token; }
        public void onSuccess() { got = "onSuccess"; }
        public void onCancel() { got = "onCancel"; }
        public void onError(String message) { got = "onError:" + message; }
        public void getUserInfoListComplete(String json) { got = "users:" + json; }
        public void getAuthFriendListComplete(String json) { got = "friends:" + json; }
        public void getInviteFriendListComplete(String json) { got = "invitable:" + json; }
        public void sendInviteComplete(String recipients) { got = "invite:" + recipients; }
        public void sendStoryComplete(String recipients) { got = "story:" + recipients; }
        public void shareLinkComplete() { got = "shared"; }
    }

    private final Recorder cb = new Recorder();

    @Before
    public void setUp() throws Exception
    {
        // %s and %1$s both take the first argument, so String.format(friend, "2") gives id 2, name
        // N2 and picture url 2.png. The extra field is one the reshaped lists leave out.
        String friend = "{'id':'%s','name':'N%1$s','picture':{'data':{'url':'%1$s.png'}},'extra':1}";
        // Each key is a graph path (me, a user id, me/friends, me/invitable_friends, me/feed)
        // mapped to what a request for it returns. Single quotes keep the literal readable and are
        // turned into double quotes before writing.
        String doc = "{'me':{'id':'1','name':'Ann'},'2':{'id':'2','name':'Bob'},"
            + "'me/friends':{'data':[" + String.format(friend, "2") + "," + String.format(friend, "3") + "]},"
            + "'me/invitable_friends':{'data':[" + String.format(friend, "t1") + "," + String.format(friend, "t2") + "," + String.format(friend, "t3") + "]},'me/feed':{'data':[]}}";
        graph = folder.newFile("graph.json");
        Files.writeString(graph.toPath(), doc.replace('\'', '"'));
        System.setProperty("facebook.graph", graph.getPath());
        game = Robolectric.buildActivity(SecondActivity.class).setup().get();
        logIn("read", "public_profile");
    }

    private void logIn(String token, String... permissions)
    {
        // Replaces the current token with one that holds exactly these permissions; the share
        // tests use publish_actions to decide whether shareLink must ask for it first.
        AccessToken.setCurrentAccessToken(new AccessToken(token, new HashSet<>(Arrays.asList(permissions))));
    }

    /** Builds the ISFBActivity that the last ISFB call started. */
    private void launch()
    {
        // getNextStartedActivity takes the intent out of the game's queue, so each ISFB call is
        // paired with exactly one launch.
        fb = Robolectric.buildActivity(ISFBActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Waits for background work and the main looper until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException
    {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each time
        // so that posted results run. It returns without failing, so the caller's next assertion
        // is what reports a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Waits for the next Facebook screen that ISFBActivity starts and checks its action. */
    private IntentForResult screen(String action) throws InterruptedException
    {
        // peek leaves the intent in place, so the get below can still take it once it exists.
        await(() -> shadowOf(fb).peekNextStartedActivityForResult() != null);
        IntentForResult screen = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        return screen;
    }

    /** Answers the screen as Facebook would. */
    private void answer(IntentForResult screen, int resultCode, Intent data)
    {
        // receiveResult matches the answer to the request by its intent and delivers it to
        // ISFBActivity's onActivityResult; idling then runs whatever that posts.
        shadowOf(fb).receiveResult(screen.intent, resultCode, data);
        shadowOf(getMainLooper()).idle();
    }

    /** Asserts the callback received expected and ISFBActivity finished. */
    private void expect(String expected) throws InterruptedException
    {
        await(() -> fb.isFinishing());
        assertEquals(expected, got);
        // This is checked again because await gives up silently when the activity never finishes.
        assertTrue(fb.isFinishing());
    }

    private static ArrayList<String> list(String... items)
    {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void loginReturnsTheTokenOrCancelOrError() throws Exception
    {
        ISFB.Login(game, cb);
        launch();
        IntentForResult login = screen("facebook.login");
        assertEquals(list("public_profile", "user_friends", "email"), login.intent.getStringArrayListExtra("permissions"));
        // Login clears the read token from setUp before the screen is answered, so the token
        // checked after the answer is the one the answer produced.
        assertNull(AccessToken.getCurrentAccessToken());
        // An OK result with access_token is a success. A canceled result gives onCancel, and an OK
        // result carrying error gives onError with the error's text.
        answer(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1"));
        expect("onSuccess:tok1");
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("email"));

        ISFB.Login(game, cb);
        launch();
        answer(screen("facebook.login"), Activity.RESULT_CANCELED, null);
        expect("onCancel");

        ISFB.Login(game, cb);
        launch();
        answer(screen("facebook.login"), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        expect("onError:denied");
    }

    @Test
    public void logoutClearsTheToken() throws Exception
    {
        // A logout opens no Facebook screen, so the test goes straight to expect.
        ISFB.Logout(game, cb);
        launch();
        expect("onSuccess");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void userInfoListForIdsOrForTheLoggedInUser() throws Exception
    {
        // An id the graph lacks, like 9, comes back as an empty object in its place, so the answer
        // lines up with the ids asked for; a null list asks about me alone.
        ISFB.getUserInfoList(game, list("2", "9"), cb);
        launch();
        expect("users:[{\"id\":\"2\",\"name\":\"Bob\"},{}]");

        ISFB.getUserInfoList(game, null, cb);
        launch();
        expect("users:[{\"id\":\"1\",\"name\":\"Ann\"}]");
    }

    @Test
    public void authFriendListIsLimitedAndReshaped() throws Exception
    {
        // Each entry is reduced to id, name and a pictureUrl taken from picture.data.url, and
        // extra is dropped. Limit 1 keeps only friend 2, and 0 keeps both friends.
        ISFB.getAuthFriendList(game, 1, cb);
        launch();
        expect("friends:[{\"id\":\"2\",\"name\":\"N2\",\"pictureUrl\":\"2.png\"}]");

        ISFB.getAuthFriendList(game, 0, cb);
        launch();
        expect("friends:[{\"id\":\"2\",\"name\":\"N2\",\"pictureUrl\":\"2.png\"},{\"id\":\"3\",\"name\":\"N3\",\"pictureUrl\":\"3.png\"}]");
    }

    @Test
    public void inviteFriendListLeavesOutExcludedIds() throws Exception
    {
        // Of t1, t2 and t3, excluding the array of t1 and t3 leaves only t2.
        ISFB.getInviteFriendList(game, 0, "[\"t1\",\"t3\"]", cb);
        launch();
        expect("invitable:[{\"id\":\"t2\",\"name\":\"Nt2\",\"pictureUrl\":\"t2.png\"}]");
    }

    @Test
    public void sendInviteToGivenFetchedOrChosenRecipients() throws Exception
    {
        // Given tokens go to the dialog as recipients. With no tokens, autoSelect on and limit 2,
        // the first two invitable friends, t1 and t2, are preselected; with autoSelect off, no
        // recipients are set. The callback receives the dialog's to list printed as a Java list.
        ISFB.sendInvite(game, "join", list("t3"), true, 0, cb);
        launch();
        IntentForResult dialog = screen("facebook.game_request");
        assertEquals("join", dialog.intent.getStringExtra("message"));
        assertEquals(list("t3"), dialog.intent.getStringArrayListExtra("recipients"));
        answer(dialog, Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", list("t3")));
        expect("invite:[t3]");

        ISFB.sendInvite(game, "join", null, true, 2, cb);
        launch();
        dialog = screen("facebook.game_request");
        assertEquals(list("t1", "t2"), dialog.intent.getStringArrayListExtra("recipients"));
        answer(dialog, Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", list("t1", "t2")));
        expect("invite:[t1, t2]");

        ISFB.sendInvite(game, "join", null, false, 0, cb);
        launch();
        dialog = screen("facebook.game_request");
        assertNull(dialog.intent.getStringArrayListExtra("recipients"));
        answer(dialog, Activity.RESULT_CANCELED, null);
        expect("onCancel");
    }

    @Test
    public void sendStoryAsksForOrSends() throws Exception
    {
        // The action type is sent upper-cased, so askfor becomes ASKFOR; an OK answer with an
        // error extra still ends in onError.
        ISFB.sendStory(game, "a life", "obj1", "askfor", list("2"), cb);
        launch();
        IntentForResult dialog = screen("facebook.game_request");
        assertEquals("ASKFOR", dialog.intent.getStringExtra("action_type"));
        assertEquals("obj1", dialog.intent.getStringExtra("object_id"));
        answer(dialog, Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", list("2")));
        expect("story:[2]");

        ISFB.sendStory(game, "a life", "obj1", null, null, cb); // no action type: sends
        launch();
        dialog = screen("facebook.game_request");
        assertEquals("SEND", dialog.intent.getStringExtra("action_type"));
        answer(dialog, Activity.RESULT_OK, new Intent().putExtra("error", "blocked"));
        expect("onError:blocked");
    }

    @Test
    public void shareLinkThroughTheDialogOrPostedAfterThePublishLogin() throws Exception
    {
        // With publish_actions already granted and autoSharing off, the share dialog opens and the
        // message becomes its description.
        logIn("pub", "publish_actions");
        ISFB.shareLink(game, "http://g.example/1", "Game", null, "Play", false, cb);
        launch();
        IntentForResult dialog = screen("facebook.share");
        assertEquals("http://g.example/1", dialog.intent.getStringExtra("link"));
        assertEquals("Play", dialog.intent.getStringExtra("description"));
        answer(dialog, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        expect("shared");

        // With only a read token and autoSharing on, ISFBActivity first asks for publish_actions
        // and then posts straight to me/feed. The post carries the link, the picture as image, and
        // the id of me, which is 1.
        logIn("read", "public_profile");
        ISFB.shareLink(game, "http://g.example/2", "Game", "http://g.example/2.png", "Play", true, cb);
        launch();
        IntentForResult login = screen("facebook.login");
        assertEquals(list("publish_actions"), login.intent.getStringArrayListExtra("permissions"));
        answer(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "pub2"));
        expect("shared");
        JSONObject post = new JSONObject(Files.readString(graph.toPath())).getJSONObject("me/feed").getJSONArray("data").getJSONObject(0);
        assertEquals("http://g.example/2", post.getString("link"));
        assertEquals("http://g.example/2.png", post.getString("image"));
        assertEquals("1", post.getString("id"));
    }

    @Test
    public void shareWithoutTokenLogsInFirst() throws Exception
    {
        // Without any token, even a data request opens the login screen first and then runs with
        // the token that login returned.
        AccessToken.setCurrentAccessToken(null);
        ISFB.getAuthFriendList(game, 1, cb);
        launch();
        answer(screen("facebook.login"), Activity.RESULT_OK, new Intent().putExtra("access_token", "tok2"));
        expect("friends:[{\"id\":\"2\",\"name\":\"N2\",\"pictureUrl\":\"2.png\"}]");
        assertEquals("tok2", AccessToken.getCurrentAccessToken().getToken());
    }
}
