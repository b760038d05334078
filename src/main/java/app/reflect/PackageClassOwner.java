package app.reflect;

import app.analytics.NoOpAnalyticsLogger;

public final class PackageClassOwner implements ClassOwner {
    public final Class<?> jClass;

    public PackageClassOwner(Class<?> jClass, String moduleName) {
        NoOpAnalyticsLogger.checkParameter(jClass, "jClass");
        // moduleName is checked but not stored, so equality and hashing depend on jClass alone.
        NoOpAnalyticsLogger.checkParameter(moduleName, "moduleName");
        this.jClass = jClass;
    }

    @Override
    public Class<?> getJClass() {
        return jClass;
    }

    @Override
    public boolean equals(Object other) {
        // Matches hashCode, which also uses only jClass.
        return other instanceof PackageClassOwner
                && NoOpAnalyticsLogger.areEqual(jClass, ((PackageClassOwner) other).jClass);
    }

    @Override
    public int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }
}
