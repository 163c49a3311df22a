/*
 * Android system helpers: the current rotation of the default display, and a process-wide
 * RotationWatcher. The watcher registers a single IRotationWatcher with the window manager service
 * through ServiceManager and IWindowManager, and passes each rotation change to every local
 * listener. enable adds a listener and registers the remote watcher on first use. disable only
 * removes the listener, and the remote watcher stays registered.
 */
package com.teltario.livewallpaper.asusdayscene.utils;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.WindowManager;

import com.teltario.livewallpaper.asusdayscene.MyTreeService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Utils {

    static final boolean DEBUGV = MyTreeService.DEBUGV;
    public static final class System
    {
        /**
         * Returns the default display's rotation as a Surface.ROTATION_* constant.
         */
        public static final int getWindowOrientation(Context ctx) {
            WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
            return windowManager.getDefaultDisplay().getRotation();
        }
        
        public static final class RotationWatcher {
            public static RotationWatcher sSelf = null;
            private IRotationWatcher mRemoteWatcher = null;
            /**
             * Copy-on-write so the callback, which runs on a binder thread, can iterate while
             * enable or disable change the list.
             */
            private List<ILocalRotationWatcher> mLocalWatchers = new CopyOnWriteArrayList<ILocalRotationWatcher>();

            /**
             * Lazily creates the shared instance without locking.
             */
            public static RotationWatcher getInstance() {
                if (sSelf == null) {
                    sSelf = new RotationWatcher();
                }
                return sSelf;
            }
            
            public void enable(ILocalRotationWatcher watcher) {
                if (DEBUGV) Log.v("RotationWatcher", "enable: ["+watcher+"]");
                
                mLocalWatchers.add(watcher);
                // Registration happens once; later enable calls only add to the list that the
                // single remote callback walks.
                if (mRemoteWatcher == null) {
                    try {
                        mRemoteWatcher = new IRotationWatcher.Stub(){
                            @Override
                            public void onRotationChanged(int rotation)
                                    throws RemoteException {
                                for (ILocalRotationWatcher w : mLocalWatchers) {
                                    w.onRotationChanged(rotation);
                                }
                            }   
                        };
                        IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
                        windowManager.watchRotation(mRemoteWatcher, Display.DEFAULT_DISPLAY);
                    } catch (Exception e) {
                        // On failure the listener is taken back out and mRemoteWatcher reset, so
                        // it gets no callbacks and a later enable tries to register again.
                        Log.w("RotationWatcher", "Fail to register rotation watcher:" + e.toString());
                        mRemoteWatcher = null;
                        mLocalWatchers.remove(watcher);
                    }
                }
            }
            
            public void disable(ILocalRotationWatcher watcher) {
                if (DEBUGV) Log.v("RotationWatcher", "disable: ["+watcher+"]");
                
                mLocalWatchers.remove(watcher);
            }
            
            public static interface ILocalRotationWatcher {
                public void onRotationChanged(int rotation);
            }
        }
    }
}
