/*
 * A short-lived Activity that runs one Facebook SDK operation chosen by intent extras, reports the
 * outcome to static callbacks on ISFB, and then closes. onCreate picks login, logout or share from
 * the "action" extra. Share first makes sure an access token exists, logging in if it does not,
 * and ShareEvent then dispatches on the "event" extra. Graph queries run blocking inside
 * AsyncTasks and leave a result string in instance fields, which onPostExecute hands to
 * ISFB.s_isfbShareCallback on the main thread. Logins and dialogs report through callbacks
 * registered on one CallbackManager, fed by onActivityResult.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISFBActivity extends Activity
{
    /**
     * Tag for the Log.i lines that dump a Graph response's raw body when its JSON does not have
     * the expected shape.
     */
    private static final String TAG = ISFBActivity.class.getSimpleName();
    //创建回调
    private CallbackManager callbackManager;
    //下面是分享
    //返回数据用json容器
    private JSONArray userInfoList;
    //获取的用户名片列表json
    private String getUserInfoListCompleteJSON;
    //获取的授权好友列表json
    private String getAuthFriendListCompleteJSON;
    //获取的邀请好友名单
    private String getInviteFriendListCompleteJSON;
    //保存邀请列表内容
    private ArrayList<String> autoInviteList;

    /**
     * Creates the CallbackManager before any login or dialog registers with it, then runs exactly
     * one flow chosen by the "action" extra. An unknown action finishes at once without calling
     * any callback. The extra must be present, because a switch on a null String throws
     * NullPointerException.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

        String action = getIntent().getStringExtra("action");
        switch (action)
        {
            case "login":
                Login();
                break;
            case "logout":
                Logout();
                break;
            case "share":
                Share();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers login, game request and share dialog results to the
        // callbacks registered on callbackManager. Without it those flows would neither report nor
        // finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //初始化Login
    private void Login()
    {
        // Clears the current session so the read-permission login that follows is a new sign-in
        // rather than a reuse of the existing token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // Only the token string is passed on; the caller gets no permission or user
                // details from the LoginResult.
                ISFB.s_isfbLoginCallback.onSuccess(loginResult.getAccessToken().getToken());
                finish();
            }

            @Override
            public void onCancel()
            {
                ISFB.s_isfbLoginCallback.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException e)
            {
                ISFB.s_isfbLoginCallback.onError(e.getMessage());
                finish();
            }
        });
        // Requests the same three read permissions as ShareLogin; the result reaches the callback
        // above through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
    }


    /** 初始化注销 */
    private void Logout()
    {
        // Reports success once logOut returns and reports any exception as an error; the activity
        // finishes either way in the finally block.
        try
        {
            //注销
            LoginManager.getInstance().logOut();
            ISFB.s_isfbLogoutCallback.onSuccess();
        }
        catch (Exception e)
        {
            ISFB.s_isfbLogoutCallback.onError(e.getMessage());
        }
        finally
        {
            finish();
        }
    }

    /** 执行分享 */
    private void Share()
    {
        //如果不存在令牌就登陆生成一个
        if (!checkValue(AccessToken.getCurrentAccessToken()))
        {
            // checkValue only tests the token for null here, since the token is neither a String
            // nor a Long. With no token, a login runs first and ShareEvent follows only on
            // success.
            ShareLogin();
        }
        //如果存在令牌就执行分享事件
        else
        {
            ShareEvent();
        }
    }

    /** 进行登陆 */
    private void ShareLogin()
    {
        // Unlike Login, this does not log out first, and success continues into ShareEvent instead
        // of reporting a token. Cancel and error go to the share callback, not the login callback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                ShareEvent();
            }

            @Override
            public void onCancel()
            {
                ISFB.s_isfbShareCallback.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException e)
            {
                ISFB.s_isfbShareCallback.onError(e.getMessage());
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
    }

    //按事件分派分享操作
    private void ShareEvent()
    {
        // Reached either directly from Share or from the login success callback, so every handler
        // below runs with a current access token. The event extra must be non-null for the same
        // switch reason as action, and unknown events finish without a callback.
        String event = getIntent().getStringExtra("event");
        switch (event)
        {
            case "getUserInfoList":
                getUserInfoList();
                break;
            case "getAuthFriendList":
                getAuthFriendList();
                break;
            case "getInviteFriendList":
                getInviteFriendList();
                break;
            case "sendInvite":
                sendInvite();
                break;
            case "sendStory":
                sendStory();
                break;
            case "shareLink":
                shareLink();
                break;
            default:
                finish();
                break;
        }
    }

    //下面是ShareEvent分享


    /** 取得用户参数 */
    private void getUserInfoList()
    {
        //创建json容器
        userInfoList = new JSONArray();
        // executeAndWait blocks, so the Graph calls run in doInBackground. The code relies on
        // their callbacks having set getUserInfoListCompleteJSON by the time onPostExecute reads
        // it on the main thread.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                Bundle params = new Bundle();
                // One comma-separated field list, shared by every request in the batch and by the
                // single /me request.
                params.putString("fields", "id,name,picture,first_name,last_name,gender,locale,link,updated_time");

                //读参数
                ArrayList<String> user_ids = getIntent().getStringArrayListExtra("user_ids");
                //user_ids是否为空
                if (checkValue(user_ids) && user_ids.size() > 0)
                {
                    //批量处理
                    GraphRequestBatch batch = new GraphRequestBatch();
                    // One GET per id, each appending its JSON object, or an empty object when the
                    // response has none. A failed lookup therefore still takes a slot: ids [a, b]
                    // with b failing give [{...}, {}].
                    for (int i = 0; i < user_ids.size(); i++)
                    {
                        //GraphRequest包
                        batch.add(new GraphRequest(AccessToken.getCurrentAccessToken(), user_ids.get(i), params, HttpMethod.GET, new GraphRequest.Callback()
                        {
                            @Override
                            public void onCompleted(GraphResponse response)
                            {
                                //检测结果是否为空
                                if (checkValue(response.getJSONObject()))
                                {
                                    userInfoList.put(response.getJSONObject());
                                }
                                else
                                {
                                    userInfoList.put(new JSONObject());
                                }
                            }
                        }));
                    }
                    //添加callback
                    batch.addCallback(new GraphRequestBatch.Callback()
                    {
                        @Override
                        public void onBatchCompleted(GraphRequestBatch graphRequests)
                        {
                            // Serialized only once the whole batch has completed, so the string
                            // includes every per-id entry.
                            getUserInfoListCompleteJSON = userInfoList.toString();
                        }
                    });
                    //同步执行
                    batch.executeAndWait();
                }
                else
                {
                    // Without ids, the current user is fetched through /me and stored at index 0,
                    // giving a one-element array.
                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET, new GraphRequest.Callback()
                    {
                        @Override
                        public void onCompleted(GraphResponse response)
                        {
                            // Reset to an empty string first, so a failure caught below reports ""
                            // instead of a value left over from earlier.
                            getUserInfoListCompleteJSON = "";
                            try
                            {
                                userInfoList.put(0, response.getJSONObject());
                                getUserInfoListCompleteJSON = userInfoList.toString();
                            }
                            catch (JSONException e)
                            {
                                Log.i(TAG, response.getRawResponse());
                                e.printStackTrace();
                            }
                            catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).executeAndWait();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Runs on the main thread after doInBackground returns. It reports whatever string
                // the Graph callback left, then closes the activity.
                ISFB.s_isfbShareCallback.getUserInfoListComplete(getUserInfoListCompleteJSON);
                finish();
            }
        }.execute();
    }

    /** 取得同意本应用程式的朋友清单 */
    private void getAuthFriendList()
    {
        // Fetches friends through /me/friends up to a limit, and reports a flattened JSON array,
        // or "" on failure.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                Bundle params = new Bundle();
                params.putString("fields", "id,name,picture");

                // getLongExtra's primitive result is boxed into a Long with default 0. checkValue
                // rejects 0 and the > 0 test rejects negatives, so 50 is sent as "50", while an
                // absent, 0 or -5 limit becomes "1000".
                Long limit = getIntent().getLongExtra("limit", 0);
                if (checkValue(limit) && limit > 0)
                {
                    params.putString("limit", limit.toString());
                }
                else
                {
                    params.putString("limit", "1000");
                }

                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET, new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        // An empty string is the error result. It stays "" when the body has no
                        // data array, an item lacks a field, or the response carries no JSON
                        // object (the NullPointerException case).
                        getAuthFriendListCompleteJSON = "";
                        try
                        {
                            JSONArray originData = response.getJSONObject().getJSONArray("data");
                            JSONArray returnData = new JSONArray();

                            for (int i = 0; i < originData.length(); i++)
                            {
                                JSONObject userData = new JSONObject();
                                userData.put("id", originData.getJSONObject(i).getString("id"));
                                userData.put("name", originData.getJSONObject(i).getString("name"));
                                // Flattens the nested picture.data.url into a top-level
                                // pictureUrl, so each output item is {id, name, pictureUrl}. One
                                // malformed item aborts the whole list, because returnData is only
                                // serialized after the loop.
                                userData.put("pictureUrl", originData.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));
                                returnData.put(i, userData);
                            }
                            getAuthFriendListCompleteJSON = returnData.toString();
                        }
                        catch (JSONException e)
                        {
                            Log.i(TAG, response.getRawResponse());
                            e.printStackTrace();
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).executeAndWait();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                ISFB.s_isfbShareCallback.getAuthFriendListComplete(getAuthFriendListCompleteJSON);
                finish();
            }
        }.execute();
    }

    /** 取得可以邀请的朋友清单 */
    private void getInviteFriendList()
    {
        // Same limit handling, parsing and error rules as getAuthFriendList, but queries
        // /me/invitable_friends and can exclude ids.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                Bundle params = new Bundle();
                params.putString("fields", "id,name,picture");

                Long limit = getIntent().getLongExtra("limit", 0);
                if (checkValue(limit) && limit > 0)
                {
                    params.putString("limit", limit.toString());
                }
                else
                {
                    params.putString("limit", "1000");
                }

                // Passed through unchanged when present and non-empty; otherwise the parameter is
                // left out.
                String excluded_ids = getIntent().getStringExtra("excluded_ids");
                if (checkValue(excluded_ids))
                {
                    params.putString("excluded_ids", excluded_ids);
                }

                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", params, HttpMethod.GET, new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        getInviteFriendListCompleteJSON = "";
                        try
                        {
                            JSONArray originData = response.getJSONObject().getJSONArray("data");
                            JSONArray returnData = new JSONArray();

                            for (int i = 0; i < originData.length(); i++)
                            {
                                JSONObject userData = new JSONObject();
                                userData.put("id", originData.getJSONObject(i).getString("id"));
                                userData.put("name", originData.getJSONObject(i).getString("name"));
                                userData.put("pictureUrl", originData.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));
                                returnData.put(i, userData);
                            }
                            getInviteFriendListCompleteJSON = returnData.toString();
                        }
                        catch (JSONException e)
                        {
                            Log.i(TAG, response.getRawResponse());
                            e.printStackTrace();
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).executeAndWait();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                ISFB.s_isfbShareCallback.getInviteFriendListComplete(getInviteFriendListCompleteJSON);
                finish();
            }
        }.execute();
    }

    /** 发送邀请 */
    private void sendInvite()
    {
        // Three cases. Explicit tokens win. With no tokens and autoSelect off, the dialog opens
        // with no recipients set. Only autoSelect with no tokens first fetches ids to prefill the
        // recipients.
        ArrayList<String> invitable_tokens = getIntent().getStringArrayListExtra("invitable_tokens");
        Boolean autoSelect = getIntent().getBooleanExtra("autoSelect", false);

        //已指定邀请对象或不自动选择时直接邀请
        if ((checkValue(invitable_tokens) && invitable_tokens.size() > 0) || !autoSelect)
        {
            //执行邀请
            sendInviteRequest();
        }
        else
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    Bundle params = new Bundle();
                    params.putString("fields", "id");

                    // The default here is 20, not 1000, and checkValue is not used. A zero or
                    // negative limit is also reset to 20, so -3 becomes 20 while 5 stays 5.
                    Long limit = getIntent().getLongExtra("limit", 20);
                    if (limit <= 0)
                    {
                        limit = Long.valueOf("20");
                    }
                    params.putString("limit", limit.toString());
                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", params, HttpMethod.GET, new GraphRequest.Callback()
                    {
                        @Override
                        public void onCompleted(GraphResponse response)
                        {
                            // Recreated on each response. A parse failure partway through leaves
                            // only the ids read before the error, possibly none.
                            autoInviteList = new ArrayList<>();
                            try
                            {
                                //拿到邀请名单json
                                JSONArray originData = response.getJSONObject().getJSONArray("data");
                                for (int i = 0; i < originData.length(); i++)
                                {
                                    autoInviteList.add(i, originData.getJSONObject(i).getString("id"));
                                }

                            }
                            catch (JSONException e)
                            {
                                Log.i(TAG, response.getRawResponse());
                                e.printStackTrace();
                            }
                            catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).executeAndWait();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    // Opens the dialog on the main thread once the fetch has run;
                    // sendInviteRequest reads autoInviteList there.
                    sendInviteRequest();
                }
            }.execute();
        }
    }

    /**
     * Re-reads the same extras as sendInvite to choose recipients, so the two must agree: tokens
     * first, then the auto-selected ids, otherwise none. The success callback reports the string
     * form of the recipient list.
     */
    private void sendInviteRequest()
    {
        GameRequestDialog requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
        {
            @Override
            public void onSuccess(GameRequestDialog.Result result)
            {
                ISFB.s_isfbShareCallback.sendInviteComplete(result.getRequestRecipients().toString());
                finish();
            }

            @Override
            public void onCancel()
            {
                ISFB.s_isfbShareCallback.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException e)
            {
                ISFB.s_isfbShareCallback.onError(e.getMessage());
                finish();
            }
        });

        String message = getIntent().getStringExtra("message");
        ArrayList<String> invitable_tokens = getIntent().getStringArrayListExtra("invitable_tokens");
        Boolean autoSelect = getIntent().getBooleanExtra("autoSelect", false);

        GameRequestContent content;
        if (checkValue(invitable_tokens) && invitable_tokens.size() > 0)
        {
            content = new GameRequestContent.Builder().setMessage(message).setRecipients(invitable_tokens).build();
        }
        else if (autoSelect)
        {
            content = new GameRequestContent.Builder().setMessage(message).setRecipients(autoInviteList).build();
        }
        else
        {
            content = new GameRequestContent.Builder().setMessage(message).build();
        }

        if (GameRequestDialog.canShow())
        {
            // The dialog's outcome returns through onActivityResult to the callback registered
            // above, which reports and finishes.
            requestDialog.show(content);
        }
        else
        {
            // When the dialog cannot be shown, the flow ends with an error, so the caller still
            // gets a callback.
            ISFB.s_isfbShareCallback.onError("GameRequestDialog can not show.");
            finish();
        }
    }

    /** 发送好友限时动态 */
    private void sendStory()
    {
        // Uses the same game request dialog as invites, adding an action type and an object id.
        // Recipients come from user_ids when that list is non-empty; otherwise none are set.
        // Results go to sendStoryComplete.
        GameRequestDialog requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
        {
            @Override
            public void onSuccess(GameRequestDialog.Result result)
            {
                ISFB.s_isfbShareCallback.sendStoryComplete(result.getRequestRecipients().toString());
                finish();
            }

            @Override
            public void onCancel()
            {
                ISFB.s_isfbShareCallback.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException e)
            {
                ISFB.s_isfbShareCallback.onError(e.getMessage());
                finish();
            }
        });
        String message = getIntent().getStringExtra("message");
        String objectId = getIntent().getStringExtra("objectId");
        // String.valueOf turns a missing extra into the text "null". This keeps the switch below
        // from throwing and lets it reach the default.
        GameRequestContent.ActionType actionType;
        // "askfor" maps to ASKFOR. Any other value, including "send" and none, falls to SEND.
        switch (String.valueOf(getIntent().getStringExtra("actionType")))
        {
            case "askfor":
                actionType = GameRequestContent.ActionType.ASKFOR;
                break;
            case "send":
            default:
                actionType = GameRequestContent.ActionType.SEND;
                break;
        }
        ArrayList<String> user_ids = getIntent().getStringArrayListExtra("user_ids");

        GameRequestContent content;
        if (checkValue(user_ids) && user_ids.size() > 0)
        {
            content = new GameRequestContent.Builder().setMessage(message).setRecipients(user_ids).setActionType(actionType).setObjectId(objectId).build();
        }
        else
        {
            content = new GameRequestContent.Builder().setMessage(message).setActionType(actionType).setObjectId(objectId).build();
        }

        if (GameRequestDialog.canShow())
        {
            requestDialog.show(content);
        }
        else
        {
            ISFB.s_isfbShareCallback.onError("GameRequestDialog can not show.");
            finish();
        }
    }

    /** 分享连结 */
    private void shareLink()
    {
        // The token is non-null here because ShareEvent runs only after Share found one or a login
        // succeeded. If publish_actions is not among the granted permissions, a publish-permission
        // login runs first.
        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
        {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("publish_actions");
            ShareLoginWithPublishPermissions(permissions);
        }
        else
        {
            shareLinkRequest();
        }
    }

    /**
     * A second login, this time for publish permissions. On success it re-checks the event and
     * proceeds only for shareLink; any other event finishes with no callback.
     */
    private void ShareLoginWithPublishPermissions(ArrayList<String> permissions)
    {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                String event = getIntent().getStringExtra("event");
                switch (event)
                {
                    case "shareLink":
                        shareLinkRequest();
                        break;
                    default:
                        finish();
                        break;
                }
            }

            @Override
            public void onCancel()
            {
                ISFB.s_isfbShareCallback.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException e)
            {
                ISFB.s_isfbShareCallback.onError(e.getMessage());
                finish();
            }
        });
        LoginManager.getInstance().logInWithPublishPermissions(this, permissions);
    }

    private void shareLinkRequest()
    {
        String link = getIntent().getStringExtra("link");
        String title = getIntent().getStringExtra("title");
        String picUrl = getIntent().getStringExtra("picUrl");
        String message = getIntent().getStringExtra("message");
        Boolean autoSharing = getIntent().getBooleanExtra("autoSharing", false);

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        // The link extra is used unconditionally. The title, picture and message below are
        // optional and skipped when null or empty.
        builder.setContentUrl(Uri.parse(link));

        if (checkValue(title))
        {
            builder.setContentTitle(title);
        }

        if (checkValue(picUrl))
        {
            builder.setImageUrl(Uri.parse(picUrl));
        }

        if (checkValue(message))
        {
            builder.setContentDescription(message);
        }

        ShareLinkContent linkContent = builder.build();

        // One callback serves both the direct API share and the dialog, so both report completion,
        // cancel or error the same way and then finish.
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                ISFB.s_isfbShareCallback.shareLinkComplete();
                finish();
            }

            @Override
            public void onCancel()
            {
                ISFB.s_isfbShareCallback.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException e)
            {
                ISFB.s_isfbShareCallback.onError(e.getMessage());
                finish();
            }
        };

        // With autoSharing, ShareApi posts the link without showing any UI. Otherwise a
        // ShareDialog is shown, and only the dialog is registered with callbackManager, whose
        // results arrive through onActivityResult.
        if (autoSharing)
        {
            ShareApi.share(linkContent, facebookCallback);
        }
        else
        {
            if (ShareDialog.canShow(ShareLinkContent.class))
            {
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, facebookCallback);
                shareDialog.show(linkContent);
            }
            else
            {
                ISFB.s_isfbShareCallback.onError("ShareDialog can not show.");
                finish();
            }
        }
    }

    /**
     * Returns false only for null, an empty String, or a Long equal to 0. Anything else is true,
     * including -5L, an Integer 0 and an empty list, which is why callers add their own size() > 0
     * and limit > 0 tests.
     */
    private boolean checkValue(Object value)
    {
        if ((value == null) || (value instanceof String && value.equals("")) || (value instanceof Long && value.equals(Long.valueOf("0"))))
        {
            return false;
        }
        return true;
    }
}
