/*
 * Shows a beer glass on an OpenGL ES 1.x surface that fills itself, drains as the phone is tilted
 * to drink, and finishes with RESULT_OK once it is nearly empty. onCreate reads preferences, loads
 * sounds and attaches a GlRenderer and the GameScene to the CGLSurfaceView. On the GL thread,
 * onDrawFrame calls initGl once, then calls loadNextTexture once per frame until gameStarted is
 * set and the accelerometer is registered. TiltSensorListener writes filtered tilt and splash
 * flags into GameScene fields that drawFrame reads, so the sensor, GL, timer and UI threads share
 * plain fields. drawFrame runs a fill phase, a drinking phase driven by tilt, and a settle
 * countdown that ends in finish().
 */
package com.aldabex.beerprank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.text.format.Time;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.aldabex.beerprank.utils.SharedPrefs;
import com.aldabex.beerprank.utils.SoundPlayer;

public class ActivityBeer extends Activity {

   /**
    * Cleared by the first onDrawFrame after initGl, so that frame only draws, and texture loading
    * begins on the next frame.
    */
   public boolean needsSetup = true;
   /**
    * While true, onDrawFrame returns without drawing or loading anything.
    */
   public boolean paused = false;
   
   /**
    * Gates forwarding onPause and onResume to the GL view.
    */
   public boolean glVisible = false;
   
   GlRenderer renderer; 
   CGLSurfaceView glView;
   
   /**
    * Each startTimer call creates a fresh Timer; onPause and BeerTimerTask cancel it only while
    * timerRunning is true.
    */
   private Timer timer;

   
   SensorEventListener sensorListener;
   
   /**
    * Low-pass filtered accelerometer x and y, written by TiltSensorListener and copied into
    * game.tiltX and game.tiltY, from which drawFrame derives the glass angle.
    */
   float smoothedX;
   float smoothedY;
   /**
    * Shake terms from the same listener; drawFrame sums their magnitudes into shakeEnergy, which
    * kicks the wave columns.
    */
   float tiltDeltaX;
   float tiltDeltaY;
   
   /**
    * Milliseconds in one day: 1000 × 60 × 60 × 24 = 86,400,000.
    */
   int dayLength;
   
   public boolean timerRunning = false;
         
   /**
    * Sound id that BeerTimerTask replays on every tick until fadeDone is set or the timer stops.
    */
   public int pendingSound;
   /**
    * Set by drawFrame once fillAmount drops below 140 while drinking or draining; the next timer
    * tick then plays the fizz one last time and cancels the timer.
    */
   public boolean fadeDone;
   
   /**
    * Raw resource ids handed to playSound; pourSound and fillSound name the same resource.
    */
   public int pourSound;
   public int fillSound;
   public int fizzSound;
   public int shakeSound;
   public int burpSound;
   
   public SoundPlayer soundPlayer;
   /**
    * Set in onCreate; drawFrame runs the broken-glass drain and overlay only while it is true.
    */
   public boolean  activityReady;
      
   /**
    * Set from the IntentFlavour extra; loadNextTexture maps 0 to 4 to one of five backgrounds and
    * uploads nothing into texIds[0] for any other value.
    */
   private int flavour = 0;
   /**
    * Surface size in pixels, set by onSurfaceChanged; screenHeight is also a divisor when
    * initLevel builds foamUvB, so initLevel must run after the surface has been sized.
    */
   int screenWidth;
   int screenHeight;
   
   // index into the game's texture ids for the background
   int texIndex;
   
   /**
    * Holds all scene state; it is created with the activity and handed to the GL view in onCreate.
    */
   GameScene game = new GameScene();
   
   float [] sensorValues = new float[3];
   boolean drawBackground = true;
   boolean drawFoam = true;
   
   /**
    * Time of the first launch in milliseconds, stored under timeOpened; it is 1 when the
    * preference is missing.
    */
   public long openedTime;
   
   
   /**
    * Set in drawFrame after more than 45 splashes with no 30-frame gap between them; it drives the
    * slow drain and the overlay, and it is cleared when the flashing fade-out takes fillLevel
    * below 0.
    */
   public boolean breakingDone;
   
   SharedPreferences prefs;
   
    /**
     * When false, onDrawFrame skips drawFrame but still advances texture loading.
     */
    boolean drawEnabled = true;
    
    /**
     * Guards initSounds so the SoundPlayer is built and the sounds are loaded just once per
     * activity instance.
     */
    boolean soundsLoaded;
    
    public boolean firstRun;
      
    /**
     * Preference flags read in onCreate: fizz gates the shake sound and the repeating timer, fill
     * gates the fill sound, burp gates the burp, and button gates the pour sound on start.
     */
    boolean fizzEnabled;
    boolean fillEnabled;
    boolean burpEnabled;
    boolean buttonEnabled;
    boolean adsGone;
    boolean moreFlavors;
    boolean soundControl;
    boolean fullFeatureUnlocked;
    /**
     * Gates the listener's writes into GameScene; drawFrame sets it to true on every frame in
     * which running is true.
     */
    boolean sensorEnabled;
    

   /**
    * Called from loadNextTexture on the GL thread once loading completes. get(0) needs at least
    * one accelerometer in the list, and SENSOR_DELAY_FASTEST asks for the highest event rate.
    * onPause unregisters the listener, and the texture reload after resume calls this again.
    */
   private void registerSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> accelSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        Sensor accel = accelSensors.get(0);
        sensorListener = new TiltSensorListener();
        
        if (accel != null) {
            sensorManager.registerListener(sensorListener, accel, SensorManager.SENSOR_DELAY_FASTEST);
        }
   }

    /**
     * Returns RESULT_OK with an empty Intent to the caller and closes; drawFrame calls it when
     * settleTicks reaches 100.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Copies floats into a direct buffer in native byte order, 4 bytes per float, because GL10
     * pointer calls read vertex arrays from such buffers. The position is reset to 0 so GL reads
     * from the first value; an 8-float texture array yields a 32-byte buffer.
     */
    FloatBuffer toFloatBuffer(float[] input) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(input.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer result = buffer.asFloatBuffer();
        result.put(input);
        result.position(0);
        return result;
    }
    
    /**
     * Unloads each listed sound, calls resume, then loads them all again; drawFrame calls this
     * right before finishing.
     */
    public void restartSounds() {
        int [] mySounds = {R.raw.pour_drink_sound, R.raw.pour_drink_sound, R.raw.fizz_glass, R.raw.shake_glass_sound, R.raw.burp_sound, R.raw.fizz_glass, R.raw.breaking_sound};
        
        soundPlayer.unload(mySounds[0]);
        soundPlayer.unload(mySounds[1]);
        soundPlayer.unload(mySounds[2]);
        soundPlayer.unload(mySounds[3]);
        soundPlayer.unload(mySounds[4]);
        soundPlayer.unload(mySounds[5]);
        soundPlayer.unload(mySounds[6]);
        
        
        soundPlayer.resume();
        
        
        soundPlayer.load(mySounds[0]);
        soundPlayer.load(mySounds[1]);
        soundPlayer.load(mySounds[2]);
        soundPlayer.load(mySounds[3]);
        soundPlayer.load(mySounds[4]);
        soundPlayer.load(mySounds[5]);
        soundPlayer.load(mySounds[6]);
    }
    
    /**
     * Plays a loaded raw resource through soundPlayer, so it must follow initSounds, which creates
     * the player.
     */
    public void playSound(int mySound) {
        soundPlayer.play(mySound, 0);
    }
    
    /**
     * Creates the SoundPlayer and loads each sound; repeat calls do nothing because soundsLoaded
     * stays true. onPause and onResume use soundPlayer directly and rely on onCreate having called
     * this first.
     */
    public void initSounds() {
        if (soundsLoaded==false) {
            soundsLoaded = true;
            soundPlayer = new SoundPlayer(this);
            
            pourSound = R.raw.pour_drink_sound;
            soundPlayer.load(R.raw.pour_drink_sound);
                    
            fillSound= R.raw.pour_drink_sound;
            soundPlayer.load(R.raw.pour_drink_sound);
            
            fizzSound=R.raw.fizz_glass;
            soundPlayer.load(R.raw.fizz_glass);
            
            shakeSound=R.raw.shake_glass_sound;
            soundPlayer.load(R.raw.shake_glass_sound);
                    
            burpSound=R.raw.burp_sound;
            soundPlayer.load(R.raw.burp_sound);
                    
            soundPlayer.load(R.raw.fizz_glass);
            
            soundPlayer.load(R.raw.breaking_sound);
        }        
    }
    
    
    /**
     * Starts a fresh Timer whose task first fires after 2,800 ms and then every 1,800 ms, for
     * example at 2.8 s, 4.6 s and 6.4 s; drawFrame calls it on the first fill frame when fizz is
     * enabled.
     */
    public void startTimer(int dingSound) {

        fadeDone = false;
        
        pendingSound =dingSound;
 
        final long begin = 2800L;
        final long interval = 1800L;
 
        timer = new Timer();
 
        timerRunning = true;
        timer.scheduleAtFixedRate(new BeerTimerTask(), begin, interval);
    }
    
    
    /**
     * Runs on the Timer's own background thread and reads timerRunning, fadeDone and pendingSound
     * as the GL and UI threads write them.
     */
    class BeerTimerTask extends TimerTask {
        
        @Override
        public void run() {
            // Once the timer is stopped or faded, plays the fizz a final time and clears
            // timerRunning; when onPause has already cancelled the timer, timerRunning is false,
            // so only the fizz plays and cancel is not repeated.
            if (!timerRunning | fadeDone) {
                soundPlayer.play(R.raw.fizz_glass, 0);
                if (timerRunning) timer.cancel();
                timerRunning=false;
            } else {
                // Otherwise replays the pending sound on each 1,800 ms tick.
                soundPlayer.play(pendingSound, 0);
            }
        }

    }
     
    
    /**
     * Receives accelerometer events and publishes filtered values to GameScene.
     */
    class TiltSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // low-pass filtered tilt
            smoothedX = event.values[0] * 0.05f + smoothedX * 0.95f;
            // Each event keeps 95% of the previous value and adds 5% of the new reading; starting
            // from 0 with a steady 9.8, the first event gives 0.49 and about 59 events reach 95%
            // of 9.8.
            smoothedY = event.values[1] * 0.05f + smoothedY * 0.95f;
            // high-pass filtered shake
            tiltDeltaX = event.values[0] - (event.values[0] * 0.1f + tiltDeltaX * 0.9f);
            // Algebraically this is 0.9 × (reading − previous delta); a steady reading of 10
            // starting from 0 gives 9, 0.9, 8.19 and so on, alternating toward about 4.74.
            tiltDeltaY = event.values[1] - (event.values[1] * 0.1f + tiltDeltaY * 0.9f);
            
            // Flags a splash when the current y reading is well below the smoothed y in magnitude:
            // with smoothedY at 9.8, a reading of 9.0 gives 96.04 − 81 = 15.04 > 10.55, while a
            // reading of 9.5 gives 5.79 and does not.
            boolean splash = smoothedY * smoothedY - event.values[1] * event.values[1] > 10.55;
           
            if (sensorEnabled) {
                game.tiltX = smoothedX;
                game.tiltY = smoothedY;
                game.tiltDeltaX = tiltDeltaX;
                game.tiltDeltaY = tiltDeltaY;
                // OR-ing keeps a splash pending until drawFrame consumes it, even when later
                // events are false.
                game.tapPending |= splash;
            }
        }
    }
 
    /**
     * Back also ends with RESULT_OK, the same result as draining the glass.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }
    
    @Override
    public void onConfigurationChanged( Configuration aNewConfig){
        super.onConfigurationChanged(aNewConfig);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dayLength=1000*60*60*24;
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Defaults to flavour 0 when the caller sends no extra.
        flavour = getIntent().getIntExtra("IntentFlavour", 0);
        
        prefs = getApplicationContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);

        openedTime=prefs.getLong("timeOpened", 1);
        
        // first_run_flag defaults to true, so a fresh install takes the first-run branch below.
        firstRun=prefs.getBoolean("first_run_flag", true);
        
        buttonEnabled=prefs.getBoolean("button_pref", true);
        fizzEnabled=prefs.getBoolean("fizz_pref", true);
        fillEnabled=prefs.getBoolean("fill_pref", true);
        burpEnabled=prefs.getBoolean("burp_pref", true);
        adsGone=prefs.getBoolean("ads_gone", false);
        
         moreFlavors=prefs.getBoolean("more_flavors", true);
        
        soundControl=prefs.getBoolean("sound_control", false);

        fullFeatureUnlocked=prefs.getBoolean("full_feature_ibeer", false);

        
        // Time.toMillis(true) ignores the daylight-saving flag when converting.
        Time now=new Time();
        now.setToNow();
        long nowMillis = now.toMillis(true);
        
        // On the first run the launch time is stored and the flag is cleared; commit writes
        // synchronously, so the next launch sees the flag as false.
        if (firstRun) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("timeOpened", nowMillis);
            editor.putBoolean("first_run_flag", false);
            editor.commit();
            openedTime=nowMillis;
        }

        activityReady=true;
       
        // The layout must be set before findViewById can return the GL view.
        setContentView(R.layout.activity_beer);
        
        // Seeds the frame-pacing clock, so the first drawFrame compares against activity start
        // rather than against 0.
        lastFrameTime= System.currentTimeMillis();
        
        // setRenderer starts the GL thread, which then calls onSurfaceCreated, onSurfaceChanged
        // and onDrawFrame in that order; game already exists at this point, so it can be handed
        // over right away.
        renderer = new GlRenderer();
        glView = (CGLSurfaceView)findViewById(R.id.gameGLSurfaceView);
        glView.setRenderer(renderer);
        glView.setGame(game);
        renderer.setView(glView);
        
        // Sounds must exist before onResume, which reloads them through soundPlayer.
        initSounds();
        
        drawEnabled=true;
    }
    

    long lastFrameTime;
    long frameTime;
    
    /**
     * Decodes a drawable, scales it to 256 × 256 without filtering, uploads it as level 0 of the
     * given texture name and sets linear filtering. It uploads through game.gl, not a parameter,
     * so it only works on the GL thread after initGl has stored the context. Both bitmaps are
     * recycled right after texImage2D, which has already copied the pixels into GL.
     */
    void loadTexture(int aImageID, int aTextureID) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), aImageID);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 256, 256, false);        
        game.gl.glBindTexture(GL10.GL_TEXTURE_2D, aTextureID);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
        bitmap.recycle();
        scaled.recycle();
        game.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        game.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

    /**
     * Same as loadTexture but scaled to 256 × 128; loadNextTexture uses it for the foam animation
     * frames.
     */
    void loadTextureWide(int aImageID, int aTextureID) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), aImageID);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 256, 128, false);
        game.gl.glBindTexture(GL10.GL_TEXTURE_2D, aTextureID);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
        bitmap.recycle();
        scaled.recycle();
        game.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        game.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

   
    /**
     * Same as loadTexture but scaled to 512 × 512; used for the loading screen and the large
     * bubble texture.
     */
    void loadTextureLarge(int aImageID, int aTextureID) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), aImageID);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
        game.gl.glBindTexture(GL10.GL_TEXTURE_2D, aTextureID);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
        bitmap.recycle();
        scaled.recycle();
        game.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        game.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

    
    @Override
    protected void onPause()
    {
        // Stops the repeating sound first, so no tick fires after the sounds are unloaded.
        if (timerRunning) timer.cancel();
        timerRunning=false;
        
        // Unload all sounds on pause
        soundPlayer.unload(R.raw.pour_drink_sound);
        soundPlayer.unload(R.raw.fizz_glass);
        soundPlayer.unload(R.raw.shake_glass_sound);
        soundPlayer.unload(R.raw.shake_glass_sound);
        soundPlayer.unload(R.raw.burp_sound);
        soundPlayer.unload(R.raw.fizz_glass);
        soundPlayer.unload(R.raw.breaking_sound);
        soundPlayer.resume();

        
        // Resetting textureStep and gameStarted makes onDrawFrame reload every texture and rerun
        // initLevel and registerSensor after resume. initGl is not called again because the
        // renderer's firstFrame stays false, so the reload reuses the texture names made the first
        // time.
        game.textureStep=0;
        game.gameStarted=false;
        // gameState 0 brings back the loading screen while the textures reload.
        game.gameState=0;
        game.pendingStart=false;
        game.drawMenu=false;
      
        // With pouring false, the card in gameState 2 turns face-on instead of turning away.
        game.pouring=false;
        
     
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        if (glVisible) glView.onPause();
        super.onPause();
    }

   
    @Override
    protected void onResume() {
        // resetGame restores the fill and animation counters; the sounds unloaded in onPause are
        // loaded again here.
        super.onResume();
        game.resetGame();
        game.menuIndex=0;

        soundPlayer.load(R.raw.pour_drink_sound);
        soundPlayer.load(R.raw.fizz_glass);
        soundPlayer.load(R.raw.shake_glass_sound);
        soundPlayer.load(R.raw.shake_glass_sound);
        soundPlayer.load(R.raw.burp_sound);
        soundPlayer.load(R.raw.fizz_glass);
        soundPlayer.load(R.raw.breaking_sound);
        
        if (glVisible) glView.onResume();
    }

    
    /**
     * GLSurfaceView callbacks, all on the GL thread: the surface setup fixes an orthographic space
     * 480 units tall, and each frame is delegated to GameScene.
     */
    class GlRenderer implements GLSurfaceView.Renderer 
    {
        /**
         * Cleared on the first drawn frame, right before initGl; it is not set back, so initGl
         * runs once per renderer.
         */
        boolean firstFrame = true;
        boolean surfaceReady = false;
        GL10 gl;
        /**
         * Half-width of the visible area in world units, with the height fixed at 480.
         */
        float viewScale;
        CGLSurfaceView glView;
        
        
        public void setView(CGLSurfaceView view) {
            glView = view;         
        }

        //callback when frame main loop called
        @Override
        public void onDrawFrame(GL10 gl) { 
            if (!paused) {
                if (!game.gameStarted) {
                    if (firstFrame) {
                        firstFrame = false;
                        game.initGl(gl);
                    }
                    // The first pass after initGl only draws, so the loading image shows once
                    // before any other texture is uploaded.
                    if (needsSetup) {
                        needsSetup = false;
                        if (drawEnabled) game.drawFrame(gl);
                    } else {
                        if (drawEnabled) game.drawFrame(gl);
                        
                        // Uploads one texture per frame; after 78 calls it sets gameStarted, and
                        // the else branch takes over.
                        game.loadNextTexture(gl);
                    }
                } else {
                    if (drawEnabled) game.drawFrame(gl);

                }
            }
        }
    
        
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            this.gl = gl;
            
            screenWidth = width;
            
            screenHeight = height;
            
            // Keeps the height at 480 units (−240 to 240) and fits the x range to the aspect
            // ratio: a 720 × 1280 surface gives 720 × 240 / 1280 = 135, so x spans −135 to 135.
            viewScale=screenWidth * 240f / screenHeight;

            // Ratio of the visible half-width to the scene's 160-unit half-width: 135 / 160 =
            // 0.84375 in that example. drawFrame scales the 320-wide background by it so the
            // background fills the width.
            game.viewAspect=viewScale/160f;
            
            // Sets the current view port to the new size
            gl.glViewport(0, 0, screenWidth, screenHeight);
            // Select the projection matrix
            gl.glMatrixMode(GL10.GL_PROJECTION);
            // Reset the projection matrix
            gl.glLoadIdentity();
            // Set the clear color to black
            gl.glClearColor(0, 0, 0, 1);
            
            // The depth range of ±8.5 covers the z offsets of −1.1 and 0.1 used when drawing. The
            // matrix mode is left at GL_PROJECTION, so every push, translate and rotate in
            // drawFrame acts on the projection matrix.
            gl.glOrthof(-viewScale, viewScale, -240f, 240f, -8.5f, 8.5f);
            
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            
            // Vertex and texture-coordinate arrays are switched on here for all later draws, which
            // only need to set pointers.
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glShadeModel(GL10.GL_SMOOTH);
            
            gl.glEnable(GL10.GL_TEXTURE_2D);
            
        }

        
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) 
        {
            // A new surface restores the loading-screen state, and running true lets drawFrame
            // handle the switch out of it.
            this.gl = gl;
            game.gameState=0;
            game.running=true;
        }
           
    }
    
   
    /**
     * Owns the per-frame simulation and drawing: textures, the foam animation table, a 45-column
     * wave, bubble particles and the fill counters. Its methods run on the GL thread, while tilt
     * and tapPending arrive from the sensor thread.
     */
    public class GameScene {
        
        public boolean fallStarted;
        
        public boolean reshakeReady;

        
        /**
         * Beer amount counter: the fill phase raises it by 3 per frame until it passes 250,
         * drinking and draining lower it toward 0, and beerLevel is derived from it.
         */
        public int fillAmount;

        /**
         * Loop counters shared by initLevel and drawFrame.
         */
        public int rowIndex;
        public int innerIndex; 
        public int vertexIndex;
        
        /**
         * Frames since fillAmount dropped below 60: 25 starts the fade-out, 60 plays the burp, and
         * 100 finishes the activity.
         */
        public int settleTicks;
        public boolean settled;
        
        public boolean splashing;
        public boolean spillReset;
        public boolean flowing;
        public boolean foamFalling;
        public int fallIndex;
        public boolean fallPending;
        /**
         * cardStep clamped to 0..30 for the card rotation.
         */
        int cardFrame;
        public float sinAngle;
        
        /**
         * Fraction of the 480-unit height used for the surface: fillAmount 250 gives 250 / 250 ×
         * 0.95 − 0.35 = 0.6, and fillAmount 0 gives −0.35.
         */
        public float beerLevel;
        

        /**
         * Wave column, 1 to 43, at which shake energy is injected.
         */
        public int pourColumn;

        public float beerTop;

        /**
         * Color multipliers for the liquid and the overlay; each is scaled by colorScale.
         */
        public float redTint;
        public float greenTint;  // color mixer
        public float alphaLevel;
        /**
         * fillLevel / 60, so it fades the liquid color in over 60 frames after flowing starts and
         * fades it out while flashing.
         */
        public float colorScale;
        public double angleRad;
        public double sinValue;   
        
        public int phase;
        /**
         * Index into frameTextures of the foam frame being drawn.
         */
        public int frameIndex;
        /**
         * A foam step happens when frameTick exceeds this value, so 1 advances every second frame
         * and 0 advances every frame.
         */
        public int frameSpeed;
        public int frameTick;
        /**
         * Set 25 frames after settling; it makes drawFrame lower fillLevel by 5 per frame and fade
         * the foam grid.
         */
        public boolean flashing;
        public boolean tapPending;
        /**
         * During backward play it makes each step move two frames; during forward play it only
         * changes how frameIndex is clamped.
         */
        public boolean reverse;
        /**
         * When true, the foam frames run backward to the segment start, and then forward play
         * resumes.
         */
        public boolean bubbling;
        /**
         * Marks that the glass is tilted past the drinking angle, so the shake sound plays once
         * per tilt.
         */
        public boolean wasLow;
        public boolean burpDone;
        public boolean burpAlone;
        public boolean levelReady;
        
        /**
         * Splash count: more than 7 while fillAmount is above 120 pushes the foam back, and more
         * than 45 breaks the glass.
         */
        public int bounceCount;
        /**
         * Frames since the last splash; more than 30 resets bounceCount.
         */
        public int zeroWait;
        public float shakeEnergy;

        /**
         * Next ring-buffer slot to spawn a bubble into; it wraps at maxParticles.
         */
        public int particleIndex;
        /**
         * Number of slots the draw loop visits, capped at maxParticles.
         */
        public int particleCount;
        
        public int stage;
        
        /**
         * True until the first fill frame, which starts the fill sound and the repeating timer.
         */
        public boolean firstPourFrame = true;
        
        /**
         * Counts loading-screen frames and wraps after 120.
         */
        public int menuIndex = 0;
        
        /**
         * 0 shows the loading screen, 1 the bubble texture and 2 the card flip; any other value,
         * such as 6, falls through to the glass. onSurfaceCreated sets it to 0.
         */
        public int gameState = 2;
        
        public float texShift ;
        public float texU;
        public float texV;
        /**
         * Right neighbour's height from the previous frame while the wave loop walks the columns.
         */
        public float nextWave;
        /**
         * Left neighbour's height, already updated in this frame.
         */
        public float prevWave; 
        
        public boolean breakingStarted;
        
        public float waveDamping;
        public float waveBase;
        public float waveValue;
        public float averageHeight;
        /**
         * Cycles through 1..41 while the broken glass drains; the shake sound plays when it equals
         * 5.
         */
        public int breathTimer;
        
        public float drift;
        /**
         * Glass angle in degrees, derived from the tilt; it is about 3.5 when the phone stands
         * upright.
         */
        public float angle;
        /**
         * A 0 to 60 ramp that drives colorScale; it is held at 0 while not flowing.
         */
        public float fillLevel;
        
        /**
         * Written by TiltSensorListener on the sensor thread and read by drawFrame.
         */
        public float tiltX;
        public float tiltY;
        public float tiltDeltaX;
        public float tiltDeltaY;
        
        /**
         * Bubble particle state by slot; only the first maxParticles of the 1000 slots are used.
         */
        public int[] particleAge = new int[1000];
        public boolean[] particleFalling = new boolean[1000];
        public boolean[] particleAlive = new boolean[1000];
        public float[] particleVelX = new float[1000];
        public float[] particleX = new float[1000];
        public float[] particleVelY = new float[1000];
        public float[] particleY = new float[1000];

        /**
         * Context stored by initGl; loadTexture and its variants upload through it.
         */
        public GL10 gl;
               
        public int waveLoop;
        
        /**
         * Holds 13 generated texture names, which are copied into texIds.
         */
        public IntBuffer textures;
        /**
         * Texture names for the foam animation frames, indexed by frameIndex.
         */
        public IntBuffer frameTextures;
        
        // animation segments of the foam frames
        public int[] segmentEndArr = new int[8];
        public boolean[] segmentLoopArr = new boolean[8];
        public int[] segmentNext = new int[8];
        public int[] segmentStart = new int[8];
      
        /**
         * Current foam animation segment, 0 to 7; drawFrame resets any other value to 0, including
         * the 200 set by initGl.
         */
        public int segmentIndex;
        
        /**
         * A bubble grows in place at scale age / spawnGrow (1/6 at birth, 7/6 at age 7) and starts
         * to fall once its age passes spawnDelay; maxParticles bounds the slots in use.
         */
        public int spawnDelay = 7;
        public int spawnGrow = 6;
        public int maxParticles = 200;
       
        /**
         * Foam grid that scaleFoam multiplies down.
         */
        public float [][] grid = new float [50][50] ;
       
        public float [] colorBuf = new float[3];
        
        /**
         * initGrid fills 45 column x positions from −160 to 160 with matching u values, and 45 row
         * y positions from 0 to 480 with matching v values.
         */
        public float [] vertexX = new float[50];
        public float [] u_Coord = new float[50]; 
        public float [] v_Coord = new float[50]; 
        public float [] vertexY = new float[50];
        
        public float [] rimX = new float [50];
        public float [] rimY = new float[50];
        
        /**
         * Per-column heights and velocities for the 45-column wave.
         */
        public float [] waveHeights = new float[100];
        public float [] waveVelocity = new float[100];
        
        /**
         * Card flip counter in gameState 2: it falls while pouring and otherwise rises to 30.
         */
        public int cardStep = 0;
        
        /**
         * Next loading step for loadNextTexture, 0 to 77.
         */
        public int textureStep=0;
        
        public boolean drawMenu = true;
        /**
         * Chooses the card direction in gameState 2; true, the initial value, lets the card finish
         * turning away and then clears running, which hands each frame to the glass code.
         */
        public boolean pouring = true;
        /**
         * While true, drawFrame runs the state switch at the top; the glass is drawn only for
         * states other than 0, 1 and 2, or once running is false.
         */
        public boolean running = true;
        public boolean shaking = true;
        
        public Random random = new Random(System.currentTimeMillis());
        
        /**
         * Texture coordinates, two per vertex, for the foam strip and for its B copy, which the
         * liquid uses; initLevel fills 264 vertices.
         */
        public float[] foamUv = new float[2160];
        public float[] foamUvB = new float[2160];
        
        /**
         * Texture names by role: 0 is the flavour background, 1 the liquid, 3 black, 4 and 5
         * bubbles, 6 the loading screen, 7 the overlay drawn once breakingDone is set, and 8 to 11
         * the other backgrounds.
         */
        public int[] texIds = new int[50];
        
        /**
         * Vertex positions, three per vertex, for the foam strip and for the liquid's B copy.
         */
        public float[] foamVertices = new float[3240];
        public float[] foamVerticesB = new float[3240];
        
        public FloatBuffer bubbleBuffer;
        public FloatBuffer frontBuffer;
        public FloatBuffer backgroundBuffer;
        public FloatBuffer beerBuffer;
        public FloatBuffer glassBuffer;
        public FloatBuffer texCoordsBuffer;
        public FloatBuffer foamUvBuffer;
        public FloatBuffer foamUvBBuffer;
        public FloatBuffer foamVertexBuffer;
        public FloatBuffer foamVertexBBuffer;
        
        /**
         * Frames counted during the late fill and while flowing; the first 50 drive the foam zoom.
         */
        public int frameCount;
        public float zoomOffset;
        public float zoomScale;
        
        /**
         * viewScale / 160, set by onSurfaceChanged.
         */
        float viewAspect;
        
        boolean menuShown=false;
        boolean soundStarted=false;
        
        boolean pendingStart;
        boolean touchHeld;
        boolean longTouchAllowed;
        
        float [] bubbleQuad = {
                -40, 60, .0f, // top left
                -40, -60, .0f, // bottom left
                40, -60, .0f, // bottom right
                40, 60, .0f, // top right
            };

        /**
         * 240 × 240 quad used for the card and bubble screens.
         */
        float [] backgroundQuad = {
            -120, 120, .0f, // top left
            -120, -120, .0f, // bottom left
            120, -120, .0f, // bottom right
            120, 120, .0f, // top right
        };
        
        /**
         * Frames to zoom the foam in and again to zoom out: the scale peaks at 1.25 when
         * frameCount reaches this value.
         */
        int fillThreshold = 25;
        
        /**
         * 10 × 10 quad for each bubble particle.
         */
        float [] frontQuad = {
                -5, 5, .0f, // top left
                -5, -5, .0f, // bottom left
                5, -5, .0f, // bottom right
                5, 5, .0f, // top right
        };
        
        float waveFactor = .87f;
        
        /**
         * 320 × 480 quad covering the scene, used for the loading screen, the background and the
         * overlay.
         */
        float [] beerQuad = {
            -80*2, 120*2, .0f, // top left
            -80*2, -120*2, .0f, // bottom left
            80*2, -120*2, .0f, // bottom right
            80*2, 120*2, .0f, // top right            
        };
        
        float [] glassQuad = {
                -160, 31, .0f, // top left
                -160, -41, .0f, // bottom left
                160, -41, .0f, // bottom right
                160, 31, .0f, // top right
            };
        
        /**
         * Scales fillAmount into beerLevel.
         */
        float levelFactor = 0.95f;
        
        /**
         * Must be true for the burp to play; resetGame sets it.
         */
        boolean clinkSound = true;
        
        float[] texCoordsQuad = { //Mapping coordinates for the vertices
            0.0f, 0.0f, // top left
            0.0f, 1, // bottom left
            1, 1, // bottom right
            1, 0.0f   // top right            
        };
        
        
        /**
         * Spaces 45 columns evenly with x = i × 320 / 44 − 160, so column 0 is −160, column 22 is
         * 0 and column 44 is 160, with u = i / 44. Rows run y = i × 480 / 44 from 0 to 480, with v
         * = i / 44. The rim arrays hold the same values scaled by 0.25.
         */
        void initGrid () {
            int i = 0;
            for (int i1 = 0; i1 < 45; i1++) {
                vertexX[i1] = i1 * 320 / 44f - 160;
                
                rimX[i1] = (float) ((i1 * 320 / 44f - 160) * 0.25);
                
                u_Coord[i1] = i1 / 44f;
            }

            for (; i < 45; i++) {
                vertexY[i] = i * 480 / 44f;
                
                rimY[i] = (float) (i * 480 / 44f * 0.25);
                
                v_Coord[i] = i / 44f;
            }
            
        }
    
        
       /**
        * Resets the fill counter and foam animation to their starting values; onResume and
        * initLevel call it, and initLevel then overrides fillAmount with 0.
        */
       public void resetGame() {
           firstPourFrame = true;
           clinkSound = true;
           zeroWait=0;
           bounceCount = 0;
           fillAmount=1;
           angle=0f;
           flowing=false;
           segmentIndex=0;
           bubbling=false;
           reverse=false;
           angle=0;
           frameIndex=0;
           phase=0;
           frameSpeed=1;
           burpAlone=false;
           flashing=false;
           
           tapPending=false;
       }
       
        // fades the foam grid out while the glass is being emptied
        void scaleFoam() {
            // The factor compounds because every call multiplies again: at settleTicks 30 each
            // cell is halved on top of earlier factors, and at 60 the factor is 0, so the grid
            // ends at zero and later calls change nothing.
            if (settleTicks <= 60) {
                float scale = (60 - settleTicks) / 60.0f;
                for (int i = 0; i < 45; i++) {
                    for (int i1 = 0; i1 < 45; i1++) {
                        grid[i][i1] *= scale;
                    }
                }
            }
        }
        
        /**
         * Each call uploads one texture and advances textureStep: steps 0 to 9 load the fixed
         * textures, steps 10 to 75 load the 66 foam frames into frameTextures 0 to 65, and steps
         * 76 and 77 both run initLevel. After step 77 textureStep is 78, so gameStarted is set and
         * the accelerometer is registered.
         */
        void loadNextTexture(GL10 gl) {
            if (textureStep<10) {
                switch (textureStep) {
                    case 0: loadTexture(R.drawable.egg, texIds[7]);
                        break;
            
                    case 1: loadTextureLarge(R.drawable.bubble, texIds[5]);
                        break; 
            
                    case 2: 
                    
                        // flavour picks the background uploaded into texIds[0]; a value outside 0
                        // to 4 uploads nothing.
                        switch (flavour) {
                            case 0: loadTexture(R.drawable.bg_beer_1, texIds[0]);
                               break;
                        
                            case 1: loadTexture(R.drawable.bg_beer_2, texIds[0]);
                               break;   
                        
                            case 2: loadTexture(R.drawable.bg_beer_3, texIds[0]);
                               break;      
                                
                            case 3: loadTexture(R.drawable.bg_beer_4, texIds[0]);
                               break;   
                        
                            case 4: loadTexture(R.drawable.bg_beer_5, texIds[0]);
                               break;
                            
                            default:
                               break;
                        }     
                        
                        break; 
                        
                    case 3: loadTexture(R.drawable.tex_black, texIds[3]); 
                        break;
            
                    case 4: loadTexture(R.drawable.bg_beer_blank_1, texIds[1]);
                        break;
            
                    case 5: loadTexture(R.drawable.bubble, texIds[4]);
                        break;
            
                    case 6: loadTexture(R.drawable.bg_beer_2, texIds[8]);
                        break;
            
                    case 7: loadTexture(R.drawable.bg_beer_3, texIds[9]);
                        break;
            
                    case 8: loadTexture(R.drawable.bg_beer_4, texIds[10]);
                        break;
                        
                    case 9: loadTexture(R.drawable.bg_beer_5, texIds[11]);
                        break;
                        
                    default:
                        break;
                    }        
           
            } else if  (textureStep<76) {
                // the animation frame drawables have consecutive resource ids
                loadTextureWide(R.drawable.foam_00 + (textureStep-10), frameTextures.get(textureStep-10));
            } else {
                initLevel(this.gl);                    
            }
            
            textureStep++;

            if (textureStep>77) {
                gameStarted = true;
                
                registerSensor();
            }
        }
        
        
        public boolean gameStarted = false;
        
        
        /**
         * Runs once, on the first frame. It generates 13 general and 69 frame texture names, maps
         * the general ones into texIds, uploads the loading image at once so gameState 0 has
         * something to show, and builds the quad buffers the loading and card screens need.
         * this.gl must be assigned before loadTextureLarge, which uploads through it.
         */
        void initGl(GL10 gl) {
            segmentIndex=200;
            bubbling = false;
            reverse = false;
            drift=0;
            angle=0;
            frameIndex = 0;
            phase=0;
            frameSpeed=1;
            
            stage = 0;
            
            this.gl = gl;
            
            textures=IntBuffer.allocate(1+4+8);
            frameTextures=IntBuffer.allocate(70);
            
            gl.glGenTextures(13, textures);

            gl.glGenTextures(69, frameTextures);
            
            
            texIds[0] = textures.get(0); 
            texIds[1] = textures.get(1); 
            texIds[2] = textures.get(2); 
            texIds[3] = textures.get(3); 
            texIds[4] = textures.get(4); 
            texIds[5] = textures.get(5); 
            texIds[6] = textures.get(6); // loading
            texIds[7] = textures.get(7); // egg
            texIds[8] = textures.get(8); // bg_beer_2
            texIds[9] = textures.get(9); // bg_beer_3
            texIds[10] = textures.get(10);  // bg_beer_4
            texIds[11] = textures.get(11);  // bg_beer_5
            texIds[12] = textures.get(12);
            
            loadTextureLarge(R.drawable.loading, texIds[6]);
      
            beerBuffer = toFloatBuffer(beerQuad);
           
            texCoordsBuffer = toFloatBuffer(texCoordsQuad);
            
            bubbleBuffer = toFloatBuffer(bubbleQuad);
            
            backgroundBuffer = toFloatBuffer(backgroundQuad);
        }
        
        
        /**
         * Fills the foam animation table, resets colors and counters, and builds the strip vertex
         * and texture arrays that drawFrame rewrites every frame. Each segment plays frames start
         * to end − 1; a looping segment then runs backward to its start and forward again, while a
         * non-looping one hands over to segmentNext.
         */
        void initLevel(GL10 gl) {
            // Segment 0 plays frames 0 to 44 and passes to 7; the non-looping segments 1 and 4
            // hand over to each other, 2 goes to 5 and 3 goes to 6, while 5, 6 and 7 loop.
            segmentStart[0] = 0;
            segmentEndArr[0] = 45;
            segmentLoopArr[0] = false;
            segmentNext[0] = 7;
            segmentStart[1] = 10;
            segmentEndArr[1] = 45;
            segmentLoopArr[1] = false;
            segmentNext[1] = 4;
            segmentStart[2] = 10;
            segmentEndArr[2] = 45;
            segmentLoopArr[2] = false;
            segmentNext[2] = 5;
            segmentStart[3] = 0;
            segmentEndArr[3] = 13;
            segmentLoopArr[3] = false;
            segmentNext[3] = 6;
            segmentStart[4] = 46;
            segmentEndArr[4] = 64;
            segmentLoopArr[4] = false;
            segmentNext[4] = 1;
            segmentStart[5] = 46;
            segmentEndArr[5] = 64;
            segmentLoopArr[5] = true;
            segmentNext[5] = 2;
            segmentStart[6] = 14;
            segmentEndArr[6] = 33;
            segmentLoopArr[6] = true;
            segmentNext[6] = 3;
            segmentStart[7] = 46;
            segmentEndArr[7] = 64;
            segmentLoopArr[7] = true;
            segmentNext[7] = 0;
            frameIndex = segmentStart[0];
            redTint = 1.0f;
            greenTint = 1.0f;
            alphaLevel = 1.0f;
            initGrid();
            resetGame();
            redTint = 1.0f;
            colorScale = 1.0f;
            greenTint = 1.0f;
            alphaLevel = 1.0f;
            flashing = false;
            // fillAmount starts at 0 here, overriding the 1 set by resetGame.
            fillAmount = 0;
            frontBuffer = toFloatBuffer(frontQuad);
            glassBuffer = toFloatBuffer(glassQuad);
            flowing = false;
            
            // build the foam and liquid strips
            vertexIndex = 0;
            // Three passes, for rows 0, 22 and 44, each emit a vertex at row r and at row r + 1
            // for 44 columns: 3 × 44 × 2 = 264 vertices, which drawFrame draws as one strip. Only
            // x, u and v are final here; drawFrame rewrites the y values and the liquid's v every
            // frame.
            for (rowIndex = 0; rowIndex <= 44; rowIndex += 22) {
                for (innerIndex = 0; innerIndex < 44; innerIndex++) {
                    foamVertices[vertexIndex * 3] = vertexX[innerIndex];
                    foamVertices[vertexIndex * 3 + 1] = 0.0f;
                    foamVerticesB[vertexIndex * 3] = vertexX[innerIndex];
                    foamVerticesB[vertexIndex * 3 + 1] = 0.0f;
                    foamVertices[vertexIndex * 3 + 2] = 0.0f;
                    foamVerticesB[vertexIndex * 3 + 2] = 0.0f;
                    texU = u_Coord[innerIndex];
                    texV = v_Coord[rowIndex];
                    foamUv[vertexIndex * 2] = texU;
                    // v is flipped (1 − v), so higher rows sample higher in the bitmap.
                    foamUv[vertexIndex * 2 + 1] = 1.0f - texV;
                    // texShift is 0 in drawFrame, so the B copy's u equals the column's u; its v
                    // is set per frame.
                    foamUvB[vertexIndex * 2] = texU + texShift / screenHeight;
                    foamUvB[vertexIndex * 2 + 1] = 0.0f;
                    vertexIndex++;
                    foamVertices[vertexIndex * 3] = vertexX[innerIndex];
                    foamVerticesB[vertexIndex * 3] = vertexX[innerIndex];
                    foamVertices[vertexIndex * 3 + 2] = 0.0f;
                    foamVerticesB[vertexIndex * 3 + 2] = 0.0f;
                    texU = u_Coord[innerIndex];
                    texV = v_Coord[rowIndex + 1];
                    foamUv[vertexIndex * 2] = texU;
                    foamUv[vertexIndex * 2 + 1] = 1.0f - texV;
                    foamUvB[vertexIndex * 2] = texU + texShift / screenHeight;
                    foamUvB[vertexIndex * 2 + 1] = 0.0f;
                    vertexIndex++;
                }
            }
            foamVertexBBuffer = toFloatBuffer(foamVerticesB);
            foamUvBBuffer = toFloatBuffer(foamUvB);
            foamVertexBuffer = toFloatBuffer(foamVertices);
            foamUvBuffer = toFloatBuffer(foamUv);
            levelReady = true;
        }
        
        
        /**
         * Runs one frame. It paces to about 60 fps, handles the loading and card states and
         * returns early for them, then updates tilt, fill, bubbles, waves and the foam animation.
         * It draws the background, bubbles, liquid, foam and, after a break, the overlay, and it
         * advances the fill, drinking and settle logic, which can finish the activity.
         */
        void drawFrame(GL10 gl)
        {
            frameTime= System.currentTimeMillis();
            // This caps the frame rate at roughly 60 fps by sleeping out the rest of 17 ms, and at
            // most 17 ms, when less than that has passed since the previous frame.
            if (frameTime-lastFrameTime<17) {
                try {
                    Thread.sleep(Math.min(17, 17-(frameTime-lastFrameTime)));
                } catch (InterruptedException e) {
                    // ignored
                }
            }
            lastFrameTime= System.currentTimeMillis();
         
            if (running) {
                
                // Re-armed on every frame that runs the state switch; the burp at settleTicks 60
                // needs it and then clears it.
                burpDone=true;
                
                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f) ;
                
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                
                // & evaluates both sides; once loading is done, the loading screen gives way to
                // card state 2.
                boolean loadingFinished = gameState==0 & gameStarted;
                
                if (loadingFinished) {
                    gameState=2;
                    
                    if (buttonEnabled) {
                        pendingStart=false;
                        sensorEnabled = true;
                    } else {
                        pendingStart=false;
                        sensorEnabled = true;
                    }
                }
                sensorEnabled = true;
                // When pendingStart is set in state 2 while not pouring, this plays the pour sound
                // and moves to state 6 with running false, which skips this switch from then on.
                if (pendingStart)  {
                    pendingStart=false;
                    
                    // slide menu away and start sound game
                    if (gameState==2 & !pouring){
                        gameState=6;
                        
                        if (buttonEnabled) playSound(pourSound);
                        
                        shaking = false;
                        running = false;
                        drawMenu=true;
                        
                        pouring=true;
                    }
                }
                
                switch(gameState) {
                    
                    case 0: 
                       
                        gl.glPushMatrix(); 
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, beerBuffer);
                        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[6]);
                        gl.glTranslatef(0,0,-1.1f);
                        
                        gl.glEnable(GL10.GL_BLEND);
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            
                        gl.glPopMatrix();
                        menuIndex++;
                            
                        if (menuIndex>120) {
                            menuIndex=0;
                        }
                        
                        // Returning here skips the glass, so only the loading image shows until
                        // the textures are ready.
                        return;
            
                    case 1:
                        
                        gl.glPushMatrix();
                        
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backgroundBuffer);
                        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[5]);
                        
                        gl.glEnable(GL10.GL_BLEND);
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    
                        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                        
                        gl.glPopMatrix();
                        
                        return;
                        
                    case 2: 
                        // While pouring, cardStep runs negative, so cardFrame stays 0 and the card
                        // stays edge-on; after 61 frames (cardStep −61) it resets and running is
                        // cleared, so the next frame draws the glass.
                        if (pouring) {
                            cardStep--;
                            
                            if (cardStep<-60) {
                                cardStep=0;
                                drawMenu=true;
                                running=false;
                            }
                            
                        } else {
                            // Otherwise the card turns face-on over 30 frames and stays there
                            // while running remains true.
                            cardStep++;
                                
                            if (cardStep>29) {
                                drawMenu=true;
                                cardStep=30;
                            }
                        }
                        
                        cardFrame=cardStep;
                    
                        if (cardFrame<0) {
                            cardFrame=0;
                        }
                    
                        if (cardFrame>30) cardFrame =30;
                
                        gl.glClearColor(0,0,0,1);
                        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                        gl.glPushMatrix();
                        
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backgroundBuffer);
                        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[5]);
                        // Rotates the card about the y axis, from 90° (edge-on) at cardFrame 0
                        // to 0° at 30.
                        gl.glRotatef(90.0f - cardFrame*3.0f,0,1,0);
                        
                        gl.glEnable(GL10.GL_BLEND);
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        
                        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

                        gl.glPopMatrix();
                        
                        return;
                        
                    default:
                        break;
                }
            }
            
            // atan2 in degrees, turned so that tiltX 0 and tiltY 9.8 give 90 − 90 + 3.5 = 3.5,
            // tiltX 9.8 and tiltY 0 give −86.5, and tiltX −9.8 gives 93.5.
            angle = (float) (StrictMath.atan2(tiltY, tiltX) * 57.29578 - 90.0) + 3.5f;
        
            // While flowing, fillLevel climbs by 1 per frame to 60, or, while flashing, drops by 5
            // per frame as the foam grid fades, so colorScale fades the liquid in over 60 frames
            // and out over 12; dropping below 0 clears breakingDone.
            if (flowing) {
                if (flashing) {
                    scaleFoam();
                    fillLevel-=5;
                
                    if (fillLevel<0) {
                        fillLevel=0;
                        breakingDone=false;
                    }
                } else {
                    fillLevel+=1;
                }
                
                if (fillLevel>=60 & flashing == false) {
                    fillLevel=60;
                }
                colorScale= fillLevel/60f;
            }
            
            angleRad = angle * (float) Math.PI / 180.0f;
            
            // Folds the angle back toward ±π: −200° (−3.49 rad) becomes −3.49 + π ≈ −0.35 rad, and
            // values of π or more become π minus themselves.
            if(angleRad>=(float) Math.PI) { angleRad = (float) Math.PI - (angleRad); }
            if(angleRad<=-(float) Math.PI) { angleRad += (float) Math.PI; }
            
            sinValue = Math.sin(angleRad);
            
            sinAngle = (float)sinValue;
            
            beerLevel = fillAmount / 250f * levelFactor - .35f;
            
            texShift = 0 ;
           
            // Surface height in scene units, lowered by up to 20 as the glass tilts: fillAmount
            // 250 upright gives 480 × 0.6 − 240 = 48, minus |sin 3.5°| × 20 ≈ 1.2, so about 46.8.
            beerTop=480f * beerLevel - 240f - Math.abs(sinAngle*20);
            
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            
            // draw background
            gl.glPushMatrix();

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, beerBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
            // texIndex picks the background from texIds, and viewAspect stretches or squeezes the
            // 320-unit quad to the screen width.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[texIndex]);
            gl.glTranslatef(0,0,-1.1f);
            gl.glScalef(viewAspect,1,1);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            
            gl.glPopMatrix();
            
            // draw bubbles
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, frontBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[4]);

            int i0;
            
            // Existing bubbles are drawn before this frame's spawn, so a new bubble first shows on
            // the next frame.
            for(i0 = 0; i0<particleCount; i0++) {
                if (particleAlive[i0]) {
                    gl.glPushMatrix();
                    // A falling bubble accelerates: each frame velX grows by 0.1 and velY drops by
                    // 0.75, and subtracting them moves the bubble left and up. After 3 frames velY
                    // is −2.25, and the bubble has risen 0.75 + 1.5 + 2.25 = 4.5 units.
                    if (particleFalling[i0]) {
                        particleVelX[i0]+= .1f;
                        particleVelY[i0]-= .75f;
                        particleX[i0]-=particleVelX[i0];
                        
                        particleY[i0]-=particleVelY[i0];
               
                        // Bubbles are freed once outside x −50..400 or y −50..550, a margin around
                        // the 320 × 480 space they spawn in.
                        if (particleX[i0]<-50 | particleX[i0]>400 | particleY[i0]<-50 | particleY[i0]>550) {
                            particleAlive[i0]=false;
                        }
                        
                        // Particle coordinates start at 0 in the lower left, so subtracting 160
                        // and 240 centres them on the origin.
                        gl.glTranslatef(particleX[i0]-160, particleY[i0]-240, .1f);
                        
                    } else {
                        gl.glTranslatef(particleX[i0]-160, particleY[i0]-240, .1f);
                        float scale = (float) particleAge[i0] / spawnGrow;
                        gl.glScalef(scale, scale, 1);
                        particleAge[i0]++;
                        if (particleAge[i0]>spawnDelay) {
                            particleFalling[i0] = true;
                        }
                    }
                    
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    
                    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

                    gl.glPopMatrix();
                }
            }
            
            // Spawns one bubble per frame at a random point of the 320 × 480 space, overwriting
            // the oldest slot once particleIndex wraps, so no more than 200 exist at once.
            particleX[particleIndex]=random.nextInt(320);
            particleY[particleIndex]=random.nextInt(480);
            particleAlive[particleIndex] = true;
            particleAge[particleIndex] = 1;
            particleVelX[particleIndex] =0;
            particleVelY[particleIndex] =0;
            particleFalling[particleIndex] = false;
            
            particleIndex++;
            particleCount++;
            
            if (particleIndex>=maxParticles) {
                particleIndex=0;
            }
            
            if (particleCount>maxParticles) {
                particleCount=maxParticles;
            }
            
            waveDamping = .96f;
            
            waveValue=waveHeights[0];
            
            averageHeight=0;
            nextWave=waveHeights[1];
            
            // update wave heights and velocities
            for(waveLoop = 1; waveLoop<45; waveLoop++){
                // The left neighbour prevWave is the height already updated in this pass, while
                // the right neighbour nextWave is still last frame's value.
                prevWave = waveValue;
                waveValue=nextWave;
                nextWave=waveHeights[waveLoop+1];
                // Compute new velocities
                waveVelocity[waveLoop] = waveVelocity[waveLoop] + (prevWave + nextWave) / 2.85f - waveValue; 
                // Dividing the neighbour sum by 2.85 instead of 2 pulls each column toward 0: with
                // all heights at 1 and no velocity, velocity becomes 2 / 2.85 − 1 ≈ −0.298, then ×
                // 0.73 ≈ −0.218, and the height becomes 1 − 0.218 × 0.96 ≈ 0.79.
                waveVelocity[waveLoop] *= .73f;
            
                // Compute new heights
                waveValue += waveVelocity[waveLoop] * waveDamping;
                
                waveHeights[waveLoop] = waveValue;
                averageHeight+=waveValue;
            }
            // The edges copy their inner neighbours, so columns 0 and 44 follow columns 1 and 43.
            waveHeights[0] = waveHeights[1];
            averageHeight+=(waveHeights[1]);
            averageHeight/=45f;
            
            waveHeights[44] = waveHeights[43];
            
            // Maps the angle to a column: upright (3.5) gives |90 − 176.5| × 0.2075 ≈ 17.9, so
            // column 17; 93.5 gives about 0.7, which truncates to 0 and is clamped to 1; −86.5
            // gives 176.5 × 0.2075 ≈ 36.6, so column 36.
            pourColumn=(int) (Math.abs(90f-Math.abs(180f-angle)) * 0.2075f); 
            
            if (pourColumn < 1) {
                pourColumn = 1;
            }
            
            // Clamping to 1..43 keeps every index below, pourColumn ± 1 and 43 to 45 − pourColumn,
            // inside 0 to 44.
            if (pourColumn > 43) {
                pourColumn = 43;
            }
            
            // Shake magnitude: tilt deltas of 5 and 3 give 0.5 + 0.3 = 0.8.
            shakeEnergy = Math.abs(tiltDeltaX * .1f)+Math.abs(tiltDeltaY * .1f);
            
            // Pushes the pour column and its neighbours up and the mirrored columns down, so the
            // surface rocks: for column 17 the rise lands on columns 16 to 18 and the dip on
            // columns 26 to 28.
            waveVelocity[pourColumn-1]+=shakeEnergy *.5;
            waveVelocity[pourColumn]+=shakeEnergy *1.0;
            waveVelocity[pourColumn+1]+=shakeEnergy *.5;
             
            waveVelocity[45-pourColumn]-=shakeEnergy *.5;
            waveVelocity[44-pourColumn]-=shakeEnergy *1.0;
            waveVelocity[43-pourColumn]-=shakeEnergy *.5;
             
            // zoom the foam
            zoomOffset = 0;
            zoomScale=1;
            
            // frameCount 10 gives 10 / 25 × 0.25 + 1 = 1.1, frameCount 40 gives (50 − 40) / 25 ×
            // 0.25 + 1 = 1.1, and from 50 on the scale stays 1; zoomOffset peaks at 0.25 × 2.5 =
            // 0.625.
            if (frameCount<fillThreshold) {
                zoomScale = ((float)frameCount/fillThreshold)*.25f + 1;
            } else if (frameCount<fillThreshold*2) {
                zoomScale = ((fillThreshold*2.0f)-frameCount)/fillThreshold*.25f + 1;
            } else {
                zoomScale=1;
            }
                
            zoomOffset = (zoomScale-1) * 2.5f;

            // recalculate the strips based on beer level and waves
            vertexIndex=0;
            for(rowIndex=0; rowIndex <= 44; rowIndex=rowIndex+ 22 ) {
                for (innerIndex= 0; innerIndex<44; innerIndex++) {
                    // Both strips ride on twice the wave height plus a third of beerTop; the foam
                    // strip is squeezed to 0.15 of the row height and lowered by 12, the liquid
                    // strip uses 0.75, and the liquid's v shifts with the wave. Absolute
                    // put(index, value) leaves each buffer's position at 0, which the pointer
                    // calls rely on.
                    waveBase=waveHeights[innerIndex] * 2 + beerTop/3f;
                
                    foamVertexBuffer.put(vertexIndex*3 + 1, vertexY[rowIndex] * .15f + waveBase - 12f );
                    foamVertexBBuffer.put(vertexIndex*3 + 1, vertexY[rowIndex] * .75f + waveBase );
                    texV = v_Coord[rowIndex] ; 
                    foamUvBBuffer.put(vertexIndex*2 + 1, texV + waveHeights[innerIndex] * 2 / 360f );
                    vertexIndex++;
                    
                    foamVertexBuffer.put(vertexIndex*3 + 1, vertexY[rowIndex+1] * .15f + waveBase - 12f );
                    foamVertexBBuffer.put(vertexIndex*3 + 1, vertexY[rowIndex+1] * .75f + waveBase );
                    texV = v_Coord[rowIndex+1]; 
                    foamUvBBuffer.put(vertexIndex*2 + 1, texV + waveHeights[innerIndex] * 2 / 360f );
                    vertexIndex++;
                }                   
            }
           
            // draw the liquid
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, foamVertexBBuffer);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            
            // While flowing, the liquid uses texIds[1]; before that, the black texture is bound
            // and fillLevel is held at 0, so the color ramp starts from 0 when flowing begins.
            if (flowing) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[1]);
            } else {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[3]);
                fillLevel=0;
            }
            // Blending is off, so the liquid is drawn opaque over the bubbles.
            gl.glDisable(GL10.GL_BLEND);
            
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, foamUvBBuffer);
         
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    
            gl.glMatrixMode(GL10.GL_PROJECTION);
            
            // The projection and texture matrices are each pushed and later popped with the same
            // mode selected, so the rotation by angle and the ×3 scale apply to the liquid only.
            gl.glPushMatrix();
            gl.glMatrixMode(GL10.GL_PROJECTION); 

            gl.glRotatef(angle,0,0,1); 
            
            gl.glScalef(3, 3, 1);

            gl.glMatrixMode(GL10.GL_TEXTURE);
            
            gl.glPushMatrix();
            
            // Texture matrix: a chain of shifts with a 1.9 scale and a rotation by angle, ending
            // with a shift by the level, so the liquid image turns and moves with the beer; at
            // beerLevel 0.6 the final shift is 48 / 960 = 0.05.
            gl.glTranslatef(.5f,-.55f,0);
            gl.glScalef(1.9f, 1.9f, 1);
            gl.glTranslatef(.5f,-.5f,0);
            gl.glRotatef(angle,0,0,1);
            gl.glTranslatef(-.5f  ,0,0);
            gl.glTranslatef(0, (480f * beerLevel  - 240f)/ (480f * 2), 0);
            
            // Liquid brightness follows colorScale: with colorScale 0.5 and all tints at 1, each
            // channel is 0.5.
            colorBuf[0] = redTint * colorScale;
            colorBuf[1] = greenTint * colorScale;
            colorBuf[2] = alphaLevel * colorScale;
            
            gl.glColor4f(colorBuf[0], colorBuf[1], colorBuf[2], 1);
            
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 264);
            
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glPopMatrix();
             
            // Leaves GL_PROJECTION current, as the rest of the frame expects.
            gl.glMatrixMode(GL10.GL_PROJECTION);
            
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glPopMatrix();
            
            // draw the foam
            if (fillAmount>0) {
                // Foam is drawn only while the glass holds beer; its frame texture is bound before
                // the animation advances, so a step shows on the next frame.
                gl.glPushMatrix();
            
                gl.glColor4f(1, 1, 1, 1);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, foamVertexBuffer);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, foamUvBuffer);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, frameTextures.get(frameIndex));
                gl.glEnable(GL10.GL_TEXTURE_2D);
                    
                frameTick++;
                
                // Guards the table lookups below; initGl leaves 200 here.
                if (segmentIndex<0 | segmentIndex>7) {
                    segmentIndex=0;
                }
           
                // The animation advances after frameSpeed + 1 frames: every second frame at
                // frameSpeed 1, every frame at 0.
                if (frameTick>frameSpeed)  {
                    // Backward play moves two frames per step while reverse is set and stops at
                    // the segment start, where forward play resumes.
                    if (bubbling) {
                        if (reverse) { 
                            frameIndex--;
                        }
                        
                        frameIndex--;
                        if (frameIndex<=segmentStart[segmentIndex] | frameIndex<0) {
                            bubbling=false;
                            frameIndex=segmentStart[segmentIndex];
                        }
                    
                    } else {
                        // In forward play, reverse clears only within two frames of the end, and
                        // an index below the segment start is lifted to start − 1 so the increment
                        // lands on the start.
                        if (reverse) {
                            if (segmentEndArr[segmentIndex]-frameIndex< 2) reverse = false;
                            if (frameIndex<segmentStart[segmentIndex]) frameIndex=segmentStart[segmentIndex]-1;
                        }
                    
                        frameIndex++;
                        // At the end, a looping segment steps back and turns to backward play,
                        // which makes it ping-pong; otherwise control passes to segmentNext. For
                        // example, segment 0 ends at 45 and hands over to segment 7 (frames
                        // 46..63); 46 − 45 = 1, which is not more than 10, so reverse stays as it
                        // was.
                        if (frameIndex>=segmentEndArr[segmentIndex]) {
                            if (segmentLoopArr[segmentIndex]) {
                                frameIndex--;
                                
                                bubbling=true;
                            } else {
                                segmentIndex=segmentNext[segmentIndex];
                                
                                if (segmentIndex<0 | segmentIndex>7) {
                                     segmentIndex=0;
                                }
                                
                                frameSpeed=1;
                        
                                if (Math.abs(segmentStart[segmentIndex] - frameIndex) > 10)
                                    reverse = true;
                            }
                        }
                    }
                    frameTick=0;
                }
           
                gl.glEnable(GL10.GL_BLEND);
                
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                       
                // Scale, rotate, then translate on the stack, so the vertices are first shifted
                // down by zoomOffset + 0.25, then turned with the glass and zoomed.
                gl.glScalef(3f*zoomScale, 3f*zoomScale, 1); // zoom the foam
            
                gl.glRotatef(angle,0,0,1); 
            
                gl.glTranslatef(0, -zoomOffset-.25f,0);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 264);
              
                gl.glPopMatrix();
            }
                       
            if (flowing) { 
                // The zoom clock keeps running while flowing.
                frameCount++;
                
                // Each splash from the sensor counts as a bounce and restarts the quiet-frame
                // counter.
                if (tapPending) {
                    tapPending=false;
                    zeroWait=0;
                    
                    bounceCount++;
                    
                    // Eight or more quick splashes while more than 120 remains force the foam into
                    // fast backward play, and a segment above 3 jumps to its segmentNext.
                    if (bounceCount>7 & fillAmount>120) {
                        if (!reverse | !bubbling) {
                            reverse = true;
                        }
                        if (segmentIndex>3) {
                            segmentIndex=segmentNext[segmentIndex];
                        }
                        
                        if (segmentIndex<0 | segmentIndex>7) {
                            segmentIndex=0;
                        }
                        
                        frameSpeed=0;
                        bubbling=true;
                        zeroWait=0;
                    }
                    
                    // A 46th splash, each one within 30 frames of the last, breaks the glass.
                    if (bounceCount>45) { 
                        breakingDone= true;
                        bounceCount=0;
                    }
                    
                } else {
                    zeroWait++;
                    if (zeroWait>30) bounceCount=0;
                }
                
                // This is the drinking tilt. The angle needed drops as the glass empties: at
                // fillAmount 180 it is 60°, and at 60 it is 80°. fillAmount is an int, so −= 1.5
                // truncates and removes 2 per frame.
                if (flowing & Math.abs(angle) > 90-fillAmount/6 & fillAmount>10) {
                    // wasLow turns true on entering the drinking tilt, so the shake sound plays
                    // once per tilt rather than on every frame.
                    if (wasLow==false) {
                        spillReset=false;
                        wasLow=true;
                        
                        if (fizzEnabled) playSound(shakeSound);
                    }
                
                    if (fillAmount<199 & reshakeReady) {
                        splashing=false;
                        reshakeReady=false;
                        foamFalling=false;
                        fallIndex=0;
                        fallStarted=true;
                        fallPending=true;
                    }
                
                    fillAmount-=1.5;
                    
                    // Below 140 the repeating fill sound is told to stop; below 60 the settle
                    // countdown starts, once.
                    if (fillAmount<140) {
                        fadeDone=true;
                    }
                    
                    if (fillAmount<60 & settled==false)
                    {
                        settled=true;
                        settleTicks=0;
                        fadeDone=true;
                    }
                    
                    if (fillAmount<0) fillAmount=0;
                
                } else {
                    
                    if (wasLow ) {
                        wasLow=false;
                    }
                    if (breakingDone && activityReady) {
                        
                        // After the glass has broken, the beer drains slowly even when the glass
                        // is upright. Because of int truncation, −= .5 removes 1 per frame.
                        fillAmount-=.5;
                        
                        breathTimer++;
                        // Plays the shake sound once per 41-frame breathTimer cycle while more
                        // than 60 remains; the first one comes on the fifth draining frame.
                        if (breathTimer==5 & fillAmount>60 & fizzEnabled) {
                            playSound(shakeSound);
                        }
                        
                        if (breathTimer>40) {
                            breathTimer=0;
                        }
                        
                        if (fillAmount<199 & reshakeReady) {
                            splashing=false;
                            reshakeReady=false;
                            foamFalling=false;
                            fallIndex=0;
                            fallStarted=true;
                            fallPending=true;
                        }
                        
                        if (fillAmount<140) {
                            fadeDone=true;
                        }
                        
                        if (fillAmount<60 & settled==false)
                        {
                            settled=true;
                            settleTicks=0;
                            fadeDone=true;
                        }
                        
                        if (fillAmount<0) fillAmount=0;
                    }
                }
            
                // Timeline from settling: flashing and the fade-out start at 25 frames, the burp
                // plays at 60, and the sounds are reloaded and the activity finishes at 100, about
                // 1.7 s at 60 fps.
                if (settled) { 
                    settleTicks++;
                    
                    if (settleTicks==25) {
                        flashing = true;
                    }
                    
                    if (settleTicks==60 && (clinkSound & burpDone)) {
                        burpDone = false;
                        
                        // The burp also needs the PrefBurpSound setting, read through SharedPrefs;
                        // burpEnabled is cleared once the glass breaks.
                        if (burpEnabled && new SharedPrefs(ActivityBeer.this).getBoolean("PrefBurpSound")) {
                            playSound(burpSound);
                        }
                    }
                    
                    // settleTicks keeps counting, so this fires only on the single frame where it
                    // equals 100.
                    if (settleTicks==100) {
                        restartSounds();
                        
                        finishWithResult();
                    }
                } 
            } else {
                // Fill phase: the first frame starts the fill sound and, with fizz enabled, the
                // repeating timer.
                if (firstPourFrame) {
                    if (fillEnabled) playSound(fillSound);
                    
                    if (fizzEnabled) startTimer(fizzSound);
                    
                    firstPourFrame=!firstPourFrame;
                }
                
                // Adds 3 per frame: starting from 0, fillAmount passes 250 after 84 frames (252),
                // about 1.4 s at 60 fps, and flowing starts.
                fillAmount+=3;
                
                // Above 180 the foam switches to fast backward play once; above 220 the zoom clock
                // starts.
                if (fillAmount>180  & !reverse) {
                    reverse = true;
                    frameSpeed=0;
                    bubbling=true;
                }
                
                if (fillAmount>220) frameCount++;
                
                if (fillAmount>250) {
                    splashing=true;
                    flowing=true;
                } else {
                    if (wasLow & fillAmount>100) {
                        wasLow=false;
                    }
                }
            }
            
            // On the first frame of a break, the breaking sound plays once and the burp is
            // disabled; breakingStarted is cleared whenever breakingDone is false, so a later
            // break plays the sound again.
            if (breakingDone && activityReady) {         
                
                if (breakingStarted==false) {
                    breakingStarted=true;
                    playSound(R.raw.breaking_sound);
                    
                    burpEnabled=false;
                }
                
                // draw the broken glass
                gl.glPushMatrix();
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, beerBuffer);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                // A full-scene quad textured with texIds[7]; while flashing, its color and alpha
                // follow colorScale, so it fades out with the liquid.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[7]);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                if (flashing) {
                    colorBuf[0] = redTint * colorScale;
                    colorBuf[1] = greenTint * colorScale;
                    colorBuf[2] = alphaLevel * colorScale;
                    
                    gl.glColor4f(colorBuf[0], colorBuf[1], colorBuf[2], colorBuf[2]);
                }
                gl.glTranslatef(0,0,-1.1f);
                
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                          
                gl.glPopMatrix();
            } else {
                breakingStarted=false;
            }
        }
    }
}
