/*
 * Lists the device's installed packages by running the shell command pm list packages, then
 * resolves each name through the PackageManager to get its ApplicationInfo, system or user type,
 * last update time or installer. calculateAllApkHashesFast splits the resolved list across one
 * thread per processor, hashes each apk file and joins the per-thread results back in list order.
 */
package com.renvelia.sdk_android.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.util.SparseArray;

import com.renvelia.sdk_android.domain.models.TypeApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PackageUtils {


    public static TypeApp getTypeApp(ApplicationInfo ai) {
        TypeApp type;
        // The FLAG_SYSTEM bit decides the type; any app without it is classed as a user app.
        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
            type = TypeApp.SYSTEM_APP;
        else
            type = TypeApp.USER_APP;
        return type;
    }

    public static List<ApplicationInfo> getInstalledApplicationInfo(PackageManager packageManager) {
        List<ApplicationInfo> listApplicationInfos = new ArrayList<>();
        // Names the PackageManager cannot resolve throw NameNotFoundException; they are logged and
        // skipped, so the result can be shorter than the name list.
        List<String> listPackages = getInstalledApplicationPackageName();
        for (String pkgName : listPackages) {
            try {
                listApplicationInfos.add(getApplicationInfo(packageManager, pkgName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return listApplicationInfos;
    }

    public static List<String> getInstalledApplicationPackageName() {
        List<String> listNames = new ArrayList<>();

        BufferedReader bufferedReader = null;
        try {


            // Any failure while starting or reading the process is logged and the names read so
            // far are returned, so an error yields a partial or empty list instead of an
            // exception.
            Process p = Runtime.getRuntime().exec("pm list packages");
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            // Each line has the form "package:<name>"
            while ((line = bufferedReader.readLine()) != null) {
                // Taking everything after the first colon strips the prefix; a line without a
                // colon gives indexOf -1, so the whole line is kept.
                listNames.add(line.substring(line.indexOf(':') + 1));
            }
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return listNames;
    }

    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String pkgName) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
    }

    public static TypeApp getTypeAppFromPackage(PackageManager packageManager, String pkgName) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = getApplicationInfo(packageManager, pkgName);
        return getTypeApp(ai);
    }

    public static String getPathFromPackage(PackageManager packageManager, String pkgName) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = packageManager.getApplicationInfo(pkgName, 0);

        return ai.publicSourceDir;
    }

    /**
     * Returns pairs of the hash from HashGenerator.generateSHA256F and the ApplicationInfo, in the
     * order of getInstalledApplicationInfo; the semaphore with one permit per core serves as the
     * join.
     */
    public static List<Pair<String, ApplicationInfo>> calculateAllApkHashesFast(final PackageManager packageManager) {
        final List<ApplicationInfo> allApks = getInstalledApplicationInfo(packageManager);

        final int numOfCores = Runtime.getRuntime().availableProcessors();
        final Semaphore semaphore = new Semaphore(numOfCores);
        // Integer division sets each thread's share; with fewer apks than cores it is 0, so the
        // last thread hashes them all.
        final int numApksCore = allApks.size() / numOfCores;
        final SparseArray<List<Pair<String, ApplicationInfo>>> totalList = new SparseArray<>();
        for (int i = 0; i < numOfCores; ++i) {
            try {
                // A permit is taken before each thread starts and given back when it ends, so each
                // thread holds one while it runs.
                semaphore.acquire();
                final int finalI = i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Thread i covers indices from i*share up to (i+1)*share; for example 10
                        // apks on 4 cores gives share 2, so threads 0 to 2 take 0-2, 2-4 and 4-6
                        // and thread 3 takes 6-10.
                        int initSize = finalI * numApksCore;
                        // The last thread also takes the remaining apks
                        int endSize = (finalI < numOfCores - 1) ? initSize + numApksCore : allApks.size();

                        List<Pair<String, ApplicationInfo>> aux = new ArrayList<Pair<String, ApplicationInfo>>();
                        for (ApplicationInfo ai : allApks.subList(initSize, endSize))
                            aux.add(new Pair<String, ApplicationInfo>(HashGenerator.generateSHA256F(ai.sourceDir), ai));

                        // SparseArray is not thread-safe, so writes from the workers are
                        // serialized; keying by thread index lets the merge below read keys 0
                        // upward and restore apk order.
                        synchronized (totalList) {
                            totalList.put(finalI, aux);
                        }
                        semaphore.release();
                    }
                }).start();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /*
        Esperamos a que finalicen todos.
         */
        for (int i = 0; i < numOfCores; ++i) {
            try {
                // Each acquire succeeds only after some thread has released its permit, so taking
                // all of them blocks until every worker has finished.
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List<Pair<String, ApplicationInfo>> res = new ArrayList<>();

        for (int i = 0; i < totalList.size(); ++i) {
            res.addAll(totalList.get(i));
        }

        return res;
    }

    /**
     * Lists each package whose last update time, in milliseconds since the epoch, is at or after
     * the given time, paired with its installer; packages that cannot be resolved are logged and
     * skipped.
     */
    public static List<Pair<String, String>> getInstallerAppsFrom(PackageManager packageManager, long time) {
        List<String> packageName = getInstalledApplicationPackageName();
        List<Pair<String, String>> result = new ArrayList<>();

        for (String pkgName : packageName) {
            try {
                if (getLastUpdateTime(packageManager, pkgName) >= time) {
                    String installerPackage = getInstallerPackage(packageManager, pkgName);
                    result.add(new Pair<String, String>(pkgName, installerPackage));

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static long getLastUpdateTime(PackageManager packageManager, String pkgName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
        return packageInfo.lastUpdateTime;
    }

    public static String getInstallerPackage(PackageManager packageManager, ApplicationInfo ai) {
        String pkgInstaller = packageManager.getInstallerPackageName(ai.packageName);
        // When the PackageManager reports no installer, the label falls back to "system" or "user"
        // from the FLAG_SYSTEM test in getTypeApp.
        if (pkgInstaller == null || pkgInstaller.equals("")) {
            if (getTypeApp(ai) == TypeApp.SYSTEM_APP) {
                pkgInstaller = "system";
            } else {
                pkgInstaller = "user";
            }
        }
        return pkgInstaller;

    }

    public static String getInstallerPackage(PackageManager packageManager, String pkg) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = packageManager.getApplicationInfo(pkg, 0);
        return getInstallerPackage(packageManager, ai);
    }
}
