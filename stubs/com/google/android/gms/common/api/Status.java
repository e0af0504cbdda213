package com.google.android.gms.common.api;

import android.app.PendingIntent;

import connection.ConnectResult;

/**
 * Stand-in for Play services' Status (no jar of it is served): a call's status code and message,
 * the resolution that can fix it, and the connection result it came from.
 */
public final class Status
{
    public final int statusCode;
    public final String message;
    public final PendingIntent resolution;
    public final ConnectResult connectionResult;

    public Status(int statusCode, String message, PendingIntent resolution, ConnectResult connectionResult)
    {
        this.statusCode = statusCode;
        this.message = message;
        this.resolution = resolution;
        this.connectionResult = connectionResult;
    }
}
