package com.google.android.gms.common.api;

import android.app.PendingIntent;

import connection.ConnectResult;

/**
 * Stand-in for Play services' Status (no jar of it is served): a call's status code and message,
 * the resolution c that can fix it, and the connection result it came from.
 */
public final class Status
{
    public final int statusCode;
    public final String message;
    public final PendingIntent c;
    public final ConnectResult connectionResult;

    public Status(int statusCode, String message, PendingIntent c, ConnectResult connectionResult)
    {
        this.statusCode = statusCode;
        this.message = message;
        this.c = c;
        this.connectionResult = connectionResult;
    }
}
