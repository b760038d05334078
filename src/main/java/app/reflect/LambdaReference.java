package app.reflect;

import java.io.Serializable;

import app.analytics.NoOpAnalyticsLogger;

public abstract class LambdaReference<R> implements Serializable {

    /**
     * The arity is accepted but not kept.
     */
    public LambdaReference(int arity) {}

    @Override
    public String toString() {
        // Renders the implemented function interface without the "kotlin.jvm.functions." prefix
        String rendered = getClass().getGenericInterfaces()[0].toString();
        if (rendered.startsWith("kotlin.jvm.functions.")) {
            // 21 is the length of "kotlin.jvm.functions.", so
            // "kotlin.jvm.functions.Function1<...>" becomes "Function1<...>".
            rendered = rendered.substring(21);
        }
        NoOpAnalyticsLogger.checkExpression(rendered, "renderLambdaToString(this)");
        return rendered;
    }
}
