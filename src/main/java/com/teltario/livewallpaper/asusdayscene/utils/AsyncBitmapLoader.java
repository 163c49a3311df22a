/*
 * Loads drawable bitmaps on a background thread, one request at a time, and hands each result to
 * the requesting Handler as a message whose obj is a Reply. addRequest queues a Request under
 * sRequestLock and starts a LoadingThread if none is alive. The thread pulls requests through
 * getNextRequest and ends when the queue is empty. processRequest decodes through
 * MyGLUtils.loadBitmap, sends the message and then blocks on the loader's monitor until
 * processNext is called, so the receiver must call processNext after handling each Reply or later
 * requests are never served.
 */
package com.teltario.livewallpaper.asusdayscene.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.livewallpaper.asusdayscene.Resource;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class AsyncBitmapLoader
{
    /**
     * Delivered as msg.obj; bitmap is null when the DRAWABLE entry is -1 or decoding returned
     * null.
     */
    public class Reply
    {
        public int state;
        public int id;
        public Bitmap bitmap;
    };
    
    /**
     * returnMsg becomes the what code of the reply message, and removeRequest matches on it
     * together with the handler.
     */
    private class Request
    {
        int     state;
        int     id;
        Handler handler;
        int     returnMsg;
    }

    private Queue<Request>  mRequests = new LinkedList<Request>();

    /**
     * Set only by the first getInstance call; contexts passed later are ignored.
     */
    private static Context sCtx;
    private static AsyncBitmapLoader sBitmapLoader;
    private static Thread   sLoadingThread = null;
    private static Object   sRequestLock = new Object(); 
    
    public static AsyncBitmapLoader getInstance(Context ctx) 
    {
        if( sBitmapLoader == null )
        {
            sBitmapLoader = new AsyncBitmapLoader();
            sCtx = ctx;
        }
        return sBitmapLoader;
    }
    
    public boolean isLoading()
    {
        return sLoadingThread == null ? false : sLoadingThread.isAlive();
    }
    
    /**
     * Wakes the loading thread blocked in processRequest; notify needs the monitor, hence
     * synchronized. A call made while no thread is waiting has no effect.
     */
    public synchronized void processNext()
    {
        Log.d("AsyncBitmapLoader", "notify to process next request");
        this.notify();
    }
    
    /**
     * Synchronized on the loader so the wait below owns the monitor; wait releases it, which lets
     * processNext enter and notify.
     */
    private synchronized void processRequest(Request reqObj)
    {
        Bitmap bitmap = null;
        // A -1 entry skips decoding, and the handler still gets a Reply with a null bitmap.
        if( Resource.DRAWABLE[reqObj.state][reqObj.id] != -1 )
            bitmap = MyGLUtils.loadBitmap(sCtx, Resource.DRAWABLE[reqObj.state][reqObj.id], true);
        
        Message msg = reqObj.handler.obtainMessage(reqObj.returnMsg);
        Reply reply = new Reply();
        reply.state = reqObj.state;
        reply.id = reqObj.id;
        reply.bitmap = bitmap;
        msg.obj = reply;
        reqObj.handler.sendMessage(msg);

        Log.d("AsyncBitmapLoader", "processRequest sendMessage - handler ="+reqObj.handler+" state="+reqObj.state+" id="+reqObj.id);
        
        try{
            Log.d("AsyncBitmapLoader", "processRequest - wait for the handler finish processing the feedback");
            // Blocks the loading thread, and with it every queued request, until processNext is
            // called.
            this.wait();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void addRequest(int  msg, int state, int id, Handler handler)
    {
        Request reqObj = new Request();
        reqObj.state = state;
        reqObj.id = id;
        reqObj.handler = handler;
        reqObj.returnMsg = msg;
        synchronized (sRequestLock) {
            mRequests.add(reqObj);
            // A new thread is started only when none is alive. The thread ends once it finds the
            // queue empty, and drops sLoadingThread under this lock as it does.
            if( sLoadingThread == null || !sLoadingThread.isAlive() )
            {
                sLoadingThread = new LoadingThread();
                sLoadingThread.start();
            }
        }
    }
    
    private Request getNextRequest()
    {
        Request reqObj = null;
        synchronized (sRequestLock) {
            try{
                // remove() throws on an empty queue. The null returned instead is what stops
                // LoadingThread, so a request added from now on starts a new one.
                reqObj = mRequests.remove();
            }catch(NoSuchElementException e)
            {
                reqObj = null;
                sLoadingThread = null;
            }
        }
        
        return reqObj;
    }

    /**
     * Drops queued requests whose handler and returnMsg both match; a request already taken by the
     * loading thread still replies.
     */
    public void removeRequest(Handler handler, int returnMsg)
    {
        synchronized (sRequestLock) {
            Iterator<Request> it = mRequests.iterator();
            while( it.hasNext() )
            {
                Request reqObj = it.next();
                if( reqObj.handler.equals(handler) && reqObj.returnMsg == returnMsg )
                {
                    mRequests.remove(reqObj);
                    // Restarts iteration because the queue was changed outside the iterator, and
                    // continuing with the old LinkedList iterator would throw
                    // ConcurrentModificationException.
                    it = mRequests.iterator();
                }
            }
        }
    }

    /**
     * Serves requests strictly in queue order and returns once getNextRequest yields null.
     */
    public class LoadingThread extends Thread
    {
        public void run()
        {
            while(true)
            {
                Request reqObj = getNextRequest();
                if( reqObj == null )
                {
                    Log.d("AsyncBitmapLoader", "LoadingThread - no request");
                    break;
                }
                processRequest(reqObj);
            }
        }
    }
}
