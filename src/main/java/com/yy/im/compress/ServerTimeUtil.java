/*
 * Estimates the current server time: ProtoManager's recorded server time plus the elapsedRealtime
 * passed since its client-side reading.
 */
package com.yy.im.compress;

import android.os.SystemClock;

import com.yy.hiyo.proto.ProtoManager;

public class ServerTimeUtil {
    public static long getServerTime(){
        long timeDiff = SystemClock.elapsedRealtime() - ProtoManager.getInstance().getClientRealTime();
        long serverTime = ProtoManager.getInstance().getServiceTime() + timeDiff;
        return serverTime;
    }
}
