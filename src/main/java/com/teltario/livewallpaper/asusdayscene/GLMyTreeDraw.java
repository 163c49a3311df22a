/*
 * Drives an OpenGL ES 1.x wallpaper scene. resize sets the perspective and a horizontal offset
 * ratio; run advances one frame of state (a tilt angle eased toward the sensor, a smoothed
 * background offset, and the cross-fade from the previous texture set); drawFrame renders
 * GLDrawItems with premultiplied alpha from a camera that follows that offset. Texture changes
 * pass through shared fields: updateTreeState or an elapsed interval raises a change,
 * doChangeTexture picks mNextTreeState, mNextTreeTextures must hold texture names, and
 * loadTextures hands them over and restarts the timer. The inner DeviceEnvironment records screen
 * size and rotation and feeds orientation changes into the rotation state machine.
 */
package com.teltario.livewallpaper.asusdayscene;

import android.content.Context;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import com.teltario.livewallpaper.asusdayscene.gl.GLDrawItems;
import com.teltario.livewallpaper.asusdayscene.gl.Grid;
import com.teltario.livewallpaper.asusdayscene.utils.MyFloatMath;
import com.teltario.livewallpaper.asusdayscene.utils.MyGLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLMyTreeDraw {

    private static final boolean DEBUGV = MyTreeService.DEBUGV;
    public float mAspect;
    public float mAngle;
    private long mStartTime;
    private long currentTime;
    //for init
    public static Integer RESOURCE[]; 
    boolean mInit = false;
    
    // for camera
    public float mLookAtX = 0.0f; 
    public float mLookAtY = 0.0f;
    
    // for texture change
    public int mNextTreeState = -1;
    /**
     * Staging slots for the next state's texture names. A value of -1 marks a slot as empty, and
     * releaseTextures and loadTextures test only slot 0.
     */
    public int mNextTreeTextures[] = new int[Resource.NUM_OF_TEXTURE];
    public boolean mDeleteTexture = false;
    public boolean mChangeTexture = false;

    // for wallpaper blend
    private float mBackGroundX = 0.f;
    private float mBackGroundY = 0.f;
    private float mBackGroundZ = -370.f;
    private float mBackGroundOffsetX = 0.f;
    private float mOffsetXCurrent = 0;
    private float mOffsetYCurrent = 0;
    private float mOffsetXLast = 0;
    private float mOffsetRatioX = 3.2f;
    public boolean mEnableFade = true;
    
    //mode
    public int mDisplayMode = -1;
    public boolean mChangeMode = false;
    public boolean mIsPreview = false;
    public int mComputedNightMode = -1;
    public int mPreviewNightMode = -1;
    
    protected DeviceEnvironment mScreen = new DeviceEnvironment();
    
    /* Frame independent */
    private long mCurrentTime = 1;
    private long mPreviousTime = 0;
    private float mFPS = 0;
    
    //state control
    private int mCurState = 0;
    private float mDegree = 0;
    private float mDegreeIncrease = 0;    
    
    private GLDrawItems mGLDrawItems;
    
    public GLMyTreeDraw(MyTreeService glWallpaper, boolean isPreview) {
    	mIsPreview = isPreview;
    	// The background sits farther back (-630 instead of -370) only when the resource disables
    	// animation and this is not a preview.
    	mBackGroundZ = (ConfigLoader.sDefaultEnableAnimation||isPreview) ? -370.f : -630.0f;
        mGLDrawItems = new GLDrawItems();

        // Both arrays start as -1 so releaseTextures treats them as empty and deletes nothing.
        initTextures( mNextTreeTextures );
        initTextures( mGLDrawItems.mTextures);
    }
    
    /*
     * resets the projection matrix and reads GL limits, only once
     */
    protected void init(Context context, GL10 gl) {
    	// The guard means the projection reset and the texture-size query happen once per object,
    	// however often init is called.
    	if(!mInit)
    	{
	        gl.glMatrixMode(GL10.GL_PROJECTION); /* we want to manipulate the projection matrix */
	        gl.glLoadIdentity(); /* initialize the matrix */
	
	        loadGlConfig( gl );
	        
	        mInit = true;
    	}
    }

    protected void resize(GL10 gl, int w, int h) {

        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glDisable(GL10.GL_DITHER); /*
        * we don't want dithering on our 16-bit
        * display
        */

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glViewport(0, 0, w, h); /* viewport size is the entire screen */
        
        gl.glMatrixMode(GL10.GL_PROJECTION); /* we want to manipulate the projection matrix */
        gl.glLoadIdentity(); /* initialize the matrix */
        
        /*
         * calculate the aspect ratio of the GL box relative to the viewport and set a perspective projection
         * *provide horizontal view while tilting phone portrait or landscape.
         * */
        mAspect = (float)w / h;
        // Portrait gets a wider vertical field of view (116 degrees) than landscape (90).
        mAngle = mAspect > 1.0f ? 90 : 116;
        GLU.gluPerspective(gl, mAngle, mAspect, 1, 1000);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        /*
         *  horizontal offset ratio depends on the aspect ratio, halved in portrait
         **/
        float offsetRatioX = -3.7879f * mAspect + 9.6474f;
        offsetRatioX /= ( mAspect > 1.0f ) ? 1.0f : 2.0f ;
        mOffsetRatioX = offsetRatioX;
    }
    
    /*
     * advances rotation, offset and fading for one frame
     */
    public void run( long now ) {   

    	// Forces at least 1 ms to elapse, so time never runs backwards and the FPS division below
    	// never divides by zero.
    	if ( now <= mPreviousTime )
    		now = mPreviousTime + 1;
    	
    	// The division is on longs, so the frame multiplier is a whole number before
    	// MyFloatMath.bound is applied with limits 1 and 6. At 33 ms per frame, a 50 ms gap gives
    	// 1 and a 100 ms gap gives 3. On the first frame mPreviousTime is 0, so the gap is the
    	// whole uptime.
    	float deltaTime = MyFloatMath.bound( (now - mPreviousTime)/ConfigLoader.getInstance().mFixMsPerFrame, 1.0f, 6.0f );

        mCurrentTime = now;
        mFPS = 1000 / (now - mPreviousTime);
        
        //rotate
        float degree = 0;
        // In state 0 rotation is skipped and degree stays 0; the switch below then moves state 0
        // to 4, so rotation resumes on the next frame.
        if(mCurState != 0)
        {
        	degree = increaseDegree( deltaTime );

	        //below mScreen.eraseScreenOrientation will do not compare the physical rotation
			degree = mScreen.eraseScreenOrientation(degree);
        }

        degree = MyFloatMath.toRadians( degree );
        switch(mCurState)
        {
        case 0:
        	changeState(4);
        	break;
        case 2:
        	// States 2 and 3 return to idle only after increaseDegree has reached the sensor angle
        	// and set mDegreeIncrease to 0.
        	if(mDegreeIncrease == 0)
        		changeState(4);
        	break;
        case 3:
        	if(mDegreeIncrease == 0)
        		changeState(4);
        	break;
        }
        
    	// The target comes from moveBackGroundPosition; it is smoothed here before GLDrawItems and
    	// the camera use it.
    	offsetSmooth(mBackGroundX, mBackGroundY);

        GLDrawItems.setOffset( mOffsetXCurrent );
        GLDrawItems.setRotate( degree );
    	mGLDrawItems.moveBackground( -10.f, 0.f , mBackGroundZ );
        
    	// The fade reads currentTime and mStartTime, not this method's now argument, and runs only
    	// while a previous state still exists.
    	if (ConfigLoader.getInstance().mFadeTime == 0)
            mGLDrawItems.setFadeValue(1.0f, 0.0f);
        else {
            //fading in progress
        	if(mEnableFade && mGLDrawItems.mStatePrevious != -1)
        		fadeEffect();
        }
        
        // The camera follows the smoothed offset only when the resource enables animation;
        // otherwise it stays at its last position, 0,0 at the start.
        if(ConfigLoader.sDefaultEnableAnimation)
        {
	        mLookAtX = -mOffsetXCurrent;
	        mLookAtY = mOffsetYCurrent;
        }
        
        mPreviousTime = now;
    }

    public void drawFrame(GL10 gl) {

    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

    	Grid.beginDrawing(gl, true, false);
    	
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glLoadIdentity();
    	
    	// Eye and target share x and y, so the camera always looks straight down -z and panning
    	// shifts the whole scene sideways.
    	GLU.gluLookAt(gl, mLookAtX, mLookAtY, 0, mLookAtX, mLookAtY, -1, 0, 1, 0);

        // premultiplied alpha blending
        gl.glEnable(GL10.GL_BLEND);        
        // A GL_ONE source factor expects texture colors that are already multiplied by their
        // alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
    	mGLDrawItems.draw( gl );
    	
        gl.glDisable(GL10.GL_BLEND);
        Grid.endDrawing(gl); 
    }
    
    public void loadGlConfig(GL10 gl) {
    	 //GL_MAX_TEXTURE_SIZE
         int[] maxTextureSize = new int[1];
         gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
         // A zero result leaves the earlier MyGLUtils limit in place.
         if ( maxTextureSize[0] > 0 ) {
        	 MyGLUtils.sTextureSizeLimit = maxTextureSize[0];
         }
    }

    public void initTextures( int a[] ) {
    	for ( int i=0; i<a.length; i++ )
    		a[i] = -1;
    }
    
	/**
	 * Mode 0 uses the computed night mode, mode 1 a random state and mode 2 the user's still
	 * wallpaper; any other mode returns -1. Every mode restarts the interval timer.
	 */
	public int initTreeState( int computedNightMode ) {
		int state = -1;
		
		switch ( mDisplayMode )
		{
		case 0:
			state = computedNightMode;
			break;
		case 1:
			state = getRandomTreeState();
			break;
		case 2:
			state = ConfigLoader.getInstance().mStillWallpaper;
			break;
		}
		setStartTime();

		return state;
	}

	/**
	 * Returns true when a frame must be redrawn: during a fade, while a change is pending, or in
	 * mode 1 once the interval has passed with no next state staged. After a fade it frees the
	 * previous textures as a side effect. Example with a 4000 ms fade and a previous state: at
	 * 3000 ms it returns true; at 5000 ms it releases them and returns false unless mChangeTexture
	 * is set. Mode 2 always returns false.
	 */
	public boolean isDrawTexture( GL10 gl ) {
		boolean r = false;
		setCurrentTime();
		float elapsedTime = currentTime - mStartTime;
		int interval = ConfigLoader.getInstance().mFadeTime;

		int dTime = (mIsPreview)?ConfigLoader.getInstance().mPreviewInterval:
						ConfigLoader.getInstance().mTimeInterval;
		
		switch ( mDisplayMode ) 
		{
		case 0:
			if ( (elapsedTime <= interval && mGLDrawItems.mStatePrevious != -1) || mChangeTexture ) {
				r = true;
			} else
			if ( elapsedTime > interval && mGLDrawItems.mStatePrevious != -1 ) {
				resetTexturePrevious( gl );
			}
			break;
			
		case 1:
			if ( (elapsedTime <= interval && mGLDrawItems.mStatePrevious != -1) ||
					( elapsedTime > dTime && mNextTreeState == -1 ) || mChangeTexture ) {
				r = true;
			} else
			if ( elapsedTime > interval && mGLDrawItems.mStatePrevious != -1 ) {
				resetTexturePrevious( gl );
			}
			break;
			
		case 2:
			break;
		}
		
		return r;
	}

	public void resetTexture( GL10 gl ) {
		releaseTextures( gl, mGLDrawItems.mTextures );
		initTextures(mGLDrawItems.mTextures);
		mGLDrawItems.mState = -1;
		mGLDrawItems.setFadeValue(1.0f, 0.0f);

		//disable fading next time
		mEnableFade = false;
	}

    public void resetTexturePrevious( GL10 gl ) {
		releaseTextures( gl, mGLDrawItems.mTexturesPrevious );
		initTextures(mGLDrawItems.mTexturesPrevious);
		mGLDrawItems.mStatePrevious = -1;
		mGLDrawItems.setFadeValue(1.0f, 0.0f);
		
		mEnableFade = false;
    }
	
	public void resetTextureNext( GL10 gl ) {
		releaseTextures( gl, mNextTreeTextures );
		initTextures( mNextTreeTextures );
	}
	
	/**
	 * Sets mNextTreeState and returns true when a new set should be loaded. It does nothing while
	 * no current state exists, or while a next state is staged and no change is forced. It reads
	 * currentTime from the last setCurrentTime call, normally made by isDrawTexture.
	 */
	public boolean doChangeTexture() {
		boolean r = false;

		if ( mGLDrawItems.mState == -1 || (mNextTreeState != -1 && !mChangeTexture)) {
			return r;
		}
		
		int interval = (mIsPreview)?ConfigLoader.getInstance().mPreviewInterval:
			ConfigLoader.getInstance().mTimeInterval;
		
		switch ( mDisplayMode )
		{
		case 0:
			if(mIsPreview)
			{	
				if ( currentTime - mStartTime > interval  || mChangeTexture ) {
					mNextTreeState = getNightModePreviewTreeState();
					mChangeTexture = false;
					r = true;
				} 
			}
			else
			{			
				// Live mode 0 never changes on a timer; it waits for updateTreeState to supply a
				// different night mode.
				if ( mComputedNightMode != -1 && mChangeTexture ) {
					mNextTreeState = mComputedNightMode;			
					mChangeTexture = false;
					r = true;
				}
			}
			break;
			
		case 1:
			if ( currentTime - mStartTime > interval || mChangeTexture ) {
				mNextTreeState = getRandomTreeState();
				mChangeTexture = false;

				r = true;
			}
			break;

		case 2:

			break;

		default:

			break;
		}
		
		return r;
	}

    public void loadTextures(GL10 gl) {
    	// An empty slot 0 means nothing was staged into mNextTreeTextures, so the current state is
    	// kept.
    	if ( mNextTreeTextures[0] == -1) {
    		Log.e("MyTreeDraw", "loadTextures():Fail to load texture");
    	} else {
			if ( DEBUGV ) Log.d("MyTreeDraw", "loadTextures():  mNextTreeState " + mNextTreeState);
			mGLDrawItems.setTextures( mNextTreeTextures );
			mGLDrawItems.setState( mNextTreeState );
    		mNextTreeState = -1;
			// Resetting the staging slots to -1 means a later resetTextureNext deletes nothing
			// that was just handed to GLDrawItems.
			initTextures( mNextTreeTextures );
			// Restarts the single timer that fadeEffect, isDrawTexture and doChangeTexture all
			// measure from.
			setStartTime();
    		mChangeTexture = false;
    		
			//enable fading next time
    		mEnableFade = true;
    	}
    }
    
	public void releaseTextures( GL10 gl, int[] a ) {		
		// Only slot 0 is checked; when it holds a name, the whole array goes to glDeleteTextures
		// in one call.
		if ( a[0] != -1 ) {
	        if( DEBUGV )
	        {
		        for ( int i=0; i<a.length; i++ ) {
					Log.d("MyTreeDraw", "releaseTextures():  " + a[i]);
				}
	        }
			gl.glDeleteTextures(a.length, a, 0);
		}
	}
	      
	//switch rotation state and record current state
    private void changeState( int curState )
    {
    	// Moving to 4 is ignored from states 1 and 4. Moving to 0 snaps mDegree and the sensor
    	// angle to the screen rotation. Moving to 1 is accepted only from 4. States 2 and 3 are
    	// always taken.
    	switch(curState)
    	{
    	case 4:
    		if(mCurState != 1 && mCurState != 4)
    			mCurState = curState;
    		break;
    	case 0:
    		mDegree = mScreen.mScreenRotation;
    		mScreen.mSensorOrientation = mScreen.mScreenRotation;
    		mCurState = curState;
    		break;
    	case 1:
    		if(mCurState == 4)
    			mCurState = curState;
    		break;
    	default:
    		mCurState = curState;
    		break;
    	}
    }//end changeState
    
    public int getCurrentState()
    {
    	return mGLDrawItems.mState;
    }
    
    public boolean getIsDelayFPS()
    {
    	if(mCurState != 0)
    	{
    		return true;
    	}
    	else
    		return false;
    }
    
    private int getRandomTreeState() {
    	int r;
    	do {
    	// Truncation gives a row index from 0 to DRAWABLE.length-1, so 0 to 4 for the five rows in
    	// Resource.
    	r = ((int)(Math.random()*(Resource.DRAWABLE.length)));
    	
    	// pick again while it repeats the current state
    	}while(mGLDrawItems.mState != -1 && r == mGLDrawItems.mState);
    	
		return r;
    }
    
    /**
     * Each call steps mPreviewNightMode and returns it modulo 3. At mComputedNightMode + 3 it
     * resets to -1 and ends the preview, so the cycle finishes on the computed mode. Example:
     * computed 1, counter starting at -1, calls return 0, 1, 2, 0, 1, and the last call ends the
     * preview.
     */
    private int getNightModePreviewTreeState() {
       int nightMode = 0;
       
	   if(mPreviewNightMode < mComputedNightMode + 3)
	   {
		   mPreviewNightMode++;
		   nightMode = mPreviewNightMode%3;
		   
		   if(mPreviewNightMode == mComputedNightMode + 3)
		   {
			   mPreviewNightMode = -1;
			   mIsPreview = false;
		   }
	   }
    		   
    	return nightMode;
    }
    
    /**
     * Only mode 0 follows the night mode, and it raises a change only when the value differs from
     * the state on screen.
     */
    public void updateTreeState( int computedNightMode ) {
    	if (mDisplayMode == 0)
    	{
    		mComputedNightMode = computedNightMode;
    		
    		if(mComputedNightMode != mGLDrawItems.mState)
    			mChangeTexture = true;
    	}
    }

    public void setDisplayMode( int mode ) {
    	if ( mode != mDisplayMode ) {
			if ( DEBUGV ) Log.d("MyTreeDraw", "setDisplayMode():" + mDisplayMode + "  ->  " + mode);
			mDisplayMode = mode;
			mChangeMode = true;
    	}

		// In still mode a change is also raised whenever the shown state differs from the chosen
		// still wallpaper, even if the mode itself is unchanged.
		if(mDisplayMode == 2 && 
    			ConfigLoader.getInstance().mStillWallpaper != mGLDrawItems.mState)
    	{
    		mChangeMode = true;
    	}
    }

	public void moveBackGroundPosition(float damp_x , float damp_y) {
		if(!mIsPreview)
		{
			// The target moves against damp_x, scaled by the ratio from resize. With ratio 3.97,
			// damp_x 10 and a landscape base of 0, the target x is -39.7. The vertical target is
			// always 0.
			mBackGroundX = mBackGroundOffsetX - mOffsetRatioX*damp_x;
			mBackGroundY = 0.0f*damp_y;
		}
		else
		{
			mBackGroundX = mBackGroundOffsetX;
			mBackGroundY = 0.0f;
		}
	}//end moveBackGroundPosition
	
	private void changeBackGroundOffset() {
		// In portrait the background starts 150 units to the left; in landscape it starts at 0.
		mBackGroundOffsetX = (mScreen.mWidth>mScreen.mHeight ) ? 0 : -150.0f;
		mBackGroundX = mBackGroundOffsetX;
	}
	
	private void offsetSmooth(float offsetX, float offsetY)
	{    
		// A change in the vertical target makes x jump at once; otherwise x is filtered and its
		// speed capped.
		if(mOffsetYCurrent == offsetY)
		{			
				mOffsetXCurrent = offsetSmoothProcess( offsetSmoothFilter( offsetX ) , mOffsetXCurrent);
				mOffsetXLast = offsetX;
		}
		else
		{
			mOffsetXCurrent = offsetX;
			mOffsetYCurrent = offsetY;
		}
	}//end offsetSmooth

	//a filter, in order to avoid extreme offset
	private float offsetSmoothFilter(float offset)
	{
		// Weights the new target at 60% and the previous target at 40%: new 100 and last 0 give
		// 60.
		return (offset*6+mOffsetXLast*4)/10.0f;
	}
	
	//limits the offset change per frame
	private float offsetSmoothProcess(float offset, float lastoffset)
	{
		// Caps each frame's step at 30 units. From 0 toward a filtered 60 the result is 30; a
		// filtered value within 30 of the current one is used as is.
		if(offset - lastoffset >= 30.0f)			
			return lastoffset + 30.0f;
		else if(lastoffset - offset >= 30.0f)
			return lastoffset - 30.0f;
		else
			return offset;
	}

	public void syncOffset()
	{
		// Snaps both the current and the last offset to the target, so the next frames skip
		// smoothing.
		mOffsetXCurrent = mOffsetXLast = mBackGroundX;
	}
	
	public boolean isOffsetMoving()
	{		
		// Reported as not moving when the resource disables animation, since the camera then
		// ignores the offset.
		return (mOffsetXCurrent == mBackGroundX || !ConfigLoader.sDefaultEnableAnimation) ? false : true ;
	}
	
    /**
     * Before the timer starts only the previous set shows. After it starts, the current set is
     * fully shown and the previous set's weight falls linearly over mFadeTime: at 1000 ms of a
     * 4000 ms fade, pre is 0.75.
     */
    public void fadeEffect() {
    	float cur, pre;
    	float elapsedTime = currentTime - mStartTime;

    	if ( elapsedTime <= 0 ) {
    		cur = 0.0f ;
    		pre = 1.0f ;
    	} else
    	if ( elapsedTime > 0 && elapsedTime <= ConfigLoader.getInstance().mFadeTime ) {
    		cur = 1.0f ;
    		pre = 1.0f - (elapsedTime / ConfigLoader.getInstance().mFadeTime) ;
    	} else {
    		cur = 1.0f ;
    		pre = 0.0f ;
    	}

    	mGLDrawItems.setFadeValue( cur, pre );
    }
    
    public boolean isFading() {
    	return ( currentTime - mStartTime <= ConfigLoader.getInstance().mFadeTime );
    }
    
    public void setStartTime() {
    	mStartTime = SystemClock.elapsedRealtime();
    }
    
    public void setCurrentTime() {
    	currentTime = SystemClock.elapsedRealtime();
    }
    
    /**
     * Moves mDegree toward the sensor angle by a step scaled with run's frame multiplier. When the
     * angles already match, mDegreeIncrease is set to 0, which lets run return to idle.
     */
    private float increaseDegree(float skip)
    {
    	float degreeinc = 0;
    	
    	if(mScreen.mSensorOrientation != mDegree)
    	{
    		float differ = MyFloatMath.getCircleDegreeDiffer(mScreen.mSensorOrientation, mDegree);
	        
			mDegreeIncrease = MyFloatMath.getAppropriateIncValue( differ, 10 , 0.5f, 0.13f );
	    	
	    	degreeinc = mDegreeIncrease*skip;        	
	    	// When the step would reach or pass the target, for example a difference of 3 with a
	    	// step of 4, the angle snaps to the sensor value instead of overshooting.
	    	if(Math.abs(differ) <= Math.abs(degreeinc) )
	    		mDegree = mScreen.mSensorOrientation;
	    	else
	    		mDegree += degreeinc;
    	}
    	else
    		mDegreeIncrease = 0;

    	return mDegree;
    }//end increaseDegree

    public void onShake() {
    	mGLDrawItems.shake();
    }  

    public void onTouch() {
    	mGLDrawItems.touch();
	} 
	
	/* 
	 * Decide whether use Gsensor feature.
	 * */
    public boolean isGSensorNeeded() {
    	// The sensor is wanted only with animation on, and only in random mode or with still
    	// wallpaper 3.
    	return ( ConfigLoader.getInstance().mEnableAnimation && 
    			( mDisplayMode == 1 ||
    			( mDisplayMode == 2 && ConfigLoader.getInstance().mStillWallpaper == 3 )) );
    }
	
	
	/**
	 * An inner, non-static class, because its callbacks write the outer mDegree and call
	 * changeState and changeBackGroundOffset.
	 */
	class DeviceEnvironment 
	 {
	        //screen height,width
	        int mHeight = 480;
	        int mWidth = 320;
	        int mScreenRotation = 0;
	        int mSensorOrientation = 0;
	            
	        final void onSurfaceCreated(int nRotation)
	        {
                mScreenRotation = nRotation;
                // Screen, sensor and rendered angles all start equal, so no rotation easing begins
                // when the surface is created.
                mSensorOrientation  = nRotation; 
                mDegree = nRotation;
	        }
	        
	        //init height, width and screen rotation
	        final void onSurfaceChanged(int width, int height, int nRotation)
	        {
	            mHeight = height;
	            mWidth = width;
                mScreenRotation = nRotation;
             
                // The background origin depends on orientation, so it is recomputed on every size
                // change.
                changeBackGroundOffset();
	        }//end onSurfaceChanged
	        
	        //if rotate, take effect here
	        final void onScreenRotationChanged(int nRotation)
	        {
	        	mScreenRotation = nRotation;
	            // State 0 snaps the rendered angle to the new rotation and makes the next run skip
	            // easing.
	            changeState(0);
	        }//end onScreenRotationChanged

	        //if rotate, take effect here
	        final void onSensorOrientationChanged(int orientation)
	        {
	            if(orientation == -1)
	            {
	                // An orientation of -1 falls back to the screen rotation.
	                mSensorOrientation = mScreenRotation;
	            }
	            else
	            {
                    // ignore changes of two degrees or less while idle
                    if( (mCurState == 4 || mCurState == 1) &&
                            Math.abs(MyFloatMath.getCircleDegreeDiffer(
                                                  mSensorOrientation,orientation)) <= 2 )
                    {
                        return;
                    }
                    mSensorOrientation = orientation;
	            }

        	    // The sign of the difference picks state 2 or 3. Equal angles, or state 0, leave
        	    // the state as it is.
        	    final float differ = MyFloatMath.getCircleDegreeDiffer(mSensorOrientation, mDegree);
                if(mCurState != 0)
                {
	                if(differ > 0)
	                {
	                    changeState( 2);
	                }
	                else if(differ < 0)
	                {
	                    changeState( 3);
	                }
                }        	    
    	            	
	        }//end onSensorOrientationChanged
	        
	        //removes the screen rotation from the given degree
	        final float eraseScreenOrientation(float degree)
	        {
	        	// Makes the tilt relative to how the display is turned: a sensor angle of 90 with
	        	// a screen rotation of 90 gives 0.
	        	return (degree - mScreenRotation);
	        }
	        
	 }
}
