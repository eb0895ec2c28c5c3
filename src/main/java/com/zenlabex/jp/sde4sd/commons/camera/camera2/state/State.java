/*
 * Base for each step of the camera state machine. enter sets isActive before onEnter, and exit
 * clears it after onExit. This lets camera callbacks that arrive for a state that has been left do
 * nothing, because next forwards to machine.nextState only while the state is active.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2.state;

import android.hardware.camera2.CameraAccessException;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.CameraStateMachine;

/**
 * カメラ2用のステートクラス。
 *
 */
public abstract class State {
    public static final String TAG = "State";

    protected CameraStateMachine machine;
    protected boolean isActive = false;

    public State(CameraStateMachine machine) {
        this.machine = machine;
    }

    /**
     * ステートに入る。
     *
     * @throws CameraAccessException カメラアクセスエラー
     */
    public void enter() throws CameraAccessException {
        // Set before onEnter so that a next call made directly inside onEnter is honoured.
        isActive = true;
        onEnter();
    }

    /**
     * ステートを抜ける。
     */
    public void exit() {
        onExit();
        isActive = false;
    }

    /**
     * ステートに入る。
     *
     * @throws CameraAccessException カメラアクセスエラー
     */
    protected abstract void onEnter() throws CameraAccessException;

    /**
     * ステートを抜ける。
     */
    protected abstract void onExit();

    /**
     * 次のステージに遷移する。
     *
     * @param nextState 次のステージ
     */
    protected void next(State nextState) {
        if (isActive) {
            machine.nextState(nextState);
        } else {
            SdeCmnLogTrace.w(TAG, "nextState() was cancelled. <" + this + "> is exited...");
        }
    }
}
