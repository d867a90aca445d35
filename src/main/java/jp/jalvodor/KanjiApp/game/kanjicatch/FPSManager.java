/*
 * Runs a callback repeatedly on a background thread at a target of 60 passes per second. Every
 * field is static, so there is one listener at a time. start launches the loop, and stop ends it
 * after its current pass. setListener picks what each pass calls, on the loop thread rather than
 * the UI thread. After each call the loop sleeps off the rest of the 16.67 ms period and carries
 * any oversleep into the next one; calcFPS logs the measured rate and averages it into FPS_BASE.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.util.Log;

/**
 * FPSを一定に保ち、スレッド処理を行う。
 */
public class FPSManager {

    /**
     * Subclass this and override run; the default does nothing.
     */
    public static class CallbackListener {

        public void run() {
        }
    }

    // スレッド処理
    private static volatile boolean running;

    // The thread of the latest start(); a loop left over from before a quick stop() and start() ends.
    private static volatile Thread loopThread;

    // インターバル
    static final long PERIOD = 16666667L;   // 16.666・・・ms = 60fps

    //--- DEBUG用
    static long MAX_STATS_INTERVAL = 1000000000L;  // 1s

    static long prevCalcTime;
    static long calcInterval;
    static long frameCount;
    static double actualFPS = 0;
    static String TAG = "FPS";
    public static int FPS_BASE = 40;

    static CallbackListener mListener;

    public static void setListener( CallbackListener listener ) {
    	mListener = listener;
    }

    public static void removeListener() {
    	mListener = null;
    }

    public static void start() {
        if ( running ) return;
        running = true;

        Thread thread = new Thread( new Runnable() {

            @Override
            public void run() {

                // 前回処理実行からの経過時間　--- debug
                long startTime;
                long beforeTime = System.nanoTime();

                // prevCalcTime restarts with each start, but frameCount and calcInterval keep
                // their values from earlier runs.
                prevCalcTime = beforeTime;
                int yieldCounter = 0;
                long overSleepTime = 0L;

                Log.e( TAG, "start" );

                while( running && loopThread == Thread.currentThread() ) {

                	if ( mListener != null ) {
                		mListener.run();
                	}
                	
                    startTime = System.nanoTime();

                    // With the listener taking 5 ms and no carried oversleep, sleepTime is
                    // 16,666,667 - 5,000,000 = 11,666,667 ns.
                    long sleepTime = (  PERIOD - (startTime - beforeTime) ) - overSleepTime;

                    if ( sleepTime > 0L ) {
                    	
                        try {
                            // Only whole milliseconds are slept, so 11,666,667 ns sleeps 11 ms; an
                            // interrupt is printed and the loop carries on.
                            Thread.sleep( sleepTime / 1000000L );   // ミリ秒
                        } catch( InterruptedException ex ){
                            ex.printStackTrace();
                        }

                        // 今回 Sleepでオーバーした分
                        overSleepTime = (System.nanoTime() - startTime) - sleepTime;

                        // スリープした場合は計測せずに次へ
                        yieldCounter = 0;
                        // The next period starts now. The loop continues without calling
                        // calcFPS, so only passes that did not sleep are counted in the statistics.
                        beforeTime = System.nanoTime();
                        continue;

                    } else {
                        // 何らかの処理ですでに PERIOD分の時間をオーバーしているなら
                        overSleepTime = 0L;
                        yieldCounter++;
                        // After 16 passes in a row with no time left, the thread yields so other
                        // threads can run.
                        if( yieldCounter >= 16 ){
                            yieldCounter = 0;
                            Thread.yield();
                        }
                    }

                    beforeTime = System.nanoTime();

                    //--- DEBUG用
                    calcFPS();

                }

                // Only the latest loop clears running, so an older loop ending does not stop a
                // newer start.
                if ( loopThread == Thread.currentThread() ) running = false;
            }

        });
        // Set before the thread starts so its first loop check finds itself; an older loop then
        // sees a different thread and leaves.
        loopThread = thread;
        thread.start();
    }

    public static void stop() {
        running = false;
    }

    private static void calcFPS() {

        frameCount++;

        // 時間をオーバーしたか。
        calcInterval += PERIOD;

        // Each counted pass adds one PERIOD, so 60 passes reach 1,000,000,020 ns and trigger a
        // report, while 59 do not.
        if ( calcInterval >= MAX_STATS_INTERVAL ) {

            // 計測された時刻を現在の時刻と比較する
            long currTime = System.nanoTime();

            long timeNano = currTime - prevCalcTime;

            // FPS
            actualFPS = ((double)frameCount / (double)timeNano ) * 1000000000.0;

        	Log.e( TAG, String.format( "%.2f", actualFPS ) );
        	
        	if ( actualFPS <= 60 ) {
        		// FPSを設定しなおす
        		FPS_BASE = (int)(FPS_BASE + actualFPS) / 2;
            	Log.e( TAG, String.format( "%d f", FPS_BASE ) );
        	}

            frameCount = 0;
            calcInterval = 0L;
            prevCalcTime = currTime;
        }
    }
}
