/*
 * Builds the home screen's object graph: the Builder supplies a module (a fresh one by default),
 * initialize wraps the module's controller and emitter factories in caching providers, and the two
 * inject methods write those cached instances into a HomeActivity or a HomeActivityControllerImpl.
 * Each component instance keeps its own cache, so a singleton is shared only among injections made
 * through that same component.
 */
package com.lanravo.activity.home;

import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.HomeActivity_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerHomeActivityHelper_HomeActivityComponent implements HomeActivityHelper.HomeActivityComponent {
  /**
   * DoubleCheck caches the first result, so every inject(HomeActivity) on this component receives
   * the same controller.
   */
  private Provider<HomeActivity.Controller> provideControllerProvider;

  private Provider<HomeActivity.ReactEmitter> provideEmitterProvider;

  private DaggerHomeActivityHelper_HomeActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static HomeActivityHelper.HomeActivityComponent create() {
    return builder().build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Nothing is built here: DoubleCheck defers the module call to the first get(), so build() does
   * not construct a controller, whose own constructor would create another component.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideControllerProvider =
        DoubleCheck.provider(
            HomeActivityControllerImpl_HomeActivityModule_ProvideControllerFactory.create(
                builder.homeActivityModule));

    this.provideEmitterProvider =
        DoubleCheck.provider(
            HomeActivityControllerImpl_HomeActivityModule_ProvideEmitterFactory.create(
                builder.homeActivityModule));
  }

  @Override
  public void inject(HomeActivity activity) {
    injectHomeActivity(activity);
  }

  @Override
  public void inject(HomeActivityControllerImpl controller) {
    injectHomeActivityControllerImpl(controller);
  }

  private HomeActivity injectHomeActivity(HomeActivity instance) {
    HomeActivity_MembersInjector.injectMController(instance, provideControllerProvider.get());
    return instance;
  }

  /**
   * Only the emitter provider is read, so injecting a controller never asks for a controller and
   * construction does not loop back into itself.
   */
  private HomeActivityControllerImpl injectHomeActivityControllerImpl(
      HomeActivityControllerImpl instance) {
    HomeActivityControllerImpl_MembersInjector.injectMEmitter(
        instance, provideEmitterProvider.get());
    return instance;
  }

  public static final class Builder {
    private HomeActivityControllerImpl.HomeActivityModule homeActivityModule;

    private Builder() {}

    public HomeActivityHelper.HomeActivityComponent build() {
      if (homeActivityModule == null) {
        this.homeActivityModule = new HomeActivityControllerImpl.HomeActivityModule();
      }
      return new DaggerHomeActivityHelper_HomeActivityComponent(this);
    }

    public Builder homeActivityModule(HomeActivityControllerImpl.HomeActivityModule homeActivityModule) {
      this.homeActivityModule = Preconditions.checkNotNull(homeActivityModule);
      return this;
    }
  }
}
