/*
 * Drives a natively implemented game from the GL thread. onSurfaceCreated and onSurfaceChanged
 * only arm one-frame delays. The next onDrawFrame then runs one-time setup (sound loading, nv01 or
 * nv02, nv10) and applies the surface size through nv11. After a short wait, each frame passes the
 * latched touch state to nv12, advances the sound system, and turns pending flags for errors,
 * audio and OPF commands into messages for GameConfig.game.messageHandler, which handles them
 * later on its own thread.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class gvtGLRenderer implements GLSurfaceView.Renderer {

	
	private Activity activity;
    
    private SoundSystem soundSystem = null;
   
    /**
     * Set to 1 by onSurfaceCreated and counted down in onDrawFrame; the one-time setup runs on the
     * frame where it reaches 0.
     */
    private int startDelay = 0;
    private int sizeDelay = 0;
    private int surfaceWidth = 100;
    private int surfaceHeight = 100;
    
    /**
     * 0 before setup and 1 after it, then counted up to 4 by waiting frames; set to 10 once the
     * surface size has been applied.
     */
    private int initState = 0;
    private int inputState = 0;
    
    
    private int tap_typ0 = 0;
    /**
     * ORs together every tap type seen for finger 0 since it was last cleared, so a press released
     * before the frame is still reported once.
     */
    private int tapPending0 = 0;  
    private int tapX0 = 0;
    private int tapY0 = 0;
    
    private int tapType1 = 0;
    private int tapPending1 = 0;  
    private int tapX1 = 0;
    private int tapY1 = 0;  
    
    public static int viewWidth;
    public static int viewHeight;
    public static int startCount;
    public static int speedMode; 
    
    private int opf_cmd_f = 0;
    private int opf_cmd_v1 = 0;
    private int opf_cmd_v2 = 0;
    
    private int sys_err_f = 0;
    private int pendingValue = 0;
    
    private int apcm = 0;
    
    public int frameState = 0;
    
    public int renderPaused = 0; // 0:active 1:paused
    
    /**
     * Returns the frame-sequencing fields to their start values so the next surface rebuild
     * repeats setup; tapPending0, tapPending1, pendingValue and activity are left as they are.
     */
    public void reset(){
        
        soundSystem = null;
        startDelay = 0;
        sizeDelay = 0;
        surfaceWidth = 100;
        surfaceHeight = 100;
        
        initState = 0;
        inputState = 0;
        
        tap_typ0 = 0;
        tapX0 = 0;
        tapY0 = 0;
        
        tapType1 = 0;
        tapX1 = 0;
        tapY1 = 0;  
        
        opf_cmd_f = 0;
        opf_cmd_v1 = 0;
        opf_cmd_v2 = 0;
        
        sys_err_f = 0;
        
        apcm = 0;
        
        frameState = 0;
        
        renderPaused = 0;
    }
    
    /**
     * Ignores num and always returns 0; the restart only happens when the handler processes the
     * posted message.
     */
    public static int vn05(int num){
        
        GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.RESTART);      
        return 0;
    }
    
    /**
     * Posts a message with this what and both args. It is handled later on the handler's thread,
     * not inside this call.
     */
    public static void vn06(int what, int arg1, int arg2){
          
        Message message = new Message();
        
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        
        GameConfig.game.messageHandler.sendMessage(message);
    }

    // ---------------------------------------------------------------------
    // Setter Operation　---------------------------------------------------
    // ---------------------------------------------------------------------
    
  	public void setInputState(int input) {
  		this.inputState = input;
  	}
  	
    public void onTouch(int finger, int touchState, float x, float y) {

        // A negative state on finger 0 while finger 0 has no tap type is redirected to finger 1.
        if (touchState < 0 && finger == 0 && tap_typ0 == 0) finger = 1;

        
        if (finger == 0) {
            tapX0 = (int)x;
            tapY0 = (int)y;
            // A state of 0 or more replaces the tap type; a negative state keeps the current type,
            // or sets 1 when there is none.
            if (touchState >= 0) {
                tap_typ0 = touchState;
                
            }
            else if (tap_typ0 == 0) tap_typ0 = 1;

            tapPending0 |= tap_typ0; 
        }
        else if (finger == 1) {
            tapX1 = (int)x;
            tapY1 = (int)y;

            if (touchState >= 0) {
                tapType1 = touchState;
            }
            else if (tapType1 == 0) tapType1 = 1;
            
            tapPending1 |= tapType1;    
        }
    }
    
    public void setActivity(Activity activity){
        this.activity = activity;
    }
    
    public void setSoundSystem(SoundSystem soundSystem) {
		this.soundSystem = soundSystem;
	}
    
    
    public void pauseRender(){
        
        renderPaused = 1;
    }
    
    public void resumeRender(){
        
        renderPaused = 0;
    }
	
    /**
     * GL描画タイミングを検出したときに呼び出される
     */
   @Override
   public void onDrawFrame(GL10 gl)
   {
       
       // A nonzero loadedCount skips the whole frame, including the setup delays.
       if(GameConfig.loadedCount != 0) return;
       
       
       if (startDelay != 0) 
       {
           startDelay--;
           if (startDelay != 0) return;

               if (initState == 0) 
               {
                   if (soundSystem != null) soundSystem.loadSounds(activity);
                   
                   
                   if (BtlPachi.unpackState == 0)
                   {
	                   int sts = BtlPachi.nv01(BtlPachi.filesDirPath,BtlPachi.statusTextA,BtlPachi.statusTextB);

	                   // A positive status from nv01 is kept in sys_err_f and reported at once;
	                   // the per-frame check below then escalates it.
	                   if (sts > 0)
	                   {
	                	   sys_err_f = sts;
	                       GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.SYS_ERROR);
	                   }
                   }
                   else
                   {
                	   BtlPachi.nv02();
                   }
               }
               
               // nv10 receives unpackState before it is flipped, so it sees 0 on the first setup
               // and 1 on later surface rebuilds, which take the nv02 path instead.
               nv10(BtlPachi.filesDirPath, BtlPachi.unpackState);
               
               if (BtlPachi.unpackState == 0) BtlPachi.unpackState = 1;
               
               initState = 1;
       }
       
       if (sizeDelay != 0) 
       {
           sizeDelay--;
           if (sizeDelay != 0) return;

           // If the size arrives before setup has run, the delay is rearmed so the size is applied
           // on the next frame.
           if (initState == 0) {
               sizeDelay = 1;
               return;
           }

           nv11(surfaceWidth, surfaceHeight);
           
           viewWidth = surfaceWidth;
           viewHeight = surfaceHeight;

           if (GameConfig.frameCount != 0) GameConfig.frameCount = 0;
           // Setting 10 skips the wait frames below, since only values under 4 wait.
           initState = 10;
       }
       
       
       // Frames are also skipped while GameConfig.frameCount is nonzero; applying the size clears
       // it.
       if (GameConfig.frameCount != 0) return;
       
       // シーン切替
       if (GameConfig.sceneId != 0) GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.SCENE_CHANGE);
       
       // 初期化待ち
       if(initState == 0) return;

       // 初期化後、数フレーム待つ
       if(initState<4)
       {
           // Example: if setup ran without a size, initState goes 2, 3, 4 over three returned
           // frames, and nv12 is first called on the fourth.
           initState++;
           return;
       }
       
       
           int tapTypeSub = tap_typ0;
           int tapTypeSub1 = tapType1;
           
           // Pending value 1 with no current type means a press and a release happened between
           // frames, so this frame sees type 1 once and the latch clears. Any other pending value
           // is left as it is.
           if (tap_typ0 == 0 && tapPending0 == 1) {
               tapTypeSub = 1;
               tapPending0 = 0;
           }
           
           if (tapType1 == 0 && tapPending1 == 1) {
               tapTypeSub1 = 1;
               tapPending1 = 0;
           }
           
           
           // 入力イベント等、シーン更新・描画
           nv12(frameState, inputState, tapTypeSub, tapX0, tapY0, tapTypeSub1, tapX1, tapY1,speedMode);
           

	       if(sys_err_f != 0)
	       {
	       
	    	   
		       
	    	   // 10 posts SYS_ERROR every frame; values under 3 rise by one per frame; any other
	    	   // value posts RESTART every frame until reset clears it. Example: nv01 returns 1,
	    	   // the value becomes 2 and then 3 on the first two frames that reach nv12, and
	    	   // RESTART is posted from the third.
	    	   if(sys_err_f == 10)
	    	   {
	    		   GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.SYS_ERROR);
	    	   }
	    	   else if(sys_err_f < 3)
	    	   {
	    		   sys_err_f++;
	    	   }
	    	   else
	    	   {

	    		   GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.RESTART);
	    	   }
	       }

       if (soundSystem != null)
       {
           soundSystem.update();
       }
       
       // One-shot request: 1 posts APCM_PLAY and 2 posts APCM_STOP, and the flag is cleared after
       // one frame whatever its value.
       if(apcm != 0)
       {
           if(apcm == 1)
           {
               GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.APCM_PLAY);
           }
           else if(apcm == 2)
           {
               GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.APCM_STOP);
           }
           apcm = 0;
       }
       
       
       // OPFコマンドの処理
       if(opf_cmd_f != 0)
       {
           // For 100 and 101, orientation is stored before posting, so the handler reads the new
           // value.
           if(opf_cmd_f == 100)
           {
               //向き設定
               GameConfig.game.orientation = opf_cmd_v1;
               GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.OPF_CMD_100);   
           }
           else if(opf_cmd_f == 101)
           {
               //向き設定
               GameConfig.game.orientation = opf_cmd_v1;
               GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.OPF_CMD_101);
           }
           else if(opf_cmd_f == 102)
           {
               GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.OPF_CMD_102);
           }
           else if(opf_cmd_f == 200)
           {
               GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.OPF_CMD_200);
           }
           else if(opf_cmd_f == 201)
           {
               GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.OPF_CMD_201);
           }
           
           // Cleared after one dispatch, so each command posts once; unknown codes are dropped
           // without a message.
           opf_cmd_f = 0;
       }
   }
	
	
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
    	
    	// The size is only recorded here; nv11 runs on the next frame in onDrawFrame.
    	sizeDelay = 1;
        surfaceWidth = width;
        surfaceHeight = height;
       
    }
	


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		startDelay = 1;
		
	}

    private native void nv10(String filesDir, int unpackStatus);

    private native void nv11(int x, int y);

    private native void nv12(int frameStateArg, int status, int touch, int x0, int y0, int touch1, int x1, int y1, int speed);


}
