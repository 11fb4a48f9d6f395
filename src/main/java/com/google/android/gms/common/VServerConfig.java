/*
 * A Parcelable holder for a connection's address, identifier, client ID, room ID and participant
 * ID. All five are set once in the constructor and only read afterwards.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public class VServerConfig implements Parcelable {
	private String ip = "";
	private String port = "";
	private String clientid = "";
	private String realtimeroomid = "";

	private String currentParticipantid = "";

	public VServerConfig(String ip, String port, String clientid, String realtimeroomid, String currentParticipantid) {
		this.ip = ip;
		this.port = port;

		this.clientid = clientid;
		this.realtimeroomid = realtimeroomid;
		this.currentParticipantid =currentParticipantid;

	}

	public String getClientid() {
		return clientid;
	}

	public String getAddress() {
		return ip;
	}

	/**
	 * The identifier comes from the port field, just as getAddress returns the ip field.
	 */
	public String getIdentifier() {
		return port;
	}

	public String getRoom() {
		return realtimeroomid;
	}
	public String getParticipantID() {return currentParticipantid;}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
