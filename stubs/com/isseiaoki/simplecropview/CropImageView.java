// Stand-in for SimpleCropView's CropImageView (not served here): written from the app's calls
// (the request classes CropRequest, LoadRequest and SaveRequest and the crop fragment).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.CropCallback;
import callback.LoadCallback;
import callback.SaveCallback;
import reactive.CompletionResult;
import reactive.SingleResult;

/**
 * Shows a picture fitted into the view with a frame the user moves (drag inside) and resizes
 * (drag a corner); crops the framed part and saves pictures. Loading, cropping and saving run on
 * a background thread and report on the main thread.
 */
public class CropImageView extends View {

    public static final int MAX_LOAD_SIZE = 2048;

    public Bitmap bitmap;
    public Uri sourceUri;
    public final RectF imageRect = new RectF();
    public RectF frame;
    public RectF initialFrame;
    public float initialFrameScale = 1f;
    public int outputWidth;
    public int outputHeight;
    public int outputMaxWidth;
    public int outputMaxHeight;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    public int compressQuality = 100;
    public int touchMode;
    public float lastX;
    public float lastY;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutputWidth(int width) {
        outputWidth = width;
        outputHeight = 0;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
        outputWidth = 0;
    }

    /** The largest size a cropped picture may have; 0 leaves that side free. */
    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    public void setInitialFrameScale(float scale) {
        initialFrameScale = scale <= 0f || scale > 1f ? 1f : scale;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public void setCompressQuality(int quality) {
        compressQuality = quality;
    }

    /** Loads the picture; frameRect (in picture pixels) places the frame, else the frame scale. */
    public void loadAsync(final Uri uri, final boolean useThumbnail, final RectF frameRect, final LoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap loaded = decode(uri);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setBitmap(uri, loaded, frameRect);
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * useThumbnail is ignored here too.
     */
    public CompletionResult loadAsCompletable(final Uri uri, final boolean useThumbnail, final RectF frameRect) {
        return new CompletionResult() {
            @Override
            public void await() throws Exception {
                final Bitmap loaded = decode(uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBitmap(uri, loaded, frameRect);
                    }
                });
            }
        };
    }

    /** Crops the framed part of the picture at uri (the shown picture when uri is null or the same). */
    public void cropAsync(final Uri uri, final CropCallback callback) {
        final RectF cropRect = frameInBitmap();
        final Bitmap shown = bitmap;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap cropped = crop(uri, shown, cropRect);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(cropped);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    public SingleResult<Bitmap> cropAsSingle(final Uri uri) {
        final RectF cropRect = frameInBitmap();
        final Bitmap shown = bitmap;
        return new SingleResult<Bitmap>() {
            @Override
            public Bitmap get() throws Exception {
                return crop(uri, shown, cropRect);
            }
        };
    }

    /** Saves the picture to uri in the compress format and quality. */
    public void saveAsync(final Uri uri, final Bitmap image, final SaveCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Uri saved = save(image, uri);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(saved);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    public SingleResult<Uri> saveAsSingle(final Bitmap image, final Uri uri) {
        return new SingleResult<Uri>() {
            @Override
            public Uri get() throws Exception {
                return save(image, uri);
            }
        };
    }

    public Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_LOAD_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IllegalArgumentException("Not a picture: " + uri);
            }
            return decoded;
        }
    }

    public Bitmap crop(Uri uri, Bitmap shown, RectF cropRect) throws Exception {
        Bitmap source = shown;
        // When uri is null or the loaded one, the crop is cut from the shown picture, which decode
        // may have sampled down, so the result can be smaller than the source; SimpleCropView cuts
        // the frame from the source picture at its full size.
        if (uri != null && !uri.equals(sourceUri)) {
            source = decode(uri);
        }
        if (source == null || cropRect == null) {
            throw new IllegalStateException("No picture to crop");
        }
        float scale = shown != null && shown != source ? (float) source.getWidth() / shown.getWidth() : 1f;
        int left = Math.max(0, Math.round(cropRect.left * scale));
        int top = Math.max(0, Math.round(cropRect.top * scale));
        int width = Math.min(source.getWidth() - left, Math.round(cropRect.width() * scale));
        int height = Math.min(source.getHeight() - top, Math.round(cropRect.height() * scale));
        Bitmap cropped = Bitmap.createBitmap(source, left, top, Math.max(1, width), Math.max(1, height));
        float ratio = (float) cropped.getHeight() / cropped.getWidth();
        int outW = cropped.getWidth();
        int outH = cropped.getHeight();
        if (outputWidth > 0) {
            outW = outputWidth;
            outH = Math.round(outputWidth * ratio);
        } else if (outputHeight > 0) {
            outH = outputHeight;
            outW = Math.round(outputHeight / ratio);
        }
        if (outputMaxWidth > 0 && outW > outputMaxWidth) {
            outW = outputMaxWidth;
            outH = Math.round(outW * ratio);
        }
        if (outputMaxHeight > 0 && outH > outputMaxHeight) {
            outH = outputMaxHeight;
            outW = Math.round(outH / ratio);
        }
        if (outW != cropped.getWidth() || outH != cropped.getHeight()) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, outW), Math.max(1, outH), true);
        }
        return cropped;
    }

    public Uri save(Bitmap image, Uri uri) throws Exception {
        try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
            if (out == null || !image.compress(compressFormat, compressQuality, out)) {
                throw new IllegalStateException("Could not save to " + uri);
            }
        }
        return uri;
    }

    public void setBitmap(Uri uri, Bitmap loaded, RectF frameRect) {
        sourceUri = uri;
        bitmap = loaded;
        initialFrame = frameRect;
        frame = null;
        layoutImage();
        invalidate();
    }

    /** Fits the picture into the view and places the first frame. */
    public void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        if (initialFrame != null) {
            frame = new RectF(imageRect.left + initialFrame.left * scale, imageRect.top + initialFrame.top * scale,
                    imageRect.left + initialFrame.right * scale, imageRect.top + initialFrame.bottom * scale);
            frame.intersect(imageRect);
        } else {
            float fw = w * initialFrameScale / 2f;
            float fh = h * initialFrameScale / 2f;
            frame = new RectF(imageRect.centerX() - fw, imageRect.centerY() - fh, imageRect.centerX() + fw, imageRect.centerY() + fh);
        }
    }

    /** The frame in the shown picture's pixels. */
    public RectF frameInBitmap() {
        if (bitmap == null || frame == null || imageRect.width() == 0) {
            return bitmap == null ? null : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        float scale = bitmap.getWidth() / imageRect.width();
        return new RectF((frame.left - imageRect.left) * scale, (frame.top - imageRect.top) * scale,
                (frame.right - imageRect.left) * scale, (frame.bottom - imageRect.top) * scale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || frame == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, paint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        float handle = handleSize() / 3f;
        canvas.drawCircle(frame.left, frame.top, handle, paint);
        canvas.drawCircle(frame.right, frame.top, handle, paint);
        canvas.drawCircle(frame.left, frame.bottom, handle, paint);
        canvas.drawCircle(frame.right, frame.bottom, handle, paint);
    }

    public float handleSize() {
        return 24f * getResources().getDisplayMetrics().density;
    }

    /** 1..4: the corner being dragged (top left, top right, bottom left, bottom right); 5: the frame. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float size = handleSize();
                boolean left = Math.abs(x - frame.left) < size;
                boolean right = Math.abs(x - frame.right) < size;
                boolean top = Math.abs(y - frame.top) < size;
                boolean bottom = Math.abs(y - frame.bottom) < size;
                touchMode = top && left ? 1 : top && right ? 2 : bottom && left ? 3 : bottom && right ? 4
                        : frame.contains(x, y) ? 5 : 0;
                lastX = x;
                lastY = y;
                return touchMode != 0;
            case MotionEvent.ACTION_MOVE:
                moveFrame(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                touchMode = 0;
                return true;
        }
    }

    /**
     * Dragging a corner moves its two sides freely, down to a minimum of two handle sizes, and
     * keeps no aspect ratio; SimpleCropView holds the ratio of its crop mode unless that mode is
     * free.
     */
    public void moveFrame(float dx, float dy) {
        float min = handleSize() * 2f;
        if (touchMode == 5) {
            dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
            dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        if (touchMode == 1 || touchMode == 3) {
            frame.left = Math.max(imageRect.left, Math.min(frame.right - min, frame.left + dx));
        } else {
            frame.right = Math.min(imageRect.right, Math.max(frame.left + min, frame.right + dx));
        }
        if (touchMode == 1 || touchMode == 2) {
            frame.top = Math.max(imageRect.top, Math.min(frame.bottom - min, frame.top + dy));
        } else {
            frame.bottom = Math.min(imageRect.bottom, Math.max(frame.top + min, frame.bottom + dy));
        }
    }
}
