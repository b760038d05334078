// Stand-in for Leonids' ParticleSystem (not served): takes the calls and draws no particles.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setFadeOut(long milisecondsBeforeEnd, Interpolator interpolator) {
        return this;
    }

    /**
     * This stub takes the call and draws nothing, unlike Leonids, which emits particles from the
     * view.
     */
    public void emit(View emitter, int particlesPerSecond) {
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
    }

    public void cancel() {
    }
}
