/*
 * Captures microphone audio and streams it over a TCP socket while a session is active.
 * startSendData connects the socket and starts an AudioRecorder thread. That thread reads 16-bit
 * stereo PCM at 48000 Hz, reports a loudness value through VolumeInterface, and appends each chunk
 * with a running index to a shared queue capped at 300 entries. When the socket reports a
 * connection, a SendDataSocket thread drains the queue and writes each chunk behind a 12-byte
 * header. Socket callbacks and reconnect decisions both run through MyHandler, which retries
 * failed or dropped connections up to a limit and otherwise calls stopSendData to end the session.
 */
package com.brilevex.motioncamera.codeModel;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.oksocket.client.impl.client.PulseManager;
import com.brilevex.motioncamera.oksocket.client.impl.client.action.ActionDispatcher;
import com.brilevex.motioncamera.oksocket.client.sdk.OkSocket;
import com.brilevex.motioncamera.oksocket.client.sdk.client.ConnectionInfo;
import com.brilevex.motioncamera.oksocket.client.sdk.client.OkSocketOptions;
import com.brilevex.motioncamera.oksocket.client.sdk.client.action.SocketActionAdapter;
import com.brilevex.motioncamera.oksocket.client.sdk.client.connection.IConnectionManager;
import com.brilevex.motioncamera.oksocket.client.sdk.client.connection.NoneReconnect;
import com.brilevex.motioncamera.oksocket.core.iocore.ByteSendData;
import com.brilevex.motioncamera.oksocket.core.iocore.interfaces.IPulseSendable;
import com.brilevex.motioncamera.oksocket.core.iocore.interfaces.ISendable;
import com.brilevex.motioncamera.oksocket.core.pojo.OriginalData;
import com.brilevex.motioncamera.oksocket.core.utils.SLog;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Vector;

public class SendAudioData {
    private static final String TAG = "UploadAudio";
    /**
     * Upper bound on queued chunks; once it is reached, the oldest chunk is dropped for each new
     * one, so a stalled socket loses the earliest audio instead of growing memory.
     */
    private static final int AUDIO_VECTOR_MAX = 300;
    private Vector<AudioData> audioVector;
    /**
     * Sequence number stamped on each chunk. startSendData resets it to 0, and it advances only
     * after a chunk is queued, so indexes within one session are consecutive.
     */
    private int audioDataIndex;
    /**
     * True while a session runs. The recorder loop and connectSocket both check it, and a
     * connection success that arrives while it is false is closed at once.
     */
    private volatile boolean isStart;
    /**
     * Set by the first successful send. The disconnect handler uses it to stop instead of
     * reconnecting once audio has already gone out.
     */
    private volatile boolean isDataSending;

    private VolumeInterface volumeInterface;
    private int mSampleRateInHZ = 48000;
    private int mRecorderBufferSize;
    private AudioRecorder mAudioRecorder;
    private MyHandler mHandler;
    /**
     * Retry counter shared by the failure and disconnect paths and reset on each connection
     * success. Because the check is greater than 15, starting from 0 the handler retries 16 times
     * and the 17th failure stops the session.
     */
    private int connectFailedNum;
    private static final int CONNECT_FAILED_NUM = 15;
    private static final int MESSAGE_SEND_AUDIO_DATA_CONNECT_SUCCESS = 100;
    private static final int MESSAGE_SEND_AUDIO_DATA_CONNECT_FAILED = 101;
    private static final int MESSAGE_SEND_AUDIO_DATA_CONNECT_DISCONNECT = 102;
    private SendDataSocket mSendDataSocket;
    /**
     * Loop flag for SendDataSocket; a running sender is stopped by clearing this flag and joining
     * the thread.
     */
    private volatile boolean isStartSend;
    /*Audio Socket 配置*/
    private ConnectionInfo audioConnectionInfo;
    private IConnectionManager audioIConnectionManager;
    private OkSocketOptions audioOkSocketOptions;
    private PulseManager audioPulseManager;
    /**
     * Callbacks arrive on mHandler's thread because of the callback token set in initSocket, so
     * they run in order with the reconnect messages.
     */
    private SocketActionAdapter socketActionAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            Log.d(TAG, "onSocketConnectionSuccess --> 连接成功(Connecting Success)" + " action = " + action);
            // A connection that completes after stopSendData has run is not wanted, so it is
            // closed here.
            if (!isStart){
                disconnectSocket();
                return;
            }
            // Only one sender may drain the queue. The previous thread is told to exit and is
            // joined before a new one starts, which blocks this callback until that thread ends.
            if (mSendDataSocket != null) {
                isStartSend = false;
                try {
                    mSendDataSocket.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The success message removes pending failed or disconnect messages, so a retry
            // scheduled 200 ms earlier does not tear down this new connection.
            mHandler.sendEmptyMessage(MESSAGE_SEND_AUDIO_DATA_CONNECT_SUCCESS);
            isStartSend = true;

            mSendDataSocket = new SendDataSocket();
            mSendDataSocket.start();

            connectFailedNum = 0;
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            if (e != null) {
                Log.d(TAG, "onSocketDisconnection --> 异常断开(Disconnected with exception):" + e.getMessage());
            } else {
                Log.d(TAG, "onSocketDisconnection --> 正常断开(Disconnect Manually)");
            }
            // The 200 ms delay lets a success callback that follows cancel this message before the
            // handler acts on it.
            mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_AUDIO_DATA_CONNECT_DISCONNECT, 200);
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            Log.d(TAG, "onSocketConnectionFailed --> 连接失败(Connecting Failed)" + " e =" + e);
            mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_AUDIO_DATA_CONNECT_FAILED, 200);
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            Log.d(TAG, "onSocketReadResponse: str = " + new String(data.getBodyBytes(), Charset.forName("utf-8")));
            socketReadResponse(data);
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {

        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
            String str = new String(data.parse(), Charset.forName("utf-8"));
        }
    };

    public SendAudioData(VolumeInterface volumeInterface) {
        this.volumeInterface = volumeInterface;
        audioVector = new Vector<>();
        // Handler() binds to the Looper of the constructing thread, so this object must be created
        // on a thread that has one.
        mHandler = new MyHandler(this);
        initSocket();
    }

    public boolean isStart() {
        Log.w(TAG, "已经开始录音 isStart = " + isStart);
        return isStart && isStartSend;
    }

    /**
     * Holds its owner weakly so queued messages do not keep a discarded SendAudioData alive;
     * messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SendAudioData> weakReference;

        MyHandler(SendAudioData sendAudioData) {
            weakReference = new WeakReference<>(sendAudioData);
        }

        @Override
        public void handleMessage(Message msg) {
            SendAudioData sendAudioData = weakReference.get();
            if (sendAudioData == null || sendAudioData.mHandler == null) {
                return;
            }
            if (msg.what == MESSAGE_SEND_AUDIO_DATA_CONNECT_SUCCESS) {
                sendAudioData.mHandler.removeMessages(MESSAGE_SEND_AUDIO_DATA_CONNECT_FAILED);
                sendAudioData.mHandler.removeMessages(MESSAGE_SEND_AUDIO_DATA_CONNECT_DISCONNECT);
            } else if (msg.what == MESSAGE_SEND_AUDIO_DATA_CONNECT_FAILED) {
                // Below the limit, the socket is torn down and reconnected, which also registers
                // the adapter again; past the limit, the whole session stops.
                if (sendAudioData.connectFailedNum > CONNECT_FAILED_NUM) {
                    sendAudioData.stopSendData();
                } else {
                    sendAudioData.disconnectSocket();
                    sendAudioData.connectSocket();
                    sendAudioData.connectFailedNum++;
                }
            } else if (msg.what == MESSAGE_SEND_AUDIO_DATA_CONNECT_DISCONNECT) {
                // A drop before any data was sent is treated like a connect failure and retried; a
                // drop after sending ends the session.
                if (!sendAudioData.isDataSending) {
                    if (sendAudioData.connectFailedNum > CONNECT_FAILED_NUM) {
                        sendAudioData.stopSendData();
                    } else {
                        sendAudioData.disconnectSocket();
                        sendAudioData.connectSocket();
                        sendAudioData.connectFailedNum++;
                    }
                } else {
                    sendAudioData.stopSendData();
                }
            }
        }
    }

    /**
     * Producer side, called from the recorder thread. It is synchronized on this object together
     * with the consumer overload, so the size check and the removal are not interleaved. Example:
     * with 300 chunks queued, adding a new chunk first removes the oldest, leaving 300.
     */
    private synchronized void controlAudioVector(byte[] audioData, int index) {
        if (audioVector == null) {
            audioVector = new Vector<>();
        }
        try {
            if (audioVector.size() >= AUDIO_VECTOR_MAX) {
                audioVector.remove(0);
            }
            audioVector.add(new AudioData(audioData, index));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumer side for the sender thread: it takes the oldest chunk, or returns null when the
     * queue is empty so the caller loops and polls again.
     */
    private synchronized AudioData controlAudioVector() {
        if (audioVector == null) {
            audioVector = new Vector<>();
        }
        try {
            if (audioVector.size() > 0) {
                return audioVector.remove(0);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initSocket() {
        // Port 8089 on the address from CMD. The options below turn off the library's own
        // reconnection, so all retries come from MyHandler.
        audioConnectionInfo = new ConnectionInfo(CMD.CMDIP, 8089);

        audioOkSocketOptions =
                new OkSocketOptions.Builder()
                        .setReconnectionManager(new NoneReconnect())
                        .setConnectionHolden(true)
                        .setConnectTimeoutSecond(1)
                        .setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
                            @Override
                            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                                // Every socket callback is posted onto mHandler; if the handler is
                                // null, the event is dropped.
                                if (mHandler != null) {
                                    mHandler.post(runnable);
                                }
                            }
                        }).build();
        OkSocketOptions.setIsDebug(true);//调试信息的开关
        SLog.setIsDebug(true);//Sdk日志的开关
        audioIConnectionManager = OkSocket.open(audioConnectionInfo).option(audioOkSocketOptions);
    }

    private void connectSocket() {
        Log.d(TAG, "connectSocket: isStart = " + isStart + " , audioIConnectionManager = " + audioIConnectionManager);
        // Registering the adapter here pairs with the unregister in disconnectSocket, so the
        // handler's disconnect-then-connect sequence leaves one registration.
        if (audioIConnectionManager != null && isStart) {
            audioIConnectionManager.registerReceiver(socketActionAdapter);
            if (!audioIConnectionManager.isConnect()) {
                audioIConnectionManager.connect();
            }
        } else {
            Log.e(TAG, "connectSocket: audioIConnectionManager == null");
        }
    }

    private void disconnectSocket() {
        Log.d(TAG, "disconnectSocket: audioIConnectionManager = " + audioIConnectionManager);
        if (audioIConnectionManager == null) {
            Log.e(TAG, "disconnectSocket: audioIConnectionManager == null");
            return;
        }
        // Replaces the manager's options with a copy that has connection holding switched off,
        // before disconnecting.
        audioIConnectionManager.option(new OkSocketOptions.Builder(audioIConnectionManager.getOption())
                .setConnectionHolden(false).build());
        if (audioPulseManager != null) {
            audioPulseManager.dead();
            audioPulseManager = null;
        }
        if (audioIConnectionManager.isConnect()) {
            audioIConnectionManager.disconnect();
        }
        audioIConnectionManager.unRegisterReceiver(socketActionAdapter);

    }

    private void socketReadResponse(OriginalData data) {
        if (data == null) {
            Log.e(TAG, "socketReadResponse: data = null");
            return;
        }
        String value = new String(data.getBodyBytes(), Charset.forName("utf-8"));
        Log.d(TAG, "socketReadResponse: value = " + value);

    }

    /*
     * 开始录音并发送音频数据
     * */
    public void startSendData() {
        Log.d(TAG, "startSendData: ");
        // Pending retries from an earlier session are removed first so they cannot act on the new
        // one.
        mHandler.removeMessages(MESSAGE_SEND_AUDIO_DATA_CONNECT_FAILED);
        mHandler.removeMessages(MESSAGE_SEND_AUDIO_DATA_CONNECT_DISCONNECT);
        // Resets any running session, including the recorder, sender thread, queue and socket,
        // before the flags are raised again.
        stopSendData();
        isStart = true;
        isStartSend = true;
        connectSocket();
        // Recording starts right away while the socket connects. Chunks captured before the sender
        // starts wait in the queue, up to the cap.
        mAudioRecorder = new AudioRecorder();
        isDataSending = false;
        audioDataIndex = 0;
        mAudioRecorder.start();
    }

    /*
     * 停止录音和发送音频数据，并断开连接
     * */
    public void stopSendData() {
        Log.d(TAG, "stopSendData: ");
        isStart = false;
        isStartSend = false;
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecorder();
        }
        mAudioRecorder = null;
        // The sender thread calls this from its own catch block. Joining itself would wait
        // forever, so the join is skipped in that case.
        if (mSendDataSocket != null && mSendDataSocket != Thread.currentThread()) {
            try {
                mSendDataSocket.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mSendDataSocket = null;
        audioVector.clear();
        disconnectSocket();
        isDataSending = false;
    }

    private void sendAudioData(SendAudioData.AudioData audioData) {
        // Frame layout: four fixed bytes, then the chunk index and the payload length as
        // little-endian 32-bit values, then the PCM bytes. Example: index 258 (0x102) gives bytes
        // 4 to 7 as 02 01 00 00, and a 3840-byte chunk gives bytes 8 to 11 as 00 0F 00 00.
        byte[] dataByte = new byte[audioData.data.length + 12];

        dataByte[0] = (byte) 0x00;
        dataByte[1] = (byte) 0x00;
        dataByte[2] = (byte) 0x00;
        dataByte[3] = (byte) 0x01;

        dataByte[4] = (byte) (audioData.index & 0xFF);
        dataByte[5] = (byte) ((audioData.index >> 8) & 0xFF);
        dataByte[6] = (byte) ((audioData.index >> 16) & 0xFF);
        // No mask is needed on the top byte because the byte cast keeps only the low eight bits.
        dataByte[7] = (byte) (audioData.index >> 24);

        dataByte[8] = (byte) (audioData.data.length & 0xFF);
        dataByte[9] = (byte) ((audioData.data.length >> 8) & 0xFF);
        dataByte[10] = (byte) ((audioData.data.length >> 16) & 0xFF);
        dataByte[11] = (byte) (audioData.data.length >> 24);

        System.arraycopy(audioData.data, 0, dataByte, 12, audioData.data.length);
        // An exception thrown here ends the sender loop and stops the session through
        // startSendSocketData.
        audioIConnectionManager.send(new ByteSendData(dataByte));
        isDataSending = true;
    }

    private class SendDataSocket extends Thread {
        public SendDataSocket() {

        }

        @Override
        public void run() {
            super.run();
            startSendSocketData();
        }

        private void startSendSocketData() {
            try {
                while (isStartSend) {
                    SendAudioData.AudioData audioData = controlAudioVector();
                    // Empty polls and zero-length chunks are skipped, and the loop checks
                    // isStartSend again on each pass.
                    if (audioData == null || audioData.data.length < 1) {
                        continue;
                    }
                    sendAudioData(audioData);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any send failure ends the whole session, not just this thread.
                stopSendData();
            }
        }
    }

    private class AudioRecorder extends Thread {
        private volatile AudioRecord mAudioRecord;
        private volatile boolean isRunning = true;
        private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
        private int mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;

        public AudioRecorder() {
            // Writes the shared mRecorderBufferSize, which fixes the size of every read buffer for
            // this recorder.
            mRecorderBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHZ, mChannelConfig, mAudioFormat);
            Log.e(TAG, "AudioRecorder: mRecorderBufferSize =" + mRecorderBufferSize);
        }

        @Override
        public void run() {
            super.run();
            startRecorder();
        }

        private void startRecorder() {
            try {
                mAudioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        mSampleRateInHZ,
                        mChannelConfig,
                        mAudioFormat,
                        mRecorderBufferSize
                );
                // Clears chunks left from an earlier session so the sender starts with this
                // recording.
                audioVector.clear();
                mAudioRecord.startRecording();
                while (isStart && isRunning) {
                    byte[] audioData = new byte[mRecorderBufferSize];
                    int readSize = mAudioRecord.read(audioData, 0, audioData.length);
                    // The volume is reported for every read, including failed ones, for which
                    // computeVol returns 0.
                    if (volumeInterface != null) {
                        volumeInterface.volume(computeVol(audioData, readSize));
                    }
                    // A zero or negative read queues nothing, and the index does not advance.
                    if (readSize <= 0) {
                        continue;
                    }
                    // Short reads are trimmed so the length in the frame header matches the bytes
                    // actually captured.
                    if (readSize < audioData.length) {
                        audioData = Arrays.copyOf(audioData, readSize);
                    }
                    try {
                        controlAudioVector(audioData, audioDataIndex);
                        audioDataIndex++;
                    } catch (Exception e) {
                        Log.e(TAG, "startRecorder:mFlvTagCache 数据满了" + " Exception =" + e);
                    }
                }
                stopRecorder();
            } catch (Exception e) {
                Log.e(TAG, "startRecorder " + "Exception: " + e);
                // Only an exception while the recorder is still meant to run stops the session.
                // Once stopRecorder has cleared isRunning, the error is just logged.
                if (isRunning) {
                    stopSendData();
                }
            }
        }

        /**
         * Synchronized because it can be called from the thread running stopSendData and from the
         * end of the recording loop. A second call finds mAudioRecord null and skips the release.
         */
        public synchronized void stopRecorder() {
            isRunning = false;
            if (mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "stopRecorder: IllegalStateException e" + e);
                }
            }
            mAudioRecord = null;
        }

        /**
         * Each little-endian 16-bit sample, from both channels alike, is squared and summed. The
         * sum is divided by the sample count (readSize / 2), and the result is returned as 100
         * times its base-10 logarithm. Example: if every sample is 100, the mean square is 10000
         * and the volume is 400.
         */
        private Double computeVol(byte[] buffer, int readSize) {
            if (readSize <= 0) {
                return 0d;
            }
            long v = 0;
            for (int i = 0; i + 1 < readSize; i += 2) {
                // The high byte is not masked, so its sign extends and the sample is signed; bytes
                // 0x38 then 0xFF give -256 + 56 = -200.
                long sample = (buffer[i + 1] << 8) | (buffer[i] & 0xFF);
                v += sample * sample;
            }
            // Silence would make log10 return negative infinity, so a zero sum returns 0.
            if (v == 0) {
                return 0d;
            }

            //平方和除以数据总长度，得到音量大小。
            double mean = (v / (double) readSize) * 2d;

            double volume = 100d * Math.log10(mean);//取对数并乘以100
            return volume;
        }
    }

    /**
     * One captured PCM chunk paired with its sequence index, which sendAudioData writes into the
     * frame header.
     */
    public class AudioData {
        private byte[] data;
        private int index;

        public AudioData(byte[] data, int index) {
            this.data = data;
            this.index = index;
        }

        @Override
        public String toString() {
            return "AudioData{" +
                    "data.length = " + data.length +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * Receives the loudness from computeVol on the recorder thread, once per read.
     */
    public interface VolumeInterface {
        void volume(double value);
    }
}
