/*
 * A tilt-driven particle toy: each particle is a small ImageView child of this layout showing one
 * of three images picked at random, and the accelerometer decides which way they all slide.
 * onSensorChanged maps accelerometer readings into screen-aligned gravity. Each onDraw runs
 * ParticleField.update, which integrates motion, pushes overlapping particles apart and clamps
 * them to the walls. onDraw then converts metre positions to pixel translations and invalidates
 * again to keep the loop running. Physics uses metres with y pointing up around the view centre,
 * and onSizeChanged must run before positions and bounds mean anything.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class IPhoneMySimAnimView extends RelativeLayout implements SensorEventListener {

  /**
   * Particle diameter and minimum centre distance, in metres (4 mm); particles closer than this
   * are pushed apart.
   */
  @SuppressWarnings("FieldCanBeLocal")
  public static final float SPACING = 0.004f;
  /**
   * Squared so the overlap test can avoid a square root: 0.004² = 0.000016.
   */
  public static final float MIN_DIST_SQ = SPACING*SPACING;

  public SensorManager sensorManager;
  public Display display;
  public WindowManager windowManager;
  public Sensor accelerometer;
  /**
   * Time in milliseconds of the previous physics step; zero means no step has happened, so the
   * first step only records the time.
   */
  public long lastTime;
  public ParticleField particleField;
  /**
   * Pixel position of a particle's top-left corner when it sits at physics (0,0); set in
   * onSizeChanged.
   */
  public float originX;
  public float originY;
  /**
   * Half-extents in metres that particle centres are clamped to, also set in onSizeChanged.
   */
  public float boundX;
  public float boundY;
  /**
   * Screen-aligned accelerometer components, overwritten by each sensor event; these defaults
   * apply until the first reading arrives.
   */
  public float gravityX = 0.56f;
  public float gravityY = 6.0f;

  public final int itemWidth;
  public final int itemHeight;
  public Context context;
  public float xdpi;
  public float ydpi;
  /**
   * Conversion from metres to pixels, using 0.0254 m per inch with the display dpi.
   */
  public float pixelsPerMeterX;
  public float pixelsPerMeterY;

  public String path;

  @SuppressWarnings("deprecation")
  public IPhoneMySimAnimView(Context context, SensorManager sensorManager, Display display, WindowManager windowManager, String path) {
    super(context);
    this.context=context;

    this.path=path;
    this.sensorManager=sensorManager;
    this.display = display;
    this.windowManager = windowManager;

    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    xdpi = dm.xdpi;
    ydpi = dm.ydpi;
    pixelsPerMeterX = xdpi / (0.0254f);
    pixelsPerMeterY = ydpi / (0.0254f);
    // Example: at 400 dpi, 400 / 0.0254 ≈ 15748 px/m, times 0.004 gives 62.99, plus 0.5 rounds to
    // 63 px.
    itemWidth  = (int) (pixelsPerMeterX * SPACING + 0.5f);
    itemHeight = (int) (pixelsPerMeterY * SPACING + 0.5f);

    // Particle views are created and added here only when path is non-null.
    this.particleField = new ParticleField();

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
  }

  /**
   * Layout-inflation constructor: gets the window and sensor services itself and leaves path null,
   * so the field it builds holds no particle views until setPath is called.
   */
  @SuppressWarnings("deprecation")
  public IPhoneMySimAnimView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    this.windowManager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    sensorManager =(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    display = windowManager.getDefaultDisplay();
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    xdpi = dm.xdpi;
    ydpi = dm.ydpi;
    pixelsPerMeterX = xdpi / (0.0254f);
    pixelsPerMeterY = ydpi / (0.0254f);
    itemWidth  = (int) (pixelsPerMeterX * SPACING + 0.5f);
    itemHeight = (int) (pixelsPerMeterY * SPACING + 0.5f);
    this.particleField = new ParticleField();
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
  }

  public String getPath() {
    return this.path;
  }

  /**
   * Dropping all children and building a new field reloads the images from the new directory;
   * lastTime lives on the view, so timing continues across the swap.
   */
  public void setPath(String path) {
    this.path=path;
    removeAllViews();
    this.particleField = new ParticleField();
  }

  /**
   * The invalidate starts the onDraw loop, and registering the listener starts gravity updates.
   */
  public void start() {
    System.gc();
    invalidate();
    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
  }

  public void stop() {
    System.gc();
    sensorManager.unregisterListener(this);
    this.removeAllViews();
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // No op.
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Physics advances by the wall-clock time since the previous frame, so motion speed does not
    // depend on frame rate.
    particleField.update(gravityX, gravityY, System.currentTimeMillis());
    final float originX = this.originX;
    final float originY = this.originY;
    final float pixelsPerMeterX = this.pixelsPerMeterX;
    final float pixelsPerMeterY = this.pixelsPerMeterY;

    final int count = particleField.getCount();
    for (int i = 0; i < count; i++) {
      final float x = originX + particleField.getParticleX(i) * pixelsPerMeterX;
      // Subtracted because physics y points up while screen y points down.
      final float y = originY - particleField.getParticleY(i) * pixelsPerMeterY;
      particleField.particles[i].setTranslationX(x);
      particleField.particles[i].setTranslationY(y);
    }
    // Requesting another draw from inside onDraw keeps the simulation animating every frame.
    invalidate();
  }

  @Override
  public void onSensorChanged(final SensorEvent event) {
    // Posted to the main looper so the gravity fields are written on the same thread that reads
    // them in onDraw.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        // Remaps device-axis readings into screen axes for the current rotation, so the x and y
        // gravity always follow the displayed orientation.
        switch (display.getRotation()) {
          case Surface.ROTATION_0:
            gravityX = event.values[0];
            gravityY = event.values[1];
            break;
          case Surface.ROTATION_90:
            gravityX = -event.values[1];
            gravityY = event.values[0];
            break;
          case Surface.ROTATION_180:
            gravityX = -event.values[0];
            gravityY = -event.values[1];
            break;
          case Surface.ROTATION_270:
            gravityX = event.values[1];
            gravityY = -event.values[0];
            break;
        }
      }
    });
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Adjust the origin so that (0,0) lies at the center of the view.
    originX = (w - itemWidth) * 0.5f;
    originY = (h - itemHeight) * 0.5f;
    // Calculate the maximum distance from the center of the view.
    boundX = (w / pixelsPerMeterX - SPACING) * 0.5f;
    boundY = (h / pixelsPerMeterY - SPACING) * 0.5f;
  }

  /**
   * A single particle view carrying its own physics state in metres; its start position is random
   * in [0,1) on each axis.
   */
  public class Particle extends ImageView {
    public float velocityX;
    public float velocityY;
    public float posX = (float) Math.random();
    public float posY = (float) Math.random();

    public Particle(Context context) {
      super(context);
      System.gc();
    }

    public Particle(final Context context, final AttributeSet attrs) {
      super(context, attrs);
    }

    public Particle(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Particle(final Context context, final AttributeSet attrs, final int defStyleAttr, final int styleResId) {
      super(context, attrs, defStyleAttr, styleResId);
    }

//    Behaviour
    public void integrate(float gravityX, float gravityY, float dt) {
      final float oldPosX = posX;
      final float oldVelX = velocityX;
      // This is already a velocity change (acceleration times dt), negated so an upright phone
      // reading positive y gravity moves particles down. Example: dt 0.0032 and gravityY 9.8 give
      // -9.8 / 5 × 0.0032 ≈ -0.0063.
      final float accelX = -gravityX / 5 * dt;
      // Position advances by the old velocity over dt plus half the velocity change over dt,
      // before the velocity itself is updated.
      posX = oldPosX + (velocityX * dt + accelX * dt / 2);
      velocityX = oldVelX + accelX;

      final float oldPosY = posY;
      final float oldVelY = velocityY;
      final float accelY = -gravityY / 5 * dt;
      posY = oldPosY + (oldVelY * dt + accelY * dt / 2);
      velocityY = oldVelY + accelY;
    }

//    Bounce off walls
    public void bounceOffWalls() {
      // Clamps the centre to ±boundX and ±boundY and zeroes the velocity on that axis, so a
      // particle rests against the wall instead of rebounding.
      final float maxX = boundX;
      final float maxY = boundY;

      final float x = posX;
      final float y = posY;

      if (x > maxX) {
        posX = maxX;
        velocityX = 0;
      } else if (x < -maxX) {
        posX = -maxX;
        velocityX = 0;
      }

      if (y > maxY) {
        posY = maxY;
        velocityY = 0;
      } else if (y < -maxY) {
        posY = -maxY;
        velocityY = 0;
      }
    }

  }

  @SuppressLint("StaticFieldLeak")
  public class ParticleField {

    public static final int PARTICLE_COUNT = 10;
    public Particle []particles;

    /**
     * For each particle, one of img_1.png to img_3.png in the path directory is chosen at random
     * and loaded asynchronously by Glide. Any exception while setting up the load is swallowed,
     * leaving that particle without an image.
     */
    public ParticleField() {
      {

        this.particles = new Particle[PARTICLE_COUNT];
        if(path!=null) {

          for(int i=0;i<PARTICLE_COUNT;i++) {

            particles[i]=new Particle(getContext());
            final int randomInt=new Random().nextInt(3) + 1;
            String imgPath = null;
            try {

              if (randomInt == 1) {

                imgPath = path+ "/img_1.png";

              } else if (randomInt == 2) {

                imgPath = path+ "/img_2.png";

              } else if (randomInt == 3) {

                imgPath = path+ "/img_3.png";

              }

              Glide.with(context).load(new File(imgPath)).into(particles[i]);

            } catch (final Exception e) {
            }

            setBackgroundColor(Color.TRANSPARENT);
            particles[i].setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Each particle is added to the outer layout at one particle's pixel size, and onDraw
            // positions it by translation.
            addView(particles[i], new ViewGroup.LayoutParams(itemWidth, itemHeight));

          }
        }
      }
    }

    public int getCount() {
      return particles.length;
    }

    public float getParticleX(int i) {
      return particles[i].posX;
    }

    public float getParticleY(int i) {
      return particles[i].posY;
    }

    /**
     * Runs up to 10 relaxation passes after integrating, and stops early once a pass finds no
     * overlapping pair.
     */
    public void update(float gravityX, float gravityY, long currentTime) {
      applyGravity(gravityX, gravityY, currentTime);

      boolean solved = false;
//      copy a reference of particles in this
      final Particle []particles = this.particles;
//      get particles length
      final int count = particles.length;

      for (int iter = 0; iter < 10 && !solved; iter++) {
        solved = true;
        for (int i = 0; i < count; i++) {
          Particle particle1 = particles[i];
          for (int j = i + 1; j < count; j++) {
            Particle particle2 = particles[j];
            final float dx = particle2.posX - particle1.posX;
            final float dy = particle2.posY - particle1.posY;
            // The test includes equality, so pairs exactly SPACING apart also get adjusted.
            if (dx * dx + dy * dy <= MIN_DIST_SQ) {
              final float offset = 0.0001f;
              // small random jitter so overlapping particles separate in some direction
              final float jitteredX = dx + ((float) Math.random() - 0.5f) * offset;
              final float jitteredY = dy + ((float) Math.random() - 0.5f) * offset;
              final float currentDist = (float) Math.sqrt(jitteredX * jitteredX + jitteredY * jitteredY);
              final float targetDist = SPACING;
              // Each particle moves half the shortfall. Example: currentDist 0.002 gives proj
              // (0.004 - 0.002) × 0.5 / 0.002 = 0.5, so each moves half the gap vector and the
              // distance becomes 0.004.
              float proj = (targetDist - currentDist) * 0.5f / currentDist;
              final float deltaX = jitteredX * proj;
              final float deltaY = jitteredY * proj;
              particle1.posX -= deltaX;
              particle1.posY -= deltaY;
              particle2.posX += deltaX;
              particle2.posY += deltaY;
              solved = false;
            }
          }
          // Particle i can only be moved again as particle2 by pairs with a lower index, which are
          // already done, so every particle ends each pass inside the walls.
          particle1.bounceOffWalls();
        }
      }
    }

    public final void applyGravity(float gravityX, float gravityY, long currentTime) {
      final long lastTime = IPhoneMySimAnimView.this.lastTime;
      if (lastTime != 0) {
        // Milliseconds are divided by 5000, so a 16 ms frame gives dt = 0.0032; together with the
        // division by 5 in integrate, this slows the motion.
        final float dt = (currentTime - lastTime) / 5000.0f;
        final Particle []particles = this.particles;
        for (int i = 0, count = particles.length; i < count; i++) {
          particles[i].integrate(gravityX, gravityY, dt);
        }
      }
      IPhoneMySimAnimView.this.lastTime = currentTime;
    }
  }
}
