/*
 * Implements the real-time multiplayer calls by turning room operations into JSON requests and
 * sending framed messages through the games service held by the API client. Create, join, decline
 * and dismiss each build a GamesclientImpl, which sends its request from the constructor and turns
 * the reply in setStatus into a room, a subscription and a listener callback posted on the
 * client's looper. Leave and the send methods skip that path and publish straight through the
 * service. Every service-backed call runs getServiceInstance first, which refreshes the shared
 * mGameService field that gameService() later reads.
 */
package com.google.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.VGameUtils;
import com.google.android.gms.common.VGamesService;
import com.google.android.gms.common.VMessageConstants;
import com.google.android.gms.common.VServerConfig;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.VPraserUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealTimeMultiplayerImpl implements RealTimeMultiplayer {
	private final static String REALTIME_ML_OPERATION_JOIN_ROOM = "joinroom";
	private final static String REALTIME_ML_OPERATION_CREATE_ROOM = "createroom";
	private final static String REALTIME_ML_OPERATION_LEAVE_ROOM = "leaveroom";
	private final static String REALTIME_ML_OPERATION_DECLINE_INVITATION = "declineinvitation";
	private final static String REALTIME_ML_OPERATION_DISMISS_INVITATION = "dismissInvitation";
	private final static String REALTIME_INTENT_ACTION_SHOW_WAITING_ROOM = "com.veniso.android.games.SHOW_WAITING_ROOM";
	private final static String REALTIME_INTENT_ACTION_SELECT_OPPONENTS = "com.veniso.android.games.SELECT_OPPONENTS";
	/**
	 * Overwritten on each getServiceInstance call, so gameService() is only meaningful after that
	 * call has returned true in the same method.
	 */
	private VGamesService mGameService = null;
	private VGamesService gameService() {
		return mGameService;
	}
	
	/**
	 * One request per instance: the constructor builds and sends it, and setStatus consumes the
	 * single reply; the instance keeps the room, config and status that the posted callback reads
	 * later.
	 */
	private static class GamesclientImpl extends Games.BaseGamesApiMethodImpl<Object> {
		Room roomObject = null;
		/**
		 * Status handed to the listener: 0 on success, otherwise the server's code, 7000 for code
		 * 6, or 1 on a parse or completeness failure.
		 */
		int operationStatus = 0;
		RoomConfig roomConfig;        
		RealTimeMultiplayerImpl multiplayerInstance = null;
		/**
		 * roomConfig matters only for create and join, and invid only for decline and dismiss. Any
		 * exception while the JSON is built is printed, and the request is then never sent,
		 * because process() comes last in the try.
		 */
		public GamesclientImpl(String requestType, GoogleApiClient googleApiClient, RoomConfig roomConfig, String invid, RealTimeMultiplayerImpl instance) {
			try {
				this.multiplayerInstance = instance;
				this.googleApiClient = googleApiClient;
				this.roomConfig = roomConfig;
				this.requestType = requestType;
				serverParams = new HashMap<String, Object>();
				JSONObject rtmjson = new JSONObject();
				serverParams.put("reqQuery", this.requestType);
				rtmjson.put("action",this.requestType);
				// For example, with invited ids a and b and a non-empty criteria bundle, rtm
				// becomes
				// {"action":"createroom","invitedPlayerIds":["a","b"],"variant":"...","min_automatch_players":...,"max_automatch_players":...,"exclusive_bit_mask":...}.
				if (this.requestType.equals(REALTIME_ML_OPERATION_CREATE_ROOM)) {
					if (roomConfig != null) {
						String[] plarray = roomConfig.getInvitedPlayerIds();
						if (plarray!= null && plarray.length > 0) {
							JSONArray array = new JSONArray();
							for (int index=0; index < plarray.length; index++) {
								array.put(plarray[index]);
							}
							rtmjson.put("invitedPlayerIds",array);
						}
						Bundle roomCriteria = roomConfig.getAutoMatchCriteria();
						// The automatch fields and the variant are sent only for a non-empty
						// bundle; a key missing from the bundle reads as 0 through getInt and
						// getLong.
						if (roomCriteria != null && !roomCriteria.isEmpty()) {
							rtmjson.put("variant", ""+roomConfig.getVariant());
							int min_automatch_players = roomCriteria.getInt("min_automatch_players");
							int max_automatch_players = roomCriteria.getInt("max_automatch_players");
							long exclusive_bit_mask = roomCriteria.getLong("exclusive_bit_mask");
							rtmjson.put("min_automatch_players",min_automatch_players);
							rtmjson.put("max_automatch_players",max_automatch_players);
							rtmjson.put("exclusive_bit_mask",exclusive_bit_mask);
						}
					}					
				} else if (requestType.equals(REALTIME_ML_OPERATION_DECLINE_INVITATION)) {
					if (invid != null) {
						rtmjson.put("invitationid", invid);
					}
				} else if (requestType.equals(REALTIME_ML_OPERATION_DISMISS_INVITATION)) {
					if (invid != null) {
						rtmjson.put("invitationid", invid);
					}
				} else if (requestType.equals(REALTIME_ML_OPERATION_JOIN_ROOM)) {
					// An empty invitation id is left out, so the join request then carries only
					// the action.
					if (roomConfig != null && !roomConfig.getInvitationId().equals("")) {
						rtmjson.put("invitationid", roomConfig.getInvitationId());
					}					
				}
				// The payload has two keys: reqQuery holds the operation name, and rtm holds the
				// JSON built above.
				serverParams.put("rtm",rtmjson);
				process();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void setServerparams(HashMap<String, Object> mparams) {
			serverParams = mparams;
		}

		@Override
		public HashMap<String, Object> getServerparams() {
			return serverParams;
		}		
		
		/**
		 * Hands this object to VGameUtils together with the client; the request parameters travel
		 * through getServerparams.
		 */
		private void process() {
			VGameUtils.getinstance().doProcess(googleApiClient, this);
		}		
		@Override
		public Status getStatus() {
			return currentstatus;
		}

		@Override
		public void setStatus(Status status, String response) {
			// An empty requestType marks a request already answered, because this method clears it
			// at the end, so a repeated response is ignored and posts no callback. An empty
			// response (a failed HTTP call) goes on and is reported as status 1 below.
			if (status == null || requestType.equals("") || response == null) {
				requestType = "";
				return;
			}

			VServerConfig sconfig = null;
			try {				
				// The reply must hold a reqQuery object with a status string; without that,
				// getString throws and the status becomes 1. A missing statuscode reads as 0 and
				// is treated as success.
				JSONObject vpmsg = new JSONObject(response);
				JSONObject reqQuery_obj = vpmsg.getJSONObject("reqQuery");
				reqQuery_obj.getString("status").trim();
				operationStatus = reqQuery_obj.optInt("statuscode", 0);
				if (operationStatus == 0) {
					operationStatus = 0;
					if (requestType.equals(REALTIME_ML_OPERATION_CREATE_ROOM)) {
						// Only create and join parse a room, so a decline or dismiss that succeeds
						// ends with operationStatus 1 in the finally block below.
						roomObject = VPraserUtils.getRealtimeRoom(response, true);
						sconfig = VPraserUtils.getSConfigfromjson(response);
					} else if (requestType.equals(REALTIME_ML_OPERATION_JOIN_ROOM)) {
						roomObject = VPraserUtils.getRealtimeRoom(response, true);
						sconfig = VPraserUtils.getSConfigfromjson(response);
					}
				} else if (operationStatus == 6) {
					operationStatus = 7000;
				}
			} catch (Exception e) {
				operationStatus = 1;
				e.printStackTrace();
			} finally {
				// Without a parsed room and server config a success counts as failed
				if (operationStatus == GamesStatusCodes.STATUS_OK && (roomObject == null || sconfig == null)) {
					operationStatus = 1;
				}
			}
			try {
				// With no client or looper there is neither a subscription nor a callback, but
				// requestType is still cleared at the end.
				if (googleApiClient != null) {
					if (googleApiClient.getLooper() != null) {	
						try {
							// The subscription is started on this thread before the callback is
							// posted. A failure inside it is printed, and the listener is still
							// told the status.
							if (operationStatus == GamesStatusCodes.STATUS_OK) {
								if (requestType.equals(REALTIME_ML_OPERATION_CREATE_ROOM)
										|| requestType
												.equals(REALTIME_ML_OPERATION_JOIN_ROOM)) {
									if (multiplayerInstance != null) {
										if (multiplayerInstance.gameService() != null) {
											if (roomObject != null
													&& roomObject.getRoomId() != null) {
												if (sconfig != null) {
													multiplayerInstance
															.gameService()
															.initSubscription(
																	sconfig,
																	roomObject);
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only create and join produce a callback, so a decline or dismiss reply
						// is consumed without telling anyone.
						Runnable rm = null;
						if (requestType.equals(REALTIME_ML_OPERATION_CREATE_ROOM)) {
							rm = new Runnable() {
								public void run() {
									if (roomConfig != null) {
										if (roomConfig.getRoomUpdateListener() != null) {
											roomConfig.getRoomUpdateListener().onRoomCreated(operationStatus, roomObject);
										}
									}
								}
							};
						} else if (requestType.equals(REALTIME_ML_OPERATION_JOIN_ROOM)) {
							rm = new Runnable() {
								public void run() {
									if (roomConfig != null) {
										if (roomConfig.getRoomUpdateListener() != null) {
											roomConfig.getRoomUpdateListener().onJoinedRoom(operationStatus, roomObject);
										}
									}
								}
							};						
						}
						if (rm != null) {
							// The runnable reads operationStatus and roomObject when it runs on
							// the looper thread, not when it is posted.
							new Handler(googleApiClient.getLooper()).post(rm);
						}
					}						
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Marks the request as answered, so the guard at the top drops any later reply.
			requestType = "";
		}
	}
	
	@Override
	public Intent getWaitingRoomIntent(GoogleApiClient googleApiClient, Room room, int minPlayersStart) {
		// setPackage limits resolution to the calling app's own package, so an activity there must
		// handle this action.
		final Intent intent = new Intent(REALTIME_INTENT_ACTION_SHOW_WAITING_ROOM);
		intent.setPackage(googleApiClient.getContext().getPackageName());
		intent.putExtra("min_players", minPlayersStart);
		intent.putExtra("room", room);
		return intent;
	}
	
	@Override
	public Intent getSelectOpponentsIntent(GoogleApiClient googleApiClient, int minPlayers, int maxPlayers) {
		// Same as the four-argument overload with allowAutomatch set to true.
		final Intent intent = new Intent(REALTIME_INTENT_ACTION_SELECT_OPPONENTS);
		intent.setPackage(googleApiClient.getContext().getPackageName());
		intent.putExtra("min_players", minPlayers);
		intent.putExtra("max_players", maxPlayers);
		intent.putExtra("automatch", true);
		return intent;
	}
	
	@Override
	public Intent getSelectOpponentsIntent(GoogleApiClient googleApiClient, int minPlayers, int maxPlayers, boolean allowAutomatch) {
		final Intent intent = new Intent(REALTIME_INTENT_ACTION_SELECT_OPPONENTS);
		intent.setPackage(googleApiClient.getContext().getPackageName());
		intent.putExtra("min_players", minPlayers);
		intent.putExtra("max_players", maxPlayers);
		intent.putExtra("automatch", allowAutomatch);
		return intent;
	}
	
	@Override
	public void create(GoogleApiClient googleApiClient, RoomConfig roomconfig) {
		try {
			// The request goes out only once the service is there; without it status 2 is
			// reported with a null room.
			boolean result = getServiceInstance(googleApiClient);
			if (result == false) {
				updateClient(googleApiClient, roomconfig, 2, false);
			} else {
				// The service gets the client and the config's listeners before the request is
				// built, so they are in place before any reply is handled.
				gameService().initClient(googleApiClient, false);
				gameService().initRoomListensers(roomconfig);
				new GamesclientImpl(REALTIME_ML_OPERATION_CREATE_ROOM,googleApiClient, roomconfig,null,this);
			}
		} catch (Exception e) {
			// Any exception on this path reports status 1 with a null room through the listener.
			updateClient(googleApiClient, roomconfig, 1, false);	
			e.printStackTrace();
		}
	}
	/**
	 * Posts onRoomCreated(status, null), or onJoinedRoom for a join, on the client's looper;
	 * nothing is reported when the client, looper, config or listener is null.
	 */
	private void updateClient(final GoogleApiClient googleApiClient,final RoomConfig roomConfig, final int status, final boolean join) {
		try {
			if (googleApiClient != null) {
				if (googleApiClient.getLooper() != null) {
					if(roomConfig != null) {
						if (roomConfig.getRoomUpdateListener() != null) {
							Runnable rm = new Runnable() {
								public void run() {
									if (join) {
										roomConfig.getRoomUpdateListener().onJoinedRoom(status, null);
									} else
									roomConfig.getRoomUpdateListener().onRoomCreated(status,
											null);
								}
							};
							new Handler(googleApiClient.getLooper()).post(rm);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void join(GoogleApiClient googleApiClient, RoomConfig roomconfig) {
		try {
			boolean result = getServiceInstance(googleApiClient);
			if (result == false) {
				updateClient(googleApiClient, roomconfig, 2, true);
			} else {
				gameService().initClient(googleApiClient, false);
				gameService().initRoomListensers(roomconfig);
				new GamesclientImpl(REALTIME_ML_OPERATION_JOIN_ROOM, googleApiClient, roomconfig,null,this);
			}
		} catch (Exception e) {
			updateClient(googleApiClient, roomconfig, 1, true);	
			e.printStackTrace();
		}
	}
	/**
	 * The service is the one bound by the client passed, so a service bound anew replaces the one
	 * kept before; the loop body runs once and each break is an early exit.
	 */
	private boolean getServiceInstance(GoogleApiClient googleApiClient) {
		do {
			if (googleApiClient == null) break;
			GoogleApiClientImpl api = (GoogleApiClientImpl) googleApiClient;
			mGameService = api.getGamesService();
			break;
		} while (true);
		// A null client leaves the previously stored service in place, so the result depends on
		// what an earlier call stored.
		if (mGameService != null)return true;
		return false;
	}
	@Override
	public void leave(GoogleApiClient googleApiClient, final RoomUpdateListener roomlistener,final String roomId) {
		try {
			boolean result = getServiceInstance(googleApiClient);
			if (result) {
				gameService().setroomUpdateListener(roomlistener);
				JSONObject jobj = new JSONObject();
				jobj.put("msgtype", VMessageConstants.MSG_TYPE_LEAVE_ROOM);
				jobj.put("roomid", roomId);
				// The participant id is the room id and the player id joined by an underscore,
				// e.g. room r1 and player p7 give r1_p7.
				String selfparticipantid = roomId+"_"+ Games.Players.getCurrentPlayerId(googleApiClient);
				jobj.put("participantid", selfparticipantid);
				String pubmsg = jobj.toString();
				gameService().publishMessage("rtm/"+roomId+"/server",pubmsg);
				if (googleApiClient != null) {
					final Runnable runnable = new Runnable() {
						public void run() {
							if (roomlistener != null) {
								roomlistener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
							}
						}
					};					
					new Handler(googleApiClient.getLooper()).post(runnable);
				}
			} else {
				if (roomlistener != null) {
					roomlistener.onLeftRoom(1, roomId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (roomlistener != null) {
				roomlistener.onLeftRoom(1, roomId);
			}			
		}
	}
	
	@Override
	public int sendReliableMessage(GoogleApiClient googleApiClient,ReliableMessageSentCallback callback,byte[] messageData, String roomId,String recipientParticipantId) {
		int tokenId = -1;
		try {
			if (messageData != null) {
				if (messageData.length <= 1400) {
					if (roomId != null) {	
						boolean result = getServiceInstance(googleApiClient);
						if (result) {
							JSONObject jobj = new JSONObject();
							jobj.put("msgtype", VMessageConstants.MSG_TYPE_SEND_RELIABLE_MESSAGE);
							jobj.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
							String pubmsg = jobj.toString();
							byte[] totalbytes = getTotalBytes(pubmsg,messageData);
							// The topic is rtm_um followed directly by the room id, a slash and
							// the recipient, e.g. room R1 and recipient P2 give rtm_umR1/P2.
							tokenId = gameService().publishMessage(callback, "rtm_um" + roomId + "/" + recipientParticipantId, totalbytes, recipientParticipantId);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tokenId;
	}
	/**
	 * Frames a message as one length byte, then the header bytes, then the user data. For example,
	 * a 40-byte header and a 100-byte payload give 141 bytes: the prefix at 0, the header at 1 to
	 * 40 and the payload at 41 to 140. The cast keeps only the low 8 bits, so the prefix reads
	 * back correctly only for headers shorter than 256 bytes. Any exception yields an empty array.
	 */
	private byte[] getTotalBytes(String mydata, byte[] userdata) {
		byte[] totalbytearray = null;
		try {
			byte[] mydatabytearray = mydata.getBytes();
			int mydatasize = mydatabytearray.length;
			int userdatasize = userdata.length;
			int totalsize = (mydatasize + userdatasize) + 1;
			totalbytearray = new byte[totalsize];
			int index = 0;
			//Length prefix of my data (1 byte)
			totalbytearray[index] = (byte) mydatasize;
			index++;
			//First part of the message (my data)
			for (int i = 0; i < mydatasize; i++) {
				totalbytearray[i + index] = mydatabytearray[i];
			}
			// Offset just past the prefix byte and the header, i.e. mydatasize + 1.
			index = mydatasize;
			index++;
			//Second part of the message (user data)
			for(int j = 0; j < userdatasize; j++) {
				totalbytearray[j + index] = userdata[j];
			}
		} catch (Exception e) {
			totalbytearray = new byte[0];
			e.printStackTrace();
		}
		return totalbytearray;
	}
	@Override
	public int sendUnreliableMessage(GoogleApiClient googleApiClient,byte[] messageData, String roomId,
			String recipientParticipantId) {
		int returnValue = -1;
		try {
			if (messageData != null) {
				if (messageData.length <= 1168) {
					if (roomId != null) {
						if (recipientParticipantId != null) {
							boolean result = getServiceInstance(googleApiClient);
							if (result) {							
								JSONObject jobj = new JSONObject();
								jobj.put("msgtype", VMessageConstants.MSG_TYPE_SEND_UNRELIABLE_MESSAGE);
								jobj.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
								String pubmsg = jobj.toString();
								byte[] totalbytes = getTotalBytes(pubmsg,messageData);						
								gameService().publishMessage("rtm_um" + roomId + "/" + recipientParticipantId, totalbytes);
								returnValue = 0;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	@Override
	public int sendUnreliableMessage(GoogleApiClient googleApiClient,byte[] messageData, String roomId,
			List<String> recipientParticipantIds) {
		int returnValue = -1;
		try {
			if (messageData != null) {
				if (messageData.length <= 1168) {
					if (roomId != null) {
						if (recipientParticipantIds != null) {
							// Since the list is already known to be non-null, this check only
							// rejects an empty list, which sends nothing and returns -1.
							if ((recipientParticipantIds == null || recipientParticipantIds.size() > 0)) {
								boolean result = getServiceInstance(googleApiClient);
								if (result) {
									JSONObject jobj = new JSONObject();
									jobj.put("msgtype", VMessageConstants.MSG_TYPE_SEND_UNRELIABLE_MESSAGE);
									jobj.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
									String pubmsg = jobj.toString();
									// One topic per recipient, all receiving the same framed bytes
									// in a single publishMessage call.
									List<String> topics = new ArrayList<String>();
									for (int index=0; index < recipientParticipantIds.size(); index++) {
										topics.add("rtm_um" + roomId + "/" + recipientParticipantIds.get(index));
									}
									gameService().publishMessage(topics,getTotalBytes(pubmsg, messageData));
									returnValue = 0;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnValue = -1;
		}
		return returnValue;
	}

	@Override
	public int sendUnreliableMessageToOthers(GoogleApiClient googleApiClient,byte[] messageData, String roomId) {
		int returnValue = -1;
		try {
			if (messageData != null) {
				if (messageData.length <= 1168) {
					if (roomId != null) {
						boolean result = getServiceInstance(googleApiClient);
						if (result) {
							JSONObject jobj = new JSONObject();
							jobj.put("msgtype", VMessageConstants.MSG_TYPE_SEND_UNRELIABLE_MESSAGE);
							jobj.put("participantid", mGameService.getCurrentParticipant().getParticipantId());
							String pubmsg = jobj.toString();						
							gameService().publishMessageToOthers(roomId,getTotalBytes(pubmsg, messageData));
							returnValue = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	@Override
	public void declineInvitation(GoogleApiClient googleApiClient,String invitationId) {
		new GamesclientImpl(REALTIME_ML_OPERATION_DECLINE_INVITATION,googleApiClient, null,invitationId,this);
	}
	@Override
	public void dismissInvitation(GoogleApiClient googleApiClient,String invitationId) {
		new GamesclientImpl(REALTIME_ML_OPERATION_DISMISS_INVITATION,googleApiClient, null, invitationId,this);
	}
}
