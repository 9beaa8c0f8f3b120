/*
 * Captures microphone PCM with AudioRecord and encodes it to AAC with a MediaCodec, handing each
 * encoded buffer to an OnCodeAudioListener and, if one was given, to GetAudioData. prepare must
 * run first: it builds the codec and the recorder and resets the state. startRecord then starts
 * two threads that share dataQueue. The reader thread appends one chunk per read, and the encoder
 * thread takes chunks from the head and feeds them through frameEncode. After stopRecord clears
 * recording and the queue drains, the encoder thread queues end-of-stream, waits for the final
 * output, and calls release in its finally block.
 */
package com.brilevex.motioncamera.codeModel;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.myinterface.GetAudioData;
import com.brilevex.motioncamera.utils.LoopTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

// 编码音频
public class CodeAudio  extends  CodeBase {
    /**
     * One second in nanoseconds; it is the window for counting delivered output buffers in
     * frameEncode.
     */
    private static final long FRAME_TIME = 1000 * 1000 * 1000; // nano second
    private static final int ACC_SAMPLE_PER_FRAME = 1024;
    public static final int ACC_SAMPLE = ACC_SAMPLE_PER_FRAME;
    public boolean isAudioTrackReady;
    /**
     * At 44100 Hz a full 4096-byte stereo read lasts about 23 ms, so 1000 queued chunks hold
     * roughly 23 seconds.
     */
    private static final int MAX_AUDIO_CACHE_LIMIT = 1000; //1000 About 20 seconds of audio
    //////////////////////////////////////////////////////////
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * The requested AudioRecord buffer holds 25 AAC frames' worth of samples unless the platform
     * minimum is larger.
     */
    private static final int FRAMES_PER_BUFFER = 25;
    /**
     * Microseconds passed to dequeueInputBuffer, so each attempt waits at most 10 ms.
     */
    private static final Integer TIME_OUT = 10 * 1000;
    private static final String TAG = "CodeAudio";
    ///////////////////////////////////////////////////////////

    private GetAudioData getAudioData;
    private OnCodeAudioListener onCodeAudioListener;

    private MediaCodec encoder;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec.BufferInfo buffer = new MediaCodec.BufferInfo();
    private ByteBuffer buf;
    private ByteBuffer[] inputBufs;
    private ByteBuffer[] outputBufs;
    private int trackIndex;

    private AudioRecord audioRecord;
    private int audioBufferSize = 0;
    private int miniBufferSize = 0;

    private double micStatus = 0.0;

    //AudioRecord配置
    private int audioSource;
    private int sampleRate;
    private int audioFormatChannel;
    private long audioSampleTimestamp;
    private final Object audioLock = new Object();; //线程锁
    /**
     * Counts 16-bit samples over all channels in one AAC frame; prepare sets it to 2048 for
     * stereo, and the reader reads twice that many bytes.
     */
    private int SAMPLES_PER_FRAME = ACC_SAMPLE; // AAC, ACC_SAMPLE_PER_FRAME * 声道个数
    private int audioChannel = 1;//声道个数
    private int defaultFrame = 45; //原帧率
    private boolean isChangeAudioLength = false; //调节音频时长

    private long soundtouch = 0;


    private long presentationTimeUs;
    private long sampleTimeUs;
    /**
     * Running sum of per-frame durations stamped onto delivered buffers; release reports it as the
     * total encoded time.
     */
    private long audioTimeStamp;
    /**
     * Floor for getPTUS, updated after each delivered buffer.
     */
    private long prePTUS;

    private boolean mRequestPause;

    private long startFrameTime;
    private long videoStopTimes;

    private int frameCount;
    private int currentFrame;


    /**
     * Filled by the reader thread and drained by the encoder thread; Vector's synchronized methods
     * keep single add and remove calls consistent between them.
     */
    private Vector<AudioBuffer> dataQueue;
    private volatile boolean recording;
    private volatile boolean encoding;
    /**
     * Guards frameEncode against re-entry and also acts as its loop condition.
     */
    private boolean frameEncoding;
    private double inputOutRatio;
    private LoopTask inputTask;
    private LoopTask outputTask;

    private long encodeTime;
    private boolean recordStarted;
    private boolean isRelease;
    private int recordSampleIndex;
    private int encodeSampleIndex;



    /**
     * Leaves dataQueue null until prepare, which is why getRemainingDataSize checks for null.
     */
    public CodeAudio(Context context) {
        this.mContext = context;

        recordSampleIndex = 0;
        encodeSampleIndex = 0;
        frameEncoding = false;

        isRelease = false;
    }

    public CodeAudio(Context context, GetAudioData getAudioData, boolean bAudio) {
        this.mContext = context;
        this.getAudioData = getAudioData;
    }

    public double getMicStatus() {
        return micStatus;
    }


    public int getRemainingDataSize() {
        return dataQueue == null ? 0 : dataQueue.size();
    }

    public void prepare(Integer audioSource, Integer audioRate, boolean isChangeAudioLength,
                        float tempo, OnCodeAudioListener onCodeAudioListener) throws Exception {

        this.onCodeAudioListener = onCodeAudioListener;
        this.audioSource = audioSource != null ? audioSource : MediaRecorder.AudioSource.MIC;
        this.sampleRate = audioRate != null ? audioRate : 44100;
        this.defaultFrame = 45;
        this.isChangeAudioLength = isChangeAudioLength;

        //双声道的时候
        this.audioChannel = 2;
        if (audioChannel < 1) throw new Exception("audioChannel < 1  cannot encode");
        // Stereo gives 1024 * 2 = 2048 samples, so one read of 4096 bytes is exactly one AAC
        // frame.
        SAMPLES_PER_FRAME = ACC_SAMPLE_PER_FRAME * audioChannel;
        if (audioChannel == 1) {
            this.audioFormatChannel = AudioFormat.CHANNEL_IN_MONO;
        } else if (audioChannel == 2) {
            this.audioFormatChannel = AudioFormat.CHANNEL_IN_STEREO;
        } else {
            this.audioFormatChannel = AudioFormat.CHANNEL_IN_MONO;
        }

        //audio record
        dataQueue = new Vector<>();
        MediaFormat audioFormat = createAudioFormat();
        encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
        encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        miniBufferSize = AudioRecord.getMinBufferSize(sampleRate, audioFormatChannel , AudioFormat.ENCODING_PCM_16BIT);

        audioBufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;

        Log.d(TAG, "AudioEncodeCore: "+miniBufferSize+" , "+audioBufferSize+" , tempo = "+tempo);

        // Example: with SAMPLES_PER_FRAME 2048 the default is 51200; a 60000 minimum would give
        // (29 + 1) * 2048 * 2 = 122880.
        if (audioBufferSize < miniBufferSize)
            audioBufferSize = ((miniBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;



        audioRecord = new AudioRecord(this.audioSource, sampleRate, audioFormatChannel , AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);


        // The codec must be started before getInputBuffers and getOutputBuffers return usable
        // arrays.
        encoder.start();
        // Computes the per-frame duration from sampleRate, which must already be set here.
        setSampleTimeUs(0);
        bufferInfo = new MediaCodec.BufferInfo();
        inputBufs = encoder.getInputBuffers();
        outputBufs = encoder.getOutputBuffers();


        trackIndex = -1;
        this.prePTUS = 0;
        this.audioSampleTimestamp = 0;
        this.audioTimeStamp = 0;
        inputOutRatio = 0;
        currentFrame = 0;
        frameCount = 0;
        startFrameTime = 0;
        videoStopTimes = 0;
        encoding = false;
        recording = false;
        isRelease = false;
        recordStarted = false;
        isAudioTrackReady = false;
    }

    private MediaFormat createAudioFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, audioChannel);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000*4);
        return format;
    }


    private Double computeVol(byte[] data, int sizeRead) {

        if(sizeRead <= 0){
            return 0.0;
        }

        long v = 0;

        // pcmData is allocated to exactly sizeRead bytes, so data.length and sizeRead agree and
        // the pair index never runs past the end.
        for (int i = 0; i < data.length; i += 2) {
            // Combines a little-endian byte pair into a 16-bit sample; the sum of squares is
            // averaged over the byte count.
            long valuesTemp = (data[i + 1] << 8) | (data[i] & 0xFF);
            v += (valuesTemp) * valuesTemp;
        }
        // Returning early avoids log10(0).
        if (v == 0) {
            return 0.0;
        }

        double amplitude = v / (double) sizeRead;
        // Doubling turns the per-byte average into a per-sample mean square, so a constant
        // full-scale sample of 32767 gives about 90.3 dB.
        double ratio =  2*amplitude;

        // The result is in decibels; an all-silent chunk gives 0.
        return 10 * Math.log10(ratio);
    }


    /**
     * While set, encoded buffers are released without delivery and audioTimeStamp does not
     * advance, so paused audio leaves no gap in the output timeline.
     */
    public void pause() {
        mRequestPause = true;
    }

    public void resume() {
        mRequestPause = false;
    }

    /**
     * Clearing recording ends the reader loop and lets the encoder thread queue end-of-stream once
     * the queue is empty; clearing recordStarted is required before release will free anything.
     */
    public void stopRecord() {
        recording = false;
        recordStarted = false;
        long timeSpend = System.nanoTime() - encodeTime;

        Log.d(TAG, "stopRecord: "+timeSpend);

    }


    public void startRecord() {

        // Shares audioLock with release, so a start cannot interleave with freeing the recorder
        // and codec.
        synchronized (audioLock) {

            if (recordStarted || isRelease) {
                //已经在录制或已释放 -- 避免被调用多次
                return;
            }
            encodeTime = System.nanoTime();
            Log.d(TAG, "startRecord: "+encodeTime);
            recordStarted = true;
            recording = true;
            audioSampleTimestamp = System.nanoTime();
            try {
                audioRecord.startRecording(); //开始记录音频数据
                // If the recorder did not enter the recording state, the catch clears both flags
                // so a later release is not refused.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IllegalStateException("audio record not started");
                }
                startReadSamples(); //开始读数据
                startEncoding(); //开始发送数据

            } catch (Exception e) {
                e.printStackTrace();
                recording = false;
                recordStarted = false;
            }
        }
    }


    private void startReadSamples() {
        final ByteBuffer bTemp = ByteBuffer.allocateDirect(audioBufferSize);
        Thread threadRead = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {

                    // Asks for one AAC frame's worth of bytes; read with a ByteBuffer does not
                    // move its position, so the get below copies from index 0 and clear readies it
                    // for the next read.
                    int size = audioRecord.read(bTemp,SAMPLES_PER_FRAME*2);
                    //未读到数据时跳过
                    if (size < 1) continue;

                    byte[] pcmData = new byte[size];
                    bTemp.get(pcmData);
                    bTemp.clear();


                    micStatus = computeVol(pcmData , size);

                    //每次有数据的时候，往dataQueue里放置一个元素
                    AudioBuffer buffer = new AudioBuffer(0, 0, null, pcmData, size);

                    // When the encoder falls behind, the oldest chunk is dropped so the queue
                    // never exceeds 1000 entries.
                    if (dataQueue.size() >= MAX_AUDIO_CACHE_LIMIT) dataQueue.remove(0);
                    dataQueue.add(buffer);
                    recordSampleIndex++;
                }
            }
        });
        threadRead.start();

    }

    private void startEncoding() {
        if (encoding || encoder == null) {
            Log.w("CodeAudio", "still encoding........");
            return;
        }
        encoding = true;
        final short[] temp = new short[SAMPLES_PER_FRAME];
        byte[] b = new byte[SAMPLES_PER_FRAME * 2];

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                while (encoding) {


                    // Chunks are taken in arrival order; when the queue is empty but recording is
                    // still on, the loop spins until more data arrives.
                    if(dataQueue != null && dataQueue.size()>=1) {

                        AudioBuffer sBuffer = dataQueue.remove(0);
                        encodeSampleIndex++;
                        if(soundtouch > 0){
                            continue;
                        }

                        //音频编码
                        frameEncode(sBuffer, false);


                    } else{
                        if(recording) {
                            continue;
                        }

                        // An empty queue after recording stops triggers the end-of-stream pass,
                        // which runs until the codec returns its final buffer and clears encoding.
                        frameEncode(new AudioBuffer(0,0,null), true);

                    }

                }
                } finally {
                    // Runs on this thread whether the loop ends normally or by an exception.
                    release();
                }
            }
        }).start();
    }

    private void frameEncode(AudioBuffer sBuffer, boolean isComplete) {

        if( frameEncoding)return;

        frameEncoding = true;
        boolean inputQueued = false;

        while (frameEncoding ) {

            // 数据通知编码器进行编码
            int idx = inputQueued ? -1 : encoder.dequeueInputBuffer(TIME_OUT); //循环查询得到可用的缓存器，返回缓存区索引
            if (idx >= 0) {
                ByteBuffer bb = inputBufs[idx];
                bb.clear();

                // calculate the timestamp
                long presentationTimeUs = getPTUS(); //时间戳
                if (isComplete) {
                    encoder.queueInputBuffer(idx, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM); //停止编码
                } else {
                    // The chunk is at most 4096 bytes and is assumed to fit the codec input
                    // buffer.
                    bb.put(sBuffer.bytes); //填充待输入数据
                    //将数据放入编码缓存区
                    encoder.queueInputBuffer(idx, 0, sBuffer.sizeInbyte, presentationTimeUs, 0);
                }
                inputQueued = true;

            }

            //== 获取encoder中编码后的数据 ===
            int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            switch (outputBufferIndex) {
                // With the array-based buffer API, both arrays must be fetched again before the
                // next index is used.
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: //输出缓存区变化
                    inputBufs = encoder.getInputBuffers();
                    outputBufs = encoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER: //timeout 再次尝试
                    Log.w(TAG,"encoder try agin later");
                    // A chunk call stops polling here once its input is in; the end-of-stream call
                    // keeps polling until the final buffer appears.
                    if (inputQueued && !isComplete) frameEncoding = false;
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: { //输出格式变化
                    if (isAudioTrackReady) {
                        throw new IllegalStateException("output format changed twice");
                    }

                    isAudioTrackReady = true;
                    if(onCodeAudioListener != null){
                        // The codec's output format is passed once, tagged CODE_FLAG_AUDIO so the
                        // receiver can tell it from video.
                        onCodeAudioListener.onAudioTrackReady(encoder.getOutputFormat(), CODE_FLAG_AUDIO);
                    }

                    break;
                }


                default: {
                    // Empty buffers and buffers that arrive while paused skip delivery but are
                    // still released below.
                    if (bufferInfo.size > 0 && !mRequestPause) {
                        // Counts delivered buffers per one-second window; each window's count goes
                        // to setSampleTimeUs, which recomputes the duration from sampleRate alone.
                        if(startFrameTime == 0){
                            startFrameTime = System.nanoTime();

                        } else if(System.nanoTime() - startFrameTime >= FRAME_TIME){ //1S

                            startFrameTime = System.nanoTime();

                            currentFrame = frameCount;
                            frameCount = 0;
                            setSampleTimeUs(currentFrame);

                        } else{
                            frameCount++;
                        }

                        // 判断这时，获取得到data
                        buf = outputBufs[outputBufferIndex];
                        buf.position(bufferInfo.offset);
                        buf.limit(bufferInfo.offset + bufferInfo.size);

                        // The array is sized to offset plus size and filled at offset, so leading
                        // bytes stay zero and receivers must read from bufferInfo.offset.
                        byte[] data = new byte[buf.limit()];
                        buf.get(data, bufferInfo.offset, bufferInfo.size);

                        //真正的时间校准
                        audioTimeStamp += sampleTimeUs;
                        bufferInfo.presentationTimeUs = audioTimeStamp;

                        // A separate copy, because bufferInfo is overwritten by the next
                        // dequeueOutputBuffer call.
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags );
                        if(onCodeAudioListener != null){
                            onCodeAudioListener.onAudioFrame(new MediaMuxData(CODE_FLAG_AUDIO, data, info));
                        }

                        // Rewinds so getAacData sees the bytes from index 0 up to the limit set
                        // above.
                        buf.position(0);

                        // 调用音频回调
                        if(getAudioData != null){
                            getAudioData.getAacData(buf,bufferInfo);
                        }
                        buf.clear();

                        prePTUS = bufferInfo.presentationTimeUs;
                    }

                    // Clearing the flag is the only way out of the loop; a chunk call ends after
                    // one real output buffer or, once queued, when none is ready; the end-of-stream
                    // call only with the final buffer.
                    frameEncoding = isComplete && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
                    // Every real output index must be returned to the codec, or it runs out of
                    // output buffers.
                    encoder.releaseOutputBuffer(outputBufferIndex, false);

                    // are we ending, after this frame?
                    if (( (bufferInfo.flags) & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoding = false;
                        Log.w("CodeAudio", "encoding="+encoding);
                    }
                }
            }

        }

    }



    /**
     * 释放资源
     */
    public void release() {


        // Returns early when already released; it also refuses while recordStarted is true, so
        // stopRecord has to come first.
        synchronized (audioLock) {
            if(isRelease){
                return;
            }
            try{
                if (recordStarted) {
                    Log.w(TAG, "audio encoder release failed record state:"+recordStarted);
                    return;
                }
                // Set before the listener call and the resource release, so repeated calls and any
                // later startRecord return at once.
                isRelease = true;
                if(onCodeAudioListener != null){
                    // Receives the total duration, in microseconds, of all delivered audio.
                    onCodeAudioListener.onAudioEncodeStop(audioTimeStamp);
                }

                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
            }catch (Exception ex){
                Log.e(TAG, "audio encoder release:" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }


    private long getPTUS() {
        long result = System.nanoTime() / 1000;
        // Equals the larger of the current time and prePTUS: with result 500 and prePTUS 800 it
        // returns 500 + 300 = 800.
        return result < prePTUS ? result + (prePTUS - result) : result;
    }


    /**
     * 一个AAC帧(1024个采样)的时长，单位微秒
     */
    private long getAudioSampleUs() {
        // Example: 1024000000 / 44100 = 23219 µs and 1024000000 / 48000 = 21333 µs, with integer
        // truncation.
        return 1024000000 / sampleRate;
    }

    private void setSampleTimeUs(int fps){
        // Prevents division by zero in getAudioSampleUs before prepare has set the rate.
        if(sampleRate == 0){
            return;
        }
        sampleTimeUs = getAudioSampleUs();

    }

    public void setVideoStopTimes(long videoStopTimes) {
        this.videoStopTimes = videoStopTimes;
        setSampleTimeUs(0);
    }


    private byte[] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];
        // Both helpers use the platform's native byte order; byte2short drops a trailing odd byte.
        ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(sData);
        return bytes;
    }

    private short[] byte2short(byte[] bData) {
        short[] shorts = new short[bData.length / 2];
        ByteBuffer.wrap(bData).order(ByteOrder.nativeOrder()).asShortBuffer().get(shorts);
        return shorts;
    }

    /**
     * The reader thread fills bytes and sizeInbyte; the three-argument form with null data only
     * marks the end-of-stream pass, whose bytes frameEncode never reads.
     */
    private class AudioBuffer {

        public long offset;
        public int size;
        public byte[] bytes;
        public int sizeInbyte;
        public short[] data;

        public AudioBuffer(long offset, int size, short[] data){
            this.offset = offset;
            this.size = size;
            this.data = data;
        }

        public AudioBuffer(long offset, int size, short[] data, byte[] bytes, int sizeInbyte){
            this.offset = offset;
            this.size = size;
            this.data = data;
            this.bytes = bytes;
            this.sizeInbyte = sizeInbyte;
        }

        @Override
        public String toString() {
            return "offset=" + offset +
                    "  size=" + size +
                    "  sizeInByte=" + sizeInbyte;
        }
    }

}
