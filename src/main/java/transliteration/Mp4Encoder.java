/*
 * Drives a MediaCodec H.264 encoder and a MediaMuxer in a fixed order. begin configures and starts
 * both; addFrame converts each bitmap to YUV, queues it and drains output after every buffer;
 * finish sends end of stream if needed, drains the rest and releases both. The muxer track is
 * added, and the muxer started, only when the codec reports its output format; sample writes are
 * skipped while track is still -1. A null codec marks a failed start or a finished video, and it
 * turns addFrame into a no-op. Timestamps come from frameIndex, which counts every queued frame,
 * repeats included.
 */
package transliteration;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Writes frames into an H.264 MP4 video at FRAME_RATE frames a second with the platform's
 * encoder; a frame added with a repeat count stays that many frame times.
 */
public class Mp4Encoder {

    public static final int FRAME_RATE = 30;
    /**
     * How long each output dequeue waits, in microseconds, which is 10 ms.
     */
    public static final long TIMEOUT_US = 10000;

    public MediaCodec codec;
    public MediaMuxer muxer;
    public int track = -1;
    public int width;
    public int height;
    public long frameIndex;
    public EncodeListener listener;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean endQueued;
    private boolean endReached;

    public interface EncodeListener {
        void onStarted();

        void onFinished();
    }

    /** Starts the encoder for a video of about the given size (made even) at path. */
    public void begin(int width, int height, String path, EncodeListener listener) {
        // Clearing the lowest bit rounds odd sizes down to even, so the half-size chroma planes
        // cover whole pixel pairs: 721x481 becomes 720x480.
        this.width = width & ~1;
        this.height = height & ~1;
        this.listener = listener;
        // Resetting both end flags lets one instance encode another video after finish.
        endQueued = false;
        endReached = false;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.width, this.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            // The bit rate scales with area: 720x480 gives 1,382,400 bits a second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, this.width * this.height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            listener.onStarted();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure codec becomes null, so later addFrame calls do nothing and onStarted
            // is not called.
            codec = null;
        }
    }

    /** Adds the frame for repeat frame times; the last frame ends the stream. */
    public void addFrame(Bitmap bitmap, int repeat, boolean isLast) {
        if (codec == null || bitmap == null) {
            return;
        }
        // Scaling to the even encoder size accepts bitmaps of any size. The pixels are read once
        // and reused for every repeat.
        Bitmap frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < Math.max(1, repeat); i++) {
            // A timeout of -1 blocks until an input buffer is free.
            int index = codec.dequeueInputBuffer(-1);
            Image image = codec.getInputImage(index);
            writeYuv(pixels, image);
            // Only the final copy of the last frame carries end of stream: repeat 3 with isLast
            // sets it when i is 2. A repeat of 0 or less counts as 1.
            boolean end = isLast && i == Math.max(1, repeat) - 1;
            // The size is one full Y plane plus two quarter-size chroma planes, width*height*3/2.
            // Timestamps are in microseconds, so frame 45 lands at 45*1000000/30 = 1,500,000.
            codec.queueInputBuffer(index, 0, width * height * 3 / 2, frameIndex++ * 1000000L / FRAME_RATE,
                    end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (end) {
                endQueued = true;
            }
            // Draining after each buffer, without waiting for the end, frees output buffers so the
            // next dequeueInputBuffer does not stall.
            drain(false);
        }
    }

    /** Converts ARGB pixels into the encoder's YUV 4:2:0 planes. */
    public void writeYuv(int[] pixels, Image image) {
        Image.Plane[] planes = image.getPlanes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                // Integer BT.601 limited-range formulas: white (255, 255, 255) gives Y = 219 + 16
                // = 235, and U and V centre on 128.
                put(planes[0], x, y, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged over the
                // block.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    put(planes[1], x / 2, y / 2, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    put(planes[2], x / 2, y / 2, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    public static void put(Image.Plane plane, int x, int y, int value) {
        // An absolute put using row stride and pixel stride, so the same code writes whichever
        // planar or semi-planar layout the codec picks for the flexible format.
        plane.getBuffer().put(y * plane.getRowStride() + x * plane.getPixelStride(), (byte) value);
    }

    /** Moves encoded output into the muxer, to the end of the stream when finishing. */
    public void drain(boolean toEnd) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // With toEnd false, an empty output returns at once. With toEnd true, polling
            // continues until the end-of-stream buffer comes out.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!toEnd) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can only start once its track exists, and the track needs the codec's
                // actual output format.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec-config buffers are skipped, because the muxer gets that data from the
                // track format. Empty buffers and output before the track exists are not written
                // either.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Recorded so that finish does not drain again after the end has already come
                    // out.
                    endReached = true;
                    return;
                }
            }
        }
    }

    /** Writes what is left and closes the video. */
    public void finish() {
        if (codec != null) {
            try {
                // When no frame was added with isLast, an empty end-of-stream buffer is queued,
                // timed right after the last frame.
                if (!endQueued) {
                    int index = codec.dequeueInputBuffer(-1);
                    codec.queueInputBuffer(index, 0, 0, frameIndex * 1000000L / FRAME_RATE,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    endQueued = true;
                }
                if (!endReached) {
                    drain(true);
                }
                codec.stop();
                codec.release();
                // The muxer is stopped only if it was started, that is, once an output format
                // arrived.
                if (track >= 0) {
                    muxer.stop();
                }
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec = null;
        }
        // Called even when begin failed, so the caller always hears that encoding is over.
        listener.onFinished();
    }
}
