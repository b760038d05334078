// Stand-in for Leonids' ParticleSystem (not served): keeps its settings and whether it emits;
// draws no particles.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

public class ParticleSystem {
    private View emitter;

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

    public void emit(View emitter, int particlesPerSecond) {
        this.emitter = emitter;
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        this.emitter = emitter;
    }

    public void cancel() {
        emitter = null;
    }
}
