/*
 * Stand-in for JPush's Android client (cn.jpush.android.service.JCommonService): the push service
 * cannot be had here, so the app's subclass runs as a plain service that nothing binds to.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
