/*
 * Sends profile login, create and update requests and friend-list loads to the game server, and
 * turns the server's JSON reply into Player or PlayerBuffer results. Each call builds one
 * LoadImpl, which fills serverParams in its constructor and passes itself to VGameUtils.doProcess.
 * The reply comes back through setStatus, which parses it into a status, a player or a friends
 * buffer, and then sendCallback posts any registered callback to the client's looper. The
 * PendingResult wrappers return that same LoadImpl from await. setResultCallback stores the
 * callback and also calls sendCallback, so the callback fires whichever comes second, the reply or
 * the registration.
 */
package com.google.android.gms.games.internal.api;

import android.os.Handler;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.ProfileOperations;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileOperationImpl implements ProfileOperations {

    /**
     * The four request-type values are sent to the server as the "profaction" or "action" value;
     * setStatus compares against them to pick how to parse the reply.
     */
    private static final String PROFILE_OP_LOGIN = "login";
    private static final String PROFILE_OP_CREATE = "create";
    private static final String PROFILE_OP_UPDATE = "update";
    private static final String LOAD_FRIENDS = "loadplayer";

    private static final String FORGOT_PLAYER_ID = "forgotplayerid";


    /**
     * Acts as both the outgoing request and the result object, which is why it implements both
     * result interfaces; callers read getLoginPlayer or getFriends from the same instance.
     */
    private static class LoadImpl extends Games.BaseGamesApiMethodImpl<Object>
            implements ProfileRequestResult, LoadFriendsResult {


        /**
         * Set only when a loadplayer request succeeds; otherwise it stays null.
         */
        PlayerBuffer friendsList = null;

        /**
         * Holds the last player parsed from a successful login, create or update, and is null
         * after any failure.
         */
        Player playerIntance;
        String PlayerID;
        String password;
        String userEmailid;
        String username;
        String Name;
        String imagedData;
        String accessToken;
        /**
         * Each callback is one-shot: sendCallback clears it after delivery, so a second
         * registration is needed to be notified again.
         */
        private ResultCallback<ProfileRequestResult> profileResult;
        private ResultCallback<LoadFriendsResult> loadFriendsResult;
        /**
         * Stays null until setStatus runs with a non-null status and a non-empty request type;
         * sendCallback posts nothing while it is null.
         */
        private Status currentstatus;

        /**
         * Set to this instance in the constructor and handed to the callbacks as their result.
         */
        LoadImpl mInstane;


        /**
         * Constructor for Profile load oppeation Login,Create,Update,LoadPlayer
         *
         * @param requestType
         * @param googleApiClient
         * @param PlayerID
         * @param password
         * @param imagedData
         * @param username
         * @param name
         * @param autoCreate
         * @param accessToken
         * @param frndslist
         * @param emailid
         */
        public LoadImpl(String requestType, GoogleApiClient googleApiClient, String PlayerID, String password, String imagedData, String username, String name, boolean autoCreate, String accessToken, String frndslist, String emailid) {
            // googleApiClient, requestType and serverParams are inherited fields, and doProcess
            // and sendCallback read them later.
            this.googleApiClient = googleApiClient;
            this.requestType = requestType;
            // A null player id becomes an empty string, so the "playerid" parameter is never null.
            if (PlayerID == null)
                PlayerID = "";

            // Only an empty username switches to create; a null username stays a login. For
            // example, requestLogin(client, "", pwd, tok, true) sends profaction "create".
            if (autoCreate) {
                if (username != null && username.equals("")) {
                    this.requestType = PROFILE_OP_CREATE;
                }
            }
            this.userEmailid = emailid;
            this.PlayerID = PlayerID;
            this.password = password;
            this.imagedData = imagedData;
            this.username = username;
            this.Name = name;
            this.accessToken = accessToken;
            mInstane = this;

            serverParams = new HashMap<String, Object>();
            if (requestType.equalsIgnoreCase(LOAD_FRIENDS)) {
                /*request formation to load player
                 {"action": "loadplayer",
                "playerid": ["xxxxx","xxx"..]
                }
                */
                JSONObject players = null;
                // A frndslist that is not a JSON array throws and is only printed, so players then
                // holds just the action. An Ids value of ["a","b"] gives
                // {"action":"loadplayer","playerid":["a","b"]}, while a null or empty Ids sends
                // the action alone.
                try {
                    players = new JSONObject();
                    players.put("action", this.requestType);
                    if (frndslist != null && !frndslist.equalsIgnoreCase("")) {
                        JSONArray array = new JSONArray(frndslist);
                        players.put("playerid", array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                serverParams.put("players", players);
            } else {

                /*request formatting for request Login , update
                {"profaction":"update",
                "playerid":"xxxxx",
                "username":"xxxxxx",
                "emailid":"xxx@mail.example",
                "profilehiresimg":"xxxxxx",
                "acctok":"xxxxxx"}*/
                serverParams.put("profaction", this.requestType);
                serverParams.put("username", this.username);
                serverParams.put("playerid", this.PlayerID);
                serverParams.put("emailid", userEmailid);
                // URLEncoder percent-encodes reserved characters, so image text "a+b/c=" is sent
                // as "a%2Bb%2Fc%3D". A null image makes encode throw; that is caught, and the
                // parameter is sent as "".
                String encoded ="";
                try {
                    encoded = URLEncoder.encode(this.imagedData, "UTF-8");
                }catch(Exception e){
                    e.printStackTrace();
                }
                serverParams.put("profilehiresimg", encoded);
                serverParams.put("name", Name);
                // Every profile request carries pwd and acctok, even when they are empty strings,
                // as on update.
                serverParams.put("pwd", this.password);
                serverParams.put("acctok", this.accessToken);
            }
            // Must run last, after every field and serverParams are set, because this call starts
            // the request. Callbacks cannot be registered before the constructor returns, so a
            // reply that arrives during doProcess is delivered later, when setResultCallback calls
            // sendCallback.
            VGameUtils.getinstance().doProcess(this.googleApiClient, this);
        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        @Override
        public PlayerBuffer getFriends() {
            return friendsList;
        }

        @Override
        public void setStatus(Status _status, String response) {
            // setStatus clears requestType at its end, so a second call, or a call with a null
            // status, leaves currentstatus as it was but still runs sendCallback.
            if (_status != null && !requestType.equals("")) {
                String str_errorMsg = "";
                int intStatus = _status.getStatusCode();
                /* On status success the server response is parsed.
                Status 6 is reported as a network error (4).
				*/
                if (intStatus == GamesStatusCodes.STATUS_OK && (
                        response != null &&
                                !response.equals(""))) {
                    try {
                        JSONObject json_obj = new JSONObject(response);
                        // The body must contain reqQuery with "status" and "msg"; a missing key
                        // throws and ends as 6, as a body that is no JSON does.
                        JSONObject reqQuery_obj = json_obj.getJSONObject("reqQuery");
                        String str_status = reqQuery_obj.getString("status").trim();
                        str_errorMsg = reqQuery_obj.getString("msg").trim();
                        // statuscode is optional and defaults to 0. A body with status "success"
                        // and statuscode 3 is still treated as a failure and mapped to 6.
                        int resp_statuscode = reqQuery_obj.optInt("statuscode", 0);
                        if (str_status.equalsIgnoreCase("success") && resp_statuscode == 0) {
                            if (requestType.equals(PROFILE_OP_LOGIN) || requestType.equals(PROFILE_OP_UPDATE) || requestType.equals(PROFILE_OP_CREATE)) {

                                // Before it parses the player, a successful profile request forces
                                // a reload of the game's connected player when one is set. The
                                // result of that reload is not used here.
                                Game game = Games.GamesMetadata.getCurrentGame(googleApiClient);
                                if (game != null) {
                                    try {
                                        if (game.getConnectedPlayer() != null &&
                                                !game.getConnectedPlayer().equalsIgnoreCase("")) {
                                            //reloading the connected player only if app playerid not empty
                                            PendingResult<Players.LoadPlayersResult> pendingresult = Games.Players.loadPlayer(googleApiClient, game.getConnectedPlayer(), true);
                                            pendingresult.setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                                                @Override
                                                public void onResult(Players.LoadPlayersResult result) {

                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }

                                // With three players in the buffer, the loop leaves playerIntance
                                // holding the third; only the last one is kept.
                                PlayerBuffer pBuffer = VPraserUtils.getcurrentPlayerfromjson(response);

                                if (pBuffer != null && pBuffer.getCount() > 0) {
                                    Iterator<Player> itr = pBuffer.iterator();
                                    while (itr.hasNext()) {
                                        playerIntance = itr.next();
                                    }

                                    //updating the game data here
                                    if (game != null) {
                                        try {
                                            // Game data is updated only when at least one player
                                            // was parsed and the current game is known; a failure
                                            // here is printed and does not change the status.
                                            VPraserUtils.updateGameData(game.getApplicationId(), response);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } else {
                                    playerIntance = null;
                                }


                            }
                            //Loading friends List
                            else if (requestType.equals(LOAD_FRIENDS)) {
                                // The friends buffer is taken as parsed, with no check on its
                                // count.
                                friendsList = VPraserUtils.getPlayerbufferfromjson(response);
                            } else {
                                // Any request type other than the four known ones is reported as
                                // status 6 with empty results.
                                str_errorMsg = "Something wrong,Please try again!";
                                intStatus = 6;
                                playerIntance = null;
                                friendsList = null;
                            }


                        } else {
                            // A status other than "success", or a non-zero statuscode, becomes 6
                            // with the generic message.
                            str_errorMsg = "Something wrong,Please try again!";
                            intStatus = 6;
                            playerIntance = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        str_errorMsg = "Something wrong,Please try again!";
                        intStatus = 6;
                        playerIntance = null;
                    }

                } else if (intStatus == 6) {
                    str_errorMsg = "No network available,Please try again!";
                    intStatus = 4;
                    playerIntance = null;

                } else {
                    // Any other non-OK code, or an OK status with a null or empty body, is
                    // reported as 6.
                    str_errorMsg = "Something wrong,Please try again!";
                    intStatus = 6;
                    playerIntance = null;
                }
                // The remapped code and message replace any earlier status; for example, an
                // incoming 6 is stored as 4 with the network message.
                currentstatus = GamesStatusCodes.createStatusInstance(intStatus, str_errorMsg);

            }

            sendCallback();

            // Clearing the type marks this result as delivered, so any later setStatus call does
            // not overwrite it.
            requestType = "";

        }

        @Override
        public Player getLoginPlayer() {
            return playerIntance;
        }


        /**
         * Runs both after a reply and after each callback registration, and delivers only when the
         * client has a looper and a status exists. If the looper is null, no callback is ever
         * delivered.
         */
        private void sendCallback() {
            if (googleApiClient.getLooper() != null && getStatus() != null) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {

                        //used for load friends operation
                        if (loadFriendsResult != null && mInstane != null) {
                            loadFriendsResult.onResult(mInstane);
                            loadFriendsResult = null;
                        }
                        if (profileResult != null) {
                            if (mInstane != null) {
                                profileResult.onResult(mInstane);
                                profileResult = null;
                            }
                        }
                    }
                };

                // Posting to the client's looper runs the callbacks on that looper's thread, not
                // on the thread that called setStatus or setResultCallback.
                new Handler(googleApiClient.getLooper()).post(task);

            }
        }

    }

    @Override
    public PendingResult<LoadFriendsResult> loadFriends(GoogleApiClient googleApiClient, String Ids) {
        // Friend loads send empty profile fields; only Ids, passed as frndslist, carries data.
        final LoadImpl loadInstance = new LoadImpl(LOAD_FRIENDS, googleApiClient, "", "", "", "", "", false, "", Ids, "");
        return new PendingResult<LoadFriendsResult>() {
            @Override
            public LoadFriendsResult await() {
                // Returns the LoadImpl at once without waiting, so its status can still be null if
                // setStatus has not yet run.
                return loadInstance;
            }

            @Override
            public LoadFriendsResult await(long time, TimeUnit unit) {
                return loadInstance;
            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void setResultCallback(ResultCallback<LoadFriendsResult> callback) {
                // If the reply is already in, this posts the callback straight away; otherwise
                // setStatus delivers it later.
                loadInstance.loadFriendsResult = callback;
                loadInstance.sendCallback();
            }

            @Override
            public void setResultCallback(ResultCallback<LoadFriendsResult> callback, long time, TimeUnit unit) {
                // The timeout arguments are ignored; delivery waits only for the reply.
                loadInstance.loadFriendsResult = callback;
                loadInstance.sendCallback();
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }
        };
    }

    @Override
    public PendingResult<ProfileRequestResult> requestLogin(GoogleApiClient googleApiClient, String userName, String password, String accessToken, boolean AutoCreate) {
        // A login sends no player id, image, display name or email, and passes null friends so the
        // profile branch is used.
        final LoadImpl loadInstance = new LoadImpl(PROFILE_OP_LOGIN, googleApiClient, "", password, "", userName, "", AutoCreate, accessToken, null,"");
        return new PendingResult<ProfileRequestResult>() {
            @Override
            public ProfileRequestResult await() {
                // Returns the same LoadImpl without waiting; getLoginPlayer can be null until the
                // reply has been parsed.
                return loadInstance;
            }

            @Override
            public ProfileRequestResult await(long time, TimeUnit unit) {
                return loadInstance;
            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void setResultCallback(ResultCallback<ProfileRequestResult> callback) {
                // Replaces any earlier profile callback that has not yet been delivered.
                loadInstance.profileResult = callback;
                loadInstance.sendCallback();
            }

            @Override
            public void setResultCallback(ResultCallback<ProfileRequestResult> callback, long time, TimeUnit unit) {
                loadInstance.profileResult = callback;
                loadInstance.sendCallback();
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }
        };
    }

    @Override
    public PendingResult<ProfileRequestResult> requstUpdateProfile(GoogleApiClient googleApiClient, String PlayerID, String profilePic, String profilename, String displayName, String accessToken,String emailid) {
        // For an update, profilename is sent as "username" and displayName as "name", with an
        // empty password and autoCreate off, so the type always stays update.
        final LoadImpl loadInstance = new LoadImpl(PROFILE_OP_UPDATE, googleApiClient, PlayerID, "", profilePic, profilename, displayName, false, accessToken,null,emailid);
        return new PendingResult<ProfileRequestResult>() {
            @Override
            public ProfileRequestResult await() {
                // As with login, this returns at once, and the status can still be null.
                return loadInstance;
            }

            @Override
            public ProfileRequestResult await(long time, TimeUnit unit) {
                return loadInstance;
            }

            @Override
            public void cancel() {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void setResultCallback(ResultCallback<ProfileRequestResult> callback) {
                loadInstance.profileResult = callback;
                loadInstance.sendCallback();
            }

            @Override
            public void setResultCallback(ResultCallback<ProfileRequestResult> callback, long time, TimeUnit unit) {
                // The time and unit arguments are ignored here as well.
                loadInstance.profileResult = callback;
                loadInstance.sendCallback();
            }

            @Override
            public void addBatchCallback(BatchCallback callback) {

            }
        };
    }
}
