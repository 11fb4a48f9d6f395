package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Profile login, create, update and friends loading against the vgame server. Each call returns a
 * PendingResult that carries this request's outcome.
 */
public interface ProfileOperations {

    /**
     * Result of login, create or update. getLoginPlayer is null when the request failed or the
     * response held no player.
     */
    public interface ProfileRequestResult  extends Result {

        /**
         * Get the Player instance from current load operation. Incase of
         * failure , this returns null;
         */
        Player getLoginPlayer();
    }

    /**
     * Result of loadFriends. getFriends may be null when nothing could be parsed from the
     * response.
     */
    public interface LoadFriendsResult  extends Result {

        /**
         * Get the Friends List from current load operation. Incase of
         * failure , this returns null;
         */
        PlayerBuffer getFriends();

    }

    /**
     * method used for login the user into the vgame. With AutoCreate set and
     * an empty userName a new user is created in vgame server.
     *
     * @param googleApiClient
     * @param (userName)
     *            - profilename for the player
     * @param (password)
     *            - password for the profile login
     * @param (accessToken)
     *            - accesstoken for the profile login
     * @param (AutoCreate)
     *            - create the new profile login when userName is empty
     */
   PendingResult<ProfileRequestResult> requestLogin(GoogleApiClient googleApiClient, String userName,  String password,
                                                    String accessToken, boolean AutoCreate);

    /**
     * method used for update the player profile in vGame server.
     *
     * @param googleApiClient
     * @param PlayerID
     *            - user id for the vGame server
     * @param (profilePic)
     *            - image data for the profile picture
     * @param (profilename)
     *            - profilename for the player
     * @param (displayName)
     *            - display name for the profile login
     * @param (accessToken)
     * @param (emailid)
     */
   PendingResult<ProfileRequestResult>  requstUpdateProfile(GoogleApiClient googleApiClient, String PlayerID, String profilePic,
                                 String profilename, String displayName, String accessToken, String emailid);
   /**
    * Method used for loading the friends list from server
    * @param googleApiClient
    * @param Ids - JSON array of player ids
    */
   PendingResult<LoadFriendsResult> loadFriends(GoogleApiClient googleApiClient, String Ids);
}
