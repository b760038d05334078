/*
 * Predicate that accepts an ApplicationHashInfo whose package name exactly equals the given name,
 * compared case-sensitively.
 */
package storage;

import java.util.function.Predicate;

import app.report.ApplicationHashInfo;

public class PackageMatcher implements Predicate<ApplicationHashInfo> {
    public final String packageName;

    public PackageMatcher(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean test(ApplicationHashInfo app) {
        return app.applicationInfo.packageName.equals(packageName);
    }
}
