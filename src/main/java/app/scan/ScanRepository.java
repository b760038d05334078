/*
 * Device-side operations against the API and the local hash store. It reads hash lists by status,
 * and it registers and removes installed packages both in ApkRepository's in-memory app list and
 * on the server. It also fetches notification names and reports the device position, either as a
 * location fix or as the public IP. Each server call first requires ApiConfig to be initialized
 * and sends the device identifier and SDK client key. The app list is guarded by repository.lock
 * and loaded on first use. Calls run synchronously, so callers have to stay off the main thread.
 */
package app.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.renvelia.android.R;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;

import api.DeviceApi;

import app.maia.ApiConfig;

import app.report.ApplicationHashInfo;
import app.report.HashRequest;
import app.report.HashScanResult;
import app.report.LocationRecord;

import callbacks.SingleLocationListener;

import app.keys.ApiKeys;

import errors.ApiException;
import errors.LocationException;

import mapping.ResponseAdapter;

import network.ApiErrorParser;

import storage.ApkRepository;
import storage.HashDatabase;
import storage.PackageMatcher;

import retrofit2.Call;
import retrofit2.Response;

public class ScanRepository extends ApiErrorParser {
   public static ScanRepository instance = null;
   public final HashDatabase database = HashDatabase.getInstance();
   public final ApkRepository packages = ApkRepository.getInstance();

   // Returns the body of a successful response, otherwise throws with the parsed error message
   public static Object bodyOrThrow(ScanRepository owner, Response response) throws ApiException {
      if (!response.isSuccessful()) {
         throw new ApiException(response.code(), ApiErrorParser.parseError(response));
      }
      return response.body();
   }

   /**
    * Lazily creates the single instance on the first call; later calls return the same object.
    */
   public static ScanRepository getInstance() {
      if (instance == null) {
         instance = new ScanRepository();
      }

      return instance;
   }

   public HashScanResult getHashConfig() {
      // The constructor takes the sha256 values of rows with status 'D' first and those with
      // status 'N' second.
      return new HashScanResult(this.database.queryHashes('D', "sha256"), this.database.queryHashes('N', "sha256"));
   }

   public boolean registerPackage(String packageName) throws PackageManager.NameNotFoundException, IOException {
      ApiConfig.requireInitialized();
      ApiKeys keys = ApiConfig.apiKeys;
      // Throws NameNotFoundException if the package is not installed.
      ApplicationInfo application = this.packages.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      ApplicationHashInfo info = new ApplicationHashInfo(application);
      String apkHash = info.getApkHash();
      // The hash is computed from the installed APK before the request, and the server is told
      // first; local state changes only if it answers 2xx.
      Call request = create(DeviceApi.class).installApk(keys.deviceIdentifier, keys.sdkClientKey, new HashRequest(apkHash));
      boolean result = request.execute().isSuccessful();
      if (result) {
         ApkRepository repository = this.packages;
         // The app list is loaded under the lock if it has not been yet, so the add below always
         // works on a loaded list.
         synchronized (repository.lock) {
            if (repository.apps == null) {
               repository.load();
            }

            try {
               List<ApplicationHashInfo> apps = repository.apps;
               // The ApplicationInfo is read again inside the lock rather than reusing the one
               // above, so the entry reflects the package as installed at this point.
               ApplicationInfo installed = repository.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
               apps.add(new ApplicationHashInfo(installed));
            } catch (PackageManager.NameNotFoundException e) {
               // The package is no longer installed
            }
         }

         // Runs after the in-memory update and outside the lock; the new row gets status 'L'
         // together with the APK's size and public source directory.
         SQLiteDatabase db = this.database.helper.getWritableDatabase();
         try {
            db.execSQL("INSERT INTO hashinfo (sha256, package_name, size, status, directory) VALUES (?, ?, ?, 'L', ?)",
                  new Object[]{info.getApkHash(), info.applicationInfo.packageName, Long.valueOf(info.apkSize), info.applicationInfo.publicSourceDir});
         } catch (SQLiteConstraintException e) {
            // The hash is already stored
         }
      }

      // Only the server outcome decides the result; a missing package or an existing row locally
      // does not turn it to false.
      return result;
   }

   public List<String> fetchNames() throws ApiException, IOException {
      ApiConfig.requireInitialized();
      ApiKeys keys = ApiConfig.apiKeys;
      Call request = create(DeviceApi.class).getNotifications(keys.deviceIdentifier, keys.sdkClientKey);
      // The adapter maps the executed response, and its result is cast to a List without a check.
      return (List) new ResponseAdapter(this, 7).map(request.execute());
   }

   public LocationRecord reportLocation() throws ApiException, IOException {
      ApiConfig.requireInitialized();
      ApiKeys keys = ApiConfig.apiKeys;
      boolean hasGeoPermission = false;
      ApiConfig.requireContext();
      // hasGeoPermission is true only with fine location; it is later sent inverted, so
      // coarse-only access marks the record as approximate.
      if (ContextCompat.checkSelfPermission(ApiConfig.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
         hasGeoPermission = true;
      }

      ApiConfig.requireContext();
      Context context = ApiConfig.appContext;
      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      boolean hasCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      boolean hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      // Either permission is enough to ask for a fix; with neither, the method ends in "Permission
      // denied." without touching the location manager.
      if (hasCoarse || hasFine) {
         final Location[] location = new Location[1];
         SingleLocationListener listener = new SingleLocationListener(location);
         // The fix is delivered on the main looper, so if this method ran on the main thread the
         // sleep loop below would block delivery and always time out.
         manager.requestSingleUpdate(new Criteria(), listener, context.getMainLooper());
         long now = System.currentTimeMillis();

         // Wait up to five seconds for a location fix
         while(true) {
            // Polls every 100 ms against the wall clock, so at most about 50 checks happen before
            // the 5000 ms limit ends the loop.
            if (location[0] == null && System.currentTimeMillis() < now + 5000L) {
               SystemClock.sleep(100L);
               continue;
            }
            break;
         }

         if (location[0] != null) {
            Location loc = location[0];
            // For example, coarse-only access gives hasGeoPermission false, so the record is sent
            // with the flag set to true.
            Call<LocationRecord> request = create(DeviceApi.class).registerLocation(keys.deviceIdentifier, keys.sdkClientKey, new LocationRecord(loc.getLatitude(), loc.getLongitude(), !hasGeoPermission));
            return (LocationRecord)(new ResponseAdapter(this, 10)).map(request.execute());
         } else {
            // Thrown when no fix arrives within the five seconds; the request then ends.
            manager.removeUpdates(listener);
            throw new LocationException("Location is not available.");
         }
      } else {
         throw new LocationException("Permission denied.");
      }
   }

   /**
    * Reads the public IP as plain text from the ip_lookup_url setting and registers it. An IOException during
    * that read becomes a LocationException.
    */
   public LocationRecord reportIp() throws ApiException, IOException {
      ApiConfig.requireInitialized();
      ApiKeys keys = ApiConfig.apiKeys;
      String data = null;

      try {
         // The \A delimiter matches only at the start of input, so next() returns the whole
         // response body as one token.
         Scanner scanner = new Scanner((new URL(ApiConfig.appContext.getString(R.string.ip_lookup_url))).openStream(), "UTF-8").useDelimiter("\\A");

         try {
            // An empty body makes next() throw NoSuchElementException; it is not an IOException,
            // so it propagates as-is after the scanner is closed.
            data = scanner.next();
         } catch (Throwable throwable) {
            if (scanner != null) {
               try {
                  scanner.close();
               } catch (Throwable throwable1) {
                  throwable.addSuppressed(throwable1);
               }
            }

            throw throwable;
         }

         scanner.close();
      } catch (IOException exceptions) {
         throw new LocationException(exceptions);
      }

      // The single-argument LocationRecord carries the IP text instead of coordinates.
      Call<LocationRecord> request = create(DeviceApi.class).registerLocation(keys.deviceIdentifier, keys.sdkClientKey, new LocationRecord(data));
      return (LocationRecord)(new ResponseAdapter(this, 10)).map(request.execute());
   }

   public boolean removePackage(String packageName) throws IOException {
      ApkRepository repository = this.packages;
      ApplicationHashInfo removed;
      // Under the lock, only the first entry the PackageMatcher accepts is flagged uninstalled and
      // dropped from the list.
      synchronized (repository.lock) {
         if (repository.apps == null) {
            repository.load();
         }

         Optional<ApplicationHashInfo> optional = repository.apps.stream().filter(new PackageMatcher(packageName)).findFirst();
         if (optional.isPresent()) {
            optional.get().uninstalled = true;
            repository.apps.remove(optional.get());
         }

         removed = optional.orElse(null);
      }

      // The server call runs outside the lock, and the local removal is kept even if the server
      // refuses; the result reflects only the server's answer.
      if (removed != null) {
         String id = removed.getApkHash();
         ApiConfig.requireInitialized();
         ApiKeys keys = ApiConfig.apiKeys;
         return create(DeviceApi.class).uninstallApk(keys.deviceIdentifier, keys.sdkClientKey, new HashRequest(id)).execute().isSuccessful();
      } else {
         // No matching package means no network call and a false result.
         return false;
      }
   }
}
