/*
 * Builds the dependency graph by hand as a chain of nested components. The root creates retained
 * components, each retained component creates activity components, and each activity component
 * creates fragment components and, through the factory inputs it returns, view-model components.
 * Children hold references to their parents and reach shared objects only through the root's three
 * provider fields, which initialize fills in from the constructor. Every provider picks what to
 * build by an integer id switched on in get, so ids and cases must stay aligned.
 */
package app.di;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.renvelia.android.RenveliaApp;
import com.renvelia.android.activities.MainActivity;
import com.renvelia.android.ui.applications.ApplicationsViewModel;
import com.renvelia.android.ui.home.HomeFragment;
import com.renvelia.android.ui.home.HomeViewModel;
import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;
import com.renvelia.android.ui.registerdevice.RegisterDeviceViewModel;
import com.renvelia.android.ui.uploadlist.ApkUploadListViewModel;
import com.renvelia.android.ui.uploadmyapp.UploadMyAppViewModel;
import com.renvelia.android.ui.uploadmyapp.UploadToRenveliaActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.appcontext.ContextModule;
import app.builders.ActivityBuilder;
import app.builders.FragmentBuilder;
import app.builders.RetainedBuilder;
import app.builders.ViewModelBuilder;
import app.collect.MapHolder;
import app.inject.InstanceProvider;
import app.module.AppModule;
import app.scan.ApkUploader;
import app.scan.ScanRepository;
import app.scan.ScanStore;
import app.retained.RetainedLifecycle;
import app.scoped.CachingProvider;
import app.vmfactory.ViewModelFactories;

/**
 * Root component, created once through BaseRenveliaApp. It holds the application-level providers
 * and builds the nested retained, activity, fragment and view-model components, each of which
 * keeps a reference to its parents.
 */
public final class AppComponentImpl extends AppComponentBase {
  /**
   * Supplies the Context from which ApplicationProvider resolves the Application; read on every
   * view-model creation and every call to ActivityCImpl.getHiltInternalFactoryFactory.
   */
  public final ContextModule applicationModule;

  /**
   * Only null-checked at the start of each SwitchingProvider case; a null module makes any
   * SwitchingProvider get throw NullPointerException.
   */
  public final AppModule activityRetainedModule;

  /**
   * Same object as this; handed to providers and builders so they can reach the root's fields.
   */
  public final AppComponentImpl self = this;

  /**
   * Filled in by initialize from the SwitchingProvider with id 0; read when HomeViewModel and
   * ApplicationsViewModel are built.
   */
  public InstanceProvider<ApkUploader> apkUploaderProvider;

  /**
   * Provider for id 1, read only when an ApplicationsViewModel is built.
   */
  public InstanceProvider<ScanStore> scanStoreProvider;

  /**
   * Provider for id 2, read only when a HomeViewModel is built.
   */
  public InstanceProvider<ScanRepository> scanRepositoryProvider;

  /**
   * Assigns both modules before initialize, so later get calls, which read them through the root,
   * find them set.
   */
  public AppComponentImpl(ContextModule applicationModuleParam,
      AppModule activityRetainedModuleParam) {
    this.applicationModule = applicationModuleParam;
    this.activityRetainedModule = activityRetainedModuleParam;

    initialize(applicationModuleParam, activityRetainedModuleParam);

  }

  /**
   * Wraps each SwitchingProvider in a CachingProvider unless it already is one; the sources here
   * are always SwitchingProvider instances, so all three are wrapped. The id picks the case in
   * SwitchingProvider.get: 0 yields ApkUploader, 1 ScanStore, 2 ScanRepository. Changing an id
   * swaps what the field returns.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final ContextModule applicationModuleParam,
      final AppModule activityRetainedModuleParam) {
    InstanceProvider apkUploaderSource = new SwitchingProvider<>(self, 0);
    // loads CachingProvider before the providers are wrapped
    Object unset = CachingProvider.UNSET;
    this.apkUploaderProvider = !(apkUploaderSource instanceof CachingProvider) ? new CachingProvider<>(apkUploaderSource) : apkUploaderSource;
    InstanceProvider scanStoreSource = new SwitchingProvider<>(self, 1);
    this.scanStoreProvider = !(scanStoreSource instanceof CachingProvider) ? new CachingProvider<>(scanStoreSource) : scanStoreSource;
    InstanceProvider scanRepositorySource = new SwitchingProvider<>(self, 2);
    this.scanRepositoryProvider = !(scanRepositorySource instanceof CachingProvider) ? new CachingProvider<>(scanRepositorySource) : scanRepositorySource;
  }

  /**
   * Nothing is injected into the application. The method exists to satisfy AppInjector and is
   * called from BaseRenveliaApp.onCreate.
   */
  @Override
  public void inject(RenveliaApp p0) {
  }

  /**
   * Contributes no flags: the returned set is the immutable empty set, so any add on it throws
   * UnsupportedOperationException.
   */
  @Override
  public Set<Boolean> getEmptyFlags() {
    return Collections.<Boolean>emptySet();
  }

  /**
   * Each call returns a new builder, and each build makes a separate ActivityRetainedCImpl; all of
   * them share this root.
   */
  @Override
  public RetainedBuilder retainedComponentBuilder(
      ) {
    return new ActivityRetainedBuilder(self);
  }

  /**
   * Carries only the root reference; build takes no further input.
   */
  public static final class ActivityRetainedBuilder implements RetainedBuilder {
    public final AppComponentImpl appComponent;

    public ActivityRetainedBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ActivityRetainedCImpl build() {
      return new ActivityRetainedCImpl(appComponent);
    }
  }

  /**
   * Retained-level component. It owns the lifecycle provider and hands out builders for
   * ActivityCImpl; every activity component it builds points back to it and to the root.
   */
  public static final class ActivityRetainedCImpl extends ServiceComponentBase {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedCImpl self = this;

    /**
     * Raw-typed provider for the RetainedLifecycle, set once by initialize;
     * getActivityRetainedLifecycle casts what it returns.
     */
    @SuppressWarnings("rawtypes")
    public InstanceProvider provider;

    public ActivityRetainedCImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;

      initialize();

    }

    /**
     * Same wrapping as the root's initialize, applied to the single lifecycle source;
     * ActivityRetainedSwitchingProvider ignores the id 0.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize() {
      InstanceProvider lifecycleSource = new ActivityRetainedSwitchingProvider<>(appComponent, self, 0);
      // loads CachingProvider before the provider is wrapped
      Object unset = CachingProvider.UNSET;
      this.provider = !(lifecycleSource instanceof CachingProvider) ? new CachingProvider<>(lifecycleSource) : lifecycleSource;
    }

    /**
     * Returns a ViewModelCBuilder, whose build produces an ActivityCImpl bound to the root and to
     * this retained component.
     */
    @Override
    public ActivityBuilder activityComponentBuilder() {
      return new ViewModelCBuilder(appComponent, self);
    }

    /**
     * Unchecked cast of the raw provider's value; the source behind the wrapper creates only
     * RetainedLifecycle objects.
     */
    @Override
    public RetainedLifecycle getActivityRetainedLifecycle() {
      return (RetainedLifecycle) provider.get();
    }

    /**
     * Ignores all constructor arguments; every get call constructs a new RetainedLifecycle, so any
     * reuse across calls rests on the wrapper set up in initialize.
     */
    public static final class ActivityRetainedSwitchingProvider<T> implements InstanceProvider<T> {
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        return (T) new RetainedLifecycle();
      }

      public ActivityRetainedSwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
      }
    }
  }

  /**
   * Fragment-level component. It keeps only the activity component and forwards factory lookups to
   * it.
   */
  public static final class FragmentCImpl extends FragmentComponentBase {
    public final ActivityCImpl activityCImpl;

    public FragmentCImpl(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.activityCImpl = activityCImpl;
    }

    /**
     * Delegates to the activity component, so a fragment gets freshly built FactoryInputs with the
     * same five keys and a ServiceCBuilder tied to the activity's retained component.
     */
    @Override
    public ViewModelFactories.FactoryInputs getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Nothing is injected into the fragment; the empty body only satisfies the injector interface.
     */
    @Override
    public void inject(HomeFragment homeFragment) {
    }
  }

  /**
   * Builds ViewModelCImpl. savedStateHandle stays null unless the setter runs before build; build
   * passes whatever is stored at that moment.
   */
  public static final class ServiceCBuilder implements ViewModelBuilder {
    public SavedStateHandle savedStateHandle;

    public final AppComponentImpl appComponent;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ServiceCBuilder(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.appComponent = appComponent;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Returns this so the setter can be chained into build.
     */
    @Override
    public ServiceCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = handle;
      return this;
    }

    @Override
    public ViewModelCImpl build() {
      return new ViewModelCImpl(appComponent, activityRetainedCImpl, savedStateHandle);
    }
  }

  /**
   * Activity-level component built by ViewModelCBuilder. It produces factory inputs for view
   * models and builders for fragment components; its inject methods do nothing.
   */
  public static final class ActivityCImpl extends ActivityComponentBase {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl self = this;

    public ActivityCImpl(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activity) {
      this.appComponent = appComponent;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Each call builds new FactoryInputs from three parts: the Application resolved from the
     * root's context module, the set from getViewModelKeys, and a new ServiceCBuilder on the same
     * root and retained component, so every view-model component built from it shares the
     * app-level providers.
     */
    @Override
    public ViewModelFactories.FactoryInputs getHiltInternalFactoryFactory() {
      return new ViewModelFactories.FactoryInputs(ApplicationProvider.provideApplication(appComponent.applicationModule), getViewModelKeys(), new ServiceCBuilder(appComponent, activityRetainedCImpl));
    }

    /**
     * Empty, like the other two activity inject methods; no fields are injected.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    @Override
    public void injectUploadActivity(UploadToRenveliaActivity uploadToRenveliaActivity) {
    }

    /**
     * New builder per call, carrying this activity component so the fragment components it builds
     * delegate to it.
     */
    @Override
    public FragmentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(appComponent, activityRetainedCImpl, self);
    }

    @Override
    public void injectRegisterDeviceActivity(RegisterDeviceActivity registerDeviceActivity) {
    }

    /**
     * Collects the fully qualified view-model class names. With five entries the list is neither
     * empty nor of size 1, so the result is an unmodifiable HashSet copy; the emptySet and
     * singleton branches apply only to zero or one name. The five strings match the map keys in
     * ViewModelCImpl.getHiltViewModelMap.
     */
    private Set<String> getViewModelKeys() {
      ArrayList<String> list = new ArrayList<>(5);
      list.add("com.renvelia.android.ui.uploadlist.ApkUploadListViewModel");
      list.add("com.renvelia.android.ui.applications.ApplicationsViewModel");
      list.add("com.renvelia.android.ui.home.HomeViewModel");
      list.add("com.renvelia.android.ui.registerdevice.RegisterDeviceViewModel");
      list.add("com.renvelia.android.ui.uploadmyapp.UploadMyAppViewModel");
      return list.isEmpty() ? Collections.<String>emptySet()
          : list.size() == 1 ? Collections.singleton(list.get(0))
          : Collections.unmodifiableSet(new HashSet<>(list));
    }
  }

  /**
   * Builder whose build returns an ActivityCImpl; activity stays null until activity(...) is
   * called, and build passes the current value.
   */
  public static final class ViewModelCBuilder implements ActivityBuilder {
    public Activity activity;

    public final AppComponentImpl appComponent;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ViewModelCBuilder(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.appComponent = appComponent;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder activity(Activity activity) {
      this.activity = activity;
      return this;
    }

    @Override
    public ActivityCImpl build() {
      return new ActivityCImpl(appComponent, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds FragmentCImpl for one activity component; fragment stays null unless fragment(...) runs
   * before build.
   */
  public static final class FragmentCBuilder implements FragmentBuilder {
    public Fragment fragment;

    public final AppComponentImpl appComponent;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public FragmentCBuilder(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.appComponent = appComponent;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = fragment;
      return this;
    }

    @Override
    public FragmentCImpl build() {
      return new FragmentCImpl(appComponent, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * View-model-level component, one per ServiceCBuilder.build. Its five providers are not wrapped
   * in CachingProvider, so each get makes a new view model, while the app-level objects they pull
   * come through the root's providers.
   */
  public static final class ViewModelCImpl extends ViewModelComponentBase {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ViewModelCImpl self = this;

    public InstanceProvider<ApkUploadListViewModel> apkUploadListViewModelProvider;

    public InstanceProvider<ApplicationsViewModel> applicationsViewModelProvider;

    public InstanceProvider<HomeViewModel> homeViewModelProvider;

    public InstanceProvider<RegisterDeviceViewModel> registerDeviceViewModelProvider;

    public InstanceProvider<UploadMyAppViewModel> uploadMyAppViewModelProvider;

    public ViewModelCImpl(AppComponentImpl appComponent,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.appComponent = appComponent;
      this.activityRetainedCImpl = activityRetainedCImpl;


      initialize();

    }

    /**
     * Ids 0 to 4 select the cases in ViewModelSwitchingProvider.get; each field must keep the id
     * of the view model its type names.
     */
    private void initialize() {
      this.apkUploadListViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedCImpl, self, 0);
      this.applicationsViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedCImpl, self, 1);
      this.homeViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedCImpl, self, 2);
      this.registerDeviceViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedCImpl, self, 3);
      this.uploadMyAppViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedCImpl, self, 4);
    }

    /**
     * Builds a new map on each call, keyed by the same fully qualified class names as
     * ActivityCImpl.getViewModelKeys. Raw casts let the typed providers go into the map. With five
     * puts the map is never empty here, so an unmodifiable view of the holder's map is returned.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Map<String, InstanceProvider<ViewModel>> getHiltViewModelMap(
        ) {
      MapHolder mapHolder = new MapHolder(5);
      ((Map) mapHolder.map).put("com.renvelia.android.ui.uploadlist.ApkUploadListViewModel", apkUploadListViewModelProvider);
      ((Map) mapHolder.map).put("com.renvelia.android.ui.applications.ApplicationsViewModel", applicationsViewModelProvider);
      ((Map) mapHolder.map).put("com.renvelia.android.ui.home.HomeViewModel", homeViewModelProvider);
      ((Map) mapHolder.map).put("com.renvelia.android.ui.registerdevice.RegisterDeviceViewModel", registerDeviceViewModelProvider);
      ((Map) mapHolder.map).put("com.renvelia.android.ui.uploadmyapp.UploadMyAppViewModel", uploadMyAppViewModelProvider);
      return ((Map) mapHolder.map).isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap((Map) mapHolder.map);
    }

    /**
     * Provider bound to one ViewModelCImpl and the root; id picks the view model built in get.
     */
    public static final class ViewModelSwitchingProvider<T> implements InstanceProvider<T> {
      public final AppComponentImpl appComponent;

      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public ViewModelSwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.appComponent = appComponent;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * Builds a new instance on every call, passing the Application from the root's context
       * module. An id outside 0 to 4 throws AssertionError.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) new ApkUploadListViewModel(ApplicationProvider.provideApplication(appComponent.applicationModule));

          // ApplicationsViewModel takes only the Application in its constructor; apkUploader and
          // scanStore are assigned afterwards, so they are not yet set while the constructor runs.
          case 1: {
            ViewModelCImpl owner = viewModelCImpl;
            Application application = ApplicationProvider.provideApplication(appComponent.applicationModule);
            ApplicationsViewModel model = new ApplicationsViewModel(application);
            model.apkUploader = owner.appComponent.apkUploaderProvider.get();
            model.scanStore = owner.appComponent.scanStoreProvider.get();
            return (T) model;
          }

          case 2:
          // HomeViewModel receives the scan repository and the ApkUploader through its
          // constructor, both fetched from the root's provider fields.
          return (T) new HomeViewModel(ApplicationProvider.provideApplication(appComponent.applicationModule), appComponent.scanRepositoryProvider.get(), appComponent.apkUploaderProvider.get());

          case 3:
          return (T) new RegisterDeviceViewModel(ApplicationProvider.provideApplication(appComponent.applicationModule));

          case 4:
          return (T) new UploadMyAppViewModel(ApplicationProvider.provideApplication(appComponent.applicationModule));

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * App-level provider behind the root's three fields; id selects the case in get.
   */
  public static final class SwitchingProvider<T> implements InstanceProvider<T> {
    public final AppComponentImpl appComponent;

    public final int id;

    public SwitchingProvider(AppComponentImpl appComponent, int id) {
      this.appComponent = appComponent;
      this.id = id;
    }

    /**
     * Each case first null-checks the module, then obtains the object and rejects null with a
     * NullPointerException carrying the given message. Ids other than 0, 1 or 2 throw
     * AssertionError.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0: {
          Objects.requireNonNull(appComponent.activityRetainedModule);
          ApkUploader apkUploader = ApkUploader.getInstance();
          Objects.requireNonNull(apkUploader, "Cannot return null from a non-@Nullable @Provides method");
          return (T) apkUploader;
        }

        case 1: {
          Objects.requireNonNull(appComponent.activityRetainedModule);
          // Creates ScanStore.instance when it is null; later calls return the stored object.
          if (ScanStore.instance == null) {
            ScanStore.instance = new ScanStore();
          }
          ScanStore scanStore = ScanStore.instance;
          Objects.requireNonNull(scanStore, "Cannot return null from a non-@Nullable @Provides method");
          return (T) scanStore;
        }

        case 2: {
          Objects.requireNonNull(appComponent.activityRetainedModule);
          ScanRepository scanRepository = ScanRepository.getInstance();
          Objects.requireNonNull(scanRepository, "Cannot return null from a non-@Nullable @Provides method");
          return (T) scanRepository;
        }

        default: throw new AssertionError(id);
      }
    }
  }
}
