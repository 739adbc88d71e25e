/*
 * Plays a short splash animation on a SurfaceView. Two scaled images slide in from the left and
 * right edges and meet, centred, while a third image (the dot) drops from above, bounces up and to
 * the left, then falls to a spot above the left image. surfaceCreated decodes and scales the
 * bitmaps, works out start and end positions and speeds, and starts a SplashThread. That thread
 * keeps locking the canvas and calls update and then render under the holder's lock. Once all
 * three moves report finished, update stops the thread and calls the AdditionHandle.
 */
package com.jalmelin.app.girlxinh.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalmelin.app.girlxinh.R;

public class SceneSplash extends SurfaceView implements SurfaceHolder.Callback
{
    private float redDot_xPos;
    private float redDot_yPos;

    private boolean isRevert = false;
    private boolean isLastDrop = false;
    private float last_redDot_xPos;
    private float last_redDot_yPos;
    private boolean isFinishEffectReddot;

    private float brite_xPos;
    private float brite_yPos;
    private boolean isFinishEffectBrite;

    private float solution_xPos;
    private float solution_yPos;
    private boolean isFinishEffectSolution;

    private float startPos;

    private Bitmap bmRedDot;
    private Bitmap bmBrite;
    private Bitmap bmSolution;
    private int bgColor;

    private float vXLeft;
    private float vXRight = 5;
    private float vDown;

    private SplashThread splashThread;

    private AdditionHandle additionHandle;

    /**
     * Callback invoked from update, on the drawing thread, once the dot and both side images have
     * reached their end positions.
     */
    public interface AdditionHandle{
        void additionAction();
    }

    public SceneSplash(Context context, AdditionHandle additionHandle)
    {
        super(context);
        this.additionHandle = additionHandle;
        this.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Matrix matrix = new Matrix();
        bmRedDot = BitmapFactory.decodeResource(getResources(), R.drawable.reddot);
        bmBrite = BitmapFactory.decodeResource(getResources(), R.drawable.brite);
        bmSolution = BitmapFactory.decodeResource(getResources(), R.drawable.solution);

        // One scale factor makes the two side images together span the view width minus 20 px. For
        // example, a 1080 px view with images 400 and 600 px wide gives 1060 / 1000 = 1.06. All
        // three bitmaps use this factor, so they keep their relative sizes.
        float ratioScale = (getWidth() - 20) * 1.0f / (bmBrite.getWidth() + bmSolution.getWidth());

        matrix.postScale(ratioScale, ratioScale);

        bmRedDot = Bitmap.createBitmap(bmRedDot, 0, 0, bmRedDot.getWidth(), bmRedDot.getHeight(), matrix, true);
        bmBrite = Bitmap.createBitmap(bmBrite, 0, 0, bmBrite.getWidth(), bmBrite.getHeight(), matrix, true);
        bmSolution = Bitmap.createBitmap(bmSolution, 0, 0, bmSolution.getWidth(), bmSolution.getHeight(), matrix, true);
        bgColor = getResources().getColor(android.R.color.white);

        // These centring expressions are all int arithmetic, so the halving truncates before the
        // result is stored as a float.
        redDot_xPos = (getWidth() - bmRedDot.getWidth())/2;
        redDot_yPos = - bmRedDot.getHeight();

        brite_xPos = -bmBrite.getWidth();
        brite_yPos = (getHeight() - bmBrite.getHeight())/2;

        solution_xPos = getWidth();
        solution_yPos = (getHeight() - bmSolution.getHeight())/2;

        // Left edge of the pair when it is centred with a 10 px gap between the two images. The
        // right image's end x is this value plus the left image's width plus 10.
        startPos = (getWidth() - (bmBrite.getWidth() + bmSolution.getWidth() + 10))/2;

        // Chosen so the left image covers its distance in the same number of frames the right
        // image needs at vXRight. For example, distances of 460 and 920 px give vXLeft = 5 * 460 /
        // 920 = 2.5. All speeds are pixels per frame, and the thread loop has no delay, so the
        // pace follows the frame rate.
        vXLeft = vXRight * (startPos - brite_xPos)/(solution_xPos - (startPos + bmBrite.getWidth() + 10));
        // Falling speed of the dot. For example, solution_yPos 900 in a 1080 px wide view gives 2
        // * 5 * 900 / 1080 ≈ 8.3 px per frame.
        vDown = 2 * vXRight * solution_yPos/getWidth();

        //last reddot
        last_redDot_xPos = startPos + 200*ratioScale - bmRedDot.getWidth()/2;
        // The final red-dot offsets from startPos and brite_yPos are multiplied by ratioScale so
        // they follow the scaled brite; the dot's own size is already scaled.
        last_redDot_yPos = brite_yPos - 24*ratioScale - bmRedDot.getHeight()/2;
        // A surface made again plays the scene again from its start.
        isRevert = isLastDrop = isFinishEffectReddot = false;

        // A Thread can only be started once, so each new surface gets a new SplashThread.
        splashThread = new SplashThread(getHolder(), this);
        splashThread.setRunning(true);
        splashThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nothing can be drawn any more: the thread ends here, and surfaceCreated starts a new one.
        if(splashThread != null) {
            splashThread.setRunning(false);
            try {
                splashThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances every sprite by one frame. The dot goes through three phases: it falls until its
     * centre reaches the top of the left image, rises 100 px while drifting left, then falls 5 px
     * per frame to its final spot.
     */
    public void update() {
        if(bmRedDot != null) {
            if(!isRevert && redDot_yPos < (brite_yPos - bmRedDot.getHeight()/2)) {
                redDot_yPos += vDown;
            } else {
                //revert
                isRevert = true;
                // Rising phase: 6 px up and vXRight left per frame. Reaching the top clamps y and
                // sets isLastDrop, so this branch is never taken again.
                if(isRevert && !isLastDrop && redDot_yPos > (brite_yPos - bmRedDot.getHeight()/2 - 100)) {
                    redDot_xPos -= vXRight;
                    redDot_yPos -= 6;
                    if(redDot_yPos <= (brite_yPos - bmRedDot.getHeight() / 2 - 100)) {
                        redDot_yPos = (brite_yPos - bmRedDot.getHeight() / 2 - 100);
                        isLastDrop = true;
                    }
                } else if (isLastDrop && redDot_yPos < last_redDot_yPos) {
                    // Final fall. The x clamp can stop the sideways drift before y arrives, so the
                    // dot may finish by falling straight down.
                    redDot_xPos -= vXRight;
                    redDot_yPos += 5;

                    //clamp x to the last position
                    if(redDot_xPos < last_redDot_xPos) {
                        redDot_xPos = last_redDot_xPos;
                    }
                    //check last position
                    if(redDot_yPos > last_redDot_yPos) {
                        redDot_yPos = last_redDot_yPos;
                    }

                    // Exact float equality holds because the clamp above assigns last_redDot_yPos
                    // itself.
                    isFinishEffectReddot = (redDot_yPos == last_redDot_yPos);
                }
            }
        }

        // The right image moves left until it sits 10 px past the left image's end edge.
        if(bmBrite != null && (solution_xPos > (startPos + bmBrite.getWidth() + 10))) {
            solution_xPos -= vXRight;

            if(solution_xPos < startPos + bmBrite.getWidth() + 10) {
                solution_xPos = startPos + bmBrite.getWidth() + 10;
            }
            isFinishEffectSolution = (solution_xPos == (startPos + bmBrite.getWidth() + 10));
        }

        // The left image moves right at vXLeft until it reaches startPos.
        if(brite_xPos < startPos) {
            brite_xPos += vXLeft;

            if(brite_xPos > startPos) {
                brite_xPos = startPos;
            }
            isFinishEffectBrite = (brite_xPos == startPos);
        }

        // Clearing the running flag lets the loop finish this frame's render and post before it
        // exits. additionAction runs inside the synchronized block, before the frame is posted.
        if(isFinishEffectBrite && isFinishEffectReddot && isFinishEffectSolution) {
            splashThread.setRunning(false);

            additionHandle.additionAction();
        }
    }

    /**
     * Drawing order is background, dot, left image, right image, so the side images cover the dot
     * where they overlap.
     */
    public void render(Canvas canvas) {
        if(canvas != null) {
            canvas.drawColor(bgColor);

            if(bmRedDot != null) {
                canvas.drawBitmap(bmRedDot, redDot_xPos, redDot_yPos, null);
            }

            if(bmBrite != null) {
                canvas.drawBitmap(bmBrite, brite_xPos, brite_yPos, null);
            }

            if(bmSolution != null) {
                canvas.drawBitmap(bmSolution, solution_xPos, solution_yPos, null);
            }
        }
    }

    /**
     * Stops the loop without joining it. Bitmap fields are set to null after recycling, and update
     * and render check for null before using them.
     */
    public void release() {
        if(splashThread != null) {
            splashThread.setRunning(false);
        }

        if(bmRedDot != null) {
            bmRedDot.recycle();
            bmRedDot = null;
        }

        if(bmBrite != null) {
            bmBrite.recycle();
            bmBrite = null;
        }

        if(bmSolution != null) {
            bmSolution.recycle();
            bmSolution = null;
        }
    }

    /**
     * Separate drawing thread
     */
    class SplashThread extends Thread {
        private SurfaceHolder surfaceHolder;
        private SceneSplash sceneSplash;
        /**
         * Volatile, so the loop sees setRunning calls made from other threads, such as
         * surfaceDestroyed or release.
         */
        private volatile boolean isRunning;

        public SplashThread(SurfaceHolder holder, SceneSplash sceneSplash) {
            this.surfaceHolder = holder;
            this.sceneSplash = sceneSplash;
        }

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        @Override
        public void run() {
            while(isRunning) {
                Canvas canvas = null;
                try{
                    // lockCanvas can return null, for example while the surface is not ready; the
                    // loop then skips the frame and tries again at once.
                    canvas = surfaceHolder.lockCanvas();
                    if(canvas != null) {
                        synchronized (surfaceHolder) {
                            sceneSplash.update();

                            sceneSplash.render(canvas);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // Posting in finally releases the locked canvas even when update or render
                    // throws, so the next lockCanvas can succeed.
                    if(canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

    }
}
